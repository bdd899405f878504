/*
 * Shows a row of countdown timers, and each one fires card events when it runs out. addTimer
 * reuses a finished entry before it creates a new child. act ticks every running entry about once
 * a second. When an entry reaches zero, it splits its event string on "&" and passes each part to
 * the current card's checkEvent, then it stops. Starting or stopping an entry calls
 * repositionTimer, which lays out the visible entries side by side and recentres the group.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

public class TimerManager extends Group {
    /**
     * Entries are never removed, only hidden and reused; an entry whose events is null counts as
     * free.
     */
    private final Array <TimerEntry> timerArray;
    private float time;
    private final MainClass game;


    public TimerManager(MainClass game) {
        this.game = game;
        timerArray = new Array<>();
    }

    /**
     * Places visible entries left to right with a 70-unit gap. Two 360-wide entries sit at x 70
     * and 500, giving a width of 860, centred on x 1920 and on the categories group's y. With no
     * entry visible, the size and position stay unchanged.
     */
    private void repositionTimer () {
        float x = 0;

        for (int i = 0; i < timerArray.size; i++) {
            if (timerArray.get(i).isVisible()) {
                timerArray.get(i).setX(x + 70);
                x = timerArray.get(i).getX() + timerArray.get(i).getWidth();
                setSize(x, timerArray.get(i).getHeight());
                setPosition(1920 - getWidth() / 2, game.gameScreen.categoriesGroup.getY() - getHeight() / 2);
                L.Log("size=" + getWidth() + ":" + getHeight() + " pos=" + getX() + ":" + getY());
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;

        // A tick needs a full second of accumulated time. Resetting to zero drops any excess, so
        // one slow frame never gives two ticks.
        if (time < 1)
            return;

        for (int i = 0; i < timerArray.size; i++) {
            if (timerArray.get(i).remaining > 0)
                timerArray.get(i).tick();
        }
        time = 0;
    }

    /**
     * Takes the first free entry, so the number of children only grows while every entry is busy.
     */
    public void addTimer(String events, int sec) {
        for (int i = 0; i < timerArray.size; i++) {
            if (timerArray.get(i).events == null) {
                timerArray.get(i).start(events, sec);
                return;
            }
        }
        TimerEntry timer = new TimerEntry();
        addActor(timer);
        timerArray.add(timer);
        timer.start(events, sec);
    }

    public boolean isActiveTimer() {
        for (int i = 0; i < timerArray.size; i++)
            if (timerArray.get(i).events != null)
                return true;
        return false;
    }

    public void stopAll () {
        for (int i = 0; i < timerArray.size; i++)
            if (timerArray.get(i).events != null) {
                timerArray.get(i).stop();
            }
    }

    /**
     * Stops only the first running entry whose string matches exactly, and does not fire its
     * events.
     */
    public void stopTime (String events){
        for (int i = 0; i < timerArray.size; i++)
            if (timerArray.get(i).events != null)
                if (timerArray.get(i).events.equals(events)) {
                    timerArray.get(i).stop();
                    return;
                }
    }

    private class TimerEntry extends Group {
        private final Label label;
        private int remaining;
        private String events;

        public TimerEntry() {
            setSize(360, 160);
            Actor panel = new Image(game.manager.getRegion("PanelPopUp"));
            panel.setSize(getWidth(), getHeight());
            addActor(panel);

            label = new Label("00:00", Manager.styleLumber50White);
            label.setSize(panel.getWidth(), panel.getHeight());
            label.setAlignment(Align.center);
            label.setFontScale(1.8f);

            addActor(label);
            getColor().a = 0.8f;
            setVisible(false);
        }

        /**
         * The label is refreshed before the zero check, so a finished timer last shows 00:00 in
         * red.
         */
        private void tick() {
            remaining--;
            refresh(); // <-- обновляем отрисовку

            if (remaining <= 0) {
                String[] effects = events.split("&");
                for (String effect : effects)
                    game.gameScreen.card.checkEvent(effect, false);
                stop();
            }
        }

        /**
         * refresh runs here, so a timer started at five seconds or less plays a tick as well as
         * the start sound.
         */
        private void start(String events, int sec) {
            this.events = events;
            remaining = sec;
            refresh();
            setVisible(true);
            repositionTimer();
            game.manager.playSound(Manager.SOUNDS.clockStart);
        }

        private void refresh() {
            // Splits the seconds into mm:ss; for example, 75 gives 01:15. The label turns red at
            // 10 or less, and each refresh at 5 or less plays a tick.
            int minute = remaining / 60;
            int second = remaining % 60;
            String time = String.format(Locale.ROOT, "%02d:%02d", minute, second);
            label.setColor(remaining > 10 ? Color.WHITE : Color.RED);
            label.setText(time);
            if (remaining <= 5)
                game.manager.playSound(Manager.SOUNDS.clockTick);
        }

        /**
         * Clearing events frees the entry for addTimer. Hiding it before repositionTimer leaves it
         * out of the layout.
         */
        private void stop() {
            setVisible(false);
            remaining = 0;
            events = null;
            repositionTimer();
        }

        @Override
        public void act(float delta) {
            super.act(delta);
        }
    }
}
