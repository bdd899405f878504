/*
 * Draws a full-screen black overlay that darkens gradually whenever it is made visible.
 */
package cards.reigns.mafia.Actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class DeathBlackImage extends Actor {
    private float alpha;
    private boolean fadeIn;
    private final TextureRegion region;

    public DeathBlackImage(TextureRegion region) {
        this.region = region;
        setVisible(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // While fading in, alpha climbs by a third of the frame time on each draw until it reaches
        // 0.6, about 1.8 s from zero; the last step may overshoot slightly.
        if (fadeIn) if (alpha < 0.6f) alpha += Gdx.graphics.getDeltaTime() / 3f;
        batch.setColor(0,0,0, alpha);
        batch.draw(region, 0,0, 3840f, 3840f);
        batch.setColor(1,1,1,1);
    }

    @Override
    public void setVisible(boolean visible) {
        // Every call, including hiding, restarts the fade at alpha 0.
        fadeIn = visible;
        alpha = 0;
        super.setVisible(visible);
    }

}
