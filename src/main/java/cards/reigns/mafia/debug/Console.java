/*
 * Builds a full-screen debug panel in which each row pairs a debugPreferences key with an
 * IntSupplier that reads the matching SettingsGame static field each time it is called. Showing
 * the panel copies every supplier's current value into its row's field. Accept runs apply, which
 * writes back only the changed or emptied fields, flushes, builds a new SettingsGame and reloads
 * every field from the suppliers. Each Row reads the outer textFieldStyle, and addRow puts rows
 * into groupRows, so both must be assigned before the first addRow call.
 */
package cards.reigns.mafia.debug;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Menus.BusinessMenu;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.function.IntSupplier;

/**
 * Debug panel (F9): one field per debugPreferences key that SettingsGame reads, showing the value
 * in force. Accept stores the changed values, an emptied field goes back to the default, and
 * SettingsGame is built again to apply them. ESC or Close hides it.
 */
public class Console extends Group {
    private final MainClass game;
    private final Array<Row> rows = new Array<>();
    private final MyGroupMoved groupRows;
    private final TextField.TextFieldStyle textFieldStyle;

    public Console(final MainClass game) {
        this.game = game;
        setSize(MainClass.width, MainClass.height);

        // A 90% black Pixel image over the whole group, added first so every later actor is drawn
        // and hit-tested above it; touches that miss all of them land here.
        Image bg = new Image(game.manager.getRegion("Pixel"));
        bg.setColor(0, 0, 0, 0.9f);
        bg.setSize(getWidth(), getHeight());
        // Swallows touches, and a touch outside the fields ends the typing.
        bg.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.stage.unfocus(Console.this);
                // Returning true claims the touch for this listener and marks the event handled.
                return true;
            }
        });
        addActor(bg);

        Label title = new Label("Console", Manager.styleRoboto65White);
        title.setTouchable(Touchable.disabled);
        // Centred horizontally on x 1920, with its middle 150 units below the top edge.
        title.setPosition(1920f - title.getWidth() / 2f, MainClass.height - 150 - title.getHeight() / 2f);
        addActor(title);

        // One style shared by every row, assigned before the first addRow because each Row reads
        // this field in its constructor: black ROBOTO65 text, the Cursor region as cursor,
        // PixelSelection behind selected text and Pixel as the field background.
        textFieldStyle = new TextField.TextFieldStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), Color.BLACK, new TextureRegionDrawable(game.manager.getRegion("Cursor"))
                , new TextureRegionDrawable(game.manager.getRegion("PixelSelection")), new TextureRegionDrawable(game.manager.getRegion("Pixel")));

        // The list scrolls between the buttons at the bottom and the title.
        groupRows = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.Y_MOVE, new Vector2(MainClass.x0, 250), new Vector2(MainClass.wVirtualSize, MainClass.height - 300 - 250));
        // Added to the panel before the rows are created, so addRow can put each Row into it.
        addActor(groupRows);
        // The supplier reads the static field when called rather than holding a value, so once
        // apply rebuilds SettingsGame the same row shows the new value.
        addRow("valueCategory", () -> SettingsGame.valueCategory);
        addRow("valueBuff", () -> SettingsGame.valueBuff);
        addRow("maxValueCategory", () -> SettingsGame.maxValueCategory);
        addRow("activeSuperVisor", () -> SettingsGame.activeSuperVisor);
        addRow("minCardAfterDeath", () -> SettingsGame.minCardAfterDeath);
        addRow("percentMinusMoneyDeath", () -> SettingsGame.percentMinusMoneyDeath);
        addRow("percentTax", () -> SettingsGame.percentTax);
        for (int i = 0; i < 5; i++) {
            // A per-iteration copy, because the lambda needs an effectively final index and i
            // keeps changing.
            final int index = i;
            addRow("priceHelpGold-" + i, () -> SettingsGame.priceHelpGold[index]);
        }
        // One income row per entry of BUSINESS_TYPES, followed by one price row per entry, each
        // keyed by its index.
        for (int i = 0; i < BusinessMenu.BUSINESS_TYPES.length; i++) {
            final int index = i;
            addRow("businessIncome-" + i, () -> SettingsGame.businessIncome[index]);
        }
        for (int i = 0; i < BusinessMenu.BUSINESS_TYPES.length; i++) {
            final int index = i;
            addRow("businessPrice-" + i, () -> SettingsGame.businessPrice[index]);
        }
        // Slots 0 and 1 are always free and have no key.
        for (int i = 2; i < BusinessMenu.BUSINESS_PLACES.length; i++) {
            final int index = i;
            addRow("priceUnlockBusinessPLace-" + i, () -> SettingsGame.priceUnlockBusinessPLace[index]);
        }
        groupRows.reposition(0, 20, 1);

        MyButton buttonAccept = new MyButton(game, game.manager.getRegion("ButtonPopUp"), 0, 0, 600, 170);
        buttonAccept.addLabel(game.manager.getText("Accept"), Manager.styleLumber50White, 1.4f);
        // Accept ends 40 units left of x 1920 and Close starts 40 units right of it, leaving an 80
        // unit gap between them; both sit 40 units above the bottom.
        buttonAccept.setPosition(1920f - buttonAccept.getWidth() - 40, 40);
        buttonAccept.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                apply();
            }
        });
        addActor(buttonAccept);

        MyButton buttonClose = new MyButton(game, game.manager.getRegion("ButtonPopUp"), 0, 0, 600, 170);
        buttonClose.addLabel(game.manager.getText("Close"), Manager.styleLumber50White, 1.4f);
        buttonClose.setPosition(1920f + 40, 40);
        buttonClose.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                setVisible(false);
            }
        });
        addActor(buttonClose);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Hidden on the next frame: MainClass checks ESC after this act and would otherwise take it
        // as a Back press once the console is hidden.
        if (isVisible() && Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            Gdx.app.postRunnable(() -> setVisible(false));
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Every show overwrites all fields with the values in force, so edits that were not
            // accepted before hiding are dropped.
            for (Row row : rows) row.field.setText(String.valueOf(row.value.getAsInt()));
        } else {
            // Hiding takes keyboard focus away from the panel's fields, so typed keys stop
            // reaching them, and closes the on-screen keyboard.
            game.stage.unfocus(this);
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }

    /**
     * The row goes into rows, which apply and setVisible walk, and into groupRows, which displays
     * it; the order of the addRow calls sets the order on screen.
     */
    private void addRow(String key, IntSupplier value) {
        Row row = new Row(key, value);
        rows.add(row);
        groupRows.addActor(row);
    }

    /**
     * Stores only the values that differ from those in force; an empty field removes its key.
     */
    private void apply() {
        // Comparing against the value in force means an untouched row adds no key: a field reading
        // 500 while 500 is in force stores nothing, whereas 600 stores 600.
        for (Row row : rows) {
            String text = row.field.getText();
            if (text.isEmpty()) game.manager.debugPreferences.remove(row.key);
            else if (Integer.parseInt(text) != row.value.getAsInt())
                game.manager.debugPreferences.putInteger(row.key, Integer.parseInt(text));
        }
        // Writes the changes to storage before the new SettingsGame is built.
        game.manager.debugPreferences.flush();
        new SettingsGame(game);
        L.Log("Console: settings applied");
        // Reloaded after the rebuild, so an emptied field now shows the value SettingsGame settled
        // on without its key.
        for (Row row : rows) row.field.setText(String.valueOf(row.value.getAsInt()));
    }

    /**
     * Inner rather than static so its constructor can reach the console's textFieldStyle; each row
     * is 90% of the visible width and 130 units high.
     */
    private class Row extends Group {
        private final String key;
        private final IntSupplier value;
        private final TextField field;

        public Row(String key, IntSupplier value) {
            this.key = key;
            this.value = value;
            setSize(MainClass.wVirtualSize * 0.9f, 130);

            Label label = new Label(key, Manager.styleRoboto65White);
            label.setTouchable(Touchable.disabled);
            label.setFontScale(0.8f);
            // 560 is the 500 wide field plus 20 units of margin on the left, between label and
            // field, and on the right, so the label never runs under the field.
            label.setSize(getWidth() - 560, getHeight());
            label.setPosition(20, 0);
            addActor(label);

            field = new TextField("", textFieldStyle);
            // The filter admits no minus sign, so only zero or positive whole numbers can be
            // typed, and apply only ever parses digits.
            field.setTextFieldFilter(new L.DigitFilter());
            // Nine digits always fit an int.
            field.setMaxLength(9);
            field.setAlignment(Align.center);
            field.setSize(500, 110);
            // Placed 20 units from the right edge and centred vertically: (130 − 110) / 2 leaves
            // 10 units above and 10 below.
            field.setPosition(getWidth() - field.getWidth() - 20, getHeight() / 2f - field.getHeight() / 2f);
            addActor(field);
        }
    }
}
