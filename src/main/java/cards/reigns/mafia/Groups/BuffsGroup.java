/*
 * Shows a row of four buff tiles, each holding a whole-number level clamped to -10..5 and
 * displayed as a percentage equal to that level times SettingsGame.valueBuff. Callers change
 * levels in two ways: addBuffs adds to them with a floating delta label, while load, removeAll,
 * removeDeBuff and reversBuffs set them directly. Each of these, except load when nothing is
 * saved, then passes the scaled values from getCategoryBuffsValue to
 * screen.categoriesGroup.setCategoryBuffArrow. save and load persist the four levels as a
 * semicolon-joined string under the preference key BuffsCategory. While the active card background
 * is DEBUFF$3, negative changes are softened by one step and a cover image flashes beside the row.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class BuffsGroup extends Group {
    private final MainClass game;
    private final GameScreen screen;
    private final Image imageCardCoverDeBuff3;
    /**
     * The position in this array is the buff index used by every int[] this class takes or
     * returns; the constructor fills it with exactly four tiles.
     */
    private final Array<Buff> buffsArray = new Array<>();
    private final Color colorUp = new Color(15f / 255f, 127f / 255f, 0f / 255f, 1f),
            colorDown = new Color(179f / 255f, 0f / 255f, 0f / 255f, 1f),
            colorNull = new Color(0.14f, 0.14f, 0.14f, 1f),
            colorNullIcon = new Color(0.66f, 0.66f, 0.66f, 1f);

    public BuffsGroup(final MainClass game, final GameScreen screen) {
        this.game = game;
        this.screen = screen;
        for (int i = 0; i < 4; i++) {
            final Buff buff = new Buff(i);
            // With a tile width of 186, x is 1480.5, 1711.5, 1942.5 and 2173.5 for i = 0..3, so
            // tiles sit 231 apart with 45 between them; y is 850 - 93 = 757.
            buff.setPosition(1920 - buff.getWidth() * 2 - 67.5f + i * (buff.getWidth() + 45), 850 - buff.getHeight() / 2);
            buffsArray.add(buff);
            addActor(buff);
        }

        imageCardCoverDeBuff3 = new Image(game.manager.getRegion(ShopMenu.CARDS_COVER.DEBUFF$3.toString()));
        imageCardCoverDeBuff3.setTouchable(Touchable.disabled);
        // Placed 10 px right of the last tile and vertically centred on it; it stays hidden until
        // addBuffs flashes it.
        imageCardCoverDeBuff3.setPosition(buffsArray.peek().getX() + buffsArray.peek().getWidth() + 10, buffsArray.peek().getY() + buffsArray.peek().getHeight() / 2 - imageCardCoverDeBuff3.getHeight() / 2);
        imageCardCoverDeBuff3.setVisible(false);
        addActor(imageCardCoverDeBuff3);
    }

    public void addBuffs(final int[] buffsValues) {
        // Entries are matched to tiles by index, so more than four entries makes get throw; with
        // fewer entries the remaining tiles are left untouched.
        for (int i = 0; i < buffsValues.length; i++)
            buffsArray.get(i).addValue(buffsValues[i]);
        screen.categoriesGroup.setCategoryBuffArrow(getCategoryBuffsValue());

        // One negative entry is enough to replay the cover flash, and break stops later negatives
        // from restarting it.
        for (final int v : buffsValues)
            if (MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.DEBUFF$3.toString()) && v < 0) {
                // Clearing first cancels a flash still running, so the new sequence starts again
                // from fully transparent.
                imageCardCoverDeBuff3.clearActions();
                imageCardCoverDeBuff3.addAction(sequence(fadeOut(0), visible(true), fadeIn(0.5f), delay(1), fadeOut(0.5f), visible(false)));
                break;
            }
    }

    public int[] getBuffs() {
        final int[] results = new int[4];
        for (int i = 0; i < results.length; i++)
            results[i] = buffsArray.get(i).value;
        return results;
    }

    public Array<BuffsGroup.Buff> getBuffsArray() {
        return buffsArray;
    }

    public int[] getCategoryBuffsValue() {
        final int[] results = new int[4];
        // Each level is scaled to the percent value the category arrows use; level -2 gives -2 ×
        // valueBuff.
        for (int i = 0; i < buffsArray.size; i++)
            results[i] = buffsArray.get(i).value * SettingsGame.valueBuff;
        return results;
    }

    public void hideBuffDelta() {
        for (int i = 0; i < buffsArray.size; i++)
            buffsArray.get(i).hideDelta();
    }

    public boolean isDeBuff(int buff) {
        return buffsArray.get(buff).value < 0;
    }

    public boolean isNotDeBuffs() {
        // True when no tile is below zero, including when every tile is 0.
        boolean flag = true;
        for (int i = 0; i < buffsArray.size; i++) {
            if (buffsArray.get(i).value < 0) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    public void load() {
        // The default "null" means nothing was ever saved; then the tiles keep their current
        // levels and the arrows are not refreshed.
        final String loadBuffs = game.manager.preferences.getString("BuffsCategory", "null");
        if (!loadBuffs.equals("null")) {
            // save writes a trailing ";", as in "1;-2;0;3;", but String.split drops trailing empty
            // strings, so four tokens come back.
            final String[] strings = loadBuffs.split(";");
            int index = 0;
            // More than four tokens would overrun the array, and a token that is not a number
            // makes parseInt throw NumberFormatException; setValue clamps each parsed level.
            for (final String string : strings)
                buffsArray.get(index++).setValue(Integer.parseInt(string));
            screen.categoriesGroup.setCategoryBuffArrow(getCategoryBuffsValue());
        }
    }

    public void removeAll() {
        for (int i = 0; i < buffsArray.size; i++)
            buffsArray.get(i).setValue(0);
        screen.categoriesGroup.setCategoryBuffArrow(getCategoryBuffsValue());
    }

    public void removeDeBuff(int buff) {
        // The tile is set to 0 whatever its sign, without the delta animation.
        buffsArray.get(buff).setValue(0);
        screen.categoriesGroup.setCategoryBuffArrow(getCategoryBuffsValue());
    }

    public void reversBuffs() {
        // The counter goes up on every call, even when no tile is negative.
        MainClass.payHelpers_3++;
        for (int i = 0; i < buffsArray.size; i++)
            if (buffsArray.get(i).value < 0)
                buffsArray.get(i).setValue(buffsArray.get(i).value * -1);
        screen.categoriesGroup.setCategoryBuffArrow(getCategoryBuffsValue());
    }

    public void save() {
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < buffsArray.size; i++) {
            stringBuilder.append(buffsArray.get(i).value);
            stringBuilder.append(";");
        }
        // Stores the levels in tile order, for example "0;2;-1;0;", in the format load parses.
        game.manager.preferences.putString("BuffsCategory", String.valueOf(stringBuilder));
    }

    public void showBuffDelta(int... buffs) {
        // The argument is indexed like the tiles; a tile whose entry is zero keeps its marker as
        // it was.
        for (int i = 0; i < buffs.length; i++)
            if (buffs[i] != 0)
                buffsArray.get(i).showDelta();
    }

    /**
     * One tile: a glow, a frame, an icon, a delta marker and several labels, all driven by the
     * single integer level.
     */
    public class Buff extends Group {
        private final Image shine, border, panel, imageBuff, delta;
        private final Label labelUp, labelDown, labelMax, labelMin, labelDeltaUp, labelDeltaDown;
        /**
         * Kept within -10..5 by both addValue and setValue; the outer class reads it directly.
         */
        private int value;

        public Buff(final int i) {
            setSize(186, 186);

            shine = new Image(game.manager.getRegion("BuffShine"));
            shine.setPosition(getWidth() / 2 - shine.getWidth() / 2, getHeight() / 2 - shine.getHeight() / 2);
            // The glow pulses forever, but update hides it while the level is 0.
            shine.addAction(forever(sequence(fadeIn(1), fadeOut(1))));
            addActor(shine);

            border = new Image(game.manager.getRegion("BuffBorder"));
            border.setColor(colorNull);
            border.setSize(getWidth(), getHeight());
            addActor(border);

            // Same region as the border, 10 px smaller and centred, so a 5 px rim of the border
            // shows around it.
            panel = new Image(game.manager.getRegion("BuffBorder"));
            panel.setColor(colorNull);
            panel.setSize(getWidth() - 10, getHeight() - 10);
            panel.setPosition(getWidth() / 2 - panel.getWidth() / 2, getHeight() / 2 - panel.getHeight() / 2);
            addActor(panel);

            imageBuff = new Image(game.manager.getRegion("Buff" + i));
            imageBuff.setOrigin(Align.center);
            imageBuff.setScale(1.3f);
            imageBuff.setPosition(getWidth() / 2 - imageBuff.getWidth() / 2, getHeight() / 2 - imageBuff.getHeight() / 2);
            addActor(imageBuff);

            delta = new Image(game.manager.getRegion("WhiteCircle"));
            delta.setSize(35, 35);
            // Starts at the bottom centre; showDelta moves it above the tile and slides it down.
            delta.setPosition(getWidth() / 2 - delta.getWidth() / 2, 0);
            delta.setVisible(false);
            addActor(delta);

            labelUp = new Label("00", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), colorUp));
            labelUp.setWidth(getWidth());
            labelUp.setAlignment(Align.center);
            labelUp.setPosition(0, -labelUp.getHeight() - 3);
            labelUp.setVisible(false);
            addActor(labelUp);

            labelDown = new Label("00", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), colorDown));
            labelDown.setWidth(getWidth());
            labelDown.setAlignment(Align.center);
            labelDown.setPosition(0, -labelDown.getHeight() - 3);
            labelDown.setVisible(false);
            addActor(labelDown);

            labelMax = new Label("max", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), colorUp));
            // Shrinks the 65-size font to 8/13 of its size for the small max tag inside the tile's
            // bottom edge.
            labelMax.setFontScale(8f / 13f);
            labelMax.setSize(getWidth(), labelMax.getPrefHeight());
            labelMax.setAlignment(Align.center);
            labelMax.setPosition(0, 5);
            labelMax.setVisible(false);
            addActor(labelMax);

            labelMin = new Label("max", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), colorDown));
            labelMin.setFontScale(8f / 13f);
            labelMin.setSize(getWidth(), labelMin.getPrefHeight());
            labelMin.setAlignment(Align.center);
            labelMin.setPosition(0, 5);
            labelMin.setVisible(false);
            addActor(labelMin);

            labelDeltaUp = new Label("00", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), colorUp));
            labelDeltaUp.setFontScale(13f / 13f);
            labelDeltaUp.setWidth(getWidth());
            labelDeltaUp.setAlignment(Align.center);
            labelDeltaUp.setPosition(0, getHeight() + 10);
            labelDeltaUp.setVisible(false);
            addActor(labelDeltaUp);

            labelDeltaDown = new Label("00", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), colorDown));
            labelDeltaDown.setFontScale(14f / 13f);
            labelDeltaDown.setWidth(getWidth());
            labelDeltaDown.setAlignment(Align.center);
            labelDeltaDown.setPosition(0, getHeight() + 10);
            labelDeltaDown.setVisible(false);
            addActor(labelDeltaDown);

            // Called after every child exists, because update touches the glow, frame, icon and
            // labels.
            update();

            // A centred origin makes the 1.08 press scale grow the tile in place rather than from
            // its corner.
            setOrigin(Align.center);
            addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // In debug builds a tap changes the level directly, -1 while left Control is
                    // held and +1 otherwise; in normal play it opens the TrainBuff popup.
                    if (MainClass.debug)
                        addValue(Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) ? -1 : 1);
                    else
                        game.popUp.showPopUp("TrainBuff", "Close", null);
                }

                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1.08f);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    setScale(1f);
                }
            });
        }

        private void addValue(int v) {
            // the DEBUFF$3 card cover softens every debuff by one step
            if (MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.DEBUFF$3.toString()) && v < 0)
                v += 1;
            // Zero, also a debuff softened to nothing, is ignored so that no "+0%" or "0%" delta
            // label is shown.
            if (v == 0) return;
            // Clamped after adding: level 4 plus 3 becomes 5, though the delta label still shows
            // the full +3 step.
            value = value + v;
            if (value > 5) value = 5;
            if (value < -10) value = -10;

            if (v > 0) {
                labelDeltaUp.setVisible(true);
                labelDeltaUp.clearActions();
                // Alpha is reset to 0 so fadeIn always starts from transparent, even when an
                // earlier fade was cut off by clearActions.
                labelDeltaUp.getColor().a = 0;
                labelDeltaUp.setText("+" + (v * SettingsGame.valueBuff) + "%");
                labelDeltaUp.addAction(sequence(fadeIn(0.3f), delay(1.5f), fadeOut(0.3f), visible(false)));
            } else {
                labelDeltaDown.setVisible(true);
                labelDeltaDown.clearActions();
                labelDeltaDown.getColor().a = 0;
                // A negative v already carries its minus sign, so only "%" is appended; -2 gives
                // "-2×valueBuff%".
                labelDeltaDown.setText((v * SettingsGame.valueBuff) + "%");
                labelDeltaDown.addAction(sequence(fadeIn(0.3f), delay(1.5f), fadeOut(0.3f), visible(false)));
            }
            update();
        }

        private void hideDelta() {
            delta.setVisible(false);
        }

        private void showDelta() {
            delta.setVisible(true);
            delta.clearActions();
            // The marker starts at 186 + 20 + 75 = 281 and eases down 75 px to rest at 206, just
            // above the tile.
            delta.setY(getHeight() + 20 + 75);
            delta.addAction(Actions.moveBy(0, -75, 0.5f, Interpolation.pow3Out));
        }

        private void update() {
            // Level 0 shows the grey neutral look with both value labels hidden; any other level
            // colours the glow, frame and icon by sign.
            if (value == 0) {
                border.setColor(colorNull);
                imageBuff.setColor(colorNullIcon);
                shine.setVisible(false);
                labelUp.setVisible(false);
                labelDown.setVisible(false);
            } else {
                shine.setVisible(true);
                shine.setColor(value > 0 ? colorUp : colorDown);
                border.setColor(value > 0 ? colorUp : colorDown);
                imageBuff.setColor(value > 0 ? colorUp : colorDown);
                labelUp.setVisible(value > 0);
                labelUp.setText("+" + (value * SettingsGame.valueBuff) + "%");
                labelDown.setVisible(value < 0);
                labelDown.setText((value * SettingsGame.valueBuff) + "%");
            }

            labelMax.setVisible(value == 5);
            labelMin.setVisible(value == -10);
            // Frame, panel and icon are dimmed to 40 % opacity at level 0 and fully opaque
            // otherwise.
            border.getColor().a = value == 0 ? 0.4f : 1f;
            panel.getColor().a = value == 0 ? 0.4f : 1f;
            imageBuff.getColor().a = value == 0 ? 0.4f : 1f;
        }

        public void setValue(final int v) {
            value = v;
            if (value > 5) value = 5;
            if (value < -10) value = -10;
            // Direct sets hide any delta label at once, so loading or resetting never pops up a
            // "+x%" change.
            labelDeltaUp.setVisible(false);
            labelDeltaDown.setVisible(false);
            update();
        }
    }
}
