/*
 * Handles a tap on a locked card's gold button. With enough Game.gold it asks for confirmation,
 * and on yes takes the gold, plays a sound and unlocks the slot with the card selected; otherwise
 * it offers a way to the shop.
 */
package app.business;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import r.Config;

public class BuyPlaceListener extends ActorGestureListener {
    public final BusinessScreen.PlaceCard placeCard;
    public final BusinessScreen screen;
    public final int index;

    public BuyPlaceListener(BusinessScreen.PlaceCard placeCard, BusinessScreen screen, int index) {
        this.placeCard = placeCard;
        this.screen = screen;
        this.index = index;
    }

    @Override
    public void tap(InputEvent event, float x, float y, int pointer, int button) {
        // Gold is checked when the button is tapped but only taken in the confirm callback.
        if (Config.goldPrices[index] <= Game.gold) BusinessScreen.getGame(screen).dialogs.showConfirm("SureBuyPlace", "Yes", () -> {
            Game.gold -= Config.goldPrices[index];
            BusinessScreen.getGame(screen).assets.playSound(Manager.SoundEffect.addTerritory);
            BusinessScreen.PlaceCard.openPlace(placeCard, true);
        }, "No", null);
        else BusinessScreen.getGame(screen).dialogs.showConfirm("NotGold", "ToShop", () -> BusinessScreen.getGame(screen).shopOpener.open(), "Close", null);
        super.tap(event, x, y, pointer, button);
    }
}
