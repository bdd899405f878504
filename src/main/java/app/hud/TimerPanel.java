package app.hud;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import java.util.Locale;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import util.Log;

/**
 * Row of countdown panels. Finished panels stay in the list and are reused by later timers.
 */
public class TimerPanel extends Group {
    public final Array<TimerEntry> entries;
    public final Game game;
    public float elapsed;

    public TimerPanel(Game game) {
        this.game = game;
        entries = new Array<>();
    }

    /**
     * Reuses the first idle entry, one with no end flags, before creating a new one.
     */
    public void addEntry(String endFlags, int seconds) {
        for (int i = 0; i < entries.b; i++) {
            if (TimerEntry.getEndFlags(entries.get(i)) == null) {
                TimerEntry.startEntry(entries.get(i), endFlags, seconds);
                return;
            }
        }
        TimerEntry entry = new TimerEntry();
        C0(entry);
        entries.a(entry);
        TimerEntry.startEntry(entry, endFlags, seconds);
    }

    /**
     * Lays the visible entries out left to right, 70 units apart, and recentres the panel
     * horizontally and on the card view after each one.
     */
    public final void layoutEntries() {
        float x = 0;
        for (int i = 0; i < entries.b; i++) {
            if (entries.get(i).O()) {
                entries.get(i).v0(x + 70);
                x = entries.get(i).H() + entries.get(i).G();
                q0(x, entries.get(i).w());
                j0(1920 - G() / 2, game.stage.cardView.J() - w() / 2);

                Log.info(String.format("size=%s:%s pos=%s:%s", G(), w(), H(), J()));
            }
        }
    }

    public void stopActiveEntry() {
        for (int i1 = 0; i1 < entries.b; i1++) {
            if (TimerEntry.getEndFlags(entries.get(i1)) != null) {
                TimerEntry.resetEntry(entries.get(i1));
                return;
            }
        }
    }

    public void stopEntry(String endFlags) {
        for (int i1 = 0; i1 < entries.b; i1++) {
            if (TimerEntry.getEndFlags(entries.get(i1)) != null) {
                if (TimerEntry.getEndFlags(entries.get(i1)).equals(endFlags)) {
                    TimerEntry.resetEntry(entries.get(i1));
                    return;
                }
            }
        }
    }

    public boolean hasActiveEntry() {
        for (int i = 0; i < entries.b; i++) {
            if (TimerEntry.getEndFlags(entries.get(i)) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void h(float delta) {
        super.h(delta);

        elapsed += delta;

        // Ticks all running entries once when a second has built up. The leftover fraction is then
        // dropped, so long frames lose time.
        if (elapsed >= 1) {
            for (int i = 0; i < entries.b; i++) {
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
            q0(360, 160);
            Actor panelPopUp = new Image(game.manager.getRegion("PanelPopUp"));
            panelPopUp.q0(G(), w());
            C0(panelPopUp);
            timeLabel = new Label("00:00", Manager.labelStyle);
            timeLabel.q0(panelPopUp.G(), panelPopUp.w());
            timeLabel.G0(1);
            timeLabel.I0(1.8f);
            C0(timeLabel);
            u().a = 0.8f;
            t0(false);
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
            t0(true);
            layoutEntries();
            game.manager.playSound(Manager.SoundEffect.clockStart);
        }

        public final void tick() {
            secondsLeft--;
            updateLabel();
            if (secondsLeft <= 0) {
                // When time runs out, each flag in the "&"-separated list is cleared.
                String[] flags = endFlags.split("&");
                for (String flag : flags) {
                    game.stage.flags.setFlag(flag, false);
                }
                reset();
            }
        }

        public final void reset() {
            t0(false);
            secondsLeft = 0;
            endFlags = null;
            layoutEntries();
        }

        public final void updateLabel() {
            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;
            String timeString = String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
            timeLabel.c0(secondsLeft > 10 ? Color.WHITE : Color.RED);
            timeLabel.L0(timeString);
            // Plays a tick sound each second from 5 seconds down, including the 0 update. The text
            // turns red at 10 seconds or less.
            if (secondsLeft <= 5) game.manager.playSound(Manager.SoundEffect.clockTick);
        }

        @Override
        public void h(float delta) {
            super.h(delta);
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
