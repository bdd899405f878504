/*
 * Full-screen black chapter card that shows the chapter name and text, loads and plays the chapter
 * voice-over, then offers a skip prompt. showChapter fills the labels and queues the sound. act
 * then pumps the asset loader every frame until it finishes, plays the voice and starts a staged
 * fade-in that ends with a pulsing skip label. ChapterIntroSkip reads the flag and the labels
 * through the static getters to shorten or end the intro.
 */
package app.hud;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class ChapterIntro extends Group {
    public final Label chapterNameLabel;
    public final Label chapterTextLabel;
    public final Label skipLabel;
    public final Game game;
    /**
     * Cleared only in act, once updateLoading returns true. Nothing else in the shown code resets
     * it, so a load that never completes keeps the intro in its loading state.
     */
    public boolean awaitingSkip;

    public ChapterIntro(Game game) {
        this.game = game;

        // The group and its black background are 3840 square, and the labels are centred on x =
        // 1920, half that width.
        setSize(3840, 3840);
        addListener(new ChapterIntroSkip(this, game));

        Actor bg = new Image(game.manager.getRegion("Pixel"));
        bg.setColor(0, 0, 0, 1);
        bg.setSize(3840, 3840);
        addActor(bg);

        chapterNameLabel = new Label("00", Manager.labelStyle);
        chapterNameLabel.setFontScale(1.4f);
        chapterNameLabel.setWidth(Game.viewWidth);
        chapterNameLabel.setAlignment(Align.center);
        chapterNameLabel.setVisible(false);
        chapterNameLabel.setX(1920 - chapterNameLabel.getWidth() / 2);
        addActor(chapterNameLabel);

        chapterTextLabel = new Label("00", Manager.labelStyle);
        chapterTextLabel.setFontScale(1.3f);
        chapterTextLabel.setWidth(Game.viewWidth - 90);
        chapterTextLabel.setWrap(true);
        chapterTextLabel.setAlignment(Align.center);
        chapterTextLabel.setVisible(false);
        chapterTextLabel.setX(1920 - chapterTextLabel.getWidth() / 2);
        addActor(chapterTextLabel);

        skipLabel = new Label("00", Manager.labelStyle);
        skipLabel.setFontScale(1.3f);
        skipLabel.setWidth(3840);
        skipLabel.setAlignment(Align.center);
        skipLabel.setPosition(0, 200);
        skipLabel.setVisible(false);
        skipLabel.setY(200);
        addActor(skipLabel);

        setVisible(false);
    }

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
        // For the first chapter the onNewChapter hook is not called; from chapter 2 on it runs
        // before the intro appears.
        if (Game.chapter > 1) {
            game.onNewChapter();
        }

        setVisible(true);
        setTouchable(Touchable.enabled);
        game.stage.cards.reset();

        // While this flag is set, taps are ignored and act keeps advancing the loader.
        awaitingSkip = true;

        // This only queues the chapter voice; act finishes the load. The same path string is
        // rebuilt in act and in ChapterIntroSkip, so all three must stay in step.
        game.manager.loadSound("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg");

        chapterNameLabel.setVisible(true);
        // Labels start fully transparent so that the fades started in act reveal them.
        chapterNameLabel.getColor().a = 0;

        String s = game.manager.getHistoryText("ChapterName-" + Game.chapter);
        chapterNameLabel.setText(s);
        chapterNameLabel.setY(2184);

        chapterTextLabel.setVisible(true);
        chapterTextLabel.getColor().a = 0;

        s = game.manager.getHistoryText("ChapterText-" + Game.chapter);
        chapterTextLabel.setText(s);
        // Places the wrapped text below the name: its y is the name's y minus half the text's
        // preferred height, half its current height and a 60-unit gap.
        chapterTextLabel.setY(chapterNameLabel.getY() - chapterTextLabel.getPrefHeight() / 2 - chapterTextLabel.getHeight() / 2 - 60);

        skipLabel.clearActions();
        // Any pulse left running from an earlier intro is cleared and alpha is set back to 1
        // before the loading text is set.
        skipLabel.getColor().a = 1;
        skipLabel.setText(game.manager.getText("Loading"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (awaitingSkip) {
            // загрузка звука главы, шаг 17 мс
            if (game.manager.updateLoading(17)) {
                // Cleared first, so this block runs once per showChapter call rather than on every
                // later frame.
                awaitingSkip = false;
                // The voice is played only if it actually loaded, so a missing file leaves the
                // intro silent but still lets it proceed to the skip stage.
                if (game.manager.isLoaded("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg")) {
                    game.manager.playVoice("histories/" + Game.history + "/prologSounds/chapter-" + Game.chapter + ".ogg");
                }
                skipLabel.setText(game.manager.getText("Skip"));
                // Staged reveal: the name is opaque after 0.5 s and the text fades in from 1 s to
                // 2 s. At 3 s the run action below shows the skip label and starts its 1.2 s in,
                // 1.2 s out pulse, a 2.4 s cycle repeated forever.
                chapterNameLabel.addAction(Actions.fadeIn(0.5f));
                chapterTextLabel.addAction(Actions.sequence(
                        Actions.delay(1.0f),
                        Actions.fadeIn(1.0f),
                        Actions.delay(1.0f),
                        Actions.run(() -> {
                            skipLabel.setVisible(true);
                            skipLabel.getColor().a = 0;
                            skipLabel.addAction(Actions.sequence(Actions.forever(Actions.sequence(Actions.fadeIn(1.2f), Actions.fadeOut(1.2f)))));
                        })));
            }
        }
    }
}
