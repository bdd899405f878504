/*
 * Runs a tutorial overlay with three modes. A tap hint dims the screen around one spot and waits
 * for a tap there. A demo swings the current card left and right under an animated finger. Fading
 * labels appear over the four categories. Each show method makes the group visible and positions
 * the children it needs, and act then animates the finger and, in demo mode, moves the card every
 * frame. setVisible(false) hides every child, and they stay hidden until a show method turns them
 * on again.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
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

public class TrainingGroup extends Group {
    private final Image fingerUp, fingerDown;
    /**
     * Slots 0 to 3 are dark shades around the highlighted spot, and 4 to 7 are thin green border
     * strips. All of them claim touchDown, so touches on them never reach the game beneath.
     */
    private final Image[] panel = new Image[8];
    private GameScreen screen;
    private final MainClass game;
    private float time;
    /**
     * An invisible hit area that showFingerTrain places over the highlighted spot. It is added
     * after the panels, so it lies above them and receives the tap.
     */
    private final Actor actor;
    private boolean fingerActive = false, cardTrain = false, right = true;

    public TrainingGroup(MainClass game) {
        this.game = game;

        for (int i = 0; i < 4; i++) {
            panel[i] = new Image(game.manager.getRegion("Pixel"));
            panel[i].setColor(0, 0, 0, 0.75f);
            panel[i].addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
            });
            addActor(panel[i]);
        }

        for (int i = 4; i < 8; i++) {
            panel[i] = new Image(game.manager.getRegion("Pixel"));
            panel[i].setColor(0, 0.666f, 0, 0.75f);
            panel[i].addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }
            });
            addActor(panel[i]);
        }

        fingerDown = new Image(game.manager.getRegion("FingerDown"));
        fingerDown.setTouchable(Touchable.disabled);

        fingerUp = new Image(game.manager.getRegion("FingerUp"));
        fingerUp.setTouchable(Touchable.disabled);

        addActor(fingerDown);
        addActor(fingerUp);

        actor = new Actor();
        addActor(actor);

        Image panel = new Image(game.manager.getRegion("PanelPopUp"));
        // Width is the virtual width less 100, capped at 1700, centred on x 1920. For example, a
        // virtual width of 1500 gives 1400, spanning 1220 to 2620.
        panel.setSize((MainClass.wVirtualSize - 100) > 1700 ? 1700 : MainClass.wVirtualSize - 100, 490);
        panel.setPosition(1920 - panel.getWidth() / 2, 0);
        panel.setOrigin(Align.center);
        addActor(panel);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!isVisible()) return;

        // A one-second loop: the raised finger shows until 0.5 s and the pressed one until 1 s,
        // then the clock restarts.
        if (fingerActive) {
            time += delta;
            if (time > 0.5f && time < 1) {
                fingerDown.setVisible(true);
                fingerUp.setVisible(false);
            }
            if (time > 1) {
                fingerDown.setVisible(false);
                fingerUp.setVisible(true);
                time = 0;
            }
        }

        if (cardTrain) {
            if (screen == null)
                L.Log("screen = null");

            float speed = 450;
            // Moves the card right at 450 units per second, slowing to 20 past 110 so it eases to
            // the 130 limit, then turns. The left leg mirrors this, slowing to 8 past -110. The
            // pressed finger shows while the card's rotation leans against the motion.
            if (screen.card.getDeltaMoveX() < 130 && right) {
                if (screen.card.getDeltaMoveX() > 110) speed = 20;
                screen.card.setDeltaMove(screen.card.getDeltaMoveX() + (speed * delta), 0);
                if (screen.card.getRotation() < 0) {
                    fingerDown.setVisible(true);
                    fingerUp.setVisible(false);
                }
                if (screen.card.getDeltaMoveX() > 130) {
                    right = false;
                    fingerDown.setVisible(false);
                    fingerUp.setVisible(true);
                }
            }

            if (screen.card.getDeltaMoveX() > -130 && !right) {
                speed = screen.card.getDeltaMoveX() < -110 ? 8 : speed;
                screen.card.setDeltaMove(screen.card.getDeltaMoveX() - (speed * delta), 0);
                if (screen.card.getRotation() > 0) {
                    fingerDown.setVisible(true);
                    fingerUp.setVisible(false);
                }
                if (screen.card.getDeltaMoveX() < -130) {
                    right = true;
                    fingerDown.setVisible(false);
                    fingerUp.setVisible(true);
                }
            }

            // The finger slides opposite the card's rotation, 120 units per unit of rotation from
            // x 1920.
            fingerDown.setX(1920 - screen.card.getRotation() * 120);
            fingerUp.setX(1920 - screen.card.getRotation() * 120);
        }
    }

    public void hideLabelCategory() {
        setVisible(false);
        // Loops over a copy because remove() changes the children array.
        for (Actor actor : new Array<>(getChildren())) {
            if (actor.getName() == null) continue;
            if (actor.getName().equals("labelCategory")) {
                actor.setVisible(false);
                actor.clearActions();
                actor.remove();
            }
        }
    }

    @Override
    public void setVisible(boolean v) {
        // Hiding cascades to every child, but showing does not undo it.
        if (!v) {
            for (int i = 0; i < getChildren().size; i++)
                getChild(i).setVisible(false);
        }
        super.setVisible(v);
    }

    public void showCardMoveTrain(GameScreen gameScreen) {
    screen = gameScreen;
    // The group becomes visible only after 0.45 s while cardTrain starts now; act returns early
    // until then, so the card holds still.
    addAction(Actions.sequence(Actions.delay(0.45f), Actions.visible(true)));
    cardTrain = true;
    fingerDown.setPosition(1920, 1246);
    fingerUp.setPosition(1920, 1246);

    // A 3840-square catcher added last, above every other child. The first touch anywhere
    // recentres the card, hides the group and removes the catcher. Returning false leaves the
    // touch unclaimed, so this listener gets no drag or touchUp for it.
    final Actor blocker = new Actor();
    blocker.setSize(3840, 3840);
    addActor(blocker);

    blocker.addListener(new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            gameScreen.card.setDeltaMove(0, 0);
            setVisible(false);
            blocker.remove();
            cardTrain = false;
            return false;
        }
    });
}

    public void showFingerTrain(final Vector2 pos, Vector2 size, final Runnable onTap) {
        L.Log("showFingerTrain: pos=" + pos + " size=" + size);
        setVisible(true);

        // The padding is added to the caller's own Vector2, so reusing one vector grows the area
        // on every call.
        size.x += 30;
        size.y += 30;
        actor.setPosition(pos.x - size.x / 2, pos.y - size.y / 2);
        actor.setSize(size.x, size.y);
        actor.setVisible(true);
        actor.clearListeners();

        actor.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                L.Log("tap finger Train");
                setVisible(false);
                // postRunnable queues onTap to run after this input handling instead of inside it.
                if (onTap != null) Gdx.app.postRunnable(onTap);
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.manager.playSound(Manager.SOUNDS.click);
            }
        });

        time = 0;
        fingerActive = true;
        fingerDown.setPosition(pos.x - 43, pos.y - 243);
        fingerDown.setVisible(false);
        fingerDown.getColor().a = 0;
        fingerDown.clearActions();
        fingerDown.addAction(Actions.fadeIn(0.5f));

        fingerUp.setPosition(pos.x - 43, pos.y - 243);
        fingerUp.setVisible(true);
        fingerUp.getColor().a = 0;
        fingerUp.clearActions();
        fingerUp.addAction(Actions.fadeIn(0.5f));

        // Example with pos 500,400 and padded size 130,90: the hole spans x 435 to 565 and y 355
        // to 445. Panels 0 to 3 fill the areas left, below, right and above it. Strips 4 and 5 lie
        // along the left and bottom edges inside the hole, and 6 and 7 along the right and top
        // edges just outside. All panels fade to 0.7 alpha in 0.5 s.
        for (int i = 0; i < panel.length; i++) {
            panel[i].setVisible(true);
            panel[i].getColor().a = 0;
            panel[i].clearActions();
            panel[i].addAction(Actions.alpha(0.7f, 0.5f));

            switch (i) {
                case 0:
                    panel[i].setPosition(0, 0);
                    panel[i].setSize(pos.x - size.x / 2, 3840);
                    break;
                case 1:
                    panel[i].setPosition(pos.x - size.x / 2, 0);
                    panel[i].setSize(size.x, pos.y - size.y / 2);
                    break;
                case 2:
                    panel[i].setPosition(pos.x + size.x / 2, 0);
                    panel[i].setSize(3840, 3840);
                    break;
                case 3:
                    panel[i].setPosition(pos.x - size.x / 2, pos.y + size.y / 2);
                    panel[i].setSize(size.x, 3840);
                    break;
                case 4:
                    panel[i].setPosition(pos.x - size.x / 2, pos.y - size.y / 2);
                    panel[i].setSize(6, size.y);
                    break;
                case 5:
                    panel[i].setPosition(pos.x - size.x / 2, pos.y - size.y / 2);
                    panel[i].setSize(size.x, 6);
                    break;
                case 6:
                    panel[i].setPosition(pos.x + size.x / 2, pos.y - size.y / 2);
                    panel[i].setSize(6, size.y);
                    break;
                case 7:
                    panel[i].setPosition(pos.x - size.x / 2, pos.y + size.y / 2);
                    panel[i].setSize(size.x, 6);
                    break;
            }
        }
    }

    public void showLabelCategory(MainClass game, GameScreen gameScreen) {
        setVisible(true);
        for (int i = 0; i < 4; i++) {
            // Holds 50 at this category's index and 0 elsewhere. All four addCategoryValue calls
            // happen at once; only the labels are staggered.
            int[] v = new int[4];
            v[i] = 50;
            Label label = new Label(game.manager.getText("Category-" + i), Manager.styleLumber50White);
            // hideLabelCategory finds and removes labels by this name.
            label.setName("labelCategory");
            // Centres the label over category i, shifted by x0. The y converts from the categories
            // group's top-based layout by subtracting its height from 3840, then sets the label's
            // top 35 units below the category's y.
            label.setPosition(MainClass.x0 + gameScreen.categoriesGroup.getCategories().get(i).getX() + gameScreen.categoriesGroup.getCategories().get(i).getWidth() / 2 - label.getWidth() / 2, 3840 - gameScreen.categoriesGroup.getHeight() + gameScreen.categoriesGroup.getCategories().get(i).getY() - label.getHeight() - 35);
            label.getColor().a = 0;
            gameScreen.categoriesGroup.addCategoryValue(false, v);
            // Label i waits i times 0.3 s, plays the drop sound and fades in over 0.3 s, so the
            // last label starts at 0.9 s and is fully shown at 1.2 s.
            label.addAction(Actions.sequence(Actions.delay(i * 0.3f), Actions.run(() -> game.manager.playSound(Manager.SOUNDS.dropCard)), Actions.fadeIn(0.3f)));
            addActor(label);
        }
    }
}
