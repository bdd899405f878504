package app.hud;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Full-screen black overlay that shows a chapter's name and text while that chapter's narration
 * sound loads. It stays hidden until showChapter is called.
 */
public class ChapterIntro extends Group {
    public final Label chapterNameLabel;
    public final Label chapterTextLabel;
    public final Label skipLabel;
    public final Game game;
    public boolean awaitingSkip;

    public ChapterIntro(Game game) {
        this.game = game;

        q0(3840, 3840);
        // The whole 3840x3840 overlay catches taps, so input does not reach the stage underneath
        // it.
        j(new ChapterIntroSkip(this, game));

        Actor bg = new Image(game.manager.getRegion("Pixel"));
        bg.b0(0, 0, 0, 1);
        bg.q0(3840, 3840);
        C0(bg);

        chapterNameLabel = new Label("00", Manager.labelStyle);
        chapterNameLabel.I0(1.4f);
        chapterNameLabel.u0(Game.viewWidth);
        chapterNameLabel.G0(1);
        chapterNameLabel.t0(false);
        chapterNameLabel.v0(1920 - chapterNameLabel.G() / 2);
        C0(chapterNameLabel);

        chapterTextLabel = new Label("00", Manager.labelStyle);
        chapterTextLabel.I0(1.3f);
        chapterTextLabel.u0(Game.viewWidth - 90);
        chapterTextLabel.N0(true);
        chapterTextLabel.G0(1);
        chapterTextLabel.t0(false);
        chapterTextLabel.v0(1920 - chapterTextLabel.G() / 2);
        C0(chapterTextLabel);

        skipLabel = new Label("00", Manager.labelStyle);
        skipLabel.I0(1.3f);
        skipLabel.u0(3840);
        skipLabel.G0(1);
        skipLabel.j0(0, 200);
        skipLabel.t0(false);
        skipLabel.w0(200);
        C0(skipLabel);

        t0(false);
    }

    /**
     * Static accessors used by ChapterIntroSkip.
     */
    public static boolean isAwaitingSkip(ChapterIntro intro) {
        return intro.awaitingSkip;
    }

    public static Label getSkipLabel(ChapterIntro intro) {
        return intro.skipLabel;
    }

    public static Label getChapterNameLabel(ChapterIntro intro) {
        return intro.chapterNameLabel;
    }

    public static Label getChapterTextLabel(ChapterIntro intro) {
        return intro.chapterTextLabel;
    }

    public void showChapter() {
        if (Game.chapter > 1) {
            game.onNewChapter();
        }

        t0(true);
        s0(Touchable.enabled);
        // Cards are reset before the intro starts, while the overlay is up.
        game.stage.cards.reset();

        // While this flag is set, taps are ignored and h keeps advancing the loader.
        awaitingSkip = true;

        game.manager.loadSound("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg");

        chapterNameLabel.t0(true);
        chapterNameLabel.u().a = 0;

        String s = game.manager.getHistoryText("ChapterName-" + Game.chapter);
        chapterNameLabel.L0(s);
        chapterNameLabel.w0(2184);

        chapterTextLabel.t0(true);
        chapterTextLabel.u().a = 0;

        s = game.manager.getHistoryText("ChapterText-" + Game.chapter);
        chapterTextLabel.L0(s);
        // Places the text block 60 units below the name label.
        chapterTextLabel.w0(chapterNameLabel.J() - chapterTextLabel.c() / 2 - chapterTextLabel.w() / 2 - 60);

        skipLabel.m();
        skipLabel.u().a = 1;
        skipLabel.L0(game.manager.getText("Loading"));
    }

    @Override
    public void h(float delta) {
        super.h(delta);
        if (awaitingSkip) {
            // загрузка звука главы, шаг 17 мс
            if (game.manager.updateLoading(17)) {
                awaitingSkip = false;
                if (game.manager.isLoaded("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg")) {
                    game.manager.playVoice("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg");
                }
                skipLabel.L0(game.manager.getText("Skip"));
                chapterNameLabel.i(Actions.i(0.5f));
                chapterTextLabel.i(Actions.K(
                        Actions.h(1.0f),
                        Actions.i(1.0f),
                        Actions.h(1.0f),
                        Actions.C(() -> {
                            skipLabel.t0(true);
                            skipLabel.u().a = 0;
                            // The skip prompt pulses forever: fade in over 1.2 s, fade out over
                            // 1.2 s.
                            skipLabel.i(Actions.H(Actions.m(Actions.I(Actions.i(1.2f), Actions.k(1.2f)))));
                        })));
            }
        }
    }
}
