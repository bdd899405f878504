/*
 * Shows a full-screen background that loads one texture per TYPE from texture\Bg\<name>.png
 * through the game's manager. It fades the background in and unloads the texture when the
 * background is replaced or hidden.
 */
package cards.reigns.mafia.Actors;

import cards.reigns.mafia.MainClass;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class DynamicBg extends Actor {
    private final MainClass game;
    private TYPE activeType;

    public DynamicBg(MainClass game) {
        this.game = game;
        setPosition(0, 0);
        setSize(3840f, 3840f);
    }

    @Override
    public void act(float delta) {
        // Actions, including the fade-in, advance only on frames where manager.update() returns
        // true.
        if (isVisible()) if (game.manager.update()) {
            super.act(delta);
        }
    }

    public void dispose(){
        if(activeType != null) {
            // contains() also finds a texture still queued or loading, which unload() cancels.
            if (game.manager.contains("texture\\Bg\\" + activeType + ".png"))
                game.manager.unload("texture\\Bg\\" + activeType.toString() + ".png");
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Nothing is drawn until manager.update() returns true; the actor colour's alpha carries
        // the fade.
        if (game.manager.update()) {
            batch.setColor(getColor());
            batch.draw(game.manager.get("texture\\Bg\\" + activeType.toString() + ".png", Texture.class),
                    getX(), getY(), getWidth(), getHeight());
            batch.setColor(1, 1, 1, 1);
        }
    }

    public void setTypeBg(TYPE type) {
        // The previous type's texture is unloaded before activeType changes, because dispose
        // builds its path from activeType.
        dispose();
        clearActions();
        getColor().a = 0;
        addAction(Actions.fadeIn(1f));
        activeType = type;
        game.manager.load("texture\\Bg\\" + activeType.toString() + ".png", Texture.class);

        setVisible(true);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding releases the current texture.
        if (!visible) dispose();
    }

    public enum TYPE {Chase, Newspaper, BankJob, BankJob2}
}
