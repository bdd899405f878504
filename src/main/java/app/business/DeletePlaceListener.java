package app.business;

import m1.i;

import p1.a_2;

/**
 * Asks for confirmation, then demolishes the card's business, which returns the place to OPEN.
 */
public class DeletePlaceListener extends a_2 {
    public final BusinessScreen.PlaceCard placeCard;
    public final BusinessScreen screen;

    public DeletePlaceListener(BusinessScreen.PlaceCard placeCard, BusinessScreen screen) {
        this.placeCard = placeCard;
        this.screen = screen;
    }

    @Override
    public void g(i event, float x, float y, int pointer, int button) {
        BusinessScreen.getGame(screen).dialogs.showConfirm("DeleteBusiness", "Yes", () -> BusinessScreen.PlaceCard.demolishPlace(placeCard), "No", null);
    }
}
