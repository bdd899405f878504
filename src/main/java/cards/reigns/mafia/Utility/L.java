package cards.reigns.mafia.Utility;

import cards.reigns.mafia.MainClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Static helpers: logging, save files of the active history, number formatting, shared colours.
 */
public class L {
    /**
     * Text colour on the beige card and on the person cards.
     */
    public static final Color CARD_FONT_COLOR = Color.valueOf("2b1b10");
    /**
     * Frame lines of the player panel; the caller sets its own alpha.
     */
    public static final Color PERSON = Color.valueOf("dcc9a3");
    public static final Color CATEGORY_VALUE = Color.valueOf("e6e6e6");
    public static final Color CATEGORY_UP = Color.valueOf("34c402");
    public static final Color CATEGORY_DOWN = Color.valueOf("ac0000");

    /**
     * Debug log; silent unless MainClass.debug is set.
     */
    public static void Log(String s) {
        // Errors below are always logged; only this call depends on the debug flag.
        if (MainClass.debug) Gdx.app.log("Log", s);
    }

    public static void ERROR(String s) {
        Gdx.app.error("ERROR", s);
    }

    /**
     * Font scale multiplier: 1 on screens of 9:16 or wider, smaller on narrower ones, so the card
     * texts keep their margins. For example, a 1772 wide virtual screen (9:19.5) gives 0.82.
     */
    public static float getFontScale() {
        // 2160 is the width of 9:16 at the 3840 height, so wider screens are capped at 1 and never
        // scale the text up.
        return Math.min(1f, MainClass.wVirtualSize / 2160f);
    }

    /**
     * Screen pixels to units of the 3840 high virtual space.
     */
    public static float ScreenToView(float px) {
        // For example, with a 1920 pixel high window and a height of 3840, 10 pixels give 20
        // units.
        return px * MainClass.height / Gdx.graphics.getHeight();
    }

    /**
     * "$ " and the digits in groups of three, e.g. 1234567 gives "$ 1 234 567" and -1500 gives
     * "$ -1 500".
     */
    public static String getMoneyStr(int money) {
        // Widened to long first: Math.abs(Integer.MIN_VALUE) stays negative in int, while as a
        // long it is 2147483648.
        StringBuilder digits = new StringBuilder(String.valueOf(Math.abs((long) money)));
        // Spaces go in from the right, so positions still to be used are not shifted; "1234567"
        // takes them at 4, then at 1. i > 0 keeps a space off the front.
        for (int i = digits.length() - 3; i > 0; i -= 3) {
            digits.insert(i, ' ');
        }
        // The minus goes after "$ " and outside the digit groups.
        return "$ " + (money < 0 ? "-" : "") + digits;
    }

    /**
     * value followed by ";" n times, e.g. ("0", 5) gives "0;0;0;0;0;", which splits into n entries.
     */
    public static String getDefaultPref(String value, int n) {
        StringBuilder s = new StringBuilder();
        // n of zero or less gives an empty string.
        for (int i = 0; i < n; i++) {
            s.append(value).append(";");
        }
        return s.toString();
    }

    /**
     * Gray colour from a 0..255 level, e.g. 18 gives #121212.
     */
    public static Color getColor(int gray, float alpha) {
        return new Color(gray / 255f, gray / 255f, gray / 255f, alpha);
    }

    /**
     * Writable save file of the active history. Resolved at each call, so it follows history
     * changes.
     */
    public static FileHandle getSaveFile(String name) {
        return Gdx.files.local("save/" + MainClass.activeHistory + "/" + name);
    }

    /**
     * Signature only: the codec of the history index files is not part of this project.
     */
    public static String encodeText(String text, String key) {
        throw new UnsupportedOperationException("encodeText is not available");
    }

    /**
     * Signature only: the codec of the history index files is not part of this project. It is
     * reached only when a histories/<h>/index.om file exists, and none is shipped.
     */
    public static String decodeText(String text, String key) {
        throw new UnsupportedOperationException("decodeText is not available");
    }

    /**
     * One analytics parameter.
     */
    public static class EventLog {
        public final String parameter;
        public final String stringValue;

        public EventLog(String parameter, String stringValue) {
            this.parameter = parameter;
            this.stringValue = stringValue;
        }

        @Override
        public String toString() {
            return parameter + "=" + stringValue;
        }
    }

    /**
     * Lets only digits into a text field.
     */
    public static class DigitFilter implements TextField.TextFieldFilter {
        @Override
        public boolean acceptChar(TextField textField, char c) {
            // Character.isDigit also admits digits of other scripts, which Integer.parseInt reads
            // as well.
            return Character.isDigit(c);
        }
    }
}
