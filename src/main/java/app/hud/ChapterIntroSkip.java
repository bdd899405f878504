/*
 * Handles touches on the chapter intro in two stages. A tap before the skip prompt appears jumps
 * the staged reveal to its end. A tap once the prompt is visible stops the voice, fades the intro
 * out and switches the game to its play scene.
 */
package app.hud;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.GameStage;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import util.Log;

public class ChapterIntroSkip extends ActorGestureListener {
    private final ChapterIntro intro;
    private final Game game;

    public ChapterIntroSkip(ChapterIntro chapterIntro, Game game) {
        intro = chapterIntro;
        this.game = game;
    }

    @Override
    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        Log.info("Skip ");

        if (ChapterIntro.isAwaitingSkip(intro)) {
            return;
        }

        if (!ChapterIntro.getSkipLabel(intro).isVisible()) {
            // Clearing the text label's actions also drops the queued run action that would have
            // shown the skip label, so the label's visibility and pulse are set up here instead.
            ChapterIntro.getChapterNameLabel(intro).clearActions();
            ChapterIntro.getChapterNameLabel(intro).addAction(Actions.fadeIn(0.5f));
            ChapterIntro.getChapterTextLabel(intro).clearActions();
            ChapterIntro.getChapterTextLabel(intro).addAction(Actions.fadeIn(0.5f));

            ChapterIntro.getSkipLabel(intro).clearActions();
            ChapterIntro.getSkipLabel(intro).setVisible(true);
            ChapterIntro.getSkipLabel(intro).getColor().a = 0;
            ChapterIntro.getSkipLabel(intro).addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.fadeIn(1.2f), Actions.fadeOut(1.2f)))));
        } else {
            // Touch is disabled at once so further taps during the 0.5 s fade-out cannot start the
            // exit again.
            intro.setTouchable(Touchable.disabled);
            game.manager.playSound(Manager.SoundEffect.click);
            game.manager.stopVoice("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg");
            ChapterIntro.getSkipLabel(intro).setVisible(false);
            ChapterIntro.getChapterNameLabel(intro).clearActions();
            ChapterIntro.getChapterNameLabel(intro).addAction(Actions.fadeOut(0.5f));
            ChapterIntro.getChapterTextLabel(intro).clearActions();
            // The hide, state change and scene switch hang off the text label's fade, so they
            // happen only after it has finished.
            ChapterIntro.getChapterTextLabel(intro).addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(() -> {
                    intro.setVisible(false);
                    game.manager.setState(Manager.GameState.game);
                    game.stage.setScene(GameStage.Scene.GAME);
            })));
        }
    }
}
