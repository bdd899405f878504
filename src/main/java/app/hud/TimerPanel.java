/*
 * Shows a row of countdown panels, each tied to an &-separated list of flag names that are set to
 * false when its countdown reaches zero. addEntry reuses an idle panel or creates one. Every start
 * or reset re-lays out the visible panels centred on the card view. act accumulates frame time and
 * ticks each running panel once per second; an entry with null endFlags counts as idle.
 */
package app.hud;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import java.util.Locale;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import util.Log;

public class TimerPanel extends Group {
    public final Array<TimerEntry> entries;
    public final Game game;
    /**
     * Seconds accumulated since the last tick. It keeps counting while no entry runs, so a new
     * countdown's first tick can come less than a second after it starts.
     */
    public float elapsed;

    public TimerPanel(Game game) {
        this.game = game;
        entries = new Array<>();
    }

    public void addEntry(String endFlags, int seconds) {
        // An entry whose endFlags is null has been reset, so it is reused before a new panel is
        // added.
        for (int i = 0; i < entries.size; i++) {
            if (TimerEntry.getEndFlags(entries.get(i)) == null) {
                TimerEntry.startEntry(entries.get(i), endFlags, seconds);
                return;
            }
        }
        TimerEntry entry = new TimerEntry();
        addActor(entry);
        entries.add(entry);
        TimerEntry.startEntry(entry, endFlags, seconds);
    }

    public final void layoutEntries() {
        float x = 0;
        // Visible entries are packed left to right with a 70 gap before each, and the group is
        // resized and re-centred after each one, so the last pass sets the final box. With two
        // 360-wide entries, x = 70 and 500, width 860, group x = 1920 - 430.
        for (int i = 0; i < entries.size; i++) {
            if (entries.get(i).isVisible()) {
                entries.get(i).setX(x + 70);
                x = entries.get(i).getX() + entries.get(i).getWidth();
                setSize(x, entries.get(i).getHeight());
                setPosition(1920 - getWidth() / 2, game.stage.cardView.getY() - getHeight() / 2);

                Log.info(String.format("size=%s:%s pos=%s:%s", getWidth(), getHeight(), getX(), getY()));
            }
        }
    }

    public void stopActiveEntry() {
        for (int i1 = 0; i1 < entries.size; i1++) {
            // Stops only the first running entry in list order.
            if (TimerEntry.getEndFlags(entries.get(i1)) != null) {
                TimerEntry.resetEntry(entries.get(i1));
                return;
            }
        }
    }

    public void stopEntry(String endFlags) {
        for (int i1 = 0; i1 < entries.size; i1++) {
            if (TimerEntry.getEndFlags(entries.get(i1)) != null) {
                // Matches the exact endFlags string given to addEntry, so "a&b" and "b&a" are
                // different entries.
                if (TimerEntry.getEndFlags(entries.get(i1)).equals(endFlags)) {
                    TimerEntry.resetEntry(entries.get(i1));
                    return;
                }
            }
        }
    }

    public boolean hasActiveEntry() {
        for (int i = 0; i < entries.size; i++) {
            if (TimerEntry.getEndFlags(entries.get(i)) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;

        // The excess over one second is dropped rather than carried, because elapsed is set back
        // to 0.
        if (elapsed >= 1) {
            for (int i = 0; i < entries.size; i++) {
                if (TimerEntry.getSecondsLeft(entries.get(i)) > 0) {
                    TimerEntry.tickEntry(entries.get(i));
                }
            }
            elapsed = 0;
        }
    }

    public class TimerEntry extends Group {
        public int secondsLeft;
        public String endFlags;
        public final Label timeLabel;

        public TimerEntry() {
            // A 360 by 160 panel with the time label filling it; the entry stays hidden at 0.8
            // alpha until start is called.
            setSize(360, 160);
            Actor panelPopUp = new Image(game.manager.getRegion("PanelPopUp"));
            panelPopUp.setSize(getWidth(), getHeight());
            addActor(panelPopUp);
            timeLabel = new Label("00:00", Manager.labelStyle);
            timeLabel.setSize(panelPopUp.getWidth(), panelPopUp.getHeight());
            timeLabel.setAlignment(Align.center);
            timeLabel.setFontScale(1.8f);
            addActor(timeLabel);
            getColor().a = 0.8f;
            setVisible(false);
        }

        public static void startEntry(TimerEntry entry, String endFlags, int seconds) {
            entry.start(endFlags, seconds);
        }

        public static void tickEntry(TimerEntry entry) {
            entry.tick();
        }

        public final void start(String endFlags, int seconds) {
            this.endFlags = endFlags;
            secondsLeft = seconds;
            updateLabel();
            setVisible(true);
            layoutEntries();
            game.manager.playSound(Manager.SoundEffect.clockStart);
        }

        public final void tick() {
            secondsLeft--;
            updateLabel();
            if (secondsLeft <= 0) {
                // For "a&b", flags a and b are both set to false, then the entry is reset and
                // becomes free for reuse.
                String[] flags = endFlags.split("&");
                for (String flag : flags) {
                    game.stage.flags.setFlag(flag, false);
                }
                reset();
            }
        }

        public final void reset() {
            setVisible(false);
            secondsLeft = 0;
            // A null endFlags is what addEntry, stopActiveEntry, stopEntry and hasActiveEntry
            // treat as idle.
            endFlags = null;
            layoutEntries();
        }

        public final void updateLabel() {
            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;
            // Locale.ROOT keeps the digits ASCII whatever the device locale. For example, 125
            // seconds shows "02:05" in white. From 10 down the text turns red, and from 5 down
            // each update, including the one in start, also plays the tick sound.
            String timeString = String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
            timeLabel.setColor(secondsLeft > 10 ? Color.WHITE : Color.RED);
            timeLabel.setText(timeString);
            if (secondsLeft <= 5) game.manager.playSound(Manager.SoundEffect.clockTick);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
        }

        public static int getSecondsLeft(TimerEntry entry) {
            return entry.secondsLeft;
        }

        public static String getEndFlags(TimerEntry entry) {
            return entry.endFlags;
        }

        public static void resetEntry(TimerEntry timerEntry) {
            timerEntry.reset();
        }
    }
}
