/*
 * Builds the top HUD strip of four category bars and keeps their amounts, per-category change
 * indicators, two shop markers and the oracle counter in step with stored preferences. Each
 * CategoryBar holds an integer amount and animates a fill whose height tracks amount /
 * Config.maxValue of the bar. The panel routes changes to bars by index, so entry i of every
 * argument array belongs to the i-th bar from the left. addCategoryValues is the gameplay path,
 * where a one-shot helper can absorb a change that would empty a bar. loadState and saveState
 * round-trip the amounts as a semicolon-separated string under "categories".
 */
package app.hud;

import app.business.HelpMenu;
import app.business.ShopScreen;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import util.Config;
import util.Log;

import widget.ImageWidget;

public class CategoryPanel extends Group {
    public final Game game;
    public final Image healthMarker;
    public final Image defaultMarker;
    /**
     * These three arrays are filled together in the constructor, so one index addresses a bar, its
     * circle marker and its value label.
     */
    public final Array<CategoryBar> categoryBars = new Array<>();
    public final Array<Image> circleMarkers = new Array<>();
    public final Array<Label> valueLabels = new Array<>();
    /**
     * Mirrored to prefs by changeOracleAmount; while positive, showChangeIndicator shows numeric
     * labels instead of circles.
     */
    public int oracleAmount;
    /**
     * Replaced by the "TrainHelper" setting in loadState, which defaults to true, and cleared for
     * good once the helper is consumed.
     */
    public boolean trainHelper = false;

