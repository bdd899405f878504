/*
 * Builds a modal overlay of five helper cards that the player can use or buy, and applies each
 * card's effect to the game screen's categories and buffs. Tapping a card's button either starts
 * its effect or, when none are owned, opens the nested PanelBuy, whose purchases add to that
 * card's count. Boost and debuff-removal cards need a second tap on a selection strip: the card
 * tap only records activeHelper and shows the strip, and the strip's listener then spends the
 * card. Counts and the shared static price persist through load and save, and getTrainRunnable
 * chains a three-step guided demo of the first card.
 */
package cards.reigns.mafia.Menus;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.Groups.CategoriesGroup;
import cards.reigns.mafia.Groups.MoneyGroup;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import static com.badlogic.gdx.scenes.scene2d.Touchable.disabled;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class HelpMenu extends Group {
    /**
     * Card types shown, in order. Each value is both the Helper type and its position in the list,
     * so list index and type coincide.
     */
    public static final int[] HELPERS = new int[]{0, 1, 2, 3, 4};
    /**
     * Base money price shared by every card. load and updatePriceHelpers set it, getPriceHelper
     * scales it per type, and save writes it back.
     */
    public static int price;
    /**
     * Helper type codes. They select the effect in the card tap switch, the price multiplier, and
     * the asset and text keys built from the type.
     */
    public static final int UP25 = 0, UP50 = 1, REMOVE = 2, REVERS = 3, ORACLE = 4;
    /**
     * Four-piece dimmer that leaves a hole over chooseDeBuff while a debuff is being picked. Any
     * tap on it cancels the pick.
     */
    private final Group bgDeBuff;
    /**
     * Invisible hit area over the last buff. Its width is split into four equal slots to pick the
     * debuff to remove.
     */
    private final Actor chooseDeBuff;
    private final Label labelChooseDeBuff;
    private final MainClass game;
    /**
     * Invisible strip along the top of the screen. Its width is split into four equal parts, one
     * per category, to pick the category to boost.
     */
    private final Actor chooseCategory;
    /**
     * Dimmer below the category strip. Tapping it cancels the category choice and restores bg to
     * full height.
     */
    private final Image bgCategory;
    /**
     * Passed to addOracle when the oracle card is used.
     */
    private final int shopOracle = 10;
    private final Label labelChooseCategory;
    /**
     * Screen-wide dimmer behind the panel. A tap on it closes the whole menu. While a category is
     * being chosen its height is cut to 3440, so it stops short of the strip.
     */
    private final Image bg;
    public final MoneyGroup moneyGroup;
    public final MyGroupMoved cardsGroup;
    public final PanelBuy panelBuy;
    private final Array<Helper> cardHelpers;
    /**
     * Position in cardHelpers of the card whose selection step is pending; -1 until a card is
     * tapped. The selection listeners decrement this card's count.
     */
    private int activeHelper = -1;
    /**
     * Points added by the pending boost, 25 or 50. The card tap sets it and the category tap reads
     * it.
     */
    private int valuePlusCategory;
    /**
     * Transient confirmation text. showLabelUse fades it in and out, and its overridden setVisible
     * hides labelName meanwhile.
     */
    private final Label labelUse;
    private final Label labelName;

    public HelpMenu(MainClass game, GameScreen gameScreen) {
        super();
        this.game = game;

        // Starts hidden; setVisible(true) later fades bg in.
        setVisible(false);

        panelBuy = new PanelBuy(game);
        panelBuy.setVisible(false);

        Label.LabelStyle styleRoboto65Green = new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), new Color(9f / 255, 196f / 255, 0f, 1f));

        bg = new Image(game.manager.getRegionSub("Pixel"));
        bg.setColor(0, 0, 0, 0.25f);
        bg.setSize(3840, 3840);
        bg.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                HelpMenu.this.setVisible(false);
            }
        });
        addActor(bg);

        labelChooseCategory = new Label(game.manager.getText("ChooseCategory"), styleRoboto65Green);
        // Centered horizontally, with its top at 3420, just under the category strip that starts
        // at 3440.
        labelChooseCategory.setPosition(3840 / 2f - labelChooseCategory.getWidth() / 2, 3420 - labelChooseCategory.getHeight());
        labelChooseCategory.setTouchable(disabled);
        labelChooseCategory.setVisible(false);

        chooseCategory = new Actor();
        chooseCategory.setSize(MainClass.wVirtualSize, 400f);
        chooseCategory.setPosition(MainClass.x0, 3440);
        chooseCategory.setVisible(false);

        bgCategory = new Image(game.manager.getRegionSub("Pixel"));
        bgCategory.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                bgCategory.setVisible(false);
                chooseCategory.setVisible(false);
                labelChooseCategory.setVisible(false);
                // Restores bg to cover the strip again, undoing the 3440 height set when a boost
                // card was tapped.
                bg.setHeight(3840);
            }
        });
        bgCategory.setSize(3840, 3440);
        bgCategory.setColor(0, 0, 0, 0.25f);
        bgCategory.setVisible(false);

        // Center of the debuff hole: horizontally centered, and vertically 30 units below the
        // middle of the last actor in the buffs array.
        Vector2 pos = new Vector2(3840 / 2f, gameScreen.buffsGroup.getBuffsArray().peek().getY() + gameScreen.buffsGroup.getBuffsArray().peek().getHeight() / 2 - 30);
        Vector2 size = new Vector2(920f, 280f);

        chooseDeBuff = new Actor();
        chooseDeBuff.setSize(size.x, size.y);
        chooseDeBuff.setVisible(false);
        // Bottom edge is aligned with the last buff. With a 920 width, each of the four slots is
        // 230 wide.
        chooseDeBuff.setPosition(pos.x - chooseDeBuff.getWidth() / 2, gameScreen.buffsGroup.getBuffsArray().peek().getY());
        chooseDeBuff.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int count, int button) {
                game.manager.playSound(Manager.SOUNDS.click);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                int index;
                // Maps the tap to a slot. For example, x = 500 gives 500 / 230 = 2, the third
                // slot. A tap on a slot holding no debuff returns without spending the card.
                index = (int) (x / (chooseDeBuff.getWidth() / 4));
                if (!gameScreen.buffsGroup.isDeBuff(index)) return;
                MainClass.payHelpers_2++;
                gameScreen.buffsGroup.removeDeBuff(index);
                // Spends one card of the active helper. The strip then closes, so each card tap
                // allows one removal, unlike the boost strip.
                cardHelpers.get(activeHelper).amount--;
                cardHelpers.get(activeHelper).updateAmount();
                showLabelUse(game.manager.getTextFormat("UsedCard", cardHelpers.get(activeHelper).labelName.getText()));

                bgDeBuff.setVisible(false);
                chooseDeBuff.setVisible(false);
                labelChooseDeBuff.setVisible(false);
                // bg was hidden when the removal started, so the hole stays clear. Showing it
                // again restores the normal dimmed backdrop.
                bg.setVisible(true);
            }
        });

        labelChooseDeBuff = new Label(game.manager.getText("ChooseDeBuff"), styleRoboto65Green);
        // Placed 20 above the top edge of the hole.
        labelChooseDeBuff.setPosition(3840 / 2f - labelChooseDeBuff.getWidth() / 2, pos.y + size.y / 2 + 20f);
        labelChooseDeBuff.setTouchable(disabled);
        labelChooseDeBuff.setVisible(false);

        // four dark rectangles around the debuff selection area
        bgDeBuff = new Group();
        bgDeBuff.setVisible(false);
        // Rectangles 0 and 1 cover everything below and above the hole, and 2 and 3 cover its left
        // and right sides at the hole's height. Only the 920 by 280 area around pos is left
        // uncovered.
        for (int i = 0; i < 4; i++) {
            Image img = new Image(game.manager.getRegionSub("Pixel"));
            img.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    bgDeBuff.setVisible(false);
                    labelChooseDeBuff.setVisible(false);
                    chooseDeBuff.setVisible(false);
                    bg.setVisible(true);
                }
            });
            img.setColor(0, 0, 0, 0.5f);
            switch (i) {
                case 0:
                    img.setPosition(0, 0);
                    img.setSize(3840, pos.y - size.y / 2);
                    break;
                case 1:
                    img.setPosition(0, pos.y + size.y / 2);
                    img.setSize(3840, 3840);
                    break;
                case 2:
                    img.setPosition(0, pos.y - size.y / 2);
                    img.setSize(pos.x - size.x / 2, size.y);
                    break;
                case 3:
                    img.setPosition(pos.x + size.x / 2, pos.y - size.y / 2);
                    img.setSize(3840, size.y);
                    break;
            }
            bgDeBuff.addActor(img);
        }

        Image panel = new Image(game.manager.getRegionSub("Pixel"));
        panel.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            }
        });
        panel.setColor(0.56f, 0.56f, 0.56f, 1);
        panel.setSize(3840, 1250);
        // Centered vertically around 1920, the middle of the 3840 virtual height, then moved down
        // 32.
        panel.setY(1920 - panel.getHeight() / 2 - 32);
        addActor(panel);

        Image panelInner = new Image(game.manager.getRegionSub("Pixel"));
        panelInner.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            }
        });
        panelInner.setColor(0.01f, 0.01f, 0.01f, 1);
        // Inner fill is 3 units in from the top and bottom, leaving a thin grey border from panel
        // above and below.
        panelInner.setSize(3840, panel.getHeight() - 6);
        panelInner.setY(panel.getY() + 3);
        addActor(panelInner);

        // Card row holding the helpers, placed over the panel and sized to the virtual width.
        cardsGroup = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.X_MOVE, new Vector2(MainClass.x0, 1920 - panel.getHeight() / 2 - 75), new Vector2(MainClass.wVirtualSize, panel.getHeight()));
        cardHelpers = new Array<>();
        for (int i = 0; i < HELPERS.length; i++) {
            final Helper helper = new Helper(game, HELPERS[i]);
            cardHelpers.add(helper);
            cardsGroup.addActor(helper);
            // Captured so the listener records the list position, not the type, as activeHelper.
            final int helperIndex = i;
            helper.buttonGroup.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Owned cards are used. With none left, the tap opens the buy panel instead.
                    if (helper.amount > 0) {
                        activeHelper = helperIndex;
                        switch (helper.type) {
                            // Boost cards only open the category strip here. bg is shortened to
                            // 3440 so taps on the strip above it reach chooseCategory, and the
                            // card is spent in that strip's listener.
                            case UP25:
                                valuePlusCategory = 25;
                                bg.setHeight(3440);
                                bgCategory.setVisible(true);
                                labelChooseCategory.setVisible(true);
                                chooseCategory.setVisible(true);
                                break;
                            case UP50:
                                valuePlusCategory = 50;
                                bg.setHeight(3440);
                                bgCategory.setVisible(true);
                                labelChooseCategory.setVisible(true);
                                chooseCategory.setVisible(true);
                                break;
                            // bg is hidden so the darker four-piece mask alone frames the debuff
                            // hole.
                            case REMOVE:
                                bg.setVisible(false);
                                bgDeBuff.setVisible(true);
                                chooseDeBuff.setVisible(true);
                                labelChooseDeBuff.setVisible(true);
                                break;
                            case REVERS:
                                // With no debuffs present, the tap returns before anything is
                                // spent.
                                if (gameScreen.buffsGroup.isNotDeBuffs()) return;
                                gameScreen.buffsGroup.reversBuffs();
                                break;
                            case ORACLE:
                                gameScreen.categoriesGroup.addOracle(shopOracle);
                                break;
                        }
                        // Only these two types take effect immediately, so only they are spent
                        // here. The others are spent when their selection is made.
                        if (helper.type == REVERS || helper.type == ORACLE) {
                            cardHelpers.get(helperIndex).amount--;
                            helper.updateAmount();
                            showLabelUse(game.manager.getTextFormat("UsedCard", helper.labelName.getText()));
                        }
                    } else {
                        // Passes the list position so a purchase adds to this card.
                        panelBuy.open(helper.type, helperIndex, helper.labelName.getText() + "");
                        L.Log("Open panelBuy");
                    }
                }
            });
        }
        chooseCategory.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int count, int button) {
                game.manager.playSound(Manager.SOUNDS.click);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                int i;
                // Each of the four equal strip parts maps to a category index. For example, if the
                // width were 2160, a tap at x = 1200 would give 1200 / 540 = 2.
                i = (int) (x / (MainClass.wVirtualSize / 4f));
                // A category already at 100 is not boosted and nothing is spent.
                if (gameScreen.categoriesGroup.getCategories().get(i).getValue() == 100) return;
                // Position 0 is the UP25 card given the HELPERS order. Any other position counts
                // toward the second counter.
                if (activeHelper == 0) {
                    MainClass.payHelpers_0++;
                } else {
                    MainClass.payHelpers_1++;
                }
                gameScreen.categoriesGroup.getCategories().get(i).addValue(valuePlusCategory, false);
                cardHelpers.get(activeHelper).amount--;
                cardHelpers.get(activeHelper).updateAmount();
                showLabelUse(game.manager.getTextFormat("UsedCard", cardHelpers.get(activeHelper).labelName.getText()));
                // The strip stays open while cards remain, so several boosts can be applied in a
                // row. It closes once the last one is spent.
                if (cardHelpers.get(activeHelper).amount <= 0) {
                    bgCategory.setVisible(false);
                    chooseCategory.setVisible(false);
                    labelChooseCategory.setVisible(false);
                    bg.setHeight(3840);
                }
            }
        });
        cardsGroup.reposition(60f, 0, 1);
        addActor(cardsGroup);

        moneyGroup = new MoneyGroup(game);
        moneyGroup.setVisible(true);
        // Top-right corner of the panel, 40 in from its right and top edges, offset by x0.
        moneyGroup.setPosition(3840 - MainClass.x0 - moneyGroup.getWidth() - 40, panel.getY() + panel.getHeight() - moneyGroup.getHeight() - 40);
        addActor(moneyGroup);

        labelUse = new Label("null", styleRoboto65Green) {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (visible) {
                    labelName.clearActions();
                    labelName.addAction(sequence(fadeOut(0f), delay(2.8f), fadeIn(0f)));
                }
            }
        };
        labelUse.setFontScale(10f / 13);
        labelUse.setTouchable(disabled);
        labelUse.setAlignment(Align.center);
        labelUse.setWrap(true);
        // Width leaves room for moneyGroup and the margins on both sides.
        labelUse.setWidth(MainClass.wVirtualSize - moneyGroup.getWidth() - 80);
        labelUse.setVisible(false);
        labelUse.setPosition(MainClass.x0 + 20, moneyGroup.getY() + moneyGroup.getHeight() / 2 - labelUse.getHeight() / 2);
        addActor(labelUse);

        MyButton buttonClose = new MyButton(game, game.manager.getRegion("Button1"));
        buttonClose.addLabel(game.manager.getText("Close"), Manager.styleRoboto65White, 1f);
        // Centered below the panel, overlapping its bottom edge by half its height plus 25.
        buttonClose.setPosition(panel.getX() + panel.getWidth() / 2 - buttonClose.getWidth() / 2, panel.getY() - buttonClose.getHeight() / 2 - 25);
        buttonClose.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                HelpMenu.this.setVisible(false);
            }
        });
        addActor(buttonClose);

        labelName = new Label(game.manager.getText("Helper"), Manager.styleRoboto65White);
        labelName.setPosition(MainClass.x0 + 40, moneyGroup.getY() + moneyGroup.getHeight() / 2 - labelName.getHeight() / 2);
        addActor(labelName);

        // Overlays and the buy panel are added last so they draw above the cards and, as later
        // children, are hit first. panelBuy goes on top of everything.
        addActor(bgDeBuff);
        addActor(labelChooseDeBuff);
        addActor(chooseDeBuff);
        addActor(bgCategory);
        addActor(labelChooseCategory);
        addActor(chooseCategory);
        addActor(panelBuy);
    }

    /**
     * Scales the shared price by type. With price 20000: UP25 costs 20000, UP50 (int)(35000.0) =
     * 35000, REMOVE 50000, REVERS and ORACLE 200000 each. Unknown types fall back to price.
     */
    private int getPriceHelper(int type) {
        switch (type) {
            case HelpMenu.UP25:
                return price;
            case HelpMenu.UP50:
                return (int) (1.75f * price);
            case HelpMenu.REMOVE:
                return (int) (2.5f * price);
            case HelpMenu.REVERS:
                return price * 10;
            case HelpMenu.ORACLE:
                return price * 10;
        }
        return price;
    }

    /**
     * Clears pending actions and resets alpha to 0, so a second call mid-fade restarts the 0.5 s
     * fade-in, 2 s hold and 0.3 s fade-out, after which the label is hidden.
     */
    private void showLabelUse(String s) {
        labelUse.setVisible(true);
        labelUse.clearActions();
        labelUse.getColor().a = 0;
        labelUse.setText(s);
        labelUse.addAction(sequence(fadeIn(0.5f), delay(2), fadeOut(0.3f), visible(false)));
    }

    /**
     * Back closes the buy panel first if it is open, and only otherwise hides the whole menu.
     */
    public void backKey() {
        if (panelBuy.isVisible()) panelBuy.setVisible(false);
        else setVisible(false);
    }

    public Array<Helper> getCardHelpers() {
        return cardHelpers;
    }

    /**
     * Returns the center of the guided-demo target in HelpMenu coordinates. Step 1 sums the
     * cardsGroup, card and button offsets to reach the first card's button. Step 2 uses the first
     * category whose value is exactly 1, offset by its parent. Returns null for other steps or
     * when no category has value 1.
     */
    public Vector2 getTrainPos(int step) {
        if (step == 1) {
            return new Vector2(cardsGroup.getX() + cardHelpers.get(0).getX() + cardHelpers.get(0).buttonGroup.getX() + cardHelpers.get(0).buttonGroup.getWidth() / 2, cardsGroup.getY() + cardHelpers.get(0).getY() + cardHelpers.get(0).buttonGroup.getY() + cardHelpers.get(0).buttonGroup.getHeight() / 2);
        } else if (step == 2) {
            for (int i = 0; i < game.gameScreen.categoriesGroup.getCategories().size; i++) {
                CategoriesGroup.Category category = game.gameScreen.categoriesGroup.getCategories().get(i);
                if (category.getValue() == 1) {
                    return new Vector2(category.getX() + category.getWidth() / 2 + category.getParent().getX(), category.getY() + category.getHeight() / 2 + category.getParent().getY());
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Builds the guided demo chain. Any step other than 1 and 2 opens the menu and points at the
     * first card; step 1 opens the +25 category strip and points at the category; step 2 applies
     * the boost. Each runnable hands the next one to showFingerTrain, so the steps run in that
     * order.
     */
    public Runnable getTrainRunnable(int step) {
        if (step == 1) {
            return () -> {
                valuePlusCategory = 25;
                bg.setHeight(3440);
                labelChooseCategory.setVisible(true);
                bgCategory.setVisible(true);
                chooseCategory.setVisible(true);
                game.trainingGroup.showFingerTrain(getTrainPos(2), getTrainSize(2), getTrainRunnable(2));
            };
        } else if (step == 2) {
            return () -> {
                int i;
                CategoriesGroup.Category category = null;
                // Looks up the category again at run time, since values may have changed after
                // getTrainPos(2). With no category at value 1, nothing happens.
                for (i = 0; i < game.gameScreen.categoriesGroup.getCategories().size; i++) {
                    if (game.gameScreen.categoriesGroup.getCategories().get(i).getValue() == 1) {
                        category = game.gameScreen.categoriesGroup.getCategories().get(i);
                        break;
                    }
                }
                if (category == null) return;
                category.addValue(valuePlusCategory, false);
                // Spends the first card, the one pointed at in step 1, then closes the strip as
                // the normal path does when the last card is used.
                cardHelpers.get(0).amount--;
                cardHelpers.get(0).updateAmount();
                showLabelUse(game.manager.getTextFormat("UsedCard", cardHelpers.get(0).labelName.getText()));

                bgCategory.setVisible(false);
                chooseCategory.setVisible(false);
                labelChooseCategory.setVisible(false);
                bg.setHeight(3840);
            };
        }
        return () -> {
            setVisible(true);
            game.trainingGroup.showFingerTrain(getTrainPos(1), getTrainSize(1), getTrainRunnable(1));
        };
    }

    /**
     * Highlight size for the demo: the first card's button in step 1, a fixed 240 by 140 in step
     * 2, and null otherwise.
     */
    public Vector2 getTrainSize(int step) {
        if (step == 1) {
            return new Vector2(cardHelpers.get(0).buttonGroup.getWidth(), cardHelpers.get(0).buttonGroup.getHeight());
        } else if (step == 2) {
            return new Vector2(240f, 140f);
        }
        return null;
    }

    public void load() {
        L.Log("HelpMenu: load()");
        // Counts are stored separated by semicolons, in card order. The default supplies four, so
        // the fifth card takes the else branch and gets 0. A non-numeric entry makes parseInt
        // throw NumberFormatException.
        String[] amounts = game.manager.preferences.getString("Helpers", "1;0;0;0").split(";");
        // Price defaults to 20000 when none was saved.
        price = game.manager.preferences.getInteger("PriceHelper", 20000);
        for (int i = 0; i < cardHelpers.size; i++) {
            if (amounts.length > i) {
                cardHelpers.get(i).amount = Integer.parseInt(amounts[i]);
            } else cardHelpers.get(i).amount = 0;
            cardHelpers.get(i).updateAmount();
        }
    }

    public void save() {
        // Writes each count followed by ';', for example "2;0;1;0;0;". String.split drops the
        // trailing empty entry on load, so five counts come back.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < cardHelpers.size; i++) {
            stringBuilder.append(cardHelpers.get(i).amount).append(";");
        }
        game.manager.preferences.putString("Helpers", stringBuilder.toString());
        game.manager.preferences.putInteger("PriceHelper", price);
        L.Log("save helpMenu:" + stringBuilder);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Guards calls made before bg is assigned in the constructor.
            if (bg == null) return;
            bg.clearActions();
            // Each time the menu opens, fades the backdrop from transparent to 0.45 alpha over
            // 0.15 s, replacing the 0.25 alpha set in the constructor.
            bg.addAction(sequence(alpha(0f), alpha(0.45f, 0.15f)));
        }
    }

    public void updateAmountHelpers() {
        for (int i = 0; i < cardHelpers.size; i++) {
            cardHelpers.get(i).updateAmount();
        }
    }

    public void updatePriceHelpers() {
        L.Log("updatePriceHelper");
        // Price is five times business income, with a floor of 20000 per season. For example,
        // income 3000 in season 2 gives 15000, which is raised to 40000. Each card then refreshes
        // its button label.
        price = game.gameScreen.businessMenu.getBusinessIncome() * 5;
        if (price < 20000 * MainClass.season) price = 20000 * MainClass.season;
        for (int i = 0; i < cardHelpers.size; i++) {
            cardHelpers.get(i).updatePrice();
        }
        L.Log("price=" + price);
    }

    /**
     * Purchase popup for one card type. open sets the type and target index, the slider or the
     * plus and minus buttons choose a quantity from 1 to 10, and each buy button checks its
     * balance before deducting the total and calling buy.
     */
    public class PanelBuy extends Group {
        private final Label labelName;
        private final Label labelAmount;
        private final Label labelBuyGold;
        private final Label labelBuyGoldRed;
        private final Label labelBuy;
        private final Label labelBuyRed;
        private final Slider sliderAmount;
        /**
         * Quantity chosen; only updatePrice writes it.
         */
        private int amount;
        /**
         * type chooses the prices and index the card that receives the purchase; open sets both.
         */
        private int type, index;

        public PanelBuy(MainClass ui) {
            super();
            setSize(3840, 3840);
            Actor bg = new Image(ui.manager.getRegion("Pixel"));
            bg.setSize(getWidth(), getHeight());
            bg.setColor(0, 0, 0, 0.25f);
            addActor(bg);
            // Any touch on the backdrop closes the popup. Returning false leaves the touch
            // unhandled, so this listener gets no further events of that touch.
            bg.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    setVisible(false);
                    return false;
                }
            });

            Actor panel = new Image(ui.manager.getRegion("PanelPopUp"));
            // Scales the popup image to four times its region size, then centers it in the 3840
            // square.
            panel.setSize(panel.getWidth() * 4, panel.getHeight() * 4);
            panel.setPosition(getWidth() / 2 - panel.getWidth() / 2, getHeight() / 2 - panel.getHeight() / 2);
            addActor(panel);

            labelName = new Label("", Manager.styleLumber50White);
            labelName.setFontScale(1.5f);
            labelName.setWidth(panel.getWidth());
            labelName.setAlignment(Align.center);
            labelName.setPosition(panel.getX(), panel.getY() + 690);
            addActor(labelName);

            Actor labelAmountTitle = new Label(ui.manager.getText("Amount"), Manager.styleRoboto65White);
            labelAmountTitle.setPosition(panel.getX() + panel.getWidth() / 2 - labelAmountTitle.getWidth() / 2, panel.getY() + panel.getHeight() / 2 - labelAmountTitle.getHeight() - 10);
            addActor(labelAmountTitle);

            labelAmount = new Label("0", Manager.styleRoboto65White);
            labelAmount.setPosition(labelAmountTitle.getX() + labelAmountTitle.getWidth() + 20, panel.getY() + panel.getHeight() / 2 - labelAmount.getHeight() - 10);
            addActor(labelAmount);

            MyButton buttonBuyGold = new MyButton(ui, ui.manager.getRegion("ButtonPopUp"), panel.getX() + 180, panel.getY() + 70, 500, 142);
            addActor(buttonBuyGold);

            labelBuyGold = new Label("0", Manager.styleRoboto65White);
            labelBuyGold.setPosition(buttonBuyGold.getWidth() / 2 + 4, buttonBuyGold.getHeight() / 2 - labelBuyGold.getHeight() / 2);
            buttonBuyGold.addActor(labelBuyGold);

            labelBuyGoldRed = new Label("0", Manager.styleRoboto65Red);
            labelBuyGoldRed.setPosition(buttonBuyGold.getWidth() / 2 + 4, buttonBuyGold.getHeight() / 2 - labelBuyGoldRed.getHeight() / 2);
            buttonBuyGold.addActor(labelBuyGoldRed);

            Actor iconGold = new Image(ui.manager.getRegion("Gold"));
            iconGold.setPosition(buttonBuyGold.getWidth() / 2 - 4 - iconGold.getWidth(), buttonBuyGold.getHeight() / 2 - iconGold.getHeight() / 2);
            buttonBuyGold.addActor(iconGold);

            buttonBuyGold.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Total gold cost is quantity times the per-type gold price. When it exceeds
                    // the balance, a popup offers the gold shop instead of buying.
                    if (amount * SettingsGame.getPriceHelperGold(type) > MainClass.gold) {
                        L.Log("Нету золота");
                        ui.popUp.showPopUp("NotGold", "ToShop", () -> openGoldShop(ui), "Close", null);
                    } else {
                        L.Log("Покупка за золото");
                        MainClass.gold -= (amount * SettingsGame.getPriceHelperGold(type));
                        buy();
                    }
                }

                private void openGoldShop(MainClass ui) {
                    ui.moneyGroup.openGoldShop();
                }
            });

            MyButton buttonBuy = new MyButton(ui, ui.manager.getRegion("ButtonPopUp"));
            buttonBuy.setSize(500, 142);
            buttonBuy.setPosition(panel.getX() + panel.getWidth() - buttonBuy.getWidth() - 180, panel.getY() + 70);
            addActor(buttonBuy);

            labelBuy = new Label("1000", Manager.styleRoboto65White);
            labelBuy.setPosition(buttonBuy.getWidth() / 2 - (labelBuy.getWidth() + 80) / 2, buttonBuy.getHeight() / 2 - labelBuy.getHeight() / 2);
            buttonBuy.addActor(labelBuy);

            labelBuyRed = new Label("1000", Manager.styleRoboto65Red);
            labelBuyRed.setPosition(buttonBuy.getWidth() / 2 - (labelBuyRed.getWidth() + 80) / 2, buttonBuy.getHeight() / 2 - labelBuyRed.getHeight() / 2);
            buttonBuy.addActor(labelBuyRed);

            buttonBuy.setPosition(panel.getX() + panel.getWidth() - buttonBuy.getWidth() - 180, panel.getY() + 70);
            buttonBuy.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    L.Log("Цена=" + amount * getPriceHelper(type) + " денег=" + MainClass.money);
                    // The money check mirrors the gold one but only logs on a shortfall. On
                    // success the total is added to payHelpersSum and subtracted through addMoney
                    // with a negative amount.
                    if (amount * getPriceHelper(type) > MainClass.money) {
                        L.Log("Нету денег");
                    } else {
                        L.Log("Покупка за деньги");
                        MainClass.payHelpersSum += amount * getPriceHelper(type);
                        ui.gameScreen.playerPanelGroup.addMoney(-amount * getPriceHelper(type));
                        buy();
                    }
                }
            });

            Slider.SliderStyle sliderStyle = new Slider.SliderStyle(new TextureRegionDrawable(ui.manager.getRegion("SliderBg")), new TextureRegionDrawable(ui.manager.getRegion("SliderKnob")));
            // Range 1 to 10 in steps of 1, matching the limits kept by the plus and minus buttons.
            sliderAmount = new Slider(1, 10, 1, false, sliderStyle);
            sliderAmount.setWidth(1000);
            sliderAmount.setPosition(panel.getX() + panel.getWidth() / 2 - sliderAmount.getWidth() / 2, labelAmount.getY() + labelAmount.getHeight() + 40);
            sliderAmount.setValue(MainClass.sound);
            sliderAmount.addListener(event -> {
                // Reacts only while dragging, so programmatic setValue calls do not reach
                // updatePrice; the plus, minus and open paths therefore call it themselves.
                // Returning false leaves the event unhandled.
                if (sliderAmount.isDragging()) {
                    updatePrice((int) sliderAmount.getValue());
                }
                return false;
            });
            addActor(sliderAmount);

            Actor buttonAdd = new MyButton(ui, ui.manager.getRegionSub("Plus"), 117, 122, false);
            buttonAdd.setPosition(sliderAmount.getX() + sliderAmount.getWidth() + 30, sliderAmount.getY() + sliderAmount.getHeight() / 2 - buttonAdd.getHeight() / 2);
            buttonAdd.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    int value = (int) sliderAmount.getValue();
                    // Stops at 10 before stepping up.
                    if (value < 10) {
                        sliderAmount.setValue(value + 1);
                        updatePrice((int) sliderAmount.getValue());
                    }
                }
            });
            addActor(buttonAdd);

            Actor buttonMinus = new MyButton(ui, ui.manager.getRegionSub("Minus"), 117, 122, false);
            buttonMinus.setHeight(buttonAdd.getHeight());
            buttonMinus.setPosition(sliderAmount.getX() - buttonMinus.getWidth() - 30, sliderAmount.getY() + sliderAmount.getHeight() / 2 - buttonMinus.getHeight() / 2);
            buttonMinus.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    int value = (int) sliderAmount.getValue();
                    // Stops at 1 before stepping down.
                    if (value > 1) {
                        L.Log("value = " + value);
                        sliderAmount.setValue(value - 1);
                        updatePrice((int) sliderAmount.getValue());
                    }
                }
            });
            addActor(buttonMinus);
        }

        /**
         * Closes the popup and credits the chosen quantity to the card at index. The caller has
         * already taken payment.
         */
        private void buy() {
            setVisible(false);
            cardHelpers.get(index).amount += amount;
            cardHelpers.get(index).updateAmount();
        }

        /**
         * Shows exactly one label per currency: red when the total exceeds the balance, white
         * otherwise. For example, REMOVE at price 20000 and quantity 3 costs 150000, shown red
         * with 100000 in money.
         */
        private void updatePrice(int amount) {
            L.Log("updatePrice amount:" + amount);
            this.amount = amount;
            labelAmount.setText(amount);

            labelBuy.setVisible(false);
            labelBuyGold.setVisible(false);
            labelBuyRed.setVisible(false);
            labelBuyGoldRed.setVisible(false);

            // Both variants get the same text, so switching visibility needs no further update.
            labelBuy.setText("$ " + getPriceHelper(type) * amount);
            labelBuyRed.setText("$ " + getPriceHelper(type) * amount);
            labelBuyGold.setText("" + SettingsGame.getPriceHelperGold(type) * amount);
            labelBuyGoldRed.setText("" + SettingsGame.getPriceHelperGold(type) * amount);

            if (getPriceHelper(type) * amount > MainClass.money) {
                labelBuyRed.setVisible(true);
            } else {
                labelBuy.setVisible(true);
            }

            if (SettingsGame.getPriceHelperGold(type) * amount > MainClass.gold) {
                labelBuyGoldRed.setVisible(true);
            } else {
                labelBuyGold.setVisible(true);
            }
        }

        /**
         * Resets the quantity to 1 and refreshes both prices for the newly chosen type.
         */
        public void open(int type, int index, String name) {
            this.type = type;
            this.index = index;
            setVisible(true);
            labelName.setText("\"" + name + "\"");
            updatePrice(1);
            sliderAmount.setValue(1);
        }
    }

    /**
     * One card. Tapping it toggles between the icon and the description; it also has a name, an
     * action button reading Use or a price depending on amount, and an owned-count line below.
     * HelpMenu and PanelBuy read and change amount directly, then call updateAmount.
     */
    public class Helper extends Group {
        public final Group buttonGroup;
        public final Label labelName;
        private final int type;
        private final Label labelButton;
        private final Label labelPriceGold;
        private final Image imageGold;
        private final MainClass game;
        private final Label labelAmount;
        private int amount;

        public Helper(MainClass game, int type) {
            super();
            this.game = game;
            this.type = type;
            setSize(640, 867);
            Actor bg = new Image(game.manager.getRegionSub("CardWhite"));
            bg.setColor(0.09803922f, 0.09803922f, 0.09803922f, 1f);
            bg.setSize(getWidth(), getHeight());
            addActor(bg);

            // Asset and text keys are built from the type number, so each type needs its own
            // IconHelp-, HelperInfo- and Helper- entries.
            final Image icon = new Image(game.manager.getRegionSub("IconHelp-" + type));
            icon.setTouchable(disabled);
            icon.setPosition(getWidth() / 2 - icon.getWidth() / 2, getHeight() / 2 - icon.getHeight() / 2);
            addActor(icon);

            final Label info = new Label(game.manager.getTextFormat("HelperInfo-" + type, 10), Manager.styleRoboto65White);
            info.setTouchable(disabled);
            info.setFontScale(0.8f * 10f / 13);
            info.setSize(bg.getWidth() - 100, 400);
            info.setWrap(true);
            info.setVisible(false);
            info.setAlignment(Align.center);
            info.setPosition(getWidth() / 2 - info.getWidth() / 2, getHeight() / 2 - info.getHeight() / 2);
            addActor(info);

            labelName = new Label(game.manager.getText("Helper-" + type), Manager.styleLumber50White);
            labelName.setTouchable(disabled);
            labelName.setSize(getWidth() - 80, 200);
            labelName.setWrap(true);
            labelName.setAlignment(Align.center);
            labelName.setFontScale(0.8f);
            labelName.setPosition(getWidth() / 2 - labelName.getWidth() / 2, getHeight() - 240);
            addActor(labelName);

            buttonGroup = new MyButton(game, game.manager.getRegionSub("Button0"));
            buttonGroup.setOrigin(Align.center);
            // Button sits 40 above the card's bottom, horizontally centered; setOrigin centers any
            // scaling on it.
            buttonGroup.setPosition(getWidth() / 2 - buttonGroup.getWidth() / 2, 40);

            labelButton = new Label("000", Manager.styleRoboto65White);
            labelButton.setFontScale(10f / 13);
            labelButton.setAlignment(Align.center);
            labelButton.setWidth(buttonGroup.getWidth());
            buttonGroup.addActor(labelButton);

            labelPriceGold = new Label(SettingsGame.getPriceHelperGold(type) + "", Manager.styleRoboto65White);
            labelPriceGold.setFontScale(10f / 13);
            labelPriceGold.setAlignment(Align.center);
            // Gold price sits in the button's lower half, just right of center, with the coin icon
            // mirrored to its left.
            labelPriceGold.setPosition(buttonGroup.getWidth() / 2 + 3, buttonGroup.getHeight() / 4 + 4 - labelButton.getHeight() / 2);
            buttonGroup.addActor(labelPriceGold);

            imageGold = new Image(game.manager.getRegionSub("Gold"));
            imageGold.setSize(35, 35);
            imageGold.setPosition(buttonGroup.getWidth() / 2 - 3 - imageGold.getWidth(), labelPriceGold.getY() + labelPriceGold.getHeight() / 2 - imageGold.getHeight() / 2);
            buttonGroup.addActor(imageGold);
            addActor(buttonGroup);

            labelAmount = new Label(game.manager.getTextFormat("AmountHelp", amount), Manager.styleRoboto65White);
            // Placed 80 below the card, outside its bounds, at 0.6 alpha.
            labelAmount.setPosition(0, -80);
            labelAmount.setFontScale(0.86f * 10f / 13);
            labelAmount.setWidth(getWidth());
            labelAmount.setAlignment(Align.center);
            labelAmount.getColor().a = 0.6f;
            addActor(labelAmount);

            Actor iconI = new Image(game.manager.getRegionSub("IconI"));
            iconI.setTouchable(disabled);
            iconI.setPosition(getWidth() - iconI.getWidth() - 10, getHeight() - iconI.getHeight() - 10);
            iconI.getColor().a = 0.3f;
            addActor(iconI);
            addActor(labelAmount);

            bg.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // Tapping the card background swaps the icon for the description and back.
                    if (info.isVisible()) {
                        info.setVisible(false);
                        icon.setVisible(true);
                    } else {
                        info.setVisible(true);
                        icon.setVisible(false);
                    }
                }
            });
        }

        private void updatePrice() {
            L.Log("updatePrice()");
            // Owned cards show the Use text and unowned ones the current money price, so this must
            // run again after the price changes.
            labelButton.setText((amount > 0) ? game.manager.getText("Use") : " $" + getPriceHelper(type));
        }

        /**
         * Adds to the count and refreshes the labels; updateAmount clamps a negative total to 0.
         */
        public void addAmount(int amount) {
            this.amount += amount;
            updateAmount();
        }

        public void updateAmount() {
            L.Log("updateHelpAmount: type=" + type);
            // Counts below zero are clamped to 0 before display.
            if (amount < 0) amount = 0;

            labelAmount.setText(game.manager.getTextFormat("AmountHelp", amount));
            labelButton.setText((amount > 0) ? game.manager.getText("Use") : " $" + getPriceHelper(type));
            // With cards owned, the Use text is centered. Otherwise the money price moves to the
            // upper quarter, leaving the lower half to the gold price and icon.
            labelButton.setY((amount > 0) ? buttonGroup.getHeight() / 2f - labelButton.getHeight() / 2f : buttonGroup.getHeight() * 3f / 4f - 8 - labelButton.getHeight() / 2f);
            // The gold icon and gold price appear only when the count is 0, together with the
            // money price.
            imageGold.setVisible(!(amount > 0));
            labelPriceGold.setVisible((amount > 0) ? false : true);
        }

    }
}
