package cards.reigns.mafia;

import cards.reigns.mafia.MyActors.MyButton;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

/**
 * Message panel over everything: a dimmed background that swallows touches, a text and up to two
 * buttons. A button hides the popup and then runs its runnable once. Without buttons a tap on the
 * background closes it.
 */
public class PopUp extends Group {
    private final MainClass game;
    /**
     * Bottom, top, left and right dark rectangles. Without a target the first covers the whole
     * screen and the others are empty; with a target they frame it and leave it uncovered.
     */
    private final Image[] bgArray = new Image[4];
    private final Image panel;
    private final Label label;
    private final MyButton button1, button2;
    private Runnable runnable1, runnable2;

    public PopUp(MainClass game) {
        this.game = game;
        // Covers the whole screen, not only the virtual width.
        setSize(MainClass.width, MainClass.height);
        // Only the children catch touches, so the uncovered target lets touches through.
        setTouchable(Touchable.childrenOnly);
        for (int i = 0; i < bgArray.length; i++) {
            bgArray[i] = new Image(game.manager.getRegion("Pixel"));
            bgArray[i].setColor(0, 0, 0, 0.6f);
            bgArray[i].addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Closing this way does not run the runnables.
                    if (!button1.isVisible() && !button2.isVisible()) setVisible(false);
                }
            });
            addActor(bgArray[i]);
        }

        panel = new Image(game.manager.getRegion("PanelPopUp"));
        // Touches on the panel are caught here and never reach the background.
        panel.addListener(new ActorGestureListener());
        addActor(panel);

        label = new Label("", Manager.styleLumber50White);
        label.setTouchable(Touchable.disabled);
        label.setFontScale(1.4f);
        label.setWrap(true);
        label.setAlignment(Align.center);
        addActor(label);

        // The runnable is read at tap time, so every show can replace it.
        button1 = addButton(() -> close(runnable1));
        button2 = addButton(() -> close(runnable2));
    }

    private MyButton addButton(Runnable onTap) {
        MyButton button = new MyButton(game, game.manager.getRegion("ButtonPopUp"), 0, 0, 620, 170);
        button.addLabel("", Manager.styleLumber50White, 1.4f);
        button.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                onTap.run();
            }
        });
        addActor(button);
        return button;
    }

    /**
     * The text is a UI key or text already translated; getText passes the latter through.
     */
    public void showPopUp(String text, String buttonKey, Runnable runnable) {
        // A null second key hides the second button.
        showPopUp(text, buttonKey, runnable, null, null);
    }

    public void showPopUp(String text, String buttonKey1, Runnable runnable1, String buttonKey2, Runnable runnable2) {
        show(game.manager.getText(text), buttonKey1, runnable1, buttonKey2, runnable2);
    }

    /**
     * Same as the one-button showPopUp, with the text shown as it is.
     */
    public void showPopUpText(String text, String buttonKey, Runnable runnable) {
        show(text, buttonKey, runnable, null, null);
    }

    /**
     * Leaves the rectangle of the given centre and full size uncovered and moves the panel beside
     * it, above when the rectangle is in the lower half, else below. It lasts until the next show.
     */
    public void setTargetPanel(Vector2 center, Vector2 size) {
        float x = center.x - size.x / 2f;
        float y = center.y - size.y / 2f;
        // For example, on a 1080 by 1920 popup, centre (540, 300) and size (200, 100) give x 440
        // and y 250: below 0-250, above 350-1920, left 0-440 and right 640-1080, both in the
        // 250-350 strip.
        bgArray[0].setBounds(0, 0, getWidth(), y);
        bgArray[1].setBounds(0, y + size.y, getWidth(), getHeight() - y - size.y);
        bgArray[2].setBounds(0, y, x, size.y);
        bgArray[3].setBounds(x + size.x, y, getWidth() - x - size.x, size.y);
        float panelY;
        // A target in the lower half gets the panel above it.
        if (center.y < getHeight() / 2f) {
            // Kept at least 100 below the top edge.
            panelY = Math.min(y + size.y + 100, getHeight() - panel.getHeight() - 100);
        } else {
            // Kept at least 100 above the bottom edge.
            panelY = Math.max(y - 100 - panel.getHeight(), 100);
        }
        layoutPanel(panelY);
    }

    private void show(String text, String buttonKey1, Runnable runnable1, String buttonKey2, Runnable runnable2) {
        this.runnable1 = runnable1;
        this.runnable2 = runnable2;
        // Visibility is set first, because the panel height and the layout depend on it.
        button1.setVisible(buttonKey1 != null);
        button2.setVisible(buttonKey2 != null);
        if (buttonKey1 != null) button1.setLabelText(game.manager.getText(buttonKey1));
        if (buttonKey2 != null) button2.setLabelText(game.manager.getText(buttonKey2));

        // Resets any target, so setTargetPanel has to be called after show.
        bgArray[0].setBounds(0, 0, getWidth(), getHeight());
        for (int i = 1; i < bgArray.length; i++) bgArray[i].setBounds(0, 0, 0, 0);

        // Width at most 1800 and 100 in from each visible edge; the text wraps inside with a 100
        // margin, and the buttons take a 300 high strip under it.
        panel.setWidth(Math.min(1800, MainClass.wVirtualSize - 200));
        label.setText(text);
        // The width is set before getPrefHeight, because a wrapped label's height depends on it.
        label.setWidth(panel.getWidth() - 200);
        label.setHeight(label.getPrefHeight());
        boolean buttons = button1.isVisible() || button2.isVisible();
        // For example a 300 high text with buttons gives 300 + 300 + 200 = 800; the panel is never
        // lower than 600.
        panel.setHeight(Math.max(600, label.getHeight() + (buttons ? 300 : 0) + 200));
        layoutPanel(getHeight() / 2f - panel.getHeight() / 2f);

        setVisible(true);
    }

    /**
     * Places the panel at the given y, the text in its upper part and the visible buttons side by
     * side, centred, at its bottom.
     */
    private void layoutPanel(float panelY) {
        panel.setPosition(getWidth() / 2f - panel.getWidth() / 2f, panelY);
        boolean buttons = button1.isVisible() || button2.isVisible();
        // The text is centred in the part of the panel above the button strip.
        float textBottom = panel.getY() + (buttons ? 300 : 0);
        label.setPosition(getWidth() / 2f - label.getWidth() / 2f,
                textBottom + (panel.getY() + panel.getHeight() - textBottom) / 2f - label.getHeight() / 2f);
        // With 170 high buttons this leaves them inside the 300 strip, 100 from the panel's
        // bottom.
        float buttonY = panel.getY() + 100;
        if (button1.isVisible() && button2.isVisible()) {
            // An 80 gap between the two buttons.
            button1.setPosition(getWidth() / 2f - button1.getWidth() - 40, buttonY);
            button2.setPosition(getWidth() / 2f + 40, buttonY);
        } else {
            // With no button visible, button2 is placed but stays hidden.
            Actor button = button1.isVisible() ? button1 : button2;
            button.setPosition(getWidth() / 2f - button.getWidth() / 2f, buttonY);
        }
    }

    private void close(Runnable runnable) {
        // Cleared before the runnable runs, so a runnable that shows a new popup keeps its new
        // runnables.
        runnable1 = null;
        runnable2 = null;
        // Hidden first, so the runnable can show the popup again.
        setVisible(false);
        if (runnable != null) runnable.run();
    }
}
