/*
 * Builds and manages the row of five menu icons, one per TYPE, created in enum order so that each
 * icon's index in icons equals its TYPE ordinal, which every index lookup here relies on. Icons
 * start hidden and appear only through open(), driven by load() from the semicolon-separated
 * "Icons" preference, and save() writes the same format back. showIcon and hideIcon toggle the
 * whole row while keeping closed icons hidden. A tap on an icon either shows the help menu
 * directly or goes through MainClass.switchGame to open the arch, persons, business or shop menu.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class IconsGroup extends Group {

    private final MainClass game;
    private final GameScreen screen;

    public enum TYPE {Arch, Shop, Persons, Helper, Business}

    public final Array<Icon> icons = new Array<>();

    /**
     * The index is a TYPE ordinal, because icons holds one entry per type in declaration order.
     */
    public void activeIcon(int index, boolean active) {
        icons.get(index).setActiveImage(active);
    }

    /**
     * Hides every icon whether open or not, while showIcon brings back only the open ones, so
     * closed icons stay hidden across a hide and show cycle.
     */
    public void hideIcon() {
        L.Log("hideIcon(): icons.size=" + icons.size + " TYPE.length=" + TYPE.values().length);
        for (int i = 0; i < TYPE.values().length; i++) {
            icons.get(i).setVisible(false);
        }
    }

    /**
     * Preference string is one 0 or 1 per icon separated by ';', for example "1;0;0;1;1;". When
     * nothing is stored, the default comes from L.getDefaultPref with "0" for the main history on
     * hard level 0 and "1" otherwise. String.split drops the trailing empty piece, so the final
     * ';' written by save() is harmless. A non-numeric entry makes Integer.parseInt throw, and
     * more entries than icons makes icons.get throw.
     */
    public void load() {
        String[] arrayBooleans;

        if (MainClass.activeHistory.equals("main") && MainClass.hard == 0)
            arrayBooleans = game.manager.preferences.getString("Icons", L.getDefaultPref("0", TYPE.values().length)).split(";");
        else
            arrayBooleans = game.manager.preferences.getString("Icons", L.getDefaultPref("1", TYPE.values().length)).split(";");

        for (int i = 0; i < arrayBooleans.length; i++) {
            if (Integer.parseInt(arrayBooleans[i]) == 1) {
                icons.get(i).open();
            }
        }

        // Opening the first icon (Arch) also opens the last one (Business), even if its own flag
        // is 0.
        if (icons.get(0).open) {
            icons.peek().open();
        }

        // While the Helper icon is still closed, the system preference TrainHelper is set and
        // flushed right away, separately from the game preferences.
        if (!icons.get(TYPE.Helper.ordinal()).open) {
            game.manager.systemPreferences.putBoolean("TrainHelper", true);
            game.manager.systemPreferences.flush();
        }
    }

    /**
     * Writes one "1;" or "0;" per icon in index order, the format load() reads back; the value is
     * only put, not flushed here.
     */
    public void save() {
        StringBuilder arrayBooleans = new StringBuilder();
        for (int i = 0; i < icons.size; i++) {
            arrayBooleans.append(icons.get(i).open ? "1" : "0").append(";");
        }
        game.manager.preferences.putString("Icons", arrayBooleans.toString());
    }

    public void showIcon() {
        L.Log("showIcon(): icons.size=" + icons.size + " TYPE.length=" + TYPE.values().length);
        for (int i = 0; i < TYPE.values().length; i++) {
            if (icons.get(i).open)
                icons.get(i).setVisible(true);
        }
    }

    /**
     * clearActions drops a pending text restore from an earlier call, so a new income is not
     * overwritten early; for income 250 the label reads "+250$" for 2.2 s and then returns to the
     * localized Business text.
     */
    public void showMoneyLabel(int income) {
        L.Log("showAddMoneyBus=" + income);
        icons.get(TYPE.Business.ordinal()).label.clearActions();
        icons.get(TYPE.Business.ordinal()).label.setText("+" + income + "$");
        icons.get(TYPE.Business.ordinal()).label.addAction(Actions.sequence(Actions.delay(2.2f), Actions.run(
                () -> icons.get(TYPE.Business.ordinal()).label.setText(
                game.manager.getText("Business")))));
    }

    /**
     * Swaps the Business picture for the premium one, 10 units lower than the old image, and
     * stores it in Icon.image so the touch listener's scaling, which reads that field, acts on the
     * new picture.
     */
    public void updateVip() { //меняем иконки на VIP
        Image image = new Image(game.manager.getRegion("IconBusinessPremium"));
        image.setPosition(icons.get(TYPE.Business.ordinal()).image.getX(),
                icons.get(TYPE.Business.ordinal()).image.getY() - 10);
        image.setOrigin(Align.center);
        icons.get(TYPE.Business.ordinal()).image.remove();
        icons.get(TYPE.Business.ordinal()).image = image;
        icons.get(TYPE.Business.ordinal()).addActor(icons.get(TYPE.Business.ordinal()).image);
    }

    public IconsGroup(MainClass game, GameScreen screen) {
        this.game = game;
        this.screen = screen;
        //создаем иконки
        for (TYPE type : TYPE.values()) {
            Icon icon = new Icon(type);
            addActor(icon);
            icons.add(icon);
        }

        // With five icons 169.6 wide, if wVirtualSize were 1000 then space = (1000 - 848) / 5 =
        // 30.4, so the first icon sits at x0 + 15.2 and each next one 200 further right, all at
        // height 450.
        float space = (MainClass.wVirtualSize - this.icons.peek().getWidth() *
                TYPE.values().length) / TYPE.values().length;
        //расставляем иконки
        for (int i = 0; i < this.icons.size; i++) {
            this.icons.get(i).setPosition(MainClass.x0 + space / 2 +
                            (this.icons.get(i).getWidth() + space) * i,
                    450);
        }
        // Runs after positioning, because updateVip copies the Business image's current position.
        if (game.isVIP()) updateVip();
    }

    /**
     * One tappable icon: a picture above a text label, a bouncing circle marker to the label's
     * right, and for Arch only a pulsing shine. All three extras stay hidden until
     * setActiveImage(true).
     */
    public class Icon extends Group {
        private final TYPE type;
        private Image shine;
        public Image image;
        private boolean open;
        private final Image activeImage;
        private final Label label;

        public Icon(TYPE type) {
            this.type = type;
            // With transform off, the group's own scale and rotation are not applied, so the touch
            // feedback scales the child actors one by one instead.
            setTransform(false);
            setVisible(false);
            setSize(169.6f, 196.8f);

            image = new Image(game.manager.getRegion("Icon" + type.toString()));
            label = new Label(game.manager.getText(type.toString()), Manager.styleLumber50White);
            label.setAlignment(Align.center);
            label.setPosition(getWidth() / 2 - label.getWidth() / 2, 0);
            addActor(label);

            // The picture fills the height left above the label and keeps its aspect ratio: width
            // = (196.8 - labelHeight) * textureWidth / textureHeight. It is then centered and
            // placed 4 units above the label.
            image.setSize(((getHeight() - label.getHeight()) * image.getWidth()) / image.getHeight(),
                    getHeight() - label.getHeight());
            image.setPosition(getWidth() / 2 - image.getWidth() / 2,
                    label.getY() + label.getHeight() + 4);
            image.setOrigin(Align.center);

            addActor(image);

            if (type == TYPE.Arch) {
                shine = new Image(game.manager.getRegion("ShineIcon"));
                // getX() and getY() are still 0 in the constructor, so this places the shine in
                // the icon's local space, centered horizontally at 60% of the height plus 10.
                shine.setPosition(getX() + getWidth() / 2 - shine.getWidth() / 2,
                        getY() + getHeight() * 0.6f - shine.getHeight() / 2 + 10);
                shine.setColor(new Color(0.77000004f, 0, 0, 0));
                // Loops forever between two tints: fade in 0.7 s, fade out 0.2 s, switch colour
                // with alpha 0, then repeat with the other colour.
                shine.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.7f),
                        Actions.fadeOut(0.2f), Actions.color(new Color(0, 0, 0.76862746f, 0)),
                        Actions.fadeIn(0.7f), Actions.fadeOut(0.2f),
                        Actions.color(new Color(0.76862746f, 0, 0, 0)))));
                shine.setVisible(false);
                addActor(shine);
            }

            activeImage = new Image(game.manager.getRegion("WhiteCircle"));
            activeImage.setSize(35, 35);
            activeImage.setColor(0.57f, 0, 0, 1);
            activeImage.setPosition(label.getX() + label.getWidth() + 17, label.getY() +
                    label.getHeight() / 2 - activeImage.getHeight() / 2);
            activeImage.setVisible(false);
            // Rises 20 units in 0.6 s, drops back with a bounce in 0.3 s and rests 0.8 s, a 1.7 s
            // cycle that ends where it started.
            activeImage.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 20, 0.6f),
                    Actions.moveBy(0, -20, 0.3f, Interpolation.bounceOut), Actions.delay(0.8f))));
            addActor(activeImage);

            addListener(new ActorGestureListener() {

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Helper opens its menu at once, while the other types pass the opening method
                    // to MainClass.switchGame with the same timing values; the method references
                    // point to the listener's private helpers below.
                    switch (type) {
                        case Arch:
                            MainClass.switchGame(0.15f, 0, 0.1f, null, this::showArchMenu, null);

                            break;
                        case Persons:
                            MainClass.switchGame(0.15f, 0, 0.1f, null, this::showPersonsMenu, null);
                            break;
                        case Business:
                            MainClass.switchGame(0.15f, 0, 0.1f, null, this::showBusinessMenu, null);
                            break;
                        case Helper:
                            screen.helpMenu.setVisible(true);
                            break;
                        case Shop:
                            MainClass.switchGame(0.15f, 0, 0.1f, null, this::showShopMenu, null);
                            break;
                    }
                }

                private void showShopMenu() {
                    game.shopMenu.setVisible(true);
                }

                private void showPersonsMenu() {
                    screen.personsMenu.setVisible(true);
                }

                private void showBusinessMenu() {
                    screen.businessMenu.setVisible(true);
                }

                private void showArchMenu() {
                    screen.archMenu.setVisible(true);
                }

                // Press feedback scales picture, label font and marker to 1.1 and plays the click
                // sound; touchUp puts all three back to 1.
                @Override
                public void touchDown(InputEvent event, float x, float y, int count, int button) {
                    image.setScale(1.1f);
                    label.setFontScale(1.1f);
                    game.manager.playSound(Manager.SOUNDS.click);
                    activeImage.setScale(1.1f);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int count, int button) {

                    image.setScale(1);
                    label.setFontScale(1);
                    activeImage.setScale(1);

                }
            });
        }

        /**
         * The isVisible guard keeps a second call from restarting the fade. The picture fades in
         * over 0.7 s, and the label waits 0.3 s before doing the same, so the text appears after
         * the picture.
         */
        public void open() {
            if (isVisible()) return;
            setVisible(true);
            open = true;
            image.getColor().a = 0;
            image.addAction(Actions.fadeIn(0.7f));
            label.getColor().a = 0;
            label.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeIn(0.7f)));
        }

        /**
         * Shows or hides the marker, and also the shine when this icon has one (only Arch).
         */
        public void setActiveImage(boolean visible) {
            L.Log("setActive icon: type=" + type + " active=" + visible);
            activeImage.setVisible(visible);
            if (shine != null) shine.setVisible(visible);
        }
    }
}
