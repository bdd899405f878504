/*
 * Asks for confirmation when a built card's delete button is tapped and, on yes, demolishes the
 * card back to an empty unlocked slot.
 */
package app.business;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class DeletePlaceListener extends ActorGestureListener {
    public final BusinessScreen.PlaceCard placeCard;
    public final BusinessScreen screen;

    public DeletePlaceListener(BusinessScreen.PlaceCard placeCard, BusinessScreen screen) {
        this.placeCard = placeCard;
        this.screen = screen;
    }

    @Override
    public void tap(InputEvent event, float x, float y, int pointer, int button) {
        // demolish changes only the card; nothing is credited back.
        BusinessScreen.getGame(screen).dialogs.showConfirm("DeleteBusiness", "Yes", () -> BusinessScreen.PlaceCard.demolishPlace(placeCard), "No", null);
    }
}
