/*
 * Runs the business screen: ten build slots in a scrolling grid, and a shop strip of twelve
 * business cards that slides up from below. A slot starts locked (CLOSE) and is unlocked with gold
 * into an empty state (NONE). Tapping an empty slot selects it (TARGET), which slides the shop up,
 * and a shop card's buy button then places a business there (SET). A business fits only slots
 * whose size tier in BUSINESS_PLACES is at least the card's own tier. Slot types and unlock flags
 * are kept in preferences as semicolon lists through save and load, and income is summed with VIP
 * and card-cover bonuses for payouts and labels.
 */
package cards.reigns.mafia.Menus;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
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

/**
 * Holds the slot grid, the shop panel and the handlers that move a business from a shop card into
 * the selected slot, plus the tutorial hooks for the first purchase.
 */
public class BusinessMenu extends SubMenu {
    private final MainClass game;
    private final GameScreen screen;
    /**
     * Size tier of each slot, by slot index: two slots per tier, from 0 (S) up to 4 (XXL). A shop
     * card fits slot i only when its sizePlace is not above BUSINESS_PLACES[i], so a tier-4
     * business fits only slots 8 and 9. The array length sets how many slots the constructor
     * builds.
     */
    public static final int[] BUSINESS_PLACES = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
    /**
     * Business kinds. The position in this array is the type id stored in Business.type and
     * written by save(). It is also passed to the SettingsGame price and income lookups and used
     * as the texture-region and text key for the card. Positions 10 and 11 are special-cased in
     * Business.set for their second animated icon.
     */
    public static final String[] BUSINESS_TYPES = {"Cafe", "Pizza", "ChinaRes",
            "Laundry", "CarService", "Gas", "Jazz", "Strip", "Cinema", "Studio", "Hotel", "Casino"};
    /**
     * Slot states kept in Business.state. CLOSE is a locked slot and is the only state saved as 0
     * under OpenPlace. NONE is an unlocked empty slot, TARGET the slot selected for purchase, and
     * SET a slot holding a business. The same values serve as the tutorial step codes taken by
     * getTrainPos, getTrainRunnable and getTrainSize.
     */
    private final int CLOSE = -1;
    private final int NONE = 1;
    private final int TARGET = 2;
    private final int SET = 3;
    /**
     * Slots in index order. Position a here matches BUSINESS_PLACES[a] and position a in both
     * saved lists.
     */
    private final Array<Business> businessArray = new Array<>();
    /**
     * Shop cards in the same order as BUSINESS_TYPES; the tutorial refers to position 0.
     */
    private final Array<ShopBusiness> shopArray = new Array<>();
    /**
     * Slide-up shop panel. Its y is 0 when shown and minus its height when hidden below the menu.
     */
    private final Group shop;
    private final Image shopArrow;

    public BusinessMenu(MainClass game, GameScreen screen) {
        super(game, "Business");
        this.game = game;
        this.screen = screen;
        // Slots are created in index order, so each Business reads its own size tier through its
        // index.
        MyGroupMoved businessesGroup = createContentGroup(625);
        addActor(businessesGroup);
        for (int a = 0; a < BUSINESS_PLACES.length; a++) {
            Business slot = new Business(a);
            businessArray.add(slot);
            businessesGroup.addActor(slot);
        }
        businessesGroup.reposition(0, 100, 2);

        // The shop panel starts hidden just below the menu (y set to minus its height) and is
        // moved only by shopMove.
        shop = new Group();
        Actor shopBG = new Image(game.manager.getRegionSub("Pixel"));
        shopBG.setTouchable(Touchable.disabled);
        shopBG.setColor(0.384f, 0.384f, 0.384f, 1f);
        shopBG.setSize(3840f, 625);
        shop.addActor(shopBG);
        // Darker inner fill that is 8 units shorter than the outer one, leaving a lighter band
        // along the panel's top edge.
        Actor backBG = new Image(game.manager.getRegionSub("Pixel"));
        backBG.setTouchable(Touchable.disabled);
        backBG.setColor(0.18f, 0.18f, 0.18f, 1f);
        backBG.setSize(3840f, shopBG.getHeight() - 8f);
        shop.addActor(backBG);
        shop.setSize(shopBG.getWidth(), shopBG.getHeight());
        shop.setY(-shop.getHeight());
        // Horizontally moving strip that carries the shop cards across the visible width, starting
        // at MainClass.x0.
        MyGroupMoved shopScroll = new MyGroupMoved(MyGroupMoved.MOVE_TYPE.X_MOVE, new Vector2(MainClass.x0, 0), new Vector2(MainClass.wVirtualSize, shopBG.getHeight()));
        // One label style is shared by all shop cards for their size-range text.
        Label.LabelStyle sizeLabelStyle = new Label.LabelStyle(game.manager.getFont(Manager.FONTS.LUBMER50),
                new Color(1, 164f / 255f, 44f / 255f, 1f));
        for (int a = 0; a < BUSINESS_TYPES.length; a++) {
            ShopBusiness cardShop = new ShopBusiness(a, BUSINESS_TYPES[a], sizeLabelStyle);
            shopScroll.addActor(cardShop);
            shopArray.add(cardShop);
        }
        shopScroll.reposition(60, 0, 1);

        // Returning true claims each touch-down that lands on the panel itself.
        shop.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        shop.addActor(shopScroll);
        shop.setSize(3840f, shopBG.getHeight());

        // Tab placed at the panel's top edge, so while the panel is hidden below, the tab rests on
        // the menu's bottom edge and stays reachable.
        MyButton arrowButtonShop = new MyButton(game, game.manager.getRegionSub("ShopUp"));
        arrowButtonShop.setOrigin(Align.center);
        arrowButtonShop.setPosition(shop.getWidth() / 2f - arrowButtonShop.getWidth() / 2f, shop.getHeight());
        arrowButtonShop.addListener(new ActorGestureListener() {
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Opens the panel unless it already rests at y 0. While a slide is in progress y
                // is not 0, so a tap during the slide opens it.
                shopMove(shop.getY() != 0);
            }
        });
        shop.addActor(arrowButtonShop);
        // Arrow inside the tab. shopMove turns it to 180 degrees while the panel is open and back
        // to 0 when it is closed.
        shopArrow = new Image(game.manager.getRegionSub("Arrow"));
        shopArrow.setColor(Color.valueOf("919191"));
        shopArrow.setOrigin(Align.center);
        shopArrow.setPosition(arrowButtonShop.getWidth() / 2f - shopArrow.getWidth() / 2f, 14);
        arrowButtonShop.addActor(shopArrow);

