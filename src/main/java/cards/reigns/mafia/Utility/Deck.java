/*
 * Holds one deck parsed from a season data file, plus open, round and deltaCounter state that
 * CardCenter restores from preferences.
 */
package cards.reigns.mafia.Utility;

import com.badlogic.gdx.utils.Array;

public class Deck {

    public String name;

    public boolean special;
    public boolean startDeck;
    public int index;
    /**
     * Served cards needed before this open deck serves again; 0 serves whenever open.
     */
    public int counter;
    public int deltaCounter = 0;
    public boolean deckIsOpen = false;
    public boolean round = false;

    public float posY;

    public Array<CardInfo> cards;

    @Override
    public String toString() {
        return "Deck{" +
                "name='" + name + '\'' +
                ", special=" + special +
                ", startDeck=" + startDeck +
                ", index=" + index +
                ", counter=" + counter +
                ", deltaCounter=" + deltaCounter +
                ", cards=" + cards.size +
                '}';
    }
}
