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
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import util.Config;
import util.Log;

import widget.ImageWidget;

/**
 * Top panel holding the four category bars, their change markers and value labels, plus the oracle
 * counter and the helper flag. Bars, markers and labels share an index, so position i in each list
 * is the same category.
 */
public class CategoryPanel extends Group {
    public final Game game;
    public final Image healthMarker;
    public final Image defaultMarker;
    public final Array<CategoryBar> categoryBars = new Array<>();
    public final Array<Image> circleMarkers = new Array<>();
    public final Array<Label> valueLabels = new Array<>();
    public int oracleAmount;
    public boolean trainHelper = false;

    public CategoryPanel(Game game) {
        this.game = game;
        q0(Game.viewWidth, 352);
        j0(Game.viewX, 3840 - w());
        ImageWidget panel = new ImageWidget(game.manager.getRegion("Panel"));
        panel.u0(Game.viewWidth);
        panel.l0(180);
        panel.w0(-65);
        C0(panel);

        // The loop makes exactly four bars, and several methods below index 0..3 directly, so the
        // category count is fixed here.
        for (int i = 0; i < 4; i++) {
            CategoryBar categoryBar = new CategoryBar(i);
            categoryBar.h0(1);
            // Spreads the four bars evenly across the panel. For a 1000 wide panel and 200 wide
            // bars, space is 50 and the bars start at x = 25, 275, 525 and 775.
            float space = (this.G() - categoryBar.G() * 4f) / 4f;
            categoryBar.j0(space / 2f + i * (categoryBar.G() + space),
                    w() / 2f - categoryBar.w() / 2f);
            int category = i;
            categoryBar.j(new InputListener() {
                @Override
                public boolean i(InputEvent event, float x, float y, int pointer, int button) {
                    categoryBar.m0(1.1f);
                    return true;
                }

                @Override
                public void k(InputEvent event, float x, float y, int pointer, int button) {
                    categoryBar.m0(1);
                    // In debug mode, tapping the first category lowers every category by 50
                    // without killing it, instead of opening its description.
                    if (Game.debugMode && category == 0) {
                        addCategoryValues(false, -50, -50, -50, -50);
                    } else {
                        game.dialog.show(game.manager.formatText("DescCategory", game.manager.getText("Category-" + category)), "Close", null);
                    }
                }
            });
            categoryBars.a(categoryBar);
            C0(categoryBar);

            Image circleMarker = new Image(game.manager.getRegion("WhiteCircle"));
            circleMarkers.a(circleMarker);
            circleMarker.t0(false);
            C0(circleMarker);

            Label valueLabel = new Label("100", Manager.labelStyle);
            valueLabel.t0(false);
            valueLabels.a(valueLabel);
            C0(valueLabel);
        }
        // Amounts start at 0 and bars start hidden. loadState adds saved values on top of this 0.
        resetCategories();

        healthMarker = new Image(game.manager.getRegion(ShopScreen.CardBgType.HEALTH$50.toString()));
        healthMarker.s0(Touchable.disabled);
        // Both markers share the first bar's vertical centre. Only their x is set later, in
        // positionMarker.
        healthMarker.w0(categoryBars.get(0).J() + categoryBars.get(0).w() / 2f - healthMarker.w() / 2f);
        healthMarker.t0(false);
        C0(healthMarker);

        defaultMarker = new Image(game.manager.getRegion(ShopScreen.CardBgType.DEFAULT_2.toString()));
        defaultMarker.s0(Touchable.disabled);
        defaultMarker.w0(categoryBars.get(0).J() + categoryBars.get(0).w() / 2f - defaultMarker.w() / 2f);
        defaultMarker.t0(false);
        C0(defaultMarker);
    }

