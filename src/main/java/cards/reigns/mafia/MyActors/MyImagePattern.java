/*
 * Fills its bounds by tiling one texture region in a grid, drawing each tile at the region's pixel
 * size. Every size change recomputes the column and row counts, which draw then uses.
 */
package cards.reigns.mafia.MyActors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class MyImagePattern extends Actor {

    TextureRegion region;
    /**
     * Filled in by calc; both stay 0 until a size is set.
     */
    int columns = 0, rows = 0;

    public MyImagePattern(TextureRegion region, float width, float height) {
        this.region = region;
        this.setSize(width, height);
    }

    public MyImagePattern(TextureRegion region) {
        this.region = region;
        this.setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    public MyImagePattern(TextureRegion region, float x, float y, float width, float height) {
        this.region = region;
        this.setSize(width, height);
        this.setPosition(x , y);
    }

    private void calc() {
        // Counts round up, so a partial last tile is drawn whole and can reach past the bounds:
        // width 250 with a 100-wide region gives 3 columns covering 300.
        columns = (int) Math.ceil(getWidth() / region.getRegionWidth());
        rows = (int) Math.ceil(getHeight() / region.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Tiles are drawn white with the parent's alpha, so the actor's own color is not applied.
        batch.setColor(1f, 1f, 1f, parentAlpha);
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                // Scale and rotation act on each tile around its own centre, not on the grid as a
                // whole.
                batch.draw(region, getX() + region.getRegionWidth() * i,
                        getY() + region.getRegionHeight() * j,
                        region.getRegionWidth() / 2f,
                        region.getRegionHeight() / 2f,
                        region.getRegionWidth(),
                        region.getRegionHeight(),
                        getScaleX(),
                        getScaleY(),
                        getRotation());
            }
        }
        // Resets the batch color so that later draws are not faded.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    protected void sizeChanged() {
        calc();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        calc();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        calc();
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        calc();
    }
}
