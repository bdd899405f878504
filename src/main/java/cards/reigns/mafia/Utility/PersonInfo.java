package cards.reigns.mafia.Utility;

import com.badlogic.gdx.utils.Array;

/**
 * One person of a persons file, read by PersonCenter.load. name and desc are Data text keys.
 */
public class PersonInfo {

    public int index;
    public String name;
    public String desc;
    /**
     * Empty means the person has no voice and is left out of the persons menu.
     */
    public String voice = "";

    /**
     * Both lists start empty, never null, so a person read with no faces or head animations still
     * has size 0.
     */
    public Array<FaceInfo> faceInfoArray = new Array<>();
    public Array<String> headAnim = new Array<>();

    @Override
    public String toString() {
        return "PersonInfo{" +
                "index=" + index +
                ", name='" + name + '\'' +
                ", voice='" + voice + '\'' +
                ", faces=" + faceInfoArray.size +
                '}';
    }
}