    /**
     * One value per category, in bar order, and at most four values. With canDeath false, no bar
     * drops below 1.
     */
    public void addCategoryValues(boolean canDeath, int... value) {
        Log.debug("addCategoryValue=" + Arrays.toString(value) + " canDeath=" + canDeath);

        // While the helper is active, a change that would empty a category uses up the helper instead
        if (trainHelper && canDeath) {
            for (int i = 0; i < value.length; i++) {
                if (CategoryBar.amountOf(categoryBars.get(i)) + value[i] <= 0) {
                    // The used-up helper is persisted, so it stays off after a reload.
                    game.manager.settings.putBoolean("TrainHelper", false);
                    trainHelper = false;

                    game.gameScreen.iconBar.icons.get(IconBar.IconType.Helper.ordinal()).activate();

                    Actor iconHelper = game.gameScreen.iconBar.icons.get(IconBar.IconType.Helper.ordinal());

                    game.spotlight.show(new Vector2(iconHelper.H() + (iconHelper.G() / 2f), iconHelper.J() + (iconHelper.w() / 2f)),
                            new Vector2(iconHelper.G() + 40f, iconHelper.w() + 40f),
                            game.gameScreen.helpMenu.makeAction(0));

                    HelpMenu.HelperCard card = ((HelpMenu.HelperCard) game.gameScreen.helpMenu.getCardList().get(0));
                    // The used helper goes back onto the first helper card as one more copy.
                    card.addAmount(+1);

                    game.gameScreen.helpMenu.cardLayout.v0(game.gameScreen.helpMenu.cardLayout.getStartX());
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
     * Every change is written to prefs straight away. A negative add is passed on to the counter
     * as a decrease.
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
        // Loops over a wrapper of the list rather than the list itself.
        for (CategoryBar bar : new Array.ArrayIterable<>(categoryBars)) {
            bar.t0(false);
            CategoryBar.setAmountOf(bar, 0);
        }
    }

    public void fadeCategories() {
        for (CategoryBar bar : new Array.ArrayIterable<>(categoryBars)) {
            bar.fill.i(Actions.k(0.8f));
            bar.background.i(Actions.k(0.8f));
            bar.categoryIcon.i(Actions.I(Actions.h(0.8f), Actions.k(0.0f)));
        }
    }

    public void hideCircles() {
        for (int i = 0; i < circleMarkers.b; i++) {
            circleMarkers.get(i).t0(false);
            valueLabels.get(i).t0(false);
        }
    }

    /**
     * Returns the index of the first bar at exactly 0, or -1 when none is empty.
     */
    public int findEmptyCategory() {
        for (int i = 0; i < categoryBars.b; i++) {
            if (CategoryBar.amountOf(categoryBars.get(i)) == 0) {
                return i;
            }
        }
        return -1;
    }

    public void loadState() {
        // The helper defaults to on until it has been used once.
        trainHelper = game.manager.settings.getBoolean("TrainHelper", true);
        oracleAmount = game.manager.prefs.getInt("amountOracle", 0);
        // Adding 0 leaves the amount unchanged but pushes the loaded value to prefs and to the
        // on-screen counter.
        changeOracleAmount(0);

        String categories;
        if (Game.gameMode.equals("main")) {
            // In main mode, a player who has never played starts with empty categories. Otherwise
            // every category starts at 50.
            categories = game.manager.prefs.getString("categories", Game.playCount <= 0 ? "0;0;0;0" : "50;50;50;50");
        } else {
            categories = game.manager.prefs.getString("categories", "50;50;50;50");
        }

        // The saved string needs no more than four parts, or the index runs past the bars. A
        // non-numeric part throws NumberFormatException. split drops the trailing empty part that
        // saveState writes.
        int pos = 0;
        for (String value : categories.split(";")) {
            // Values are added with canDeath false, so a saved 0 loads as 1. For example,
            // "0;0;0;0" gives 1 in every bar.
            categoryBars.get(pos++).addAmount(Integer.parseInt(value), false);
        }
    }

    public void saveState() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Writes a trailing separator, for example "50;50;50;50;".
            sb.append(CategoryBar.amountOf(categoryBars.get(i))).append(";");
        }
        game.manager.prefs.putString("categories", String.valueOf(sb));
    }

    /**
     * Only updates the arrows, never the amounts. Each value is cast to short, so it must fit in
     * that range, and at least four values are required.
     */
    public void setCategoryValues(int... values) {
        for (int i = 0; i < 4; i++) {
            CategoryBar.applyState(categoryBars.get(i), (short) (values[i]));
        }
    }

    public void increaseCategories(int... value) {
        for (int i = 0; i < value.length; i++) {
            // Stores the value with no clamping and no animation. Only the up path resizes the
            // fill and updates the skull.
            categoryBars.get(i).setAmount(value[i], true);
        }
    }

    public void decreaseCategories(int... value) {
        for (int i = 0; i < value.length; i++) {
            categoryBars.get(i).setAmount(value[i], false);
        }
    }

    public void showCategories() {
        for (CategoryBar bar : new Array.ArrayIterable<>(categoryBars)) {
            bar.t0(true);
            // Resets the icon and background alphas before the background animation runs, so
            // repeated calls start from the same state.
            bar.categoryIcon.u().a = 1f;
            bar.background.u().a = 0f;
            bar.background.i(Actions.i(0.5f));
        }
    }

    /**
     * Only HEALTH$50 and DEFAULT_2 have markers. Any other type does nothing.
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

        // Places the marker 5 units to the left of the chosen bar.
        marker.v0(categoryBars.get(category).H() - marker.G() - 5f);
        marker.i(Actions.M(Actions.k(0f),
                Actions.R(true),
                Actions.i(0.5f),
                Actions.h(1f),
                Actions.k(0.5f),
                Actions.R(false)));
    }

    public void showChangeIndicator(int category, int value) {
        if (value != 0 && !circleMarkers.get(category).O() && !valueLabels.get(category).O()) {
            // Holding oracles, or using the oracle card background, shows the exact change as a
            // number. Otherwise only a circle is shown.
            if (oracleAmount > 0 || Game.cardBackground.equals(ShopScreen.CardBgType.ORACLE.toString())) {
                valueLabels.get(category).t0(true);
                // The label shows the change multiplied by Config.valueScale.
                valueLabels.get(category).M0(value * Config.valueScale);
                valueLabels.get(category).m();
                valueLabels.get(category).j0(categoryBars.get(category).H() + (categoryBars.get(category).G() / 2f) - (valueLabels.get(category).G() / 2f), w());
                valueLabels.get(category).i(Actions.s(valueLabels.get(category).H(), w() - 95, 0.5f, Interpolation.o));
            } else {
                circleMarkers.get(category).t0(true);
                // Circle size grows with the size of the change
                switch (value) {
                    case 1:
                        circleMarkers.get(category).q0(22, 22);
                        break;
                    case -1:
                        circleMarkers.get(category).q0(22, 22);
                        break;
                    case -2:
                        circleMarkers.get(category).q0(32, 32);
                        break;
                    case 2:
                        circleMarkers.get(category).q0(32, 32);
                        break;
                    default:
                        circleMarkers.get(category).q0(47, 47);
                        break;
                }
                circleMarkers.get(category).m();
                circleMarkers.get(category).j0(categoryBars.get(category).H() + (categoryBars.get(category).G() / 2f) - (circleMarkers.get(category).G() / 2f), w());
                circleMarkers.get(category).i(Actions.s(circleMarkers.get(category).H(), w() - 75, 0.5f, Interpolation.o));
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
         * Amount ranges from 0 to Config.maxValue. Only addAmount enforces this range.
         */
        public int amount;

        public CategoryBar(int num) {
            categoryIcon = new Image(game.manager.getRegion("Category" + num));
            categoryIcon.q0(categoryIcon.G(), categoryIcon.w());
            q0(categoryIcon.G(), categoryIcon.w());

            background = new Image(game.manager.getRegion("Pixel"));
            background.b0(0.403f, 0.403f, 0.403f, 1f);
            background.j0(1f, 1f);
            background.q0(G() - 2f, w() - 2f);

            fill = new Image(game.manager.getRegion("Pixel"));
            fill.c0(Log.defaultColor);
            // Fill height is proportional to the amount. With amount 0 from construction, it
            // starts at -2.
            fill.q0(G() - 2f, w() * amount / Config.maxValue - 2f);
            fill.j0(1f, 0f);

            arrow = new Image(game.manager.getRegion("Arrow"));
            arrow.h0(1);
            arrow.t0(false);

            skull = new Image(game.manager.getRegion("Scull"));
            skull.j0(G() / 2f - skull.G() / 2f, w() + 20f);

            C0(background);
            C0(fill);
            C0(categoryIcon);
            C0(arrow);
            C0(skull);
        }

        public static int amountOf(CategoryBar bar) {
            return bar.amount;
        }

        public static int setAmountOf(CategoryBar bar, int value) {
            bar.amount = value;
            return value;
        }

        public static void applyState(CategoryBar bar, short value) {
            bar.showArrow(value);
        }

        /**
         * Adds a change, caps it at Config.maxValue and floors it at 0 (when canDeath) or 1. The
         * skull is shown only at 0.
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

            // When nothing changed, for example an already full bar, no colour flash or animation
            // runs.
            if (lastAmount == this.amount) {
                return;
            }

            skull.t0(this.amount == 0);
            if (this.amount > lastAmount) {
                fill.c0(Log.increaseColor);
            } else {
                fill.c0(Log.decreaseColor);
            }
            fill.m();
            fill.i(Actions.J(
                    Actions.Q(fill.G(), Math.min(w() * this.amount / Config.maxValue, w() - 2f), 1f, Interpolation.I),
                    Actions.h(0.1f),
                    Actions.f(Log.defaultColor, 0.5f)));
        }

        public Image getSkull() {
            return skull;
        }

        public int getAmount() {
            return amount;
        }

        /**
         * Zero hides the arrow. A positive value shows an upward arrow in the increase colour, and
         * a negative one a rotated arrow in the decrease colour.
         */
        public final void showArrow(short value) {
            if (value == 0) {
                arrow.t0(false);
                return;
            }
            arrow.t0(true);
            if (value > 0) {
                arrow.m();
                arrow.j0(G() / 2f - arrow.G() / 2f, -35f - arrow.w());
                arrow.c0(Log.increaseColor);
                arrow.l0(0f);
                arrow.i(Actions.m(Actions.J(Actions.t(Actions.o(0f, 15f, 1f), Actions.l(0.85f, Interpolation.B)),
                                Actions.h(0.85f),
                                Actions.t(Actions.o(0f, -15f, 0f), Actions.i(0f))
                        )));
            } else {
                arrow.m();
                arrow.j0(G() / 2f - arrow.G() / 2f, -16f - arrow.w());
                arrow.c0(Log.decreaseColor);
                arrow.l0(180f);
                arrow.i(Actions.m(Actions.J(Actions.t(Actions.o(0f, -15f, 1f), Actions.l(0.85f, Interpolation.B)),
                                Actions.h(0.85f),
                                Actions.t(Actions.o(0f, 15f, 0f), Actions.i(0f))
                        )));
            }
        }

        /**
         * Only the up path redraws the fill and skull. The down path just stores the number.
         */
        public void setAmount(int amount, boolean up) {
            this.amount = amount;
            if (!up) {
                return;
            }
            fill.m();
            fill.c0(Log.defaultColor);
            fill.q0(G() - 2f, w() * amount / Config.maxValue - 2f);
            skull.t0(amount == 0);
        }
    }
}
