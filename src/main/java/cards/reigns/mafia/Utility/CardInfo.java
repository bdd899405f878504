/*
 * Holds one card as Json reads it from a deck file in CardCenter.loadSeason; fields the file omits
 * keep the defaults given here.
 */
package cards.reigns.mafia.Utility;

import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

public class CardInfo {

    public int index;
    public String quest;
    public String variant1;
    public String variant2;
    public String superVisorName;
    /**
     * CardCenter discards the card instead of showing it when the preference keyed by genry0 is
     * true; for supervisors the value "-1" skips that check.
     */
    public String genry0 = "-1";
    public String genry1 = "-1";
    public String genry2 = "-1";

    public int[] parameters;
    public int[] buffs;
    public int[] tBuffs;
    public int[] timeBuffs;


    public int mark;
    /**
     * Added to CardCenter's openPersons once the card is used.
     */
    public int person;
    public int progress;

    /**
     * The supervisor with the smallest positive value is chosen first.
     */
    public int superVisorNumber;
    /**
     * With superDeck, deck indices whose opening through findDeck discards this supervisor.
     */
    public int indexVisor1 = -1;
    public int indexVisor2 = -1;
    public int superDeck;

    public float x = 0;
    public float y = 0;

    /**
     * Only read for cards of the "main" deck, sending them to the supervisor list.
     */
    public boolean superVisor;
    /**
     * removeFireCards permanently discards these from open ordinary decks.
     */
    public boolean fire;
    public boolean first = true; //Non-first cards are kept out of their deck on load and can only be found by index

    public Array<String> eventEndLeft;
    public Array<String> eventEndRight;
    public Array<String> eventEnd;
    public Array<String> eventSet;
    public Array<String> eventFlip;

    @Override
    public String toString() {
        return "CardInfo{" +
                "index=" + index +
                ", quest='" + quest + '\'' +
                ", variant1='" + variant1 + '\'' +
                ", variant2='" + variant2 + '\'' +
                ", superVisorName='" + superVisorName + '\'' +
                ", genry0='" + genry0 + '\'' +
                ", genry1='" + genry1 + '\'' +
                ", genry2='" + genry2 + '\'' +
                ", parameters=" + Arrays.toString(parameters) +
                ", buffs=" + Arrays.toString(buffs) +
                ", tBuffs=" + Arrays.toString(tBuffs) +
                ", timeBuffs=" + Arrays.toString(timeBuffs) +
                ", mark=" + mark +
                ", person=" + person +
                ", progress=" + progress +
                ", superVisorNumber=" + superVisorNumber +
                ", indexVisor1=" + indexVisor1 +
                ", indexVisor2=" + indexVisor2 +
                ", superDeck=" + superDeck +
                ", x=" + x +
                ", y=" + y +
                ", superVisor=" + superVisor +
                ", fire=" + fire +
                ", first=" + first +
                ", eventEndLeft=" + eventEndLeft +
                ", eventEndRight=" + eventEndRight +
                ", eventEnd=" + eventEnd +
                ", eventSet=" + eventSet +
                ", eventFlip=" + eventFlip +
                '}';
    }
}
