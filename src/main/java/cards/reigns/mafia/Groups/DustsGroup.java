/*
 * Fills a group with slowly drifting dust sprites in two layers, a 10×10 grid and a 20×20 grid of
 * particles. Each particle gets random alpha, scale, start spacing and speed from the given
 * ranges, moves a fixed step each frame, respawns at a random spot when it leaves the area, and
 * fades with distance from the vertical centre when drawn.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.MainClass;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Random;

public class DustsGroup extends Group {
    private final MainClass game;

    public DustsGroup(MainClass main) {
        game = main;
        createDust(20, new int[]{35, 50}, new int[]{25, 50}, new int[]{200, 220}, new int[]{8, 14}, new int[]{250, 300}); //column, startAlpha, endAlpha, startScale, endScale, startPosition, endPosition, startSpeed, endSpeed, startExtra, endExtra
        createDust(40, new int[]{70, 80}, new int[]{10, 24}, new int[]{150, 200}, new int[]{20, 44}, new int[]{250, 300});
    }

    /**
     * Builds (column / 2)² particles. Each range is [low, high]; Random.nextInt needs high greater
     * than low and yields values from low to high - 1.
     */
    public void createDust(int column, int[] alpha, int[] scale, int[] position, int[] speed, int[] extra) {
        Random random = new Random();
        for (int i = 0; i < column / 2; i++) {
            for (int j = 0; j < column / 2; j++) {
                addActor(new DustParticle(game.manager.getRegion("Dust-" + random.nextInt(5)), random, i, j, alpha, scale, position, speed, extra));
            }
        }
    }

    private static class DustParticle extends Image {
        final float speed;
        float velocityX;
        float velocityY;


        public DustParticle(TextureRegion textureRegion, Random random, int x, int y, int[] alpha, int[] scale, int[] position, int[] speed, int[] extra) {
            super(textureRegion);

            int[] color = {135, 135, 135};

            this.setColor(color[0] / 255f, color[0] / 255f, color[0] / 255f, (random.nextInt(alpha[1] - alpha[0]) + alpha[0]) / 255f);
            this.setScale((random.nextInt(scale[1] - scale[0]) + scale[0]) / 100f);


            // Particles sit on a grid whose step is random per axis; (x - 1) starts the first row
            // and column one step below zero, so with a step of 210, index 0 gives -210 and index
            // 9 gives 1680.
            this.setPosition((random.nextInt(position[1] - position[0]) + position[0]) * (x - 1), (random.nextInt(position[1] - position[0]) + position[0]) * (y - 1));

            this.speed = random.nextInt(speed[1] - speed[0]) + speed[0];
            randomizeVelocity(random);
        }


        private void randomizeVelocity(Random random) {
            // Splits the speed between axes so that |velocityX| + |velocityY| equals speed; with
            // speed 10 and velocityY -4, velocityX is ±6.
            velocityY = (random.nextBoolean() ? 1 : -1) * random.nextInt((int) this.speed);
            velocityX = (random.nextBoolean() ? 1 : -1) * (this.speed - Math.abs(velocityY));

        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (!this.isVisible()) return;
            // Moves by a fiftieth of the velocity each frame; delta is not used, so drift speed
            // follows frame rate.
            this.setPosition(getX() + velocityX / 50, getY() + velocityY / 50);


            // Регенерация коричняка
            if (this.getX() < -20 || this.getX() > 3840 || this.getY() < -20 || this.getY() > 3840) {
                Random random = new Random();
                // The target colour is copied into the action before alpha is zeroed, so the
                // particle fades back in to its original alpha.
                this.clearActions();
                setPosition(random.nextFloat() * 3840, random.nextFloat() * 3840);
                addAction(Actions.color(getColor(), 2.5f));
                getColor().a = 0;
            }
        }

        @Override
        public void draw(Batch batch, float p) {
            // Fades particles by distance from the screen's vertical centre, 1920. Within 975
            // units they are boosted above parent alpha; at 1500 units (975 + 525) they become
            // transparent, and they stay so beyond that. The parent alpha scales all of it.
            super.draw(batch, p * Math.max(0, 1 - (Math.abs(1920 - getY()) - 975) / 525f));

        }
    }
}