    public CategoryPanel(Game game) {
        this.game = game;
        setSize(Game.viewWidth, 352);
        // With a height of 352 this puts y at 3488, so the panel's top edge meets the 3840 line.
        setPosition(Game.viewX, 3840 - getHeight());
        ImageWidget panel = new ImageWidget(game.manager.getRegion("Panel"));
        panel.setWidth(Game.viewWidth);
        panel.setRotation(180);
        panel.setY(-65);
        addActor(panel);

        for (int i = 0; i < 4; i++) {
            CategoryBar categoryBar = new CategoryBar(i);
            categoryBar.setOrigin(Align.center);
            // The leftover width is split into four equal gaps, half a gap at each edge and a full
            // gap between bars; for width 1000 and bars 150 wide, space is 100 and the bars sit at
            // x 50, 300, 550 and 800.
            float space = (this.getWidth() - categoryBar.getWidth() * 4f) / 4f;
            categoryBar.setPosition(space / 2f + i * (categoryBar.getWidth() + space),
                    getHeight() / 2f - categoryBar.getHeight() / 2f);
            // Captures the loop index in a local so the listener below can use it.
            int category = i;
            categoryBar.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    categoryBar.setScale(1.1f);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    categoryBar.setScale(1);
                    // In debug mode a tap on the first bar subtracts 50 from every category with
                    // canDeath false, so no bar can drop below 1; every other tap opens the
                    // category's description dialog.
                    if (Game.debugMode && category == 0) {
                        addCategoryValues(false, -50, -50, -50, -50);
                    } else {
                        game.dialog.show(game.manager.formatText("DescCategory", game.manager.getText("Category-" + category)), "Close", null);
                    }
                }
            });
            categoryBars.add(categoryBar);
            addActor(categoryBar);

            Image circleMarker = new Image(game.manager.getRegion("WhiteCircle"));
            circleMarkers.add(circleMarker);
            circleMarker.setVisible(false);
            addActor(circleMarker);

            Label valueLabel = new Label("100", Manager.labelStyle);
            valueLabel.setVisible(false);
            valueLabels.add(valueLabel);
            addActor(valueLabel);
        }
        // Bars start hidden with zero amounts; they appear only after showCategories.
        resetCategories();

        healthMarker = new Image(game.manager.getRegion(ShopScreen.CardBgType.HEALTH$50.toString()));
        healthMarker.setTouchable(Touchable.disabled);
        // Markers are vertically centred on the first bar, since all bars share one y;
        // positionMarker sets x for the chosen category.
        healthMarker.setY(categoryBars.get(0).getY() + categoryBars.get(0).getHeight() / 2f - healthMarker.getHeight() / 2f);
        healthMarker.setVisible(false);
        addActor(healthMarker);

        defaultMarker = new Image(game.manager.getRegion(ShopScreen.CardBgType.DEFAULT_2.toString()));
        defaultMarker.setTouchable(Touchable.disabled);
        defaultMarker.setY(categoryBars.get(0).getY() + categoryBars.get(0).getHeight() / 2f - defaultMarker.getHeight() / 2f);
        defaultMarker.setVisible(false);
        addActor(defaultMarker);
    }

    /**
     * Entry i of value is added to bar i, zero entries are skipped and value may hold at most four
     * entries. canDeath decides whether a bar may reach 0 or stops at 1.
     */
    public void addCategoryValues(boolean canDeath, int... value) {
        Log.debug("addCategoryValue=" + Arrays.toString(value) + " canDeath=" + canDeath);

        // While the helper is active, a change that would empty a category uses up the helper instead
        if (trainHelper && canDeath) {
            // The first category whose amount plus delta is zero or less consumes the helper; for
            // example amount 10 with delta -12 gives -2, the helper is used up and the bar then
            // stops at 1.
            for (int i = 0; i < value.length; i++) {
                if (CategoryBar.amountOf(categoryBars.get(i)) + value[i] <= 0) {
                    // Persisting false keeps the helper from coming back after a reload.
                    game.manager.settings.putBoolean("TrainHelper", false);
                    trainHelper = false;

                    game.gameScreen.iconBar.icons.get(IconBar.IconType.Helper.ordinal()).activate();

                    Actor iconHelper = game.gameScreen.iconBar.icons.get(IconBar.IconType.Helper.ordinal());

                    // Spotlights the helper icon, centred on it with 40 px padding in each
                    // dimension, and hands the help menu's first action to the spotlight.
                    game.spotlight.show(new Vector2(iconHelper.getX() + (iconHelper.getWidth() / 2f), iconHelper.getY() + (iconHelper.getHeight() / 2f)),
                            new Vector2(iconHelper.getWidth() + 40f, iconHelper.getHeight() + 40f),
                            game.gameScreen.helpMenu.makeAction(0));

                    HelpMenu.HelperCard card = ((HelpMenu.HelperCard) game.gameScreen.helpMenu.getCardList().get(0));
                    // Adds one to the first helper card and scrolls the card layout back to its
                    // start.
                    card.addAmount(+1);

                    game.gameScreen.helpMenu.cardLayout.setX(game.gameScreen.helpMenu.cardLayout.getStartX());
                    // Turning canDeath off here applies the floor of 1 to every bar in this call,
                    // not only the one that triggered it; break limits the helper to one use.
                    canDeath = false;
                    break;
                }
            }
        }

        for (int i = 0; i < value.length; i++) {
            if (value[i] != 0) {
                categoryBars.get(i).addAmount(value[i], canDeath);
            }
        }
    }

    /**
     * Adding 0 just republishes the current count to prefs and the counter, which is how loadState
     * refreshes the display; a negative add is passed to the counter as a flag.
     */
    public void changeOracleAmount(int add) {
        oracleAmount += add;
        game.manager.prefs.putInt("amountOracle", oracleAmount);
        game.gameScreen.oracleCounter.setAmount(oracleAmount, add < 0);
    }

    public int getOracleAmount() {
        return oracleAmount;
    }

    /**
     * @return Array of {@link CategoryBar} in same order as in UI.
     */
    public Array<CategoryBar> getCategoryBars() {
        return categoryBars;
    }

    public void resetCategories() {
        // A fresh ArrayIterable avoids reusing the Array's cached iterator.
        for (CategoryBar bar : new Array.ArrayIterable<>(categoryBars)) {
            bar.setVisible(false);
            // setAmountOf stores the raw value without animating the fill or the skull.
            CategoryBar.setAmountOf(bar, 0);
        }
    }

    public void fadeCategories() {
        for (CategoryBar bar : new Array.ArrayIterable<>(categoryBars)) {
            // Fill and background fade over 0.8 s, while the icon stays fully shown until then and
            // is hidden at once.
            bar.fill.addAction(Actions.fadeOut(0.8f));
            bar.background.addAction(Actions.fadeOut(0.8f));
            bar.categoryIcon.addAction(Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.0f)));
        }
    }

    public void hideCircles() {
        for (int i = 0; i < circleMarkers.size; i++) {
            circleMarkers.get(i).setVisible(false);
            valueLabels.get(i).setVisible(false);
        }
    }

    /**
     * Returns the index of the first bar at exactly 0, or -1 if none; a zero comes from a canDeath
     * change, a reset or direct setters.
     */
    public int findEmptyCategory() {
        for (int i = 0; i < categoryBars.size; i++) {
            if (CategoryBar.amountOf(categoryBars.get(i)) == 0) {
                return i;
            }
        }
        return -1;
    }

    public void loadState() {
        trainHelper = game.manager.settings.getBoolean("TrainHelper", true);
        oracleAmount = game.manager.prefs.getInt("amountOracle", 0);
        changeOracleAmount(0);

        String categories;
        if (Game.gameMode.equals("main")) {
            // In main mode with nothing saved, a first play (playCount 0 or less) starts at all
            // zeros and later plays at 50 each.
            categories = game.manager.prefs.getString("categories", Game.playCount <= 0 ? "0;0;0;0" : "50;50;50;50");
        } else {
            categories = game.manager.prefs.getString("categories", "50;50;50;50");
        }

        int pos = 0;
        for (String value : categories.split(";")) {
            // Values are added to the current amounts, so this expects the bars at 0 from
            // resetCategories; with canDeath false a stored 0 loads as 1.
            categoryBars.get(pos++).addAmount(Integer.parseInt(value), false);
        }
    }

    public void saveState() {
        StringBuilder sb = new StringBuilder();
        // Produces a string such as "50;50;50;50;"; String.split drops the trailing empty piece,
        // so loadState reads four values back.
        for (int i = 0; i < 4; i++) {
            sb.append(CategoryBar.amountOf(categoryBars.get(i))).append(";");
        }
        game.manager.prefs.putString("categories", String.valueOf(sb));
    }

    /**
     * Only the arrows change: each of the four values is cast to short, and a positive value shows
     * an up arrow, a negative one a down arrow and zero hides it.
     */
    public void setCategoryValues(int... values) {
        for (int i = 0; i < 4; i++) {
            CategoryBar.applyState(categoryBars.get(i), (short) (values[i]));
        }
    }

    public void increaseCategories(int... value) {
        for (int i = 0; i < value.length; i++) {
            // With up true the fill is resized at once in the default colour and the skull is
            // updated.
            categoryBars.get(i).setAmount(value[i], true);
        }
    }

    public void decreaseCategories(int... value) {
        for (int i = 0; i < value.length; i++) {
            // With up false only the amount is stored, and the fill and skull stay as they were.
            categoryBars.get(i).setAmount(value[i], false);
        }
    }

    public void showCategories() {
        for (CategoryBar bar : new Array.ArrayIterable<>(categoryBars)) {
            bar.setVisible(true);
            bar.categoryIcon.getColor().a = 1f;
            // The background restarts from transparent and fades in over 0.5 s, while the icon is
            // made fully opaque right away.
            bar.background.getColor().a = 0f;
            bar.background.addAction(Actions.fadeIn(0.5f));
        }
    }

    /**
     * Only HEALTH$50 and DEFAULT_2 have markers, and other types return unchanged. The marker is
     * placed 5 px left of the category's bar.
     */
    public void positionMarker(ShopScreen.CardBgType type, int category) {
        Actor marker = null;
        if (type == ShopScreen.CardBgType.HEALTH$50) {
            marker = healthMarker;
        }
        if (type == ShopScreen.CardBgType.DEFAULT_2) {
            marker = defaultMarker;
        }

        if (marker == null) {
            return;
        }

        marker.setX(categoryBars.get(category).getX() - marker.getWidth() - 5f);
        // Alpha is zeroed before the marker turns visible so it fades in without a flash, then
        // holds for 1 s, fades out over 0.5 s and is hidden again.
        marker.addAction(Actions.sequence(Actions.fadeOut(0f),
                Actions.visible(true),
                Actions.fadeIn(0.5f),
                Actions.delay(1f),
                Actions.fadeOut(0.5f),
                Actions.visible(false)));
    }

    public void showChangeIndicator(int category, int value) {
        // Does nothing for a zero change or while an indicator for this category is already
        // showing; hideCircles clears them.
        if (value != 0 && !circleMarkers.get(category).isVisible() && !valueLabels.get(category).isVisible()) {
            // Holding oracles or using the ORACLE card background shows the change as a number
            // scaled by Config.valueScale, sliding down 95 px from the panel top over 0.5 s.
            if (oracleAmount > 0 || Game.cardBackground.equals(ShopScreen.CardBgType.ORACLE.toString())) {
                valueLabels.get(category).setVisible(true);
                valueLabels.get(category).setText(value * Config.valueScale);
                valueLabels.get(category).clearActions();
                valueLabels.get(category).setPosition(categoryBars.get(category).getX() + (categoryBars.get(category).getWidth() / 2f) - (valueLabels.get(category).getWidth() / 2f), getHeight());
                valueLabels.get(category).addAction(Actions.moveTo(valueLabels.get(category).getX(), getHeight() - 95, 0.5f, Interpolation.pow3Out));
            } else {
                circleMarkers.get(category).setVisible(true);
                // Circle size grows with the size of the change
                switch (value) {
                    case 1:
                        circleMarkers.get(category).setSize(22, 22);
                        break;
                    case -1:
                        circleMarkers.get(category).setSize(22, 22);
                        break;
                    case -2:
                        circleMarkers.get(category).setSize(32, 32);
                        break;
                    case 2:
                        circleMarkers.get(category).setSize(32, 32);
                        break;
                    default:
                        circleMarkers.get(category).setSize(47, 47);
                        break;
                }
                circleMarkers.get(category).clearActions();
                // The circle is centred over its bar at the panel top, then slides down 75 px.
                circleMarkers.get(category).setPosition(categoryBars.get(category).getX() + (categoryBars.get(category).getWidth() / 2f) - (circleMarkers.get(category).getWidth() / 2f), getHeight());
                circleMarkers.get(category).addAction(Actions.moveTo(circleMarkers.get(category).getX(), getHeight() - 75, 0.5f, Interpolation.pow3Out));
            }
        }
    }

    /**
     * Bar displaying one category in {@link CategoryPanel}
     */
    public class CategoryBar extends Group {
        public final Image categoryIcon;
        public final Image background;
        public final Image fill;
        public final Image arrow;
        public final Image skull;
        /**
         * addAmount keeps this within 0 and Config.maxValue, but setAmount and setAmountOf store
         * any value.
         */
        public int amount;

        public CategoryBar(int num) {
            categoryIcon = new Image(game.manager.getRegion("Category" + num));
            categoryIcon.setSize(categoryIcon.getWidth(), categoryIcon.getHeight());
            setSize(categoryIcon.getWidth(), categoryIcon.getHeight());

            background = new Image(game.manager.getRegion("Pixel"));
            background.setColor(0.403f, 0.403f, 0.403f, 1f);
            background.setPosition(1f, 1f);
            background.setSize(getWidth() - 2f, getHeight() - 2f);

            fill = new Image(game.manager.getRegion("Pixel"));
            fill.setColor(Log.defaultColor);
            // The fill height is amount / Config.maxValue of the bar height, less 2 px.
            fill.setSize(getWidth() - 2f, getHeight() * amount / Config.maxValue - 2f);
            fill.setPosition(1f, 0f);

            arrow = new Image(game.manager.getRegion("Arrow"));
            arrow.setOrigin(Align.center);
            arrow.setVisible(false);

            skull = new Image(game.manager.getRegion("Scull"));
            // The skull sits 20 px above the bar; only addAmount and setAmount with up true change
            // its visibility.
            skull.setPosition(getWidth() / 2f - skull.getWidth() / 2f, getHeight() + 20f);

            addActor(background);
            addActor(fill);
            addActor(categoryIcon);
            addActor(arrow);
            addActor(skull);
        }

        public static int amountOf(CategoryBar bar) {
            return bar.amount;
        }

        public static int setAmountOf(CategoryBar bar, int value) {
            bar.amount = value;
            return value;
        }

        /**
         * Only sets the arrow direction; the amount is left unchanged.
         */
        public static void applyState(CategoryBar bar, short value) {
            bar.showArrow(value);
        }

        /**
         * Clamps the new amount; for example, if maxValue were 100, then 95 + 10 becomes 100, and
         * 3 - 5 becomes 0 with canDeath or 1 without. An unchanged amount returns early, so there
         * is no colour flash.
         */
        public void addAmount(int amount, boolean canDeath) {
            int lastAmount = this.amount;
            this.amount += amount;

            if (this.amount > Config.maxValue) {
                this.amount = Config.maxValue;
            }
            if (this.amount <= 0) {
                if (canDeath) {
                    this.amount = 0;
                } else {
                    this.amount = 1;
                }
            }

            if (lastAmount == this.amount) {
                return;
            }

            skull.setVisible(this.amount == 0);
            if (this.amount > lastAmount) {
                fill.setColor(Log.increaseColor);
            } else {
                fill.setColor(Log.decreaseColor);
            }
            fill.clearActions();
            // clearActions lets a newer change cut off an earlier animation. The fill tints by
            // direction, grows to its new height over 1 s (capped at height - 2), pauses for 0.1
            // s, then returns to the default colour over 0.5 s.
            fill.addAction(Actions.sequence(
                    Actions.sizeTo(fill.getWidth(), Math.min(getHeight() * this.amount / Config.maxValue, getHeight() - 2f), 1f, Interpolation.circleOut),
                    Actions.delay(0.1f),
                    Actions.color(Log.defaultColor, 0.5f)));
        }

        public Image getSkull() {
            return skull;
        }

        public int getAmount() {
            return amount;
        }

        /**
         * The arrow loops until the next call clears it. The up arrow sits 35 px below the bar and
         * rises 15 px while fading, then snaps back; the down arrow, rotated 180 degrees, sits 16
         * px below and sinks the same way.
         */
        public final void showArrow(short value) {
            if (value == 0) {
                arrow.setVisible(false);
                return;
            }
            arrow.setVisible(true);
            if (value > 0) {
                arrow.clearActions();
                arrow.setPosition(getWidth() / 2f - arrow.getWidth() / 2f, -35f - arrow.getHeight());
                arrow.setColor(Log.increaseColor);
                arrow.setRotation(0f);
                arrow.addAction(Actions.forever(Actions.sequence(Actions.parallel(Actions.moveBy(0f, 15f, 1f), Actions.fadeOut(0.85f, Interpolation.exp10In)),
                                Actions.delay(0.85f),
                                Actions.parallel(Actions.moveBy(0f, -15f, 0f), Actions.fadeIn(0f))
                        )));
            } else {
                arrow.clearActions();
                arrow.setPosition(getWidth() / 2f - arrow.getWidth() / 2f, -16f - arrow.getHeight());
                arrow.setColor(Log.decreaseColor);
                arrow.setRotation(180f);
                arrow.addAction(Actions.forever(Actions.sequence(Actions.parallel(Actions.moveBy(0f, -15f, 1f), Actions.fadeOut(0.85f, Interpolation.exp10In)),
                                Actions.delay(0.85f),
                                Actions.parallel(Actions.moveBy(0f, 15f, 0f), Actions.fadeIn(0f))
                        )));
            }
        }

        public void setAmount(int amount, boolean up) {
            this.amount = amount;
            if (!up) {
                return;
            }
            fill.clearActions();
            fill.setColor(Log.defaultColor);
            fill.setSize(getWidth() - 2f, getHeight() * amount / Config.maxValue - 2f);
            skull.setVisible(amount == 0);
        }
    }
}