        addActor(shop);

        // Moves the title bar to the last child position so the rising shop panel is drawn beneath
        // it.
        topPanel.setZIndex(getChildren().size - 1);
    }

    /**
     * Slides the shop panel up (true) or down (false) over 0.25 s and turns the arrow to match.
     * Clearing actions first lets a reverse call take over from the current position, instead of
     * two slides running at once.
     */
    private void shopMove(boolean state) {
        shopArrow.clearActions();
        shop.clearActions();
        if (state) {
            shop.addAction(Actions.moveTo(shop.getX(), 0, 0.25f, Interpolation.fastSlow));
            shopArrow.addAction(Actions.rotateTo(180, 0.25f, Interpolation.fastSlow));
        } else {
            shop.addAction(Actions.moveTo(shop.getX(), -shop.getHeight(), 0.25f, Interpolation.fastSlow));
            shopArrow.addAction(Actions.rotateTo(0, 0.25f, Interpolation.fastSlow));
        }
    }

    /**
     * Pays one round of business income. Each slot's base income is multiplied by 2 with VIP or 1
     * without, plus 0.25 while the BONUSINCOME$25 card cover is active, and truncated to int per
     * slot. Example: income 150 with VIP and the cover gives (int)(150 * 2.25) = 337. Empty slots
     * add 0 because their income is 0. Nothing is shown or credited when the total is 0.
     */
    public void addMoneyBusinessIncome() {
        int moneyIncome = 0;
        for (Business business : new Array.ArrayIterable<>(businessArray))
            moneyIncome += (int) (business.income * ((game.isVIP() ? 2 : 1) +
                    (MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.BONUSINCOME$25.toString()) ? 0.25f : 0)));
        if (moneyIncome > 0) {
            screen.iconsGroup.showMoneyLabel(moneyIncome);
            screen.playerPanelGroup.addMoney(moneyIncome);
            // The paid amount is also accumulated in MainClass.taxSum.
            MainClass.taxSum += moneyIncome;
        }
    }

    /**
     * Base income of all slots, without the VIP or card-cover multipliers.
     */
    public int getBusinessIncome() {
        int moneyIncome = 0;
        for (Business business : new Array.ArrayIterable<>(businessArray))
            moneyIncome += business.income;
        return moneyIncome;
    }

    /**
     * Tutorial finger position for a step. NONE points at the centre of slot 0, and TARGET at the
     * first shop card's horizontal centre at a fixed height of 80. SET and any other code give
     * null. Each position adds the parent group's offset to the child's own position.
     */
    public Vector2 getTrainPos(int stateTrain) {
        switch (stateTrain) {
            case TARGET:
                return new Vector2(shopArray.get(0).getParent().getX() + shopArray.get(0).getX() + shopArray.get(0).getWidth() / 2,
                        80);
            case SET:
                return null;
            case NONE:
                return new Vector2(businessArray.get(0).getParent().getX() + businessArray.get(0).getX() + businessArray.get(0).getWidth() / 2,
                        businessArray.get(0).getY() + businessArray.get(0).getParent().getY() + businessArray.get(0).getHeight() / 2);
            default:
                return null;
        }
    }

    /**
     * Returns the runnable handed to game.trainingGroup.showFingerTrain for a step, and the
     * runnables form a chain. SET (and any unknown code) shows this menu and points at slot 0. Its
     * NONE follow-up selects slot 0, which slides the shop up, relabels the first card's buy
     * button with the Free text and points at that card. Its TARGET follow-up places type 0 in
     * slot 0 through set directly, without the size check or money deduction the buy button does,
     * and restores the price text.
     */
    public Runnable getTrainRunnable(int stateTrain) {
        L.Log("busniss getTrainRunnagle=" + stateTrain);
        switch (stateTrain) {
            case TARGET:
                return () -> {
                    businessArray.get(0).set(0, true);
                    shopArray.get(0).buy.setLabelText(SettingsGame.getPriceBusiness(0) + " $");
                };
            // SET falls through to default, so both codes start the chain.
            case SET:
            default:
                return () -> {
                    setVisible(true);
                    game.trainingGroup.showFingerTrain(getTrainPos(NONE), getTrainSize(NONE), getTrainRunnable(NONE));
                };
            case NONE:
                return () -> {
                    businessArray.get(0).setTarget(true);
                    game.trainingGroup.showFingerTrain(getTrainPos(TARGET), getTrainSize(TARGET), getTrainRunnable(TARGET));
                    shopArray.get(0).buy.setLabelText(game.manager.getText("Free"));
                };
        }
    }

    /**
     * Size of the highlighted area for each tutorial step, paired with getTrainPos; SET and
     * unknown codes give null.
     */
    public Vector2 getTrainSize(int stateTrain) {
        switch (stateTrain) {
            case TARGET:
                return new Vector2(460, 124);
            case SET:
                return null;
            case NONE:
                return new Vector2(400, 338);
            default:
                return null;
        }
    }

    /**
     * One card in the shop strip. It shows a business's name, the slot sizes it fits, its icon,
     * its base income and a buy button priced from SettingsGame for its index.
     */
    public class ShopBusiness extends Group {
        private final MyButton buy;
        /**
         * Smallest slot tier this business fits. It is set from the name in the constructor switch
         * and compared with BUSINESS_PLACES when buying.
         */
        private int sizePlace;

        public ShopBusiness(final int index, String name, Label.LabelStyle sizeLabelStyle) {
            setSize(740, 466);

            // White nine-patch border, tinted by tier further down. The inner panel is inset by 5
            // units on each side, leaving a 5-unit coloured rim.
            Actor bgBusiness = new Image(new NinePatch(game.manager.getRegionSub("WhiteCircle"), 74, 74, 74, 74));
            bgBusiness.setSize(getWidth(), getHeight());
            addActor(bgBusiness);
            Actor innerBgBusiness = new Image(new NinePatch(game.manager.getRegionSub("WhiteCircle"), 74, 74, 74, 74));
            innerBgBusiness.setColor(31f / 255f, 31f / 255f, 31f / 255f, 1f);
            innerBgBusiness.setSize(getWidth() - 10, getHeight() - 10);
            innerBgBusiness.setPosition(5, 5);
            addActor(innerBgBusiness);
            // Name plate: a tier-tinted plate 438 wide and 8 units taller sits behind a dark cyan
            // plate 430 wide. Both are centred horizontally, with their vertical centre 20 units
            // below the card's top edge.
            Actor businessNameBackground = new Image(game.manager.getRegionSub("PanelLabelName"));
            businessNameBackground.setSize(438, businessNameBackground.getHeight() + 8);
            businessNameBackground.setPosition(bgBusiness.getWidth() / 2f - businessNameBackground.getWidth() / 2f,
                    bgBusiness.getHeight() - businessNameBackground.getHeight() / 2f - 20);
            addActor(businessNameBackground);
            Actor businessName = new Image(game.manager.getRegionSub("PanelLabelName"));
            businessName.setColor(0, 98f / 255f, 98f / 255f, 1f);
            businessName.setWidth(430);
            businessName.setPosition(bgBusiness.getWidth() / 2f - businessName.getWidth() / 2f,
                    bgBusiness.getHeight() - businessName.getHeight() / 2f - 20);
            addActor(businessName);
            Label labelName = new Label(game.manager.getText(name), Manager.styleLumber50White);
            labelName.setAlignment(Align.center);
            labelName.setWidth(businessName.getWidth());
            labelName.setPosition(businessName.getX(),
                    businessName.getY() + businessName.getHeight() / 2f - labelName.getHeight() / 2f);
            addActor(labelName);
            // Size-range text, replaced in the switch below. It lists the slot tiers from
            // sizePlace upward, e.g. M-L-XL-XXL for tier 1.
            Label labelSize = new Label("0", sizeLabelStyle);
            labelSize.setWidth(400);
            labelSize.setAlignment(Align.center);
            labelSize.setPosition(bgBusiness.getWidth() * 3 / 4f - labelSize.getWidth() / 2f, 330);
            addActor(labelSize);
            // Icon taken from the region named after the business, centred in the left quarter of
            // the card.
            Actor actorIcon = new Image(game.manager.getRegionSub(name));
            actorIcon.setOrigin(Align.center);
            actorIcon.setPosition(bgBusiness.getWidth() / 4f - actorIcon.getWidth() / 2f,
                    bgBusiness.getHeight() / 2f - actorIcon.getHeight() / 2f);
            addActor(actorIcon);
            // Per-business setup: size text, sizePlace, and a tier colour for the rim and name
            // plate (tier 0 grey, 1 yellow, 2 orange, 3 deeper orange, 4 red). Some icons are
            // nudged upward, and the top tiers get extra animations.
            switch (name) {
                case "Cafe":
                    sizePlace = 0;
                    labelSize.setText("S-M-L-XL-XXL");
                    actorIcon.setY(actorIcon.getY() + 30);
                    bgBusiness.setColor(130f / 255f, 130f / 255f, 130f / 255f, 1f);
                    businessNameBackground.setColor(130f / 255f, 130f / 255f, 130f / 255f, 1f);
                    break;
                case "Pizza":
                case "ChinaRes":
                    labelSize.setText("S-M-L-XL-XXL");
                    sizePlace = 0;
                    bgBusiness.setColor(130f / 255f, 130f / 255f, 130f / 255f, 1f);
                    businessNameBackground.setColor(130f / 255f, 130f / 255f, 130f / 255f, 1f);
                    break;
                case "Laundry":
                    actorIcon.setY(actorIcon.getY() + 10);
                    labelSize.setText("M-L-XL-XXL");
                    sizePlace = 1;
                    bgBusiness.setColor(215f / 255f, 202f / 255f, 62f / 255f, 1f);
                    businessNameBackground.setColor(215f / 255f, 202f / 255f, 62f / 255f, 1f);
                    break;
                case "CarService":
                case "Gas":
                    labelSize.setText("M-L-XL-XXL");
                    sizePlace = 1;
                    bgBusiness.setColor(215f / 255f, 202f / 255f, 62f / 255f, 1f);
                    businessNameBackground.setColor(215f / 255f, 202f / 255f, 62f / 255f, 1f);
                    break;
                case "Jazz":
                case "Strip":
                    labelSize.setText("L-XL-XXL");
                    sizePlace = 2;
                    bgBusiness.setColor(215f / 255f, 134f / 255f, 62f / 255f, 1f);
                    businessNameBackground.setColor(215f / 255f, 134f / 255f, 62f / 255f, 1f);
                    break;
                case "Cinema":
                    labelSize.setText("XL-XXL");
                    sizePlace = 3;
                    // Two sparkle stars. Star 0 is full size and turns +300 degrees every 4 s;
                    // star 1 is at scale 0.7 and turns -300 every 3 s. Each fades in and out on
                    // its own loop (first delays 1 s and 2 s), so they twinkle out of step.
                    for (int a = 0; a < 2; a++) {
                        Actor star = new Image(game.manager.getRegionSub("Star"));
                        star.setOrigin(Align.center);
                        star.setScale(1 - 0.3f * a);
                        star.addAction(Actions.parallel(
                                Actions.forever(Actions.rotateBy(a % 2 == 0 ? 300f : -300f, 4 - a)),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.delay(1 * a + 1),
                                                Actions.fadeIn(1.5f - 0.5f * a),
                                                Actions.delay(1.5f),
                                                Actions.fadeOut(1.5f)))));
                        addActor(star);
                        switch (a) {
                            case 0:
                                star.setPosition(actorIcon.getX() + 20, actorIcon.getY() + 138);
                                break;
                            case 1:
                                star.setPosition(actorIcon.getX() + 63, actorIcon.getY() - 14);
                                break;
                        }
                    }
                    bgBusiness.setColor(215f / 255f, 105f / 255f, 62f / 255f, 1f);
                    businessNameBackground.setColor(215f / 255f, 105f / 255f, 62f / 255f, 1f);
                    break;
                case "Studio":
                    labelSize.setText("XL-XXL");
                    sizePlace = 3;
                    // Same star pair as the Cinema card, but with first delays of 0 s and 1 s and
                    // placed to the left of and above the icon.
                    for (int a = 0; a < 2; a++) {
                        Actor star = new Image(game.manager.getRegionSub("Star"));
                        star.setOrigin(Align.center);
                        star.setScale(1 - 0.3f * a);
                        star.addAction(Actions.parallel(
                                Actions.forever(Actions.rotateBy(a % 2 == 0 ? 300f : -300f, 4 - a)),
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.delay(1 * a),
                                                Actions.fadeIn(1.5f - 0.5f * a),
                                                Actions.delay(1.5f),
                                                Actions.fadeOut(1.5f)))));
                        addActor(star);
                        switch (a) {
                            case 0:
                                star.setPosition(actorIcon.getX() - 69.5f, actorIcon.getY() + 36);
                                break;
                            case 1:
                                star.setPosition(actorIcon.getX() + 123, actorIcon.getY() + 157);
                                break;
                        }
                    }
                    bgBusiness.setColor(215f / 255f, 105f / 255f, 62f / 255f, 1f);
                    businessNameBackground.setColor(215f / 255f, 105f / 255f, 62f / 255f, 1f);
                    break;
                case "Hotel": {
                    // Second layer over the icon that fades out and back in on a 1.5 s cycle,
                    // giving a pulsing sign.
                    Actor actorIcon2 = new Image(game.manager.getRegionSub(name + "2"));
                    actorIcon2.addAction(
                            Actions.forever(Actions.sequence(
                                    Actions.fadeOut(0.5f), Actions.fadeIn(0.5f), Actions.delay(0.5f))));
                    actorIcon2.setOrigin(Align.center);
                    actorIcon2.setPosition(bgBusiness.getWidth() / 4f - actorIcon2.getWidth() / 2f,
                            bgBusiness.getHeight() / 2f - actorIcon2.getHeight() / 2f);
                    addActor(actorIcon2);
                    labelSize.setText("XXL");
                    sizePlace = 4;
                    bgBusiness.setColor(215f / 255f, 62f / 255f, 62f / 255f, 1f);
                    businessNameBackground.setColor(215f / 255f, 62f / 255f, 62f / 255f, 1f);
                }
                break;
                case "Casino": {
                    // Second layer that blinks on a 1 s cycle: it vanishes at once, waits 0.5 s,
                    // reappears at once and waits 0.5 s.
                    Actor actorIcon2 = new Image(game.manager.getRegionSub(name + "2"));
                    actorIcon2.addAction(
                            Actions.forever(Actions.sequence(
                                    Actions.fadeOut(0.0f), Actions.delay(0.5f), Actions.fadeIn(0.0f), Actions.delay(0.5f))));
                    actorIcon2.setOrigin(Align.center);
                    actorIcon2.setPosition(bgBusiness.getWidth() / 4f - actorIcon2.getWidth() / 2f,
                            bgBusiness.getHeight() / 2f - actorIcon2.getHeight() / 2f);
                    addActor(actorIcon2);
                    labelSize.setText("XXL");
                    sizePlace = 4;
                    bgBusiness.setColor(215f / 255f, 62f / 255f, 62f / 255f, 1f);
                    businessNameBackground.setColor(215f / 255f, 62f / 255f, 62f / 255f, 1f);
                }
                break;
            }
            // The buy button hangs half below the card's bottom edge. Its text is the price, which
            // the tutorial runnables rewrite.
            buy = new MyButton(game, game.manager.getRegionSub("Button0"), 0, 0);
            buy.setPosition(bgBusiness.getWidth() / 2f - buy.getWidth() / 2f, -buy.getHeight() / 2);
            buy.addLabel(SettingsGame.getPriceBusiness(index) + " $", Manager.styleRoboto65White, 0.9230769f);
            Actor divider = new Image(game.manager.getRegionSub("Pixel"));
            divider.setColor(0.86f, 0.86f, 0.86f, 1f);
            divider.setSize(288, 4);
            divider.setPosition(bgBusiness.getWidth() * 3 / 4f - divider.getWidth() / 2f,
                    bgBusiness.getHeight() / 2f - divider.getHeight() / 2f);
            addActor(divider);
            // Shows base income for this index; VIP and card-cover bonuses appear only on placed
            // slots, through Business.updateIncome.
            Label labelIncome = new Label(game.manager.getText("Income") + ":\n+ " +
                    SettingsGame.getIncomeBusiness(index) + " $", Manager.styleLumber50White);
            labelIncome.setPosition(bgBusiness.getWidth() / 4f * 3 - labelIncome.getWidth() / 2f,
                    bgBusiness.getHeight() / 2f - labelIncome.getHeight() / 2f);
            addActor(labelIncome);
            // Buys this business into the selected slot. The loop looks for a slot in TARGET
            // state, so the tap does nothing when no slot is selected. A business too large for
            // the slot shows SmallPlace, and too little money shows NotMoney. Example: Hotel
            // (sizePlace 4) on slot 3 (tier 1) is refused because 4 > 1.
            buy.addListener(new ActorGestureListener() {
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    for (int a = 0; a < businessArray.size; a++)
                        if (businessArray.get(a).state == TARGET) {
                            if (sizePlace > BUSINESS_PLACES[businessArray.get(a).index]) {
                                game.popUp.showPopUp("SmallPlace", "Close", null);
                                return;
                            }
                            if (SettingsGame.getPriceBusiness(index) <= MainClass.money) {
                                game.manager.playSound(Manager.SOUNDS.shop);
                                screen.playerPanelGroup.addMoney(-SettingsGame.getPriceBusiness(index));
                                // set puts the slot into SET, so the loop will not match it again
                                // during this tap.
                                businessArray.get(a).set(index, true);
                                // After placing, counts the slots with a type and looks for the
                                // first SettingsGame.amountArchBusiness entry equal to that count.
                                // That entry's position b goes to screen.archMenu.openArch
                                // together with 3.
                                int filledPlaces = 0;
                                for (int b = 0; b < businessArray.size; b++)
                                    if (businessArray.get(b).type != -1) filledPlaces++;
                                for (int b = 0; b < SettingsGame.amountArchBusiness.length; b++)
                                    if (SettingsGame.amountArchBusiness[b] == (filledPlaces)) {
                                        screen.archMenu.openArch(3, b);
                                        break;
                                    }
                                // screen.helpMenu is refreshed after each purchase.
                                screen.helpMenu.updateAmountHelpers();
                            } else {
                                game.popUp.showPopUp("NotMoney", "Close", null);
                            }
                        }
                }
            });
            addActor(buy);
        }
    }

    /**
     * One build slot in the business grid. It starts locked, with a gold unlock button over a
     * faded size icon, and becomes empty after open. It shows a dark highlight while selected.
     * After set it shows a business card with name, income, bonus percentage and a delete button
     * that returns it to empty.
     */
    public class Business extends Group {
        /**
         * target is the dark highlight shown while selected, crane is the slot-size icon, and plus
         * marks an empty slot.
         */
        private final Image target, crane, plus;
        private final MyButton buyPlace;

        /**
         * Card actors created by set and removed and nulled by delete; they are null while the
         * slot is empty.
         */
        private Label labelName, labelIncome;
        private Image placeSize;
        private Image card, icon, icon2;

        private Label labelPercent;

        /**
         * Base income of the placed business, 0 when empty.
         */
        private int income;
        private MyButton delete;
        /**
         * Holds CLOSE, NONE, TARGET or SET.
         */
        private int state;
        /**
         * Index into BUSINESS_TYPES of the placed business, or -1 when empty; save() writes it
         * unchanged.
         */
        private int type;
        private final int index;

        public Business(int index) {
            state = CLOSE;
            type = -1;
            this.index = index;

            setSize(640, 867);

            target = new Image(game.manager.getRegionSub("Pixel"));
            target.setSize(getWidth(), getHeight());
            target.setColor(29f / 255f, 29f / 255f, 29f / 255f, 1f);
            target.setVisible(false);
            addActor(target);
            String placeSizeName;
            // Maps the slot tier to the region name of its size icon; tiers 4 and above all use
            // XXL.
            switch (BUSINESS_PLACES[index]) {
                case 0:
                    placeSizeName = "S";
                    break;
                case 1:
                    placeSizeName = "M";
                    break;
                case 2:
                    placeSizeName = "L";
                    break;
                case 3:
                    placeSizeName = "XL";
                    break;
                default:
                    placeSizeName = "XXL";
                    break;
            }
            crane = new Image(game.manager.getRegionSub(placeSizeName));
            crane.setOrigin(Align.center);
            crane.setScale(2);
            crane.setPosition(getWidth() / 2f - crane.getWidth() / 2f, getHeight() / 2f - crane.getHeight() / 2f);
            // Faded while the slot is locked; open sets alpha back to 1.
            crane.getColor().a = 0.6f;
            addActor(crane);

            plus = new Image(game.manager.getRegionSub("Plus"));
            plus.setSize(117, 122);
            plus.setPosition(getWidth() / 2f - plus.getWidth() / 2f, getHeight() / 2f - plus.getHeight() / 2f);
            addActor(plus);

            buyPlace = new MyButton(game, game.manager.getRegionSub("Button1"));
            buyPlace.setPosition(getWidth() / 2f - buyPlace.getWidth() / 2f, getHeight() / 2f - buyPlace.getHeight() / 2f);
            addActor(buyPlace);
            // Gold price label followed by a gold icon. The label is shifted left by half of 60 so
            // that label and icon sit centred together on the button.
            Label buyPlaceLabel = new Label(SettingsGame.getPriceUnlockBusiness(index) + " ", Manager.styleRoboto65Gold);
            buyPlaceLabel.setPosition(buyPlace.getWidth() / 2f - (buyPlaceLabel.getWidth() + 60) / 2f, buyPlace.getHeight() / 2f - buyPlaceLabel.getHeight() / 2f);
            buyPlace.addActor(buyPlaceLabel);
            Actor imgGold = new Image(game.manager.getRegionSub("Gold"));
            imgGold.setPosition(buyPlaceLabel.getX() + buyPlaceLabel.getWidth(), buyPlace.getHeight() / 2f - imgGold.getHeight() / 2f);
            buyPlace.addActor(imgGold);

            // Centres the origin of every child added so far, so scale actions grow them about
            // their middle.
            for (int a = 0; a < getChildren().size; a++)
                getChild(a).setOrigin(Align.center);
            // Unlock button. With enough gold, a confirmation popup offers the unlock; otherwise a
            // popup offers the gold shop. unlockPlace subtracts the price from MainClass.gold and
            // opens the slot already selected, which slides the shop up.
            buyPlace.addListener(new ActorGestureListener() {
                private void unlockPlace(int indexPlace) {
                    MainClass.gold -= SettingsGame.priceUnlockBusinessPLace[indexPlace];
                    game.manager.playSound(Manager.SOUNDS.addTerritory);
                    open(true);
                }

                private void openGoldShop() {
                    game.moneyGroup.openGoldShop();
                }

                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    if (SettingsGame.priceUnlockBusinessPLace[index] <= MainClass.gold) {
                        game.popUp.showPopUp("SureBuyPlace", "Yes",
                                () -> unlockPlace(index), "No", null);
                    } else {
                        game.popUp.showPopUp("NotGold", "ToShop",
                                this::openGoldShop, "Close", null);
                    }
                    super.tap(event, x, y, pointer, button);
                }
            });

            // Slot selection; locked and filled slots ignore touches. Tapping the selected slot
            // deselects it and lowers the shop. Tapping an empty slot first deselects any selected
            // slot, then selects this one. Touch-down plays a different click for the selected
            // slot and enlarges the slot to 1.1; touch-up restores scale 1.
            addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    if (state == SET || state == CLOSE)
                        return;
                    if (state == TARGET) {
                        setTarget(false);
                    } else {
                        for (int a = 0; a < businessArray.size; a++)
                            if (businessArray.get(a).state == TARGET)
                                businessArray.get(a).setTarget(false);
                        setTarget(true);
                        super.tap(event, x, y, count, button);
                    }
                }

                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (state == SET || state == CLOSE)
                        return;
                    if (state == TARGET)
                        game.manager.playSound(Manager.SOUNDS.click2);
                    else
                        game.manager.playSound(Manager.SOUNDS.click);
                    setScale(1.1f);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (state == SET || state == CLOSE)
                        return;
                    setScale(1f);
                }
            });
        }

        /**
         * Empties a filled slot after the user confirms. It clears income and type, returns the
         * state to NONE and removes each card actor added by set. It relies on set having run,
         * since the card fields are used without a null check; only icon2 may be absent.
         */
        private void delete() {
            game.manager.playSound(Manager.SOUNDS.destroyBusiness);
            income = 0;
            type = -1;
            state = NONE;
            crane.setVisible(true);
            plus.setVisible(true);
            target.setVisible(false);
            delete.remove();
            delete = null;
            card.remove();
            card = null;
            icon.remove();
            icon = null;
            labelName.remove();
            labelName = null;
            labelIncome.remove();
            labelIncome = null;
            placeSize.remove();
            placeSize = null;
            if (icon2 != null) {
                icon2.remove();
                icon2 = null;
            }
            labelPercent.remove();
            labelPercent = null;
        }

        /**
         * Unlocks a slot: hides the gold button, pops the plus sign from 0.2 to full scale and
         * shows the size icon at full opacity. With isActive, as after a gold unlock, it also
         * selects this slot. load passes false so restored slots stay unselected.
         */
        private void open(boolean isActive) {
            state = NONE;
            buyPlace.setVisible(false);
            plus.addAction(Actions.sequence(
                    Actions.scaleTo(0.2f, 0.2f),
                    Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut)));
            crane.getColor().a = 1;
            if (isActive) {
                for (int a = 0; a < businessArray.size; a++)
                    if (businessArray.get(a).state == TARGET)
                        businessArray.get(a).setTarget(false);
                setTarget(true);
            }
        }

        /**
         * Places business buyIndex in this slot, or does nothing for -1, which save() writes for
         * empty slots. It sets type, SET state and base income, then builds the card actors
         * hidden. With playAnimation, the slot fades out, jumps left to MainClass.x0 minus its
         * width at scale 1.5, reveals the card, then slides back to its position and scale 1 over
         * 0.5 s. Without it, the card is revealed at once. Both paths end in updateIncome so
         * bonuses show.
         */
        private void set(int buyIndex, boolean playAnimation) {
            if (buyIndex == -1)
                return;
            type = buyIndex;
            state = SET;
            income = SettingsGame.getIncomeBusiness(buyIndex);
            card = new Image(game.manager.getRegionSub("CardBusiness"));
            card.setSize(640, 867);
            card.setVisible(false);
            addActor(card);
            // Size badge region chosen by this slot's tier, e.g. PlaceSize-2 for a tier-2 slot.
            placeSize = new Image(game.manager.getRegionSub("PlaceSize-" + BUSINESS_PLACES[index]));
            placeSize.setPosition(17, getHeight() - placeSize.getHeight() - 17);
            placeSize.setVisible(false);
            addActor(placeSize);
            icon = new Image(game.manager.getRegionSub(BUSINESS_TYPES[buyIndex]));
            icon.setOrigin(Align.center);
            icon.setScale(2);
            icon.setPosition(getWidth() / 2f - icon.getWidth() / 2f, getHeight() / 2f - icon.getHeight() / 2f);
            icon.setVisible(false);
            addActor(icon);
            // Hotel and Casino (types 10 and 11) get the second animated layer, scaled like the
            // main icon and revealed together with it.
            switch (buyIndex) {
                case 10: { //Hotel
                    icon2 = new Image(game.manager.getRegionSub(BUSINESS_TYPES[type] + "2"));
                    icon2.setOrigin(Align.center);
                    icon2.setScale(2);
                    icon2.setPosition(getWidth() / 2f - icon2.getWidth() / 2f, getHeight() / 2f - icon2.getHeight() / 2f);
                    icon2.setVisible(false);
                    addActor(icon2);
                    icon2.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f), Actions.delay(0.5f))));
                }
                break;
                case 11: { //Casino
                    icon2 = new Image(game.manager.getRegionSub(BUSINESS_TYPES[type] + "2"));
                    icon2.setOrigin(Align.center);
                    icon2.setScale(2);
                    icon2.setPosition(getWidth() / 2f - icon2.getWidth() / 2f, getHeight() / 2f - icon2.getHeight() / 2f);
                    icon2.setVisible(false);
                    addActor(icon2);
                    icon2.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0), Actions.delay(0.5f), Actions.fadeIn(0), Actions.delay(0.5f))));
                }
                break;
            }
            labelName = new Label(game.manager.getText(BUSINESS_TYPES[buyIndex]), Manager.styleLumber50Black);
            labelName.setWidth(getWidth());
            labelName.setAlignment(Align.center);
            labelName.setFontScale(1.2f);
            labelName.setPosition(0, 755);
            labelName.setVisible(false);
            addActor(labelName);
            labelIncome = new Label(game.manager.getText("Income0") + "\n+" + income + " $", Manager.styleRoboto65Black);
            labelIncome.setAlignment(Align.center);
            labelIncome.setFontScale(0.84615386f);
            labelIncome.setPosition(getWidth() / 2f - labelIncome.getWidth() / 2f, 50);
            labelIncome.setVisible(false);
            addActor(labelIncome);
            // Green label for the bonus percentage; updateIncome shows it only when the total is
            // above 100 percent.
            labelPercent = new Label("00", new Label.LabelStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), Color.valueOf("00a900")));
            labelPercent.setAlignment(Align.center);
            labelPercent.setVisible(false);
            labelPercent.setFontScale(0.84615386f);
            labelPercent.setPosition(45, 44 - labelPercent.getHeight() / 2f);
            addActor(labelPercent);
            // The delete button sits at the bottom-right corner and asks for confirmation before
            // calling delete().
            delete = new MyButton(game, game.manager.getRegionSub("Delete"));
            delete.setPosition(getWidth() - delete.getWidth() + 20, -19);
            delete.setVisible(false);
            delete.getImage().setColor(Manager.blackColor);
            delete.addListener(new ActorGestureListener() {
                private void confirmDelete() {
                    delete();
                }

                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    game.popUp.showPopUp("DeleteBusiness", "Yes", this::confirmDelete, "No", null);
                }
            });
            addActor(delete);
            if (playAnimation) {
                // The return position uses getX() and getY() read now, before the actions start.
                addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.moveTo(MainClass.x0 - getWidth(), getY()), Actions.scaleTo(1.5f, 1.5f),
                        Actions.run(() -> {
                            if (icon2 != null)
                                icon2.setVisible(true);
                            game.manager.playSound(Manager.SOUNDS.addCardBusiness);
                            crane.setVisible(false);
                            plus.setVisible(false);
                            delete.setVisible(true);
                            card.setVisible(true);
                            icon.setVisible(true);
                            labelName.setVisible(true);
                            labelIncome.setVisible(true);
                            placeSize.setVisible(true);
                            updateIncome();
                        }),
                        Actions.fadeIn(0), Actions.parallel(Actions.moveTo(getX(), getY(), 0.5f, Interpolation.slowFast),
                                Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.slowFast))));
            } else {
                if (icon2 != null)
                    icon2.setVisible(true);
                crane.setVisible(false);
                plus.setVisible(false);
                card.setVisible(true);
                delete.setVisible(true);
                placeSize.setVisible(true);
                icon.setVisible(true);
                labelName.setVisible(true);
                labelIncome.setVisible(true);
                updateIncome();
            }
        }

        /**
         * Selects or deselects the slot and slides the shop to match. The parameter hides the
         * field, hence this.state. Deselecting sets NONE, whatever the state was before.
         */
        private void setTarget(boolean state) {
            target.setVisible(state);
            if (state) {
                this.state = TARGET;
                shopMove(true);
            } else {
                this.state = NONE;
                shopMove(false);
            }
        }

        /**
         * Меняем заработок от бизнеса
         */
        private void updateIncome() {
            // Bonus in whole percent: 100, or 200 with VIP, plus 25 for the card cover. Example:
            // income 150 at 225 percent shows 150 * 225 / 100 = 337 in integer arithmetic, the
            // same amount addMoneyBusinessIncome pays.
            int percent = (game.isVIP() ? 200 : 100) +
                    (MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.BONUSINCOME$25.toString()) ? 25 : 0);
            labelIncome.setText(game.manager.getText("Income0") + "\n+" + this.income * percent / 100 + "$");
            if (percent > 100) {
                labelPercent.setVisible(true);
                labelPercent.setText(percent + "%");
            } else {
                labelPercent.setVisible(false);
            }
        }

    }

    /**
     * Restores slots from preferences. OpenPlace is a semicolon list in which 1 opens the slot at
     * that position without selecting it; the default 1;1 opens the first two. Business holds one
     * type per slot and is read after opening, so set leaves restored slots in SET, while -1
     * entries stay empty. With nothing saved, the main history starts with no businesses and any
     * other history places type 1 in slot 0.
     */
    public void load() {
        String[] placeOpenStr = game.manager.preferences.getString("OpenPlace", "1;1").split(";");
        for (int a = 0; a < placeOpenStr.length; a++)
            if (Integer.parseInt(placeOpenStr[a]) == 1)
                businessArray.get(a).open(false);
        String businessGameStr = game.manager.preferences.getString("Business", MainClass.activeHistory.equals("main") ? null : "1");
        if (businessGameStr == null) return;
        // The trailing separator written by save() adds no empty entry, because String.split drops
        // trailing empty strings.
        String[] dataStr = businessGameStr.split(";");
        for (int a = 0; a < dataStr.length; a++)
            businessArray.get(a).set(Integer.parseInt(dataStr[a]), false);
    }

    /**
     * Writes one entry per slot, each followed by a semicolon: the type (or -1) under Business,
     * and 0 for locked or 1 for unlocked under OpenPlace. Example: slot 0 with Cafe, slot 1 open
     * and empty and the rest locked gives 0;-1;-1;... and 1;1;0;...
     */
    public void save() {
        StringBuilder businessGameStr = new StringBuilder();
        StringBuilder openPlaceStr = new StringBuilder();
        for (int a = 0; a < businessArray.size; a++) {
            businessGameStr.append(businessArray.get(a).type).append(";");
            openPlaceStr.append((businessArray.get(a).state == CLOSE ? "0" : "1")).append(";");
        }
        game.manager.preferences.putString("Business", businessGameStr.toString());
        game.manager.preferences.putString("OpenPlace", openPlaceStr.toString());
    }

    /**
     * Recomputes the income and percent labels of filled slots. These labels include the VIP and
     * card-cover bonus only as of their last refresh, so this is needed after either changes.
     */
    public void updateIncome() {
        for (int a = 0; a < businessArray.size; a++)
            if (businessArray.get(a).type != -1)
                businessArray.get(a).updateIncome();
    }

    /**
     * Hiding the menu lowers the shop and deselects any selected slot, so the menu reopens with
     * nothing selected. The null checks let this run before the constructor has assigned shop and
     * businessArray.
     */
    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            if (shop != null)
                shopMove(false);
            if (businessArray != null) {
                for (int a = 0; a < businessArray.size; a++) {
                    if (businessArray.get(a).state == TARGET) {
                        businessArray.get(a).setTarget(false);
                    }
                }
            }
        }
        super.setVisible(visible);
    }
}
