/*
 * Scrolls a group of child actors along one axis inside a fixed window [posMin, posMax], with
 * finger dragging, fling inertia and a spring-back to the window edges. The gesture listener
 * writes vMove on fling and moves the group directly on pan. act then slows vMove each frame with
 * deltaV and sets checkPos, and checkPosition pulls the group back in steps of speed for as long
 * as checkPos stays true. reposition lays the children out in rows or columns and resizes the
 * group to fit them, while setX and setY keep an optional slider between 0 and 100 in step with
 * the scroll offset. setup must run before layout because it fixes the window and the size across
 * the scroll axis.
 */
package cards.reigns.mafia.MyActors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;

public class MyGroupMoved extends Group {

    private boolean checkPos, revers, upTarget;
    private Slider slider;
    /**
     * X_MOVE scrolls horizontally with the group's height fixed; Y_MOVE scrolls vertically with
     * the width fixed.
     */
    public enum MOVE_TYPE { X_MOVE, Y_MOVE }
    /**
     * posMin and posMax bound the visible window on the scroll axis, slowSpeed scales the fling
     * deceleration, and speed is the spring-back step per frame.
     */
    private float posMax, posMin, slowSpeed, speed;
    /**
     * Fling velocity; zero means no inertia is running.
     */
    private float vMove = 0f;
    private final MOVE_TYPE moveType;

    // Decelerates the fling velocity towards zero without changing its sign
    private float deltaV(float vMove_) {
        float r = 0;
        if (vMove_ > 0)  {
            // With slowSpeed 500, a velocity of 1000 loses 60 and then 40 and becomes 900, while
            // 200 loses only 20 and becomes 180; negative values mirror this and are clamped to 0
            // instead of crossing zero.
            if (vMove_ > slowSpeed) vMove_ = vMove_ - slowSpeed * 0.12f;
            vMove_ = vMove_ - (vMove_ > slowSpeed * 0.6f ? slowSpeed * 0.08f : slowSpeed * 0.04f);
            if (vMove_ < 0) vMove_ = 0;
        }
        if (vMove_ < 0) {
            if (vMove_ < -slowSpeed) vMove_ = vMove_ + slowSpeed * 0.12f;
            vMove_ = vMove_  + (vMove_ < -slowSpeed * 0.6f ? slowSpeed * 0.08f : slowSpeed * 0.04f);
            if (vMove_ > 0) return r;
        }
        r = vMove_;
        return r;
    }

    public void act(float delta) {
        super.act(delta);
        // The step ignores delta: each frame moves the group by vMove/60, so the distance covered
        // per second depends on the frame rate.
        if (vMove != 0) {
            vMove = deltaV(vMove);
            switch (moveType) {
                case X_MOVE:
                    setX(getX() + vMove / 60);
                    break;
                case Y_MOVE:
                    setY(getY() + vMove / 60);
                    break;
            }
            // Every inertia frame also triggers the edge check, so a fling that overshoots is
            // pulled back.
            checkPos = true;
        }
        if (checkPos) checkPosition();
    }

    /**
     * Each call moves at most one speed step per edge and leaves checkPos true while the target is
     * not yet reached, so act repeats it on later frames; with speed 80 and the group 200 past
     * posMin it moves 80, then 80, then clamps the last 40.
     */
    public void checkPosition() {
        checkPos = false;
        switch (moveType) {
            case X_MOVE:
                // A gap on the left (left edge inside the window) slides the group left towards
                // posMin.
                if (getX() > posMin) {
                    vMove = 0;
                    setX(getX() - speed);
                    if (getX() < posMin) setX(posMin);
                    else
                        checkPos = true;
                }
                // Content narrower than the window is held with its left edge at posMin; wider
                // content is kept from leaving a gap on the right, so its right edge goes back to
                // posMax.
                if (getWidth() < posMax - posMin) {
                    if (getX() < posMin) {
                        vMove = 0;
                        setX(getX() + speed);
                        if (getX() > posMin) setX(posMin);
                        else
                            checkPos = true;
                    }
                } else
                if (getX() < posMax - getWidth()) {
                    vMove = 0;
                    setX(getX() + speed);
                    if (getX() > posMax - getWidth()) setX(posMax - getWidth());
                    else
                        checkPos = true;
                }
                break;
            case Y_MOVE:
                // Content shorter than the window is pushed to the top edge (upTarget) or the
                // bottom edge; it always moves one step and is then clamped, and the break skips
                // the tall-content checks below.
                if (getHeight() < posMax - posMin)  {
                    if (upTarget) {
                        setY(getY() + speed);
                        if (getY() + getHeight() > posMax) setY(posMax - getHeight());
                        else
                            checkPos = true;
                    } else {
                        setY(getY() - speed);
                        if (getY() < posMin) setY(posMin);
                        else
                            checkPos = true;
                    }
                    vMove = 0;
                    break;
                }
                // For tall content, a gap at the bottom pulls it down to posMin and a gap at the
                // top pushes it up until its top edge reaches posMax.
                if (getY() > posMin) {
                    vMove = 0;
                    setY(getY() - speed);
                    if (getY() < posMin) setY(posMin);
                    else
                        checkPos = true;
                }
                if (getY() + getHeight() < posMax) {
                    vMove = 0;
                    setY(getY() + speed);
                    if (getY() + getHeight() > posMax) setY(posMax - getHeight());
                    else
                        checkPos = true;
                }
                break;
        }
    }

