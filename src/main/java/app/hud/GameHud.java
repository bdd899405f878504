/*
 * Builds and drives the bottom HUD of a chapter. The constructor lays out two person frames joined
 * by animated line segments, the money, name and delta labels, and a progress bar between two year
 * labels with an arrow. It also adds a skull layer, a detective counter and an invisible tap area
 * over the frames. addMoney changes Game.money, handling overspending and achievements, while act
 * eases the shown money and turn toward the real values and mirrors them to the top and status
 * bars. moveArrow stores the arrow's x in prefs, and refreshSculls later restores it and rebuilds
 * the chapter's skull marks.
 */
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
import com.badlogic.gdx.utils.Align;

import ui.Panel;

import util.Config;
import util.Deck;
import util.Log;

/**
 * HUD strip for a chapter: money counter, current person, year progress bar with arrow and skull
 * marks, and the detective counter. The money and turn figures shown trail Game.money and
 * Game.turn and catch up a step per frame in act.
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

    /**
     * Values currently on screen, which act moves toward Game.money and Game.turn. Both start at
     * 0, so the first frames count up from zero.
     */
    public int displayedMoney;
    public int displayedTurn;

    public GameHud(Game game, GameStage controller) {
        this.game = game;
        this.controller = controller;

        // Height 380 is the basis of the layout below: the vertical centre is 190, so the lines at
        // getHeight() / 2 plus or minus 150 sit at y = 40 and y = 340.
        setSize(Game.viewWidth, 380);
        setPosition(Game.viewX, 0);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        //задний фон
        Panel bg = new Panel(game.manager.getRegion("Panel"));
        bg.setWidth(Game.viewWidth);
        // Puts the panel's top edge 56 above the HUD's top: y + height = 380 + 56 = 436.
        bg.setY(-bg.getHeight() + getHeight() + 56);
        addActor(bg);

        //2 человечка
        Actor leftFrame = new Image(game.manager.getRegion("PersonFrame0"));
        leftFrame.getColor().a = 0;
        leftFrame.addAction(Actions.fadeIn(0.5f));
        // The left frame's right edge is at centre - 500 and the right frame's left edge at centre
        // + 500. This leaves the 1000-wide gap that the tap area fills at the end of the
        // constructor.
        leftFrame.setPosition(getWidth() / 2 - 500 - leftFrame.getWidth(), getHeight() / 2 - leftFrame.getHeight() / 2);
        addActor(leftFrame);

        Actor rightFrame = new Image(game.manager.getRegion("PersonFrame01"));
        rightFrame.getColor().a = 0;
        rightFrame.addAction(Actions.fadeIn(0.5f));
        rightFrame.setPosition(getWidth() / 2 + 500, getHeight() / 2 - rightFrame.getHeight() / 2);
        addActor(rightFrame);

        //колечки между
        for (int i = 0; i < 7; i++) {
            Actor pixel = new Image(game.manager.getRegion("Pixel"));
            addActor(pixel);
            pixel.setSize(4, 4);
            pixel.setColor(Log.lineColor);
            pixel.getColor().a = 0.55f;
            float delay;
            switch (i) {
                case 0:
                    // Case 0 grows upward from the left frame's top edge by 150 minus half the
                    // right frame's height. With both frames f tall, the top is 190 + f / 2, so
                    // the segment ends at y = 340, the upper line.
                    pixel.setPosition(leftFrame.getX() + 75, leftFrame.getY() + leftFrame.getHeight());
                    delay = 0.5f + i * 0.2f;
                    pixel.addAction(Actions.sequence(
                            //начало колечек
                            Actions.delay(delay),
                            Actions.visible(true),
                            //вверх
                            Actions.sizeTo(4, 150 - rightFrame.getHeight() / 2, 0.3f)
                    ));
                    break;
                case 1:
                    delay = 0.5f + i * 0.2f;
                    pixel.setPosition(rightFrame.getX() + 32, getHeight() / 2 - 150);
                    // Moving left while widening by the same amount keeps the right end fixed, so
                    // the lower line at y = 40 appears to draw from the right anchor to the left
                    // one over 1.2 s.
                    pixel.addAction(Actions.sequence(
                            //начало колечек
                            Actions.delay(delay),
                            Actions.visible(true),
                            //влево
                            Actions.parallel(
                                    Actions.moveTo(leftFrame.getX() + 75, pixel.getY(), 1.2f),
                                    Actions.sizeTo(rightFrame.getX() + 32 - leftFrame.getX() - 75, 4, 1.2f)
                            )
                    ));
                    break;
                case 2:
                    // Cases 2 and 5 both start at the centre of the upper line, y = 340, and draw
                    // right and left respectively, so that line opens outward from the middle.
                    pixel.setPosition(getWidth() / 2, getHeight() / 2 + 150);
                    delay = 0.5f + i * 0.2f;
                    pixel.addAction(Actions.sequence(
                            //начало колечек
                            Actions.delay(delay),
                            Actions.visible(true),
                            //вправо
                            Actions.sizeTo(rightFrame.getX() + 32 - getWidth() / 2, 4, 0.6f)
                    ));
                    break;
                case 3:
                    pixel.setPosition(leftFrame.getX() + 75, leftFrame.getY());
                    delay = 0.5f + i * 0.2f;
                    // Moving down while growing keeps the top end at the frame's bottom edge, so
                    // the segment appears to extend downward to y = 40.
                    pixel.addAction(Actions.sequence(
                            //начало колечек
                            Actions.delay(delay),
                            Actions.visible(true),
                            //вниз
                            Actions.parallel(
                                    Actions.moveTo(pixel.getX(), getHeight() / 2 - 150, 0.3f),
                                    Actions.sizeTo(4, leftFrame.getY() - (getHeight() / 2 - 150), 0.3f)
                            )
                    ));
                    break;
                case 4:
                    delay = 0.5f + i * 0.2f;
                    pixel.setPosition(rightFrame.getX() + 32, getHeight() / 2 - 150);
                    // Grows up from y = 40 to the right frame's bottom edge.
                    pixel.addAction(Actions.sequence(
                            //начало колечек
                            Actions.delay(delay),
                            Actions.visible(true),
                            //вверх
                            Actions.sizeTo(4, rightFrame.getY() - (getHeight() / 2 - 150), 0.3f)
                    ));
                    break;
                case 5:
                    delay = 0.5f + i * 0.2f;
                    pixel.setPosition(getWidth() / 2, getHeight() / 2 + 150);
                    pixel.addAction(Actions.sequence(
                            //начало колечек
                            Actions.delay(delay),
                            Actions.visible(true),
                            //влево
                            Actions.parallel(
                                    Actions.moveTo(leftFrame.getX() + 75, pixel.getY(), 0.6f),
                                    Actions.sizeTo(getWidth() / 2 - leftFrame.getX() - 75, 4, 0.6f)
                            )
                    ));
                    break;
                case 6:
                    delay = 0.5f + i * 0.2f;
                    pixel.setPosition(rightFrame.getX() + 32, getHeight() / 2 + 150);
                    // Grows downward from y = 340 to the right frame's top edge, mirroring case 0
                    // on the other side.
                    pixel.addAction(Actions.sequence(
                            //начало колечек
                            Actions.delay(delay),
                            Actions.visible(true),
                            //вниз
                            Actions.parallel(
                                    Actions.moveTo(pixel.getX(), rightFrame.getY() + rightFrame.getHeight(), 0.3f),
                                    Actions.sizeTo(4, getHeight() / 2 + 150 - rightFrame.getY() - rightFrame.getHeight(), 0.3f)
                            )
                    ));
                    break;
            }
        }

        //надпись деньганей
        moneyLabel = new Label("$ 000 000 000", Manager.labelStyle);
        moneyLabel.getColor().a = 0.0f;
        moneyLabel.addAction(Actions.fadeIn(0.5f));
        moneyLabel.setFontScale(2.0f);
        moneyLabel.setAlignment(Align.center);
        // Centred horizontally and 30 above the vertical centre; its text is replaced on every
        // frame in which act moves the shown money.
        moneyLabel.setPosition(getWidth() / 2 - moneyLabel.getWidth() / 2, getHeight() / 2 - moneyLabel.getHeight() / 2 + 30);
        addActor(moneyLabel);

        //надпись имени персоны
        personNameLabel = new Label("Имя Персонажа", Manager.labelStyle);
        personNameLabel.getColor().a = 0.0f;
        personNameLabel.addAction(Actions.fadeIn(0.5f));
        personNameLabel.setAlignment(Align.center);
        personNameLabel.setFontScale(1.2f);
        personNameLabel.setSize(personNameLabel.getPrefWidth(), personNameLabel.getPrefHeight());
        // Size is set to the preferred size after the font scale, so the centring uses the scaled
        // text. The name sits 20 below the money label.
        personNameLabel.setPosition(getWidth() / 2 - personNameLabel.getWidth() / 2, moneyLabel.getY() - personNameLabel.getHeight() - 20);
        addActor(personNameLabel);

        //надпись изменения денег
        moneyDeltaLabel = new Label("$ 000 000 000", Manager.labelStyle);
        moneyDeltaLabel.setFontScale(1.4f);
        // Right-aligned within the money label's preferred width and 15 above it; it stays hidden
        // until addMoney shows a change.
        moneyDeltaLabel.setAlignment(Align.right);
        moneyDeltaLabel.setWidth(moneyLabel.getPrefWidth());
        moneyDeltaLabel.setPosition(getWidth() / 2 - moneyDeltaLabel.getWidth() / 2, moneyLabel.getY() + moneyLabel.getHeight() + 15);
        moneyDeltaLabel.setVisible(false);
        addActor(moneyDeltaLabel);

        //левая надпись даты
        yearStartLabel = new Label("0000", Manager.labelStyle);
        // Year labels are centred 142 in from each edge and 20 below the top.
        yearStartLabel.setPosition(142 - yearStartLabel.getWidth() / 2, getHeight() - yearStartLabel.getHeight() - 20);
        addActor(yearStartLabel);

        //колечко левое
        leftPixel = new Image(game.manager.getRegion("Pixel"));
        leftPixel.setSize(8, 22);
        // 8 by 22 ticks centred under each year label, straddling the top edge from getHeight() -
        // 11 to getHeight() + 11. Their x values are the ends of the range moveArrow maps progress
        // onto.
        leftPixel.setPosition(yearStartLabel.getX() + yearStartLabel.getWidth() / 2 - leftPixel.getWidth() / 2, getHeight() - leftPixel.getHeight() / 2);
        addActor(leftPixel);

        //правая надпись даты
        yearEndLabel = new Label("0000", Manager.labelStyle);
        yearEndLabel.setPosition(getWidth() - 142 - yearEndLabel.getWidth() / 2, getHeight() - yearEndLabel.getHeight() - 20);
        addActor(yearEndLabel);

        //колечко правое
        rightPixel = new Image(game.manager.getRegion("Pixel"));

        rightPixel.setSize(8, 22);
        rightPixel.setPosition(yearEndLabel.getX() + yearEndLabel.getWidth() / 2 - rightPixel.getWidth() / 2, getHeight() - rightPixel.getHeight() / 2);
        addActor(rightPixel);

        //стрелка на полоске прогресса
        arrow = new Image(game.manager.getRegion("Arrow"));
        arrow.setOrigin(Align.center);
        // Rotating around the centre flips the arrow in place; it starts at the left tick, the
        // position for no cards played.
        arrow.setRotation(180);
        arrow.setColor(0.5686275f, 0.4509804f, 0.03529412f, 1.00f);
        arrow.setPosition(leftPixel.getX(), getHeight() + 15);
        arrow.setScale(0.8f);
        addActor(arrow);

        //скулы на полоске
        scullLayer = new Group();
        addActor(scullLayer);

        // detective icon
        detectiveIcon = new Image(game.manager.getRegion("IconDetective"));

        // layer for the detective icon and its counter
        iconLayer = new Group();
        addActor(iconLayer);

        // One listener serves both the icon and the count label, so either works as a single
        // button. The 1.1 press scale grows around the centre origin set below, and a tap opens a
        // popup with the current count from cardView.
        var detectiveIconListener = new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                game.popup.show(game.manager.formatText("HelperInfo-4", game.stage.cardView.getDetectiveCount()), "Close", null);
            }
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                detectiveIcon.setScale(1.1f);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                detectiveIcon.setScale(1.0f);
            }
        };

        detectiveIcon.setOrigin(Align.center);
        detectiveIcon.setColor(Color.valueOf("008300"));
        // Puts the icon's right edge halfway across the space right of the right frame, nudged 4
        // down. With a width of 2000 and the right frame ending at 1600, the gap is 400 and the
        // icon's right edge lands at 1800.
        detectiveIcon.setPosition(getWidth() - (getWidth() - rightFrame.getX() - rightFrame.getWidth()) / 2 - detectiveIcon.getWidth(), getHeight() / 2 - detectiveIcon.getHeight() / 2 - 4);
        detectiveIcon.addListener(detectiveIconListener);
        iconLayer.addActor(detectiveIcon);

        // detective count label
        detectiveCountLabel = new Label("0", Manager.labelStyle);
        detectiveCountLabel.setPosition(detectiveIcon.getX() + detectiveIcon.getWidth() + 10, detectiveIcon.getY() + detectiveIcon.getHeight() / 2 - detectiveCountLabel.getHeight() / 2);
        detectiveCountLabel.setAlignment(Align.left);
        detectiveCountLabel.addListener(detectiveIconListener);
        iconLayer.addActor(detectiveCountLabel);

        // clickable area over the person frames
        Actor fakeActor = new Actor();
        fakeActor.setSize(1000, 300);
        fakeActor.setPosition(getWidth() / 2 - 500, getHeight() / 2 - 150);
        fakeActor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                game.stage.onPersonClick();
            }
        });
        addActor(fakeActor);
    }

    public void addScull() {
        // A half-size skull with its top at the arrow's bottom, centred under the arrow's current
        // x.
        Actor scull = new Image(game.manager.getRegion("Scull"));
        scull.setSize(scull.getWidth() / 2, scull.getHeight() / 2);
        scull.setPosition(arrow.getX() + arrow.getWidth() / 2 - scull.getWidth() / 2, arrow.getY() - scull.getHeight());
        scullLayer.addActor(scull);
    }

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

        // Only gains count toward earnedMoney and allMoney. Each gain re-checks every threshold,
        // so unlock is called again for indices already reached.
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

        // Green for a gain and red otherwise, so a zero amount also shows red; act fades the money
        // label back to white when the display catches up.
        moneyLabel.setColor(amount > 0 ? Color.valueOf("34c402") : Color.valueOf("ac0000"));

        moneyDeltaLabel.setVisible(true);
        moneyDeltaLabel.setColor(amount > 0 ? Color.valueOf("34c402") : Color.valueOf("ac0000"));

        // Negative amounts carry their own minus sign, giving +250$, -300$ or 0$. After an
        // overspend this shows the clamped amount actually taken.
        moneyDeltaLabel.setText((amount > 0 ? "+" : "") + amount + "$");
        moneyDeltaLabel.clearActions();
        // clearActions restarts the 1.2 s show-and-hide if another change arrives while the
        // previous one is still on screen.
        moneyDeltaLabel.addAction(Actions.sequence(
                Actions.fadeIn(0.3f),
                Actions.delay(0.6f),
                Actions.fadeOut(0.3f),
                Actions.visible(false)
        ));
    }

    public Image getArrow() {
        return arrow;
    }

    public void refreshSculls() {
        // Restores the position moveArrow saved; with no saved value the arrow stays where it is.
        arrow.setX(game.manager.prefs.getFloat("markPlace=", arrow.getX()));

        setPersonName(game.progress.currentCharacter.getName());

        // setYearLabels clears the skull layer, so it must run before the marks are rebuilt, or
        // the new skulls would be removed.
        setYearLabels();

        for (int i = 0; i < game.progress.skullMarks.size; i++) {
            // Marks store chapter and x as strings; a non-numeric value makes parseInt or
            // parseFloat throw NumberFormatException.
            if (Integer.parseInt(game.progress.skullMarks.get(i).chapter) == Game.chapter) {
                Actor scull = new Image(game.manager.getRegion("Scull"));
                scull.setSize(scull.getWidth() / 2, scull.getHeight() / 2);

                scull.setPosition(Float.parseFloat(game.progress.skullMarks.get(i).x), arrow.getY() - scull.getHeight());

                scullLayer.addActor(scull);
            }
        }
    }

    public void setDetectiveCount(int detectiveCount, boolean animate) {
        // The icon and count are hidden at zero and whenever the card background is ORACLE,
        // whatever the count.
        iconLayer.setVisible(detectiveCount > 0 && !Game.cardBackground.equals(ShopScreen.CardBgType.ORACLE.toString()));
        detectiveCountLabel.setText(detectiveCount);
        if (animate) {
            // Flashes red and wobbles to 20, -20 and 20 degrees, then over 1 s rotates back to 0
            // and returns to the constructor's green; 1.5 s in all.
            detectiveIcon.addAction(Actions.sequence(
                    Actions.color(Color.RED),
                    Actions.rotateTo(20, 0.1f),
                    Actions.rotateTo(-20, 0.2f),
                    Actions.rotateTo(20, 0.2f),
                    Actions.parallel(
                            Actions.rotateTo(0, 1),
                            Actions.color(Color.valueOf("008300"), 1)
                    )
            ));
        }
    }

    public void setPersonName(String s) {
        personNameLabel.setText(s);
    }

    public void setYearLabels() {
        yearStartLabel.setText(game.manager.getHistoryText("YearStart-" + Game.chapter));

        yearEndLabel.setText(game.manager.getHistoryText("YearEnd-" + Game.chapter));

        scullLayer.clearChildren();
    }

    public void moveArrow() {
        // Linear in played cards. With ticks at x 130 and 1870, 40 cards in total and 10 played,
        // 1740 / 40 = 43.5, times 10 is 435, so x = 565. Only the upper end is clamped.
        arrow.setX(leftPixel.getX() + (rightPixel.getX() - leftPixel.getX()) / Deck.totalCards * Deck.playedCards);
        if (arrow.getX() > rightPixel.getX()) {
            arrow.setX(rightPixel.getX());
        }
        // сохраняем позицию стрелки
        game.manager.prefs.putFloat("markPlace=", arrow.getX());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (displayedMoney != Game.money) {
            // Each frame moves a tenth of the remaining gap, truncated toward zero; once the gap
            // is under 10 this gives 0 and the step becomes 1 toward the target. From 0 to 1000
            // the steps are 100, 90, 81 and so on, then single units, so the value never
            // overshoots.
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
            moneyLabel.setText(string);
            game.topBar.setMoney(displayedMoney);
            controller.screen.statusBar.setMoney(displayedMoney);

            // Once the counter lands on the target, the green or red tint fades back to white over
            // 0.5 s.
            if (displayedMoney == Game.money) {
                moneyLabel.clearActions();
                moneyLabel.addAction(Actions.color(Color.WHITE, 0.5f));
            }
        }
        // Turn uses the same easing but has no label here; only the top bar and the status bar are
        // updated.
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
