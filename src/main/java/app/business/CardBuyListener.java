/*
 * Handles taps on a cover's button in the shop. A cover already owned (chosen) becomes the active
 * one straight away. An ad cover starts an ad. Any other cover asks for confirmation and, on Yes,
 * pays from Game.gold, marks the cover owned, applies it and saves the gold and the ownership flag
 * to prefs. With too little gold, a dialog offers to open the shop screen.
 */
package app.business;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class CardBuyListener extends ActorGestureListener {
    public final ShopScreen.CardBackground owner;
    public final ShopScreen shop;
    public final int price;

    public CardBuyListener(ShopScreen.CardBackground owner, ShopScreen shop, int price) {
        this.owner = owner;
        this.shop = shop;
        this.price = price;
    }

    @Override
    public void tap(InputEvent event, float x, float y, final int pointer, final int button) {
        if (owner.chosen) {
            owner.applyActiveCard();
        } else {
            // Ad cards start an ad only when not already loading (the cost label's alpha is 1), and
            // are never bought with gold. The card is remembered so that applySelectedCard() can
            // unlock it afterwards.
            if (owner.isAd) {
                if (owner.costLabel.getColor().a != 1) return;
                shop.selectedCard = owner;
                Game.ads.show(3);
                shop.setLoading(true);
                return;
            }
            // Gold is only compared here; the price is deducted later, in the Yes callback. A
            // price of 0 (DEFAULT and DEFAULT_3 in getCardPrice) passes this check whenever gold
            // is not negative.
            if (price <= Game.gold) {
                shop.game.dialog.show("SureBuyBg", "Yes", () -> {
                            shop.game.manager.playSound(Manager.Sound.addTerritory);

                            Game.gold = Game.gold - price;

                            // showChoosePrompt() sets chosen, so later taps on this cover take the
                            // first branch and apply it without paying again.
                            owner.showChoosePrompt();
                            owner.applyActiveCard();

                            shop.game.manager.prefs.putInteger("Gold", Game.gold);
                            shop.game.manager.prefs.putBoolean("CardBg-" + owner.bgType, true);
                            shop.game.manager.prefs.flush();
                        }, "No", null
                );
            } else {
                shop.game.dialog.show("NotGold", "ToShop", () ->
                        shop.game.shopScreen.open(),"Close", null
                );
            }
        }
    }
}