    public float getPosMax() {
        return posMax;
    }

    public float getPosMin() {
        return posMin;
    }

    public MyGroupMoved(final MOVE_TYPE moveType, Vector2 pos, Vector2 size) {
        super();

        this.moveType = moveType;

        setSlowSpeed(500);
        setSpeed(80);

        setup(pos, size);

        this.addListener(new ActorGestureListener() {

            // Only content at least as large as the window gets inertia; smaller content just
            // springs back.
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                switch (moveType) {
                    case X_MOVE:
                        if (posMax- posMin >getWidth()) return;
                        vMove = velocityX;
                        break;
                    case Y_MOVE:
                        if (posMax- posMin >getHeight()) return;
                        vMove = velocityY;
                        break;
                }
            }

            // Dragging past the bounds moves the group at an eighth of the pan distance
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                switch (moveType) {
                    case X_MOVE: {
                        float newX;
                        // Content narrower than the window always drags at the reduced rate, since
                        // it has no room to scroll.
                        if (getWidth() < posMax - posMin) {
                            newX = getX() + deltaX / 8;
                        } else {
                            newX = getX() + deltaX;
                            // The reduced rate applies only when the group is already past an edge
                            // and is dragged further outward; dragging back inward moves at full
                            // speed.
                            if (getX() > posMin)
                                if (deltaX > 0) newX = getX() + deltaX / 8;
                            if (getX() < posMax - getWidth())
                                if (deltaX < 0) newX = getX() + deltaX / 8;
                        }
                        setX(newX);
                        break;
                    }
                    case Y_MOVE: {
                        float newY;
                        if (getHeight() < posMax - posMin) {
                            newY = getY() + deltaY / 8;
                        } else {
                            newY = getY() + deltaY;
                            if (getY() + getHeight() < posMax)
                                if (deltaY < 0) newY = getY() + deltaY / 8;
                            if (getY() > posMin)
                                if (deltaY > 0) newY = getY() + deltaY / 8;
                        }
                        setY(newY);
                        break;
                    }
                }
            }

            // A new touch cancels both inertia and any spring-back in progress; touchUp turns the
            // spring-back on again.
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                checkPos = false;
                vMove = 0;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                checkPos = true;
            }
        });

    }

    /**
     * Visible children are dealt out round-robin over pane lanes (rows for X_MOVE, columns for
     * Y_MOVE), and each lane keeps its own running offset in ph. Spacing across lanes is taken
     * from the last child's size, so the layout assumes equally sized children.
     */
    public void reposition(float spaceX, float spaceY, int pane) {
        if (getChildren().size == 0) return;
        int n = 0;
        float[] ph;
        float gap, max = 0;
        switch (moveType) {
            case X_MOVE:
                // With height 120, 100x50 children and pane 2, gap is 10, so the rows sit at y 5
                // and 65; with spaceX 10 the children go to (5,5), (5,65), (115,5) and so on.
                gap = (getHeight() - getChildren().peek().getHeight() * pane) / pane;
                ph = new float[pane];
                for (int i = 0; i < getChildren().size; i++) {
                    Actor a = getChild(i);
                    if (a.isVisible()) {
                        a.setPosition(ph[n] + spaceX / 2, gap / 2 + n * (a.getHeight() + gap));
                        ph[n] = a.getX() + a.getWidth() + spaceX / 2;
                        a.setOrigin(Align.center);
                        n++;
                        if (n == pane) n = 0;
                        if (a.getX() + a.getWidth() + spaceX / 2 > max) max = a.getX() + a.getWidth() + spaceX / 2;
                    }
                }
                // The group width becomes the furthest right edge plus half a spacing; the height
                // is unchanged.
                this.setSize(max, getHeight());
                break;
            case Y_MOVE:
                gap = (getWidth() - getChildren().peek().getWidth() * pane) / pane;
                // One column sums the visible heights; several columns estimate from the child
                // count, visible or not, and the last child's height, e.g. 5 children 40 high in 2
                // columns with spaceY 10 give 3*50+10 = 160.
                if (pane == 1)
                    for (Actor a : getChildren()) {
                        if (a.isVisible()) max += a.getHeight() + spaceY;
                    }
                else
                    max = (float) Math.ceil((double) getChildren().size / pane) *
                            (getChildren().peek().getHeight() + spaceY) + spaceY;
                this.setSize(getWidth(), max);
                ph = new float[pane];
                // Lanes fill from the top down, so every cursor starts at the new height.
                Arrays.fill(ph, getHeight());
                for (int i = 0; i < getChildren().size; i++) {
                    Actor a;
                    // With revers set, the last child is placed first, at the top.
                    if (revers) a = getChild(getChildren().size - 1 - i);
                    else a = getChild(i);
                    if (a.isVisible()) {
                        a.setPosition(gap / 2 + n * (a.getWidth() + gap),
                                ph[n] - a.getHeight() - spaceY / 2);
                        ph[n] = a.getY() - spaceY / 2;
                        a.setOrigin(Align.center);
                        n++;
                        if (n == pane) n = 0;
                    }
                }
                // Aligns the group's top edge with the window top before the final edge check.
                this.setY(getPosMax() - this.getHeight());
                break;
        }
        // Runs one spring-back step; if the group still needs to move, checkPos lets act finish
        // the movement.
        checkPosition();
    }

    public void setPosMin(float posMin) {
        this.posMin = posMin;
    }

    public void reposition(float spaceX, float spaceY) {
        int pane = 1;
        switch (moveType) {
            case X_MOVE:
                // The lane count is how many child-plus-spacing sizes fit across the fixed
                // dimension, at least 1; a height of 200 with 50-high children and spaceY 10 gives
                // 3 rows.
                pane = (int) (getHeight() / (getChildren().peek().getHeight() + spaceY));
                if (pane < 1) {
                    pane = 1;
                    break;
                }

                break;
            case Y_MOVE:
                pane = (int) (getWidth() / (getChildren().peek().getWidth() + spaceX));
                if (pane < 1) {
                    pane = 1;
                    break;
                }
                break;
        }
        reposition(spaceX, spaceY, pane);
    }

    public void setRevers(boolean revers) {
        this.revers = revers;
    }

    public void setSlider(Slider slider) {
        this.slider = slider;
    }

    public void setSlowSpeed(float slowSpeed) {
        this.slowSpeed = slowSpeed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setUpTarget(boolean upTarget) {
        this.upTarget = upTarget;
    }

    public void setVisible(boolean v) {
        super.setVisible(v);
        if (slider != null) {
            // Re-applying the current position pushes the slider value again.
            if (moveType == MOVE_TYPE.X_MOVE) setX(getX());
            else setY(getY());
        }
        this.vMove = 0;
    }

    public void setX(float x) {
        super.setX(x);
        // Maps the offset to 0–100: 0 when the left edge sits at posMin, 100 when the right edge
        // sits at posMax; width 500 in a 300 window at posMin−100 gives 50.
        if (slider != null)
            this.slider.setValue((getPosMin() - getX()) * 100 / ((getWidth()- (getPosMax() - getPosMin()))));
    }

    public void setX_slider(float v) {
        // Inverse of the mapping in setX: a slider value of 50 for width 500 in a 300 window gives
        // posMin−100.
        setX(getPosMin() - v * ((getWidth() - (getPosMax() - getPosMin()))) / 100);
    }

    public void setY(float y) {
        super.setY(y);
        if (slider != null)
            this.slider.setValue((getPosMin() - getY()) * 100 / ((getHeight()- ( getPosMax() - getPosMin()))));
    }

    public void setY_slider(float v) {
        setY(getPosMin() - v * ((getHeight() - (getPosMax() - getPosMin()))) / 100);
    }

    /**
     * The window starts at the given position and spans the given length on the scroll axis; the
     * size along that axis is left for reposition.
     */
    public void setup(Vector2 pos, Vector2 size) {
        this.setPosition(pos.x, pos.y);
        switch (moveType) {
            case X_MOVE:
                this.setHeight(size.y);
                posMin = pos.x;
                posMax = posMin + size.x;
                break;
            case Y_MOVE:
                this.setWidth(size.x);
                posMin = pos.y;
                posMax = posMin + size.y;
                break;
        }
    }
}
