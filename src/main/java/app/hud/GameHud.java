package app.hud;

import app.business.HelpMenu;
import app.business.ShopScreen;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.GameStage;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import ui.Panel;

import util.Config;
import util.Deck;
import util.Log;

/**
 * HUD strip for a chapter: money counter, current person, year progress bar with arrow and skull
 * marks, and the detective counter. The money and turn figures shown trail Game.money and
 * Game.turn and catch up a step per frame in h.
 */
public class GameHud extends Group {
    public final Game game;
    public final GameStage controller;
    public final Label moneyLabel;
    public final Label personNameLabel;
    public final Label moneyDeltaLabel;
    public final Image leftPixel;
    public final Image rightPixel;
    public final Image arrow;
    public final Group scullLayer;
    public final Image detectiveIcon;
    public final Label yearStartLabel;
    public final Label yearEndLabel;
    public final Label detectiveCountLabel;
    public final Group iconLayer;

    public int displayedMoney;
    public int displayedTurn;

    public GameHud(Game game, GameStage controller) {
        this.game = game;
        this.controller = controller;

        q0(Game.viewWidth, 380);
        j0(Game.viewX, 0);

        // Listener with an empty handler, attached to the whole strip.
        j(new ActorGestureListener() {
            @Override
            public void g(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        //задний фон
        Panel bg = new Panel(game.manager.getRegion("Panel"));
        bg.u0(Game.viewWidth);
        // Moves the background down so that 56 units of it stay visible above the top edge of the
        // strip.
        bg.w0(-bg.w() + w() + 56);
        C0(bg);

        //2 человечка
        Actor l1 = new Image(game.manager.getRegion("PersonFrame0"));
        l1.u().a = 0;
        l1.i(Actions.i(0.5f));
        // The two person frames sit 500 units either side of the centre and fade in together over
        // 0.5 s.
        l1.j0(G() / 2 - 500 - l1.G(), w() / 2 - l1.w() / 2);
        C0(l1);

        Actor l2 = new Image(game.manager.getRegion("PersonFrame01"));
        l2.u().a = 0;
        l2.i(Actions.i(0.5f));
        l2.j0(G() / 2 + 500, w() / 2 - l2.w() / 2);
        C0(l2);

        //колечки между
        for (int i = 0; i < 7; i++) {
            Actor pixel = new Image(game.manager.getRegion("Pixel"));
            C0(pixel);
            pixel.q0(4, 4);
            pixel.c0(Log.lineColor);
            pixel.u().a = 0.55f;
            float delay;
            switch (i) {
                case 0:
                    pixel.j0(l1.H() + 75, l1.J() + l1.w());
                    delay = 0.5f + i * 0.2f;
                    pixel.i(Actions.J(
                            //начало колечек
                            Actions.h(delay),
                            Actions.R(true),
                            //вверх
                            Actions.P(4, 150 - l2.w() / 2, 0.3f)
                    ));
                    break;
                case 1:
                    delay = 0.5f + i * 0.2f;
                    pixel.j0(l2.H() + 32, w() / 2 - 150);
                    pixel.i(Actions.J(
                            //начало колечек
                            Actions.h(delay),
                            Actions.R(true),
                            //влево
                            Actions.t(
                                    Actions.r(l1.H() + 75, pixel.J(), 1.2f),
                                    Actions.P(l2.H() + 32 - l1.H() - 75, 4, 1.2f)
                            )
                    ));
                    break;
                case 2:
                    pixel.j0(G() / 2, w() / 2 + 150);
                    delay = 0.5f + i * 0.2f;
                    pixel.i(Actions.J(
                            //начало колечек
                            Actions.h(delay),
                            Actions.R(true),
                            //вправо
                            Actions.P(l2.H() + 32 - G() / 2, 4, 0.6f)
                    ));
                    break;
                case 3:
                    pixel.j0(l1.H() + 75, l1.J());
                    delay = 0.5f + i * 0.2f;
                    pixel.i(Actions.J(
                            //начало колечек
                            Actions.h(delay),
                            Actions.R(true),
                            //вниз
                            Actions.t(
                                    Actions.r(pixel.H(), w() / 2 - 150, 0.3f),
                                    Actions.P(4, l1.J() - (w() / 2 - 150), 0.3f)
                            )
                    ));
                    break;
                case 4:
                    delay = 0.5f + i * 0.2f;
                    pixel.j0(l2.H() + 32, w() / 2 - 150);
                    pixel.i(Actions.J(
                            //начало колечек
                            Actions.h(delay),
                            Actions.R(true),
                            //вверх
                            Actions.P(4, l2.J() - (w() / 2 - 150), 0.3f)
                    ));
                    break;
                case 5:
                    delay = 0.5f + i * 0.2f;
                    pixel.j0(G() / 2, w() / 2 + 150);
                    pixel.i(Actions.J(
                            //начало колечек
                            Actions.h(delay),
                            Actions.R(true),
                            //влево
                            Actions.t(
                                    Actions.r(l1.H() + 75, pixel.J(), 0.6f),
                                    Actions.P(G() / 2 - l1.H() - 75, 4, 0.6f)
                            )
                    ));
                    break;
                case 6:
                    delay = 0.5f + i * 0.2f;
                    pixel.j0(l2.H() + 32, w() / 2 + 150);
                    pixel.i(Actions.J(
                            //начало колечек
                            Actions.h(delay),
                            Actions.R(true),
                            //вниз
                            Actions.t(
                                    Actions.r(pixel.H(), l2.J() + l2.w(), 0.3f),
                                    Actions.P(4, w() / 2 + 150 - l2.J() - l2.w(), 0.3f)
                            )
                    ));
                    break;
            }
        }

        //надпись деньганей
        moneyLabel = new Label("$ 000 000 000", Manager.labelStyle);
        moneyLabel.u().a = 0.0f;
        moneyLabel.i(Actions.i(0.5f));
        // Font scale 2.0 is set before the label is centred, so the centring uses the scaled size.
        moneyLabel.I0(2.0f);
        moneyLabel.G0(1);
        moneyLabel.j0(G() / 2 - moneyLabel.G() / 2, w() / 2 - moneyLabel.w() / 2 + 30);
        C0(moneyLabel);

        //надпись имени персоны
        personNameLabel = new Label("Имя Персонажа", Manager.labelStyle);
        personNameLabel.u().a = 0.0f;
        personNameLabel.i(Actions.i(0.5f));
        personNameLabel.G0(1);
        personNameLabel.I0(1.2f);
        // Resizes the label to its preferred size at scale 1.2 before centring, so its width and
        // height are known when it is positioned.
        personNameLabel.q0(personNameLabel.d(), personNameLabel.c());
        personNameLabel.j0(G() / 2 - personNameLabel.G() / 2, moneyLabel.J() - personNameLabel.w() - 20);
        C0(personNameLabel);

        //надпись изменения денег
        moneyDeltaLabel = new Label("$ 000 000 000", Manager.labelStyle);
        moneyDeltaLabel.I0(1.4f);
        moneyDeltaLabel.G0(16);
        moneyDeltaLabel.u0(moneyLabel.d());
        moneyDeltaLabel.j0(G() / 2 - moneyDeltaLabel.G() / 2, moneyLabel.J() + moneyLabel.w() + 15);
        // Hidden until addMoney shows it with the size of the change.
        moneyDeltaLabel.t0(false);
        C0(moneyDeltaLabel);

        //левая надпись даты
        yearStartLabel = new Label("0000", Manager.labelStyle);
        yearStartLabel.j0(142 - yearStartLabel.G() / 2, w() - yearStartLabel.w() - 20);
        C0(yearStartLabel);

        //колечко левое
        leftPixel = new Image(game.manager.getRegion("Pixel"));
        leftPixel.q0(8, 22);
        // Centres the left end mark under the start-year label and half above the top edge. The
        // arrow's start position and its travel in moveArrow are both measured from this mark.
        leftPixel.j0(yearStartLabel.H() + yearStartLabel.G() / 2 - leftPixel.G() / 2, w() - leftPixel.w() / 2);
        C0(leftPixel);

        //правая надпись даты
        yearEndLabel = new Label("0000", Manager.labelStyle);
        yearEndLabel.j0(G() - 142 - yearEndLabel.G() / 2, w() - yearEndLabel.w() - 20);
        C0(yearEndLabel);

        //колечко правое
        rightPixel = new Image(game.manager.getRegion("Pixel"));

        rightPixel.q0(8, 22);
        rightPixel.j0(yearEndLabel.H() + yearEndLabel.G() / 2 - rightPixel.G() / 2, w() - rightPixel.w() / 2);
        C0(rightPixel);

        //стрелка на полоске прогресса
        arrow = new Image(game.manager.getRegion("Arrow"));
        arrow.h0(1);
        arrow.l0(180);
        // Fixed tint for the arrow, given as RGBA components from 0 to 1.
        arrow.b0(0.5686275f, 0.4509804f, 0.03529412f, 1.00f);
        arrow.j0(leftPixel.H(), w() + 15);
        arrow.m0(0.8f);
        C0(arrow);

        //скулы на полоске
        scullLayer = new Group();
        C0(scullLayer);

        // detective icon
        detectiveIcon = new Image(game.manager.getRegion("IconDetective"));

        // layer for the detective icon and its counter
        iconLayer = new Group();
        C0(iconLayer);

        var detectiveIconListener = new ActorGestureListener() {
            @Override
            public void g(InputEvent event, float x, float y, int pointer, int button) {
                // Popup text is filled with the detective count read at the moment of the tap.
                game.popup.show(game.manager.formatText("HelperInfo-4", game.stage.cardView.getDetectiveCount()), "Close", null);
            }
            @Override
            public void h(InputEvent event, float x, float y, int pointer, int button) {
                detectiveIcon.m0(1.1f);
            }
            @Override
            public void i(InputEvent event, float x, float y, int pointer, int button) {
                detectiveIcon.m0(1.0f);
            }
        };

        detectiveIcon.h0(1);
        detectiveIcon.c0(Color.valueOf("008300"));
        detectiveIcon.j0(G() - (G() - l2.H() - l2.G()) / 2 - detectiveIcon.G(), w() / 2 - detectiveIcon.w() / 2 - 4);
        // The icon and its counter share one listener, so both open the same popup and both scale
        // the icon on press.
        detectiveIcon.j(detectiveIconListener);
        iconLayer.C0(detectiveIcon);

        // detective count label
        detectiveCountLabel = new Label("0", Manager.labelStyle);
        detectiveCountLabel.j0(detectiveIcon.H() + detectiveIcon.G() + 10, detectiveIcon.J() + detectiveIcon.w() / 2 - detectiveCountLabel.w() / 2);
        detectiveCountLabel.G0(8);
        detectiveCountLabel.j(detectiveIconListener);
        iconLayer.C0(detectiveCountLabel);

        // clickable area over the person frames
        Actor fakeActor = new Actor();
        // Invisible 1000 by 300 area centred on the strip that covers both person frames and
        // forwards taps to the stage.
        fakeActor.q0(1000, 300);
        fakeActor.j0(G() / 2 - 500, w() / 2 - 150);
        fakeActor.j(new ActorGestureListener() {
            @Override
            public void g(InputEvent event, float x, float y, int pointer, int button) {
                game.stage.onPersonClick();
            }
        });
        C0(fakeActor);
    }

    /**
     * Marks the arrow's current position with a half-size skull drawn just above it.
     */
    public void addScull() {
        Actor scull = new Image(game.manager.getRegion("Scull"));
        scull.q0(scull.G() / 2, scull.w() / 2);
        scull.j0(arrow.H() + arrow.G() / 2 - scull.G() / 2, arrow.J() - scull.w());
        scullLayer.C0(scull);
    }

    /**
     * Adds a signed amount to Game.money and animates the change.
     */
    public void addMoney(int amount) {
        Log.info("addMoney=" + amount);

        // Блок расхода при недостатке: сначала тратим всё, остаток ведёт к дебафу
        if (amount < 0 && -amount > Game.money) {
            int deficit = amount + Game.money; // сколько не хватило (отрицательное)
            int amountDeBuff = (int) Math.ceil(-deficit / (float)(HelpMenu.debtUnit * 6));
            if (amountDeBuff < 1) amountDeBuff = 1;
            Log.info("amountDeBuff=" + amountDeBuff + " debt=" + deficit);
            amount = -Game.money; // тратим всё что есть
            int[] changes = {0, 0, -amountDeBuff, 0};
            controller.stats.applyChanges(changes);
        }

        Game.money += amount;

        // Only gains count toward earned and lifetime totals. Every threshold reached is unlocked
        // again on each gain, so unlock has to tolerate repeats.
        if (amount > 0) {
            Game.earnedMoney += amount;
            Game.allMoney += amount;

            Log.info("allMoney=" + Game.allMoney + " ");
            for (int i = 0; i < Config.moneyAchievements.length; i++) {
                if (Game.allMoney >= Config.moneyAchievements[i]) {
                    controller.achievements.unlock(1, i);
                }
            }
        }

        // A zero amount is shown in the loss colour and printed as "0$".
        moneyLabel.c0(amount > 0 ? Color.valueOf("34c402") : Color.valueOf("ac0000"));

        moneyDeltaLabel.t0(true);
        moneyDeltaLabel.c0(amount > 0 ? Color.valueOf("34c402") : Color.valueOf("ac0000"));

        moneyDeltaLabel.L0((amount > 0 ? "+" : "") + amount + "$");
        // Clears the previous fade before the new one starts, so rapid changes restart the
        // animation instead of stacking.
        moneyDeltaLabel.m();
        moneyDeltaLabel.i(Actions.K(
                Actions.i(0.3f),
                Actions.h(0.6f),
                Actions.k(0.3f),
                Actions.R(false)
        ));
    }

    public Image getArrow() {
        return arrow;
    }

    /**
     * Rebuilds the strip from saved progress: arrow position, current name, year labels, and the
     * skull marks recorded for the current chapter.
     */
    public void refreshSculls() {
        // Falls back to the current arrow x if no position has been saved.
        arrow.v0(game.manager.prefs.getFloat("markPlace=", arrow.H()));

        setPersonName(game.progress.currentCharacter.getName());

        setYearLabels();

        for (int i = 0; i < game.progress.skullMarks.b; i++) {
            // The stored chapter and x values are strings and are parsed here. A non-numeric value
            // throws NumberFormatException.
            if (Integer.parseInt(game.progress.skullMarks.get(i).chapter) == Game.chapter) {
                Actor scull = new Image(game.manager.getRegion("Scull"));
                scull.q0(scull.G() / 2, scull.w() / 2);

                scull.j0(Float.parseFloat(game.progress.skullMarks.get(i).x), arrow.J() - scull.w());

                scullLayer.C0(scull);
            }
        }
    }

    public void setDetectiveCount(int detectiveCount, boolean animate) {
        // The counter is hidden when the count is zero or the card background is ORACLE.
        iconLayer.t0(detectiveCount > 0 && !Game.cardBackground.equals(ShopScreen.CardBgType.ORACLE.toString()));
        detectiveCountLabel.M0(detectiveCount);
        if (animate) {
            detectiveIcon.i(Actions.L(
                    Actions.e(Color.RED),
                    Actions.A(20, 0.1f),
                    Actions.A(-20, 0.2f),
                    Actions.A(20, 0.2f),
                    Actions.t(
                            Actions.A(0, 1),
                            Actions.f(Color.valueOf("008300"), 1)
                    )
            ));
        }
    }

    public void setPersonName(String s) {
        personNameLabel.L0(s);
    }

    public void setYearLabels() {
        yearStartLabel.L0(game.manager.getHistoryText("YearStart-" + Game.chapter));

        yearEndLabel.L0(game.manager.getHistoryText("YearEnd-" + Game.chapter));

        // Removes every child of the skull layer, so skulls from the previous chapter disappear.
        // refreshSculls adds the current chapter's marks after this call.
        scullLayer.G0();
    }

    public void moveArrow() {
        // Places the arrow in proportion to the cards played. Example: with 100 cards and 25
        // played, it sits a quarter of the way from the left mark to the right one. It is clamped
        // at the right mark when the played count exceeds the total.
        arrow.v0(leftPixel.H() + (rightPixel.H() - leftPixel.H()) / Deck.totalCards * Deck.playedCards);
        if (arrow.H() > rightPixel.H()) {
            arrow.v0(rightPixel.H());
        }
        // сохраняем позицию стрелки
        game.manager.prefs.putFloat("markPlace=", arrow.H());
    }

    @Override
    public void h(float delta) {
        super.h(delta);
        if (displayedMoney != Game.money) {
            // Each frame closes a tenth of the remaining gap, at least 1, so the counter eases
            // toward the target and always lands on it exactly.
            int step = (Game.money - displayedMoney) / 10;
            if (step == 0) {
                if (Game.money > displayedMoney) {
                    step = 1;
                } else {
                    step = -1;
                }
            }
            displayedMoney += step;
            String string = Log.formatMoney(displayedMoney);
            moneyLabel.L0(string);
            game.topBar.setMoney(displayedMoney);
            controller.screen.statusBar.setMoney(displayedMoney);

            // Once the counter catches up, the gain or loss tint fades back to white.
            if (displayedMoney == Game.money) {
                moneyLabel.m();
                moneyLabel.i(Actions.f(Color.WHITE, 0.5f));
            }
        }
        if (displayedTurn != Game.turn) {
            int step = (Game.turn - displayedTurn) / 10;
            if (step == 0) {
                if (Game.turn > displayedTurn) {
                    step = 1;
                } else {
                    step = -1;
                }
            }
            displayedTurn += step;
            game.topBar.setTurn(displayedTurn);
            controller.screen.statusBar.setTurn(displayedTurn);
        }
    }
}
