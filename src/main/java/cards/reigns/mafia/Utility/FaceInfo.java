/*
 * Plain data holder: a region name, animation strings, a color, position, scale, rotation and a
 * head flag.
 */
package cards.reigns.mafia.Utility;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class FaceInfo {


    public String nameRegion;

    public Array<String> strAnim = new Array<>();

    public Color color;

    public float x,y,scaleX,scaleY;
    public float rotate;

    public boolean head = false;

}
