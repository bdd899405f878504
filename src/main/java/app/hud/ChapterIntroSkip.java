package app.hud;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.GameStage;
import cards.reigns.mafia.Manager;

import m1.i;

import n1.p_2;

import util.Log;

/**
 * Two-step skip for the chapter intro. The first tap jumps straight to the end of the reveal; the
 * second tap closes the intro and starts the game.
 */
public class ChapterIntroSkip extends p1.a_2 {
    private final ChapterIntro intro;
    private final Game game;

    public ChapterIntroSkip(ChapterIntro chapterIntro, Game game) {
        intro = chapterIntro;
        this.game = game;
    }

    @Override
    public void h(i actor, float x, float y, int pointer, int button) {
        Log.info("Skip ");

        // Taps do nothing while the sound is still loading.
        if (ChapterIntro.isAwaitingSkip(intro)) {
            return;
        }

        // If the skip prompt is not visible yet, the reveal sequence is still running. It is cut
        // short here, and the prompt is shown so the next tap closes the intro.
        if (!ChapterIntro.getSkipLabel(intro).O()) {
            ChapterIntro.getChapterNameLabel(intro).m();
            ChapterIntro.getChapterNameLabel(intro).i(p_2.i(0.5f));
            ChapterIntro.getChapterTextLabel(intro).m();
            ChapterIntro.getChapterTextLabel(intro).i(p_2.i(0.5f));

            ChapterIntro.getSkipLabel(intro).m();
            ChapterIntro.getSkipLabel(intro).t0(true);
            ChapterIntro.getSkipLabel(intro).u().a = 0;
            ChapterIntro.getSkipLabel(intro).i(p_2.H(p_2.m(p_2.I(p_2.i(1.2f), p_2.k(1.2f)))));
        } else {
            // Turns off touch first so further taps during the 0.5 s fade out cannot start the
            // exit twice.
            intro.s0(m1.p_2.disabled);
            game.manager.playSound(Manager.SoundEffect.click);
            game.manager.stopVoice("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg");
            ChapterIntro.getSkipLabel(intro).t0(false);
            ChapterIntro.getChapterNameLabel(intro).m();
            ChapterIntro.getChapterNameLabel(intro).i(p_2.k(0.5f));
            ChapterIntro.getChapterTextLabel(intro).m();
            ChapterIntro.getChapterTextLabel(intro).i(p_2.I(p_2.k(0.5f), p_2.C(() -> {
                    intro.t0(false);
                    game.manager.setState(Manager.GameState.game);
                    game.stage.setScene(GameStage.Scene.GAME);
            })));
        }
    }
}
