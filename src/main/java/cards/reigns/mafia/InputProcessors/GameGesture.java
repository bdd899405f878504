/*
 * Turns drag gestures into card movement on the game screen. Each pan converts its deltas and adds
 * them to running totals, with the vertical part damped, and hands the totals to the screen's
 * card. panStop resets the totals and tells the card to finish its move. The other gesture
 * callbacks return false or do nothing, while touchDown and keyDown return true.
 */
package cards.reigns.mafia.InputProcessors;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

public class GameGesture extends InputAdapter implements  GestureDetector.GestureListener  {
    private final GameScreen screen;
    /**
     * Running totals since the last panStop, in the units ScreenToView returns. The card is given
     * these sums, not the per-event deltas.
     */
    private float deltaMoveX, deltaMoveY;

    public GameGesture(GameScreen screen) {
        this.screen = screen;
    }
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        deltaMoveX += L.ScreenToView(deltaX);
        // The vertical delta is scaled by 0.15 before conversion, so a 100-pixel vertical drag
        // adds ScreenToView(15).
        deltaMoveY += L.ScreenToView(deltaY*0.15f);

        screen.card.setDeltaMove(deltaMoveX, deltaMoveY);
        return false;
    }


    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        // Zeroed so the next drag starts from no offset instead of continuing the previous one.
        deltaMoveX = 0f;
        deltaMoveY = 0f;
        screen.card.finishMoveCard();
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }

    @Override
    public boolean keyDown(int keycode) {
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }
}
