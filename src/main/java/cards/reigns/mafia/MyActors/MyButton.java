/*
 * Builds a clickable scene2d group that shows an optional background image (a texture region or a
 * nine-patch) and an optional centred label, and plays the click sound and grows by 8% while
 * pressed. Each constructor sets the group's size first and then calls create, which builds the
 * image from that size and attaches the press listener. The two-region constructor instead stacks
 * two images and lets setState show one or the other. The size overrides keep the origin at the
 * centre, so the press scaling grows around the middle, and they keep the image centred.
 */
package cards.reigns.mafia.MyActors;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class MyButton extends Group {

    /**
     * image is the background and stays null when the button is built without a region or
     * nine-patch; image2 is created only by the two-region constructor and starts hidden.
     */
    private Image image, image2;
    private Label label;
    private final MainClass game;
    /**
     * Only stored and returned here; nothing in this class reads it to change how the button
     * looks.
     */
    private boolean selected;

    public MyButton(MainClass game, TextureRegion tr, float w, float h, boolean setSize){
        this.game = game;
        // A width or height of zero or less falls back to the region's pixel size; setSize runs
        // while image is still null, so its image branch is skipped here.
        this.setSize(w <= 0 ? tr.getRegionWidth() : w, h <= 0 ? tr.getRegionHeight() : h);
        // With setSize false the image keeps the region's own size and is only centred, e.g. a
        // 64x64 region in a 100x40 button sits at (18, -12).
        create(tr, null, setSize);
    }

    public MyButton(MainClass game, TextureRegion tr){
        this.game = game;
        this.setSize(tr.getRegionWidth(), tr.getRegionHeight());
        create(tr, null, true);
    }

    public MyButton(MainClass game, TextureRegion tr, float x, float y){
        this.game = game;
        this.setSize(tr.getRegionWidth(), tr.getRegionHeight());
        this.setPosition(x, y);
        create(tr, null, true);
    }

    public MyButton(MainClass game, TextureRegion tr, float x, float y, float w, float h){
        this.game = game;
        this.setSize(w <= 0 ? tr.getRegionWidth() : w, h <= 0 ? tr.getRegionHeight() : h);
        this.setPosition(x, y);
        create(tr, null, true);
    }

    public MyButton(MainClass game, NinePatch np, float x, float y, float w, float h){
        this.game = game;
        this.setSize(w, h);
        this.setPosition(x, y);
        create(null, np, true);
    }

    public MyButton(MainClass game, float w, float h){
        this.game = game;
        this.setSize(w, h);
        create(null, null, true);
    }

    /**
     * Both images keep their region sizes at (0,0) instead of being centred, and image2 starts
     * hidden so the first region shows.
     */
    public MyButton(final MainClass game, TextureRegion tr, TextureRegion tr2){
        this.game = game;
        this.setSize(tr.getRegionWidth(), tr.getRegionHeight());
        addActor(image = new Image(tr));

        image2 = new Image(tr2);
        image2.setVisible(false);
        addActor(image2);

        // Same press feedback as create: the click sound plays on press and the scale goes back to
        // 1 on release.
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.manager.playSound(Manager.SOUNDS.click);
                setScale(1.08f);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Must run after the group's size is set, because the image is sized and centred from the
     * current width and height.
     */
    private void create(final TextureRegion backGround, NinePatch np, boolean setSize) {

        if (backGround != null)
            image = new Image(backGround);
        if (np != null)
            image = new Image(np);

        if (image != null) {
            if (setSize) image.setSize(this.getWidth(), this.getHeight());
            image.setPosition(getWidth()/2 - image.getWidth()/2, getHeight()/2 - image.getHeight()/2);
            addActor(image);
        }

        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.manager.playSound(Manager.SOUNDS.click);
                // Scaling happens around the origin, which setSize, setWidth and setHeight keep at
                // the centre.
                setScale(1.08f);
                // Returning true claims the touch so that this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1);
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    /**
     * The label covers the whole button with centred text; it takes the size at the time of the
     * call and is not resized by later setSize calls.
     */
    public void addLabel(String s, Label.LabelStyle ls, float fontScale) {
        label = new Label(s, ls);
        label.setAlignment(Align.center);
        label.setFontScale(fontScale);
        label.setSize(this.getWidth(), this.getHeight());
        label.setPosition(0, 0);
        addActor(label);
    }

    public Image getImage() {
        return image;
    }

    public Label getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does nothing until addLabel has created a label.
     */
    public void setLabelText(String s) {
        if (label != null) this.label.setText(s);
    }

    public void setHeight(float height) {
        super.setHeight(height);
        // The origin is recomputed from the new size so the press scale stays centred.
        this.setOrigin(Align.center);

        if (image != null)
            image.setY(getHeight()/2 - image.getHeight()/2);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(float w, float h) {
        super.setSize(w, h);
        this.setOrigin(Align.center);
        if (image != null) {
            // Unlike setWidth and setHeight, this stretches the image to the full new size before
            // centring it.
            image.setSize(getWidth(), getHeight());
            image.setPosition(getWidth()/2 - image.getWidth()/2, getHeight()/2 - image.getHeight()/2);
        }
    }

    public void setState(boolean state)  {
        // Expects the two-region constructor, since image2 is created only there; true shows the
        // first region and false the second.
        image.setVisible(state);
        image2.setVisible(!image.isVisible());
    }

    public void setWidth(float width) {
        super.setWidth(width);
        this.setOrigin(Align.center);

        if (image != null)
            image.setX(getWidth()/2 - image.getWidth()/2);
    }
}
