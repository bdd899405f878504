/*
 * Shows four stat bars along the top of the game screen and keeps their values, which run from 0
 * up to SettingsGame.maxValueCategory. Callers change values through addCategoryValue, whose death
 * check can let a bar reach 0; isDeath then reports the first such bar. Values persist through
 * save and load as a semicolon-separated string, and the oracle count is stored under its own key.
 * showCategoryDelta shows the pending change over a bar, as a number while oracles are held or the
 * oracle cover is active, and otherwise as a circle sized by the change.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.MyActors.MyImagePattern;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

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

public class CategoriesGroup extends Group {
    private final Array<Category> categories = new Array<>();
    /**
     * Index-aligned with categories: entry i is the hint circle or number shown over bar i by
     * showCategoryDelta.
     */
    private final Array<Image> deltaCategoryIcons = new Array<>();
    private final Array<Label> deltaCategoryLabel = new Array<>();
    private final MainClass game;
    private final Image imageCardCover50;
    private int amountOracle;
    /**
     * While true, the first change that would empty a bar with the death check on triggers the
     * helper tutorial instead of a death.
     */
    private boolean training = false;

    public CategoriesGroup(final MainClass game) {
        this.game = game;
        setSize(MainClass.wVirtualSize, 352);
        setPosition(MainClass.x0, 3840 - this.getHeight());

        //CategoriesGroup background;
        MyImagePattern background = new MyImagePattern(game.manager.getRegion("Panel"));
        background.setWidth(MainClass.wVirtualSize);
        background.setRotation(180);
        background.setY(-65);
        addActor(background);

        //categories
        for (int i = 0; i < 4; i++) {
            final int categoryIndex = i;
            final Category category = new Category(i);
            category.setOrigin(Align.center);
            //setting category position
            float gap = (this.getWidth() - (category.getWidth() * 4)) / 4;
            // Splits the free width into four equal gaps, with half a gap at each edge and a full
            // gap between bars. With width 1000 and bars 200 wide, gap = 50 and x = 25, 275, 525
            // and 775.
            category.setPosition(i * (category.getWidth() + gap) + gap / 2, this.getHeight() / 2 - category.getHeight() / 2);
            category.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    category.setScale(1.1f);
                    // Returning true claims the touch, which scene2d requires before it delivers
                    // touchUp to this listener.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    category.setScale(1f);
                    if (MainClass.debug && categoryIndex == 0) {
                        // Debug shortcut: tapping the first bar takes 50 from all four bars, with
                        // no death check.
                        addCategoryValue(false, -50, -50, -50, -50);
                    } else {
                        game.popUp.showPopUpText(game.manager.getTextFormat("DescCategory", game.manager.getText("Category-" + categoryIndex)), "Close", null);
                    }

                }


            });
            categories.add(category);
            addActor(category);


            Image deltaIcon = new Image(game.manager.getRegion("WhiteCircle"));
            deltaCategoryIcons.add(deltaIcon);
            deltaIcon.setVisible(false);
            addActor(deltaIcon);


            Label deltaLabel = new Label("100", Manager.styleRoboto65White);
            deltaLabel.setVisible(false);

            deltaCategoryLabel.add(deltaLabel);
            addActor(deltaLabel);
        }

        // Resets all bars to value 0 and hides them; load relies on this zero start because it
        // adds saved values rather than setting them.
        hide();

        imageCardCover50 = new Image(game.manager.getRegion(ShopMenu.CARDS_COVER.HEALTH$50.toString()));
        imageCardCover50.setTouchable(Touchable.disabled);
        imageCardCover50.setY(categories.get(0).getY() + (categories.get(0).getHeight() / 2) - (imageCardCover50.getHeight() / 2));
        imageCardCover50.setVisible(false);
        addActor(imageCardCover50);
    }


    /**
     * Each value is applied to the bar of the same index, so no more than four may be passed, and
     * zeros are skipped.
     */
    public void addCategoryValue(boolean checkDeath, int... values) {
        L.Log("addCategoryValue=" + Arrays.toString(values) + " canDeath=" + checkDeath);

        if (training && checkDeath) {
            for (int i = 0; i < values.length; i++) {
                if (categories.get(i).value + values[i] <= 0) {
                    game.manager.systemPreferences.putBoolean("TrainHelper", false);
                    this.training = false;
                    IconsGroup.TYPE t=IconsGroup.TYPE.Helper;
                    game.gameScreen.iconsGroup.icons.get(t.ordinal()).open();
                    Actor iconHelper = game.gameScreen.iconsGroup.icons.get(t.ordinal());
                    game.trainingGroup.showFingerTrain(new Vector2(iconHelper.getX() + iconHelper.getWidth() / 2, iconHelper.getY() + iconHelper.getHeight() / 2), new Vector2(iconHelper.getWidth() + 40, iconHelper.getHeight() + 40), game.gameScreen.helpMenu.getTrainRunnable(0));
                    game.gameScreen.helpMenu.getCardHelpers().get(0).addAmount(1);
                    MyGroupMoved cg=game.gameScreen.helpMenu.cardsGroup;
                    cg.setX(cg.getPosMin());

                    // The death check is dropped for this call, so addValue clamps the emptied bar
                    // to 1 and the player survives while the helper icon and finger hint take
                    // over. For example, a bar at 10 with -15 ends at 1, not 0.
                    checkDeath = false;
                    // Only the first bar found to empty triggers the tutorial, and the training
                    // flag is cleared in preferences, so the tutorial runs only once.
                    break;
                }
            }
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0)
                categories.get(i).addValue(values[i], checkDeath);
        }
    }

    /**
     * Negative amounts spend oracles; the sign is passed on so the player panel can show a
     * decrease.
     */
    public void addOracle(int i) {
        amountOracle += i;
        game.manager.preferences.putInteger("amountOracle", amountOracle);
        game.gameScreen.playerPanelGroup.setLabelOracle(amountOracle, i < 0);
    }

    public int getAmountOracle() {
        return amountOracle;
    }

    public Array<Category> getCategories() {
        return categories;
    }

    public void hide() {
        for (Category c : categories) {
            c.setVisible(false);
            c.value = 0;
        }
    }

    public void hideCategories() {
        for (Category c : categories) {
            c.valueImage.addAction(Actions.fadeOut(.8f));
            c.bgImage.addAction(Actions.fadeOut(.8f));
            c.imageCategory.addAction(Actions.sequence(Actions.delay(.8f), Actions.fadeOut(0f)));
        }
    }

    public void hideCategoryDelta() {
        for (int i = 0; i < deltaCategoryIcons.size; i++) {
            deltaCategoryIcons.get(i).setVisible(false);
            deltaCategoryLabel.get(i).setVisible(false);
        }
    }

    /**
     * Returns the index of the first bar at exactly 0, or -1 if none. Only a death-checked
     * addValue, setValue or hide can leave a bar at 0.
     */
    public int isDeath() {
        for (int i = 0; i < categories.size; i++) {
            if (categories.get(i).value == 0) return i;
        }
        return -1;
    }

    public void load() {
        training = game.manager.systemPreferences.getBoolean("TrainHelper", true);
        amountOracle = game.manager.preferences.getInteger("amountOracle", 0);

        // Adding zero stores nothing new but refreshes the player panel's oracle label.
        addOracle(0);
        String categ;
        if (MainClass.activeHistory.equals("main"))
            categ = game.manager.preferences.getString("categories", MainClass.hard > 0 ? "50;50;50;50" : "0;0;0;0");
        else
            categ = game.manager.preferences.getString("categories", "50;50;50;50");


        // Because addValue runs without the death check, any saved 0 becomes 1; the "0;0;0;0"
        // default therefore loads as four bars at 1. String.split drops the trailing empty piece
        // that save writes, so a saved string yields four numbers.
        int i = 0;
        for (String a : categ.split(";")) {
            categories.get(i).addValue(Integer.parseInt(a), false);
            i++;
        }


    }


    /**
     * Writes all four values, each followed by ';', which is the format load parses.
     */
    public void save() {
        StringBuilder ss = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            ss.append(categories.get(i).value);
            ss.append(";");
        }
        game.manager.preferences.putString("categories", String.valueOf(ss));
    }




    /**
     * Requires at least four values; each sign chooses an up arrow, a down arrow or none for the
     * bar of that index.
     */
    public void setCategoryBuffArrow(int... buffValues) {
        for (int i = 0; i < 4; i++) {
            categories.get(i).setStateBuff((short) buffValues[i]);
        }
    }

    /**
     * Sets values directly, without the clamping of addValue, and redraws each bar at once without
     * animation.
     */
    public void setCategoryValue(int... values) {
        for (int i = 0; i < values.length; i++) {
            categories.get(i).setValue(values[i], true);
        }
    }

    /**
     * Changes values without touching the bars, so the display keeps its old height until the next
     * addValue or visible setValue.
     */
    public void setCategoryValueNotShow(int... values) {
        for (int i = 0; i < values.length; i++) {
            categories.get(i).setValue(values[i], false);
        }
    }

    public void show() {
        for (Category c : categories) {
            c.setVisible(true);
            // Restores the icon alpha, which hideCategories fades to zero.
            c.imageCategory.getColor().a = 1;
            c.bgImage.getColor().a = 0;
            c.bgImage.addAction(Actions.fadeIn(.5f));
        }
    }

    public void showCardBgBonusActiveImage(ShopMenu.CARDS_COVER BgName, int index) {
        if (BgName == ShopMenu.CARDS_COVER.HEALTH$50) {
            // Places the cover just left of the chosen bar with a 5-unit gap; the sequence then
            // fades it in, holds for a second and fades it out.
            imageCardCover50.setX(categories.get(index).getX() - imageCardCover50.getWidth() - 5);
            imageCardCover50.addAction(Actions.sequence(Actions.fadeOut(0), Actions.visible(true), Actions.fadeIn(.5f), Actions.delay(1f), Actions.fadeOut(.5f), Actions.visible(false)));
        }
    }

    public void showCategoryDelta(int cat, int value) {
        if (value == 0) return;
        // A hint already showing for this bar is left as it is, so the first hint wins until
        // hideCategoryDelta clears it.
        if (deltaCategoryIcons.get(cat).isVisible() || deltaCategoryLabel.get(cat).isVisible()) return;


        if ((amountOracle > 0) || (MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.ORACLE.toString()))) {
            deltaCategoryLabel.get(cat).setVisible(true);
            // The number shown is the raw change scaled by SettingsGame.valueCategory.
            deltaCategoryLabel.get(cat).setText(value * SettingsGame.valueCategory);
            deltaCategoryLabel.get(cat).clearActions();
            deltaCategoryLabel.get(cat).setPosition(categories.get(cat).getX() + (categories.get(cat).getWidth() / 2) - (deltaCategoryLabel.get(cat).getWidth() / 2), getHeight());
            deltaCategoryLabel.get(cat).addAction(Actions.moveTo(deltaCategoryLabel.get(cat).getX(), getHeight() - 95, .5f, Interpolation.pow3Out));
        } else {
            deltaCategoryIcons.get(cat).setVisible(true);
            // Circle size grows with the size of the change: ±1 gives 22, ±2 gives 32 and anything
            // larger, such as -3, gives 47.
            switch (value) {
                case 1:
                case -1:
                    deltaCategoryIcons.get(cat).setSize(22, 22);
                    break;
                case 2:
                case -2:
                    deltaCategoryIcons.get(cat).setSize(32, 32);
                    break;
                default:
                    deltaCategoryIcons.get(cat).setSize(47, 47);
                    break;
            }
            deltaCategoryIcons.get(cat).clearActions();

            // The size must be set before this line, because centring over the bar uses the
            // circle's current width; it then slides down from the group's top edge over half a
            // second.
            deltaCategoryIcons.get(cat).setPosition(categories.get(cat).getX() + (categories.get(cat).getWidth() / 2) - (deltaCategoryIcons.get(cat).getWidth() / 2), getHeight());
            deltaCategoryIcons.get(cat).addAction(Actions.moveTo(deltaCategoryIcons.get(cat).getX(), getHeight() - 75, .5f, Interpolation.pow3Out));
        }
    }


    /**
     * One bar: a grey background, a coloured fill whose height follows value, the category icon
     * drawn above the fill, a buff arrow and a skull shown at 0.
     */
    public class Category extends Group {
        public final Image imageCategory;
        public final Image valueImage;
        public final Image bgImage;
        public final Image arrowImage;
        public final Image scullImage;
        private int value;

        public Category(int id) {
            imageCategory = new Image(game.manager.getRegion("Category" + id));
            imageCategory.setSize(imageCategory.getWidth(), imageCategory.getHeight());

            this.setSize(imageCategory.getWidth(), imageCategory.getHeight());

            bgImage = new Image(game.manager.getRegion("Pixel"));
            bgImage.setColor(.403f, .403f, .403f, 1f);
            bgImage.setPosition(1, 1);
            bgImage.setSize(this.getWidth() - 2, this.getHeight() - 2);

            valueImage = new Image(game.manager.getRegion("Pixel"));
            valueImage.setColor(L.CATEGORY_VALUE);
            valueImage.setSize(this.getWidth() - 2, (this.getHeight() * value / SettingsGame.maxValueCategory) - 2);
            valueImage.setPosition(1, 0);

            //StatesBuffs img
            arrowImage = new Image(game.manager.getRegion("Arrow"));
            arrowImage.setOrigin(Align.center);
            arrowImage.setVisible(false);


            scullImage = new Image(game.manager.getRegion("Scull"));
            scullImage.setPosition(this.getWidth() / 2 - scullImage.getWidth() / 2, this.getHeight() + 20);

            // Child order is draw order, so the fill is drawn over the background and under the
            // icon.
            addActor(bgImage);
            addActor(valueImage);
            addActor(imageCategory);
            addActor(arrowImage);
            addActor(scullImage);

        }

        private void setStateBuff(short i) {

            // Zero hides the arrow; any positive value gives an upward arrow below the bar and any
            // negative one a downward arrow, each looping forever.
            if (i == 0) {
                arrowImage.setVisible(false);
            } else {
                arrowImage.setVisible(true);
                if (i > 0) {
                    // Clears the previous loop so two arrow animations never run on one image.
                    arrowImage.clearActions();
                    arrowImage.setPosition(getWidth() / 2 - arrowImage.getWidth() / 2, -35 - arrowImage.getHeight());
                    arrowImage.setColor(L.CATEGORY_UP);
                    arrowImage.setRotation(0);
                    // Each loop drifts 15 units while fading out, waits, then snaps back fully
                    // visible.
                    arrowImage.addAction(Actions.forever(Actions.sequence(
                            Actions.parallel(Actions.moveBy(0, 15, 1f), Actions.fadeOut(.85f, Interpolation.exp10In)),
                            Actions.delay(.85f),
                            Actions.parallel(Actions.moveBy(0, -15, 0f), Actions.fadeIn(0f))
                    )));
                } else {
                    arrowImage.clearActions();
                    arrowImage.setPosition(getWidth() / 2 - arrowImage.getWidth() / 2, -16 - arrowImage.getHeight());
                    arrowImage.setColor(L.CATEGORY_DOWN);
                    arrowImage.setRotation(180);
                    arrowImage.addAction(Actions.forever(Actions.sequence(
                            Actions.parallel(Actions.moveBy(0, -15, 1f), Actions.fadeOut(.85f, Interpolation.exp10In)),
                            Actions.delay(.85f),
                            Actions.parallel(Actions.moveBy(0, 15, 0f), Actions.fadeIn(0f))
                    )));
                }
            }
        }

        public void addValue(int value, boolean checkDeath) {
            int oldValue = this.value;
            this.value += value;


            // Clamps to the maximum; below zero, the death check decides between 0 (dead) and 1
            // (kept alive).
            if (this.value > SettingsGame.maxValueCategory)
                this.value = SettingsGame.maxValueCategory;


            if (this.value <= 0) {
                this.value = checkDeath ? 0 : 1;
            }

            // An unchanged value, such as adding to a full bar, returns here without recolouring
            // or animating.
            if (oldValue == this.value) return;

            scullImage.setVisible(this.value == 0);

            // The fill flashes the up or down colour, grows or shrinks over a second, then fades
            // back to the normal colour.
            if (this.value > oldValue) {
                valueImage.setColor(L.CATEGORY_UP);
            } else {
                valueImage.setColor(L.CATEGORY_DOWN);

            }

            valueImage.clearActions();
            // Target height is height * value / max, capped at height - 2; with height 200 and a
            // maximum of 100, value 50 gives 100.
            valueImage.addAction(Actions.sequence(
                    Actions.sizeTo(valueImage.getWidth(), Math.min(this.getHeight() * this.value / SettingsGame.maxValueCategory, this.getHeight() - 2), 1f, Interpolation.circleOut),
                    Actions.delay(.1f),
                    Actions.color(L.CATEGORY_VALUE, .5f)));
        }

        public Image getScullImage() {
            return scullImage;
        }

        public int getValue() {
            return value;
        }

        /**
         * Takes the value as given, with no clamping; when show is false only the number changes.
         */
        public void setValue(int value, boolean show) {
            this.value = value;
            if (show) {
                valueImage.clearActions();
                valueImage.setColor(L.CATEGORY_VALUE);
                valueImage.setSize(this.getWidth() - 2, (this.getHeight() * value / SettingsGame.maxValueCategory) - 2);
                scullImage.setVisible(value == 0);
            }
        }
    }
}
