/*
 * Base for full-screen menus drawn on a 3840 by 3840 group. Each menu has a background and a top
 * panel with a back button and a title. Subclasses can add tab buttons and content groups through
 * createButtonsMenu and createContentGroup, and changeContent shows one content group per tab. A
 * static count of shown menus, kept by setVisible, decides whether game.moneyGroup is visible.
 * close hides the menu through MainClass.switchGame.
 */
package cards.reigns.mafia.Menus;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.MyActors.MyImagePattern;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class SubMenu extends Group {
    /**
     * Shared by all SubMenu instances; it counts menus currently visible.
     */
    private static int menusShown = 0;
    private final MainClass game;
    private Array<MyButton> buttonsMenu;

    public final Array<MyGroupMoved> contentGroupArray = new Array<>();
    public final Group topPanel = new Group();
    public Image activeButtonLine;
    private final MyImagePattern panel;
    public final Image bg;

    public SubMenu(final MainClass game, String name) {
        this.game = game;

        // A new actor starts visible, so the setVisible(false) that follows decrements the count.
        // This increment cancels that decrement and leaves the count unchanged.
        menusShown++;
        setVisible(false);
        setSize(3840f, 3840f);

        addListener(new ActorGestureListener(){
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
            }
        });
        bg = new Image(game.manager.getRegion("Bg"));
        bg.setSize(3840f, 3840f);
        addActor(bg);

        panel = new MyImagePattern(game.manager.getRegion("Panel"));
        panel.setRotation(180f);
        panel.setSize(3840f, 386f);
        // Returning true makes the panel claim touches that start on it.
        panel.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        // Puts the panel at the top: 3840 - 386 = 3454.
        panel.setPosition(0, getHeight() - panel.getHeight());
        topPanel.addActor(panel);
        // The button starts 66 above the panel's bottom edge, and its height fills the rest of the
        // panel: 386 - 66 = 320.
        MyButton backButton = new MyButton(game, game.manager.getRegion("Back"), MainClass.x0 + 40, panel.getY()+66);
        backButton.setHeight(panel.getHeight()-66);
        backButton.addListener(new ActorGestureListener(){
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                close();
            }
        });
        topPanel.addActor(backButton);
        Label label = new Label(game.manager.getText(name), Manager.styleRoboto65White);
        label.setPosition(backButton.getX()+backButton.getWidth()+40, backButton.getY()+ backButton.getHeight()/2f - label.getHeight()/2f);
        topPanel.addActor(label);
        addActor(topPanel);

    }
    public void backKey() {
        close();
    }

    /**
     * createButtonsMenu must have run first, and the index must be valid for both the buttons and
     * contentGroupArray. For a button at X with width w, the 220-wide line is centred at X + w/2 -
     * 110, at y 50. Every content group is hidden before the chosen one is shown.
     */
    public void changeContent(int index) {
        activeButtonLine.setPosition(buttonsMenu.get(index).getX()+buttonsMenu.get(index).getWidth()/2f-activeButtonLine.getWidth()/2f, 50);
        activeButtonLine.setOrigin(Align.center);
        for (int i = 0; i < contentGroupArray.size; i++) {
            contentGroupArray.get(i).setVisible(false);
        }
        contentGroupArray.get(index).setVisible(true);
    }

    /**
     * The menu hides itself through the callback passed to switchGame.
     */
    public void close() {
        MainClass.switchGame(0.15f, 0f, 0.1f, null, ()->setVisible(false), null);
    }

    public void createButtonsMenu(MainClass game, String ... strings) {
        buttonsMenu = new Array<>();

        // The 325-high light strip under the 320-high dark strip leaves a 5-unit light edge along
        // the top of the tab bar.
        Image bgButtons = new Image(game.manager.getRegionSub("Pixel"));
        bgButtons.setTouchable(Touchable.disabled);
        bgButtons.setSize(3840, 325);
        bgButtons.setColor(Color.valueOf("c5c5c5"));
        addActor(bgButtons);

        Image bgButtons1 = new Image(game.manager.getRegionSub("Pixel"));
        bgButtons1.setTouchable(Touchable.disabled);
        bgButtons1.setSize(3840, 320);
        bgButtons1.setColor(Color.valueOf("171717"));
        addActor(bgButtons1);

        // Each button is half of wVirtualSize wide and placed side by side from x0. The tab at
        // position i maps to content group i, so content groups must be created in the same order
        // as the labels.
        for (int i = 0; i < strings.length; i++) {
            MyButton button = new MyButton(game, MainClass.wVirtualSize/2f, 320);
            button.addLabel(strings[i], Manager.styleLumber50White, 1f);
            button.setPosition(MainClass.x0+ i * button.getWidth(), 0);
            // A per-iteration copy, because the tap listener needs an effectively final value.
            int index = i;
            button.addListener(new ActorGestureListener(){
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    changeContent(index);
                }
            });
            buttonsMenu.add(button);
            addActor(button);
        }
        activeButtonLine = new Image(game.manager.getRegionSub("Pixel"));
        activeButtonLine.setSize(220, 25);
        activeButtonLine.setOrigin(Align.center);
        // The line endlessly widens from 1 to 3.27 times and back, one second each way.
        activeButtonLine.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(3.27f, 1f, 1f, Interpolation.slowFast), Actions.scaleTo(1f, 1f, 1f, Interpolation.fastSlow))));
        activeButtonLine.setColor(Color.valueOf("ed0000"));
        addActor(activeButtonLine);
    }


    /**
     * The group moves along Y, starts at x0 and height y, and spans from y up to the panel's
     * bottom: for y 0, the height is 3840 - 386 = 3454. It is registered for changeContent but not
     * added here; the caller's addActor places it above topPanel.
     */
    public MyGroupMoved createContentGroup(float y) {
        MyGroupMoved groupContent = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.Y_MOVE, new Vector2(MainClass.x0, y), new Vector2(MainClass.wVirtualSize, 3840f-panel.getHeight()-y));
        contentGroupArray.add(groupContent);
        topPanel.setZIndex(getChildren().size-1);
        return groupContent;
    }

    public Array<MyButton> getButtonsMenu() {
        return buttonsMenu;
    }

    /**
     * Only real changes of visibility move the count, so repeated calls with the same value leave
     * it alone. moneyGroup is shown while at least one menu is visible. The checks run before
     * super.setVisible, so isVisible still gives the previous state.
     */
    @Override
    public void setVisible(boolean visible) {
        if (isVisible() && !visible) {
            menusShown--;
        }
        if (!isVisible() && visible) {
            menusShown++;
        }
        if (game.moneyGroup != null) {
            game.moneyGroup.setVisible(menusShown <= 0 ? false : true);
        }
        super.setVisible(visible);
    }

}
