/*
 * Holder that load in PersonCenter fills from the persons file.
 */
package cards.reigns.mafia.Utility;

import com.badlogic.gdx.utils.Array;

public class Persons {
    public Array<PersonInfo> personInfoArray;
    public Array<Integer> lastSeasonPersons;
}
