/*
 * Builds the hidden currency bar with two panels, gold on the left and money on the right. Each
 * panel has a dark background, a coin image overlapping its left end, a centered number label and
 * a plus button on its right end. Tapping the plus buttons, the coin images or the gold background
 * opens the shop on content 0. The labels start from MainClass.gold and MainClass.money and are
 * refreshed through the two update methods.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

public class MoneyGroup extends Group {

    private final Label labelGold;
    private final Label labelMoney;
    private final MainClass game;

    /**
     * Values above 999999 are shown in millions with one truncated decimal, e.g. 1234567 / 100000
     * = 12 by integer division, then / 10f = 1.2, giving "1.2m". 999999 itself is shown in full.
     */
    public void updateLabelMoney(int money) {
        if (money > 999999) {
            labelMoney.setText(money / 100000 / 10f + "m");
        }
        else labelMoney.setText(money);
    }

    public void updateLabelGold(int gold) {
        labelGold.setText(gold);
    }

    public MoneyGroup(MainClass game) {
        this.game = game;

        // An otherwise empty gesture listener still handles touch-down on the group, so presses on
        // the bar are taken here.
        addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
            }
        });

        setVisible(false);

        Image plusMoney = new Image(game.manager.getRegionSub("PlusMoney"));
        plusMoney.setOrigin(Align.center);

        // First click listener, shared by plusMoney and the dollar image; the variable is reused
        // below for the gold controls, and both versions open the same shop page.
        ActorGestureListener listenerClick = new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                openGoldShop();
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                plusMoney.setScale(1.1f);
                game.manager.playSound(Manager.SOUNDS.click);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                plusMoney.setScale(1f);
            }
        };
        plusMoney.addListener(listenerClick);

        Actor back = new Image(game.manager.getRegionSub("Pixel"));
        back.setColor(0.168f, 0.168f, 0.168f, 1);
        back.setSize(354, 92);
        // The money background gets only an empty listener, so tapping it takes the touch but
        // opens nothing, unlike the gold background.
        back.addListener(new ActorGestureListener() {
        });
        addActor(back);
        addActor(plusMoney);

        Actor money = new Image(game.manager.getRegionSub("Dollar"));
        money.addListener(listenerClick);
        addActor(money);

        //Label MONEY
        labelMoney = new Label("0", Manager.styleRoboto65White);
        // Labels ignore touches so taps fall through to the backgrounds and icons beneath them.
        labelMoney.setTouchable(Touchable.disabled);
        labelMoney.setWidth(back.getWidth());
        labelMoney.setAlignment(Align.center);
        addActor(labelMoney);

        Image plusGold = new Image(game.manager.getRegionSub("PlusMoney"));
        plusGold.setOrigin(Align.center);

        listenerClick = new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                openGoldShop();
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                plusGold.setScale(1.1f);
                game.manager.playSound(Manager.SOUNDS.click);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                plusGold.setScale(1f);
            }
        };
        plusGold.addListener(listenerClick);

        Actor backGold = new Image(game.manager.getRegionSub("Pixel"));
        backGold.setColor(0.168f, 0.168f, 0.168f, 1);
        backGold.setSize(back.getWidth(), back.getHeight());
        backGold.addListener(listenerClick);
        addActor(backGold);
        addActor(plusGold);

        Actor gold = new Image(game.manager.getRegionSub("Gold"));
        gold.addListener(listenerClick);
        // The gold coin is made a square with the bar's height, 92 by 92.
        gold.setSize(backGold.getHeight(), backGold.getHeight());
        addActor(gold);

        labelGold = new Label("0", Manager.styleRoboto65White);
        labelGold.setTouchable(Touchable.disabled);
        labelGold.setWidth(backGold.getWidth());
        labelGold.setAlignment(Align.center);
        addActor(labelGold);

        //Расставляеи по сцене Золото
        float diff = 40;
        // Gold stays at x 0, so its background starts at the coin's center (46) and the coin
        // covers the background's left end; the plus button is centered on the background's right
        // edge, near 46 + 354 = 400.
        backGold.setX(gold.getX() + gold.getWidth() / 2);
        labelGold.setPosition(backGold.getX(), backGold.getHeight() / 2 - labelGold.getHeight() / 2);
        plusGold.setPosition(backGold.getX() + backGold.getWidth() - plusGold.getWidth() / 2,
                backGold.getHeight() / 2 - plusGold.getHeight() / 2);

        //расставляем по сцене Деньги
        money.setPosition(plusGold.getX() + plusGold.getWidth() + diff,
                back.getHeight() / 2 - money.getHeight() / 2);
        back.setX(money.getX() + money.getWidth() / 2);
        labelMoney.setPosition(back.getX(), labelGold.getY());
        plusMoney.setPosition(back.getX() + back.getWidth() - plusMoney.getWidth() / 2,
                plusGold.getY());

        // Group bounds run from 0 to the money plus button's right edge, with that button's
        // height.
        setSize(plusMoney.getX() + plusMoney.getWidth(), plusMoney.getHeight());

        updateLabelGold(MainClass.gold);
        updateLabelMoney(MainClass.money);
    }

    /**
     * Makes the shop visible and then switches it to content 0.
     */
    public void openGoldShop() {
        game.shopMenu.setVisible(true);
        game.shopMenu.changeContent(0);
    }

}
