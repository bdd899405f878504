/*
 * Fills a group with drifting dust sprites in two layers. Each Dust draws its alpha, scale, start
 * position and speed from [min, max) ranges, moves every frame and reappears at a random point in
 * a 3840 square after it leaves. Its drawn alpha also depends on its distance from y 1920.
 */
package app.hud;

import java.util.Random;

import cards.reigns.mafia.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class DustBackground extends Group {
    public final Game game;

    public DustBackground(Game game) {
        this.game = game;

        // Background
        spawnDust(20, new int[]{35, 50}, new int[]{25, 50}, new int[]{200, 220}, new int[]{8, 14}, new int[]{250, 300});

        // Foreground
        spawnDust(40, new int[]{70, 80}, new int[]{10, 24}, new int[]{150, 200}, new int[]{20, 44}, new int[]{250, 300});
    }

    /**
     * Each range pair must have max greater than min, because Random.nextInt needs a positive
     * bound.
     */
    public void spawnDust(int amount, int[] alpha, int[] scale, int[] pos, int[] speed, int[] windowSize) {
        Random rand = new Random();
        for (int x = 0; x < amount / 2; x++) {
            for (int y = 0; y < amount / 2; y++) {
                Dust dust = new Dust(game.manager.getRegion("Dust-" + rand.nextInt(5)), rand, x, y, alpha, scale, pos, speed, windowSize);
                addActor(dust);
            }
        }
    }

    public static class Dust extends Image {
        public final float maxSpeed;
        public float moveX;
        public float moveY;

        public Dust(TextureRegion region, Random rand, int amountX, int amountY, int[] alpha, int[] scale, int[] pos, int[] speed, int[] windowSize) {
            super(region);
            int value = new int[]{135, 135, 135}[0];
            setColor(value / 255f, value / 255f,
                    value / 255f, (rand.nextInt(alpha[1] - alpha[0]) + alpha[0]) / 255f);

            setScale((rand.nextInt(scale[1] - scale[0]) + scale[0]) / 100f);

            // The start position is a random step times (index - 1), so index 0 starts at a
            // negative coordinate; for example step 200 at x index 0 gives -200.
            setPosition((rand.nextInt(pos[1] - pos[0]) + pos[0]) * (amountX - 1),
                    (rand.nextInt(pos[1] - pos[0]) + pos[0]) * (amountY - 1));

            maxSpeed = rand.nextInt(speed[1] - speed[0]) + speed[0];

            init(rand);
        }

        public final void init(Random rand) {
            // moveY falls in (-maxSpeed, maxSpeed), and moveX takes the rest, so |moveX| + |moveY|
            // equals maxSpeed.
            moveY = (rand.nextBoolean() ? 1 : -1) * rand.nextInt((int) maxSpeed);
            moveX = (rand.nextBoolean() ? 1 : -1) * (maxSpeed - Math.abs(moveY));
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (isVisible()) {
                // The step is move / 50 per frame and does not depend on delta.
                setPosition(getX() + moveX / 50f, getY() + moveY / 50f);
                if (getX() < -20 || getX() > 3840 || getY() < -20 || getY() > 3840) {
                    Random rand = new Random();
                    clearActions();
                    setPosition(rand.nextFloat() * 3840, rand.nextFloat() * 3840);

                    // The colour action's target is taken before alpha is zeroed, so the particle
                    // fades back to its old alpha over 2.5 s.
                    addAction(Actions.color(getColor(), 2.5f));
                    getColor().a = 0.0f;
                }
            }
        }

        // Fades out with distance from the vertical center
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // With parentAlpha 1, a particle 1500 px from y 1920 gets (1500 - 975) / 525 = 1 and
            // draws fully transparent, while one 975 px away keeps alpha 1.
            super.draw(batch, 1 - parentAlpha * (Math.abs(1920 - getY()) - 975) / 525f);
        }
    }
}
