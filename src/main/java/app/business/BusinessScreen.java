/*
 * Builds the business screen: a scrolling list of ten place cards and a panel of twelve business
 * types that slides up from the bottom. It also keeps each card's state through unlocking a slot
 * with gold, building a business with cash, demolishing it and paying out income. A card goes from
 * locked (STATE_NONE) to open after a gold purchase, becomes selected (STATE_OWNED) when tapped,
 * which also slides the panel up, and becomes built (STATE_BUILT) when a panel item is bought
 * while it is selected. The panel's buy handler finds its target by scanning places for selected
 * cards, and the card tap and selectPlace deselect any other card before selecting. loadState and
 * saveState mirror each other through two semicolon-separated preference strings, and buildAction
 * chains the tutorial hints.
 */
package app.business;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.GameStage;
import cards.reigns.mafia.Manager;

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

import q.IconButton;
import q.ScrollList;

import r.Config;

public class BusinessScreen extends BaseScreen {
    /**
     * Size tier of each of the ten card slots, by card index; tiers 0 to 4 show as S, M, L, XL and
     * XXL and are compared with a shop item's rank when building.
     */
    public static final int[] PLACE_SIZES = new int[] {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
    /**
     * Business types: the position in this array is the typeId stored on cards and saved, and the
     * key passed to Config.priceOf and Config.incomeOf; each name is also looked up as an atlas
     * region and as a text key.
     */
    public static final String[] PLACE_NAMES = new String[]
            {"Cafe", "Pizza", "ChinaRes", "Laundry", "CarService", "Gas", "Jazz", "Strip", "Cinema", "Studio", "Hotel", "Casino"};
    public final Game game;
    public final GameStage session;
    /**
     * Cards in card-index order and items in typeId order; save, load and the tutorial all index
     * into these by position.
     */
    public final Array<PlaceCard> places = new Array<>();
    public final Array<ShopItem> shopItems = new Array<>();
    /**
     * STATE_NONE is a locked slot, STATE_OPEN an empty unlocked slot, STATE_OWNED the selected
     * card with the panel open, and STATE_BUILT a slot holding a business; built and locked cards
     * ignore taps.
     */
    public final int STATE_NONE = -1, STATE_OPEN = 1, STATE_OWNED = 2, STATE_BUILT = 3;

    public final Group panel;
    public final Image arrow;

    public BusinessScreen(Game game, GameStage session) {
        super(game, "Business");
        this.game = game;
        this.session = session;

        ScrollList places = createList(625);
        this.addActor(places);
        // Card index i is also its slot index into PLACE_SIZES and Config.goldPrices, and its
        // position in places, which saveState and loadState rely on.
        for (int i = 0; i < PLACE_SIZES.length; i++) {
            PlaceCard placeCard = new PlaceCard(i);
            this.places.add(placeCard);
            places.addActor(placeCard);
        }
        places.layout(0, 100, 2);

        panel = new Group();
        Actor bg = new Image(game.assets.findRegion("Pixel"));
        bg.setTouchable(Touchable.disabled);
        bg.setColor(0.384f, 0.384f, 0.384f, 1);
        bg.setSize(3840, 625);
        panel.addActor(bg);

        // The darker layer sits at y 0 and is 8 px shorter than the 625 px backdrop, so the
        // lighter backdrop shows only as an 8 px strip along the panel's top edge.
        Actor border = new Image(game.assets.findRegion("Pixel"));
        border.setTouchable(Touchable.disabled);
        border.setColor(0.18f, 0.18f, 0.18f, 1);
        border.setSize(3840, bg.getHeight()-8);
        panel.addActor(border);

        panel.setSize(bg.getWidth(), bg.getHeight());
        // Starts fully hidden below the bottom edge at y = -625; setPanelOpen animates between
        // this and 0.
        panel.setY(-panel.getHeight());

        ScrollList shopItems = new ScrollList(ScrollList.Mode.X_MOVE, new Vector2(Game.SCREEN_WIDTH, 0), new Vector2(Game.SCREEN_HEIGHT, bg.getHeight()));

        Label.LabelStyle style = new Label.LabelStyle(game.assets.getFont(Manager.Font.LUBMER50), new Color(1, 164/255f, 44/255f, 1));
        // Item i sells typeId i, so the PLACE_NAMES order must match the order of the Config price
        // and income tables.
        for (int i = 0; i < PLACE_NAMES.length; i++) {
            ShopItem item = new ShopItem(i, PLACE_NAMES[i], style);
            shopItems.addActor(item);
            this.shopItems.add(item);
        }

        final float shiftX = 60;
        shopItems.layout(shiftX, 0, 1);

        // Swallows touches so they do not reach the cards under the panel
        panel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        panel.addActor(shopItems);
        panel.setSize(3840, bg.getHeight());

        IconButton button = new IconButton(game, game.assets.findRegion("ShopUp"));
        button.setOrigin(Align.center);
        // The button sits on the panel's top edge, outside its bounds, so it stays on screen as a
        // handle while the panel is lowered to -625.
        button.setPosition(panel.getWidth()/2-button.getWidth()/2, panel.getHeight());
        // Any y other than 0 counts as not open, so a tap during either slide animation opens the
        // panel; only a fully open panel is closed.
        button.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button) {
                // Opens the panel when it is moved away, closes it otherwise
                setPanelOpen(panel.getY() != 0);
            }
        });
        panel.addActor(button);

        // The arrow is a child of the button so it moves with the panel; setPanelOpen rotates it
        // to 180 when opening and back to 0 when closing.
        arrow = new Image(game.assets.findRegion("Arrow"));
        arrow.setColor(Color.valueOf("919191"));
        arrow.setOrigin(Align.center);
        arrow.setPosition(button.getWidth()/2-arrow.getWidth()/2, 14);
        button.addActor(arrow);

        addActor(panel);
        // Moves root to the end of the child order so it draws above the list and panel added
        // before it.
        root.setZIndex(getChildren().size-1);
    }

    /**
     * These static accessors give the nested classes and the listener classes access to the
     * screen's fields.
     */
    public static Group getPanel(BusinessScreen screen) {
        return screen.panel;
    }

    public static void showPanel(BusinessScreen screen, boolean open) {
        screen.setPanelOpen(open);
    }

    public static GameStage getSession(BusinessScreen screen) {
        return screen.session;
    }

    public static Game getGame(BusinessScreen screen) {
        return screen.game;
    }

    public static Array<PlaceCard> getPlaces(BusinessScreen screen) {
        return screen.places;
    }

    public void collectIncome() {
        // Base 100 percent, doubled when game.hasBonus(), plus 25 or 5 for the matching
        // Game.variant; for example bonus on with variant BONUSINCOME$25 gives 200 + 25 = 225.
        int bonusPercent = 100 * (game.hasBonus() ? 2 : 1) + (Game.variant.equals(ShopScreen.CardBgType.BONUSINCOME$25.toString()) ? 25 : 0)
                + (Game.variant.equals(ShopScreen.CardBgType.DEFAULT_1.toString()) ? 5 : 0);

        int income = 0;
        // The percent is applied per card with integer division, so fractions are dropped card by
        // card: income 3 at 105 percent adds 315 / 100 = 3, and income 40 at 225 percent adds 90.
        for (PlaceCard place : new Array.ArrayIterable<>(places)) income += PlaceCard.getIncome(place) * bonusPercent / 100;
        // With no built places, or every scaled income truncated to 0, nothing is credited;
        // otherwise the same amount goes to the session wallet, the status bar and Game.coins.
        if (income > 0) {
            session.wallet.add(income);
            session.statusBar.addAmount(income);
            Game.coins += income;
        }
    }

    /**
     * Sums raw card incomes, without the bonus percent that collectIncome applies.
     */
    public int getTotalIncome() {
        int amount = 0;
        for (PlaceCard card : new Array.ArrayIterable<>(places)) amount += PlaceCard.getIncome(card);
        return amount;
    }

    /**
     * Tutorial hint anchors: 1 is the centre of the first place card, offset by its parent list's
     * position, and 2 is the horizontal centre of the first shop item at a fixed height of 80; any
     * other index gives null.
     */
    public Vector2 getPlaceLine(int index) {
        switch (index) {
            case 1: return new Vector2(places.get(0).getParent().getX()+places.get(0).getX()+places.get(0).getWidth()/2, places.get(0).getY()+places.get(0).getParent().getY()+places.get(0).getHeight()/2);
            case 2: return new Vector2(shopItems.get(0).getParent().getX()+shopItems.get(0).getX()+shopItems.get(0).getWidth()/2, 80);
            default: return null;
        }
    }

    /**
     * Tutorial steps chained through game.hints, each hint getting the next step's Runnable as its
     * action: the default step shows the screen and points at the first card, step 1 selects that
     * card, which opens the panel, and points at the first shop item, and step 2 builds typeId 0
     * on the first card.
     */
    public Runnable buildAction(int index) {
        switch (index) {
            case 1: return () -> {
                PlaceCard.activate(places.get(0), true);
                game.hints.showHint(getPlaceLine(2), getActionPosition(2), buildAction(2));
                // While the hint points at the first item its button reads the Free text; step 2
                // then builds through constructPlace directly, bypassing the item's buy handler so
                // no cash is taken, and restores the price text.
                shopItems.get(0).buyButton.setText(game.assets.getText("Free" ));
            };
            case 2: return () -> {
                places.get(0).constructPlace(0, true);
                shopItems.get(0).buyButton.setText(Config.priceOf(0)+ " $");
            };
            default: return () -> {
                setVisible(true);
                game.hints.showHint(getPlaceLine(1), getActionPosition(1), buildAction(1));
            };
        }
    }

    /**
     * Fixed screen positions paired with getPlaceLine for the same hint index; null for any index
     * other than 1 or 2.
     */
    public Vector2 getActionPosition(int index) {
        switch (index) {
            case 1: return new Vector2(400, 338);
            case 2: return new Vector2(460, 124);
            default: return null;
        }
    }

    /**
     * Slots are restored before businesses because selectPlace resets the state to STATE_OPEN,
     * which would overwrite the STATE_BUILT set by constructPlace if the order were swapped.
     */
    public void loadState() {
        // Without a saved value the first two slots are unlocked.
        String state = game.assets.prefs.getString("OpenPlace", "1;1");
        String[] places = state.split(";");
        // Only entries equal to 1 unlock a slot, and selectPlace(false) does so without selecting
        // the card or opening the panel; the string must not hold more entries than there are
        // places.
        for (int i = 0; i < places.length; i++) if (Integer.parseInt(places[i]) == 1) this.places.get(i).selectPlace(false);

        // Without a saved value, mode main builds nothing and any other mode builds typeId 1 in
        // slot 0; saved -1 entries are passed on and ignored by constructPlace.
        state = game.assets.prefs.getString("Business", Game.mode.equals("main") ? null : "1");
        if (state != null) {
            // String.split drops trailing empty strings, so the semicolon that saveState writes
            // after the last entry adds no extra entry.
            places = state.split(";");
            for (int i = 0; i < places.length; i++) this.places.get(i).constructPlace(Integer.parseInt(places[i]), false);
        }
    }

    /**
     * Writes one typeId and one unlock flag per card, each followed by a semicolon; for example, a
     * first card built as type 3, a second card unlocked but empty and the rest locked give
     * Business "3;-1;-1;..." and OpenPlace "1;1;0;...".
     */
    public void saveState() {
        StringBuilder state = new StringBuilder(), open = new StringBuilder();
        for (int i = 0; i < places.size; i++)  {
            state.append(PlaceCard.getTypeId(places.get(i)));
            state.append(";");
            // Every state other than STATE_NONE, built or selected included, is saved as unlocked.
            open.append(PlaceCard.getState(places.get(i)) == STATE_NONE ? "0" : "1");
            open.append(";");
        }
        game.assets.prefs.putString("Business", state.toString());
        game.assets.prefs.putString("OpenPlace", open.toString());
    }

    /**
     * Clearing running actions first makes a call during a slide retarget from the current
     * position instead of queueing behind the previous slide.
     */
    public final void setPanelOpen(boolean open) {
        arrow.clearActions();
        panel.clearActions();
        if (open) {
            // Open is y 0 and closed is minus the panel height; both moves take 0.25 s with
            // fastSlow easing.
            panel.addAction(Actions.moveTo(panel.getX(), 0, 0.25f, Interpolation.fastSlow));
            arrow.addAction(Actions.rotateTo(180, 0.25f, Interpolation.fastSlow));
        } else {
            panel.addAction(Actions.moveTo(panel.getX(), -panel.getHeight(), 0.25f, Interpolation.fastSlow));
            arrow.addAction(Actions.rotateTo(0, 0.25f, Interpolation.fastSlow));
        }
    }

    @Override
    public void setVisible(boolean active) {
        // Hiding closes the panel and deselects the selected card so it is not left highlighted as
        // STATE_OWNED. Fields are assigned only after the superclass constructor returns, so a
        // call made during it would see panel and places still null, hence the checks.
        if (!active) {
            if (panel != null) setPanelOpen(false);
            if (places != null) {
                // State 2 is STATE_OWNED, the selected card.
                for (int i = 0; i < places.size; i++) if (PlaceCard.getState(places.get(i)) == 2) PlaceCard.activate(places.get(i), false);
            }
        }
        super.setVisible(active);
    }

    /**
     * Only built cards have income and bonus labels, so only they are refreshed, for example after
     * the bonus percent has changed.
     */
    public void resetPlaces() {
        for (int i = 0; i < places.size; i++) if (PlaceCard.getTypeId(places.get(i)) != -1) PlaceCard.refreshIncome(places.get(i));
    }

    /**
     * One slot in the list; its state field decides which touches it answers, and the actors that
     * only a built card has are created in constructPlace and removed and nulled in demolish.
     */
    public class PlaceCard extends Group {
        public final int index;
        /**
         * A new card is locked, typeId -1 means no business, and income is the unboosted
         * Config.incomeOf(typeId).
         */
        public int state = -1, typeId = -1, income;
        public final Image background;
        public Image cardBackground, typeIcon, typeIconVariant, sizeLabel;
        public final Image sizeIcon, plusIcon;
        public IconButton deleteButton;
        public Label nameLabel, incomeLabel, bonusLabel;
        public final IconButton buyButton;

        public PlaceCard(int index) {
            this.index = index;
            setSize(640, 867);

            // Full-card highlight, shown only while the card is selected; see setActive.
            background = new Image(getGame(BusinessScreen.this).assets.findRegion("Pixel"));
            background.setSize(getWidth(), getHeight());
            background.setColor(29/255f, 29/255f, 29/255f, 1);
            background.setVisible(false);
            addActor(background);

            String sizeText;
            // Maps the slot's size tier to the atlas region of its size badge: 1 to 4 give M, L,
            // XL and XXL, and anything else, 0 included, gives S.
            switch (PLACE_SIZES[index]) {
                case 1: sizeText = "M"; break;
                case 2: sizeText = "L"; break;
                case 3: sizeText = "XL"; break;
                case 4: sizeText = "XXL"; break;
                default: sizeText = "S";
            }
            sizeIcon = new Image(getGame(BusinessScreen.this).assets.findRegion(sizeText));
            sizeIcon.setOrigin(Align.center);
            sizeIcon.setScale(2);
            sizeIcon.setPosition(getWidth()/2-sizeIcon.getWidth()/2, getHeight()/2-sizeIcon.getHeight()/2);
            addActor(sizeIcon);
            // The badge is dimmed to 0.6 alpha while the slot is locked; selectPlace sets it back
            // to 1.
            sizeIcon.getColor().a = 0.6f;

            plusIcon = new Image(getGame(BusinessScreen.this).assets.findRegion("Plus"));
            plusIcon.setSize(117, 122);
            plusIcon.setPosition(getWidth()/2-plusIcon.getWidth()/2, getHeight()/2-plusIcon.getHeight()/2);
            addActor(plusIcon);

            buyButton = new IconButton(getGame(BusinessScreen.this), getGame(BusinessScreen.this).assets.findRegion("Button1"));
            buyButton.setPosition(getWidth()/2-buyButton.getWidth()/2, getHeight()/2-buyButton.getHeight()/2);
            addActor(buyButton);

            // Gold price to unlock this slot, read from Config.goldPrices by card index.
            Label text = new Label(Config.goldPrices[index]+ " ", Manager.priceStyle);
            // Centres the text together with 60 px kept free for the gold icon, which is then
            // placed right after the text.
            text.setPosition(buyButton.getWidth() / 2 - (text.getWidth() + 60) / 2, buyButton.getHeight() / 2 - text.getHeight() / 2);
            buyButton.addActor(text);

            Image goldIcon = new Image(getGame(BusinessScreen.this).assets.findRegion("Gold"));
            goldIcon.setPosition(text.getX() + text.getWidth(), buyButton.getHeight() / 2 - goldIcon.getHeight() / 2);
            buyButton.addActor(goldIcon);

            // Centred origins make the scale actions on these children, such as the pop of
            // plusIcon in selectPlace, grow from the middle.
            for (int i = 0; i < getChildren().size; i++) {
                getChild(i).setOrigin(Align.center);
            }

            buyButton.addListener(new BuyPlaceListener(this, BusinessScreen.this, index));

            addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // A tap on the selected card deselects it. Otherwise every selected card is
                    // deselected first, so only this card ends up STATE_OWNED. The panel-close
                    // started by each deselect is cleared by the open in the final
                    // setActive(true), so the panel ends up open.
                    if (state == STATE_BUILT || state == STATE_NONE) return;
                    if (state == STATE_OWNED) activate(PlaceCard.this, false);
                    else {
                        for (int i = 0; i < getPlaces(BusinessScreen.this).size; i++) if (getPlaces(BusinessScreen.this).get(i).state == STATE_OWNED) activate(getPlaces(BusinessScreen.this).get(i), false);
                        activate(PlaceCard.this, true);
                        super.tap(event, x, y, pointer, button);
                    }
                }

                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (state == STATE_BUILT || state == STATE_NONE) return;
                    // Press feedback: the click2 sound when the card is selected, click otherwise,
                    // and a 1.1 scale that touchUp reverts.
                    if (state == STATE_OWNED) getGame(BusinessScreen.this).assets.playSound(Manager.SoundEffect.click2);
                    else getGame(BusinessScreen.this).assets.playSound(Manager.SoundEffect.click);
                    PlaceCard.this.setScale(1.1f);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (state == STATE_BUILT || state == STATE_NONE) return;
                    PlaceCard.this.setScale(1f);
                }
            });
        }

        public static void demolishPlace(PlaceCard card) {
            card.demolish();
        }

        public static int getIndex(PlaceCard card) {
            return card.index;
        }

        public static void refreshIncome(PlaceCard card) {
            card.updateIncomeLabel();
        }

        public static void openPlace(PlaceCard card, boolean withDialog) {
            card.selectPlace(withDialog);
        }

        public static void buildPlace(PlaceCard card, int typeId, boolean withAnimation) {
            card.constructPlace(typeId, withAnimation);
        }

        public static int getTypeId(PlaceCard card) {
            return card.typeId;
        }

        public static int getState(PlaceCard card) {
            return card.state;
        }

        public static int getIncome(PlaceCard card) {
            return card.income;
        }

        public static void activate(PlaceCard card, boolean active) {
            card.setActive(active);
        }

        /**
         * Shows income scaled by the same bonus formula as collectIncome, for example income 40 at
         * 205 percent reads +82$, and shows the percent in bonusLabel only when it is above 100.
         * It needs incomeLabel and bonusLabel, which exist only between constructPlace and
         * demolish.
         */
        private void updateIncomeLabel() {
            int bonusPercent = 100 * (getGame(BusinessScreen.this).hasBonus() ? 2 : 1) + (Game.variant.equals(ShopScreen.CardBgType.BONUSINCOME$25.toString()) ? 25 : 0)
                    + (Game.variant.equals(ShopScreen.CardBgType.DEFAULT_1.toString()) ? 5 : 0);
            incomeLabel.setText(getGame(BusinessScreen.this).assets.getText("Income0") + "\n+" + income * bonusPercent / 100 + "$");
            if (bonusPercent > 100) {
                bonusLabel.setVisible(true);
                bonusLabel.setText(bonusPercent+"%");
            } else bonusLabel.setVisible(false);
        }

        /**
         * Turns a built card back into an empty unlocked slot: clears type and income, shows the
         * size and plus icons again, and removes and nulls each built-only actor so a later
         * constructPlace can create fresh ones.
         */
        public final void demolish() {
            getGame(BusinessScreen.this).assets.playSound(Manager.SoundEffect.destroyBusiness);
            income = 0;
            typeId = -1;
            state = STATE_OPEN;

            sizeIcon.setVisible(true);
            plusIcon.setVisible(true);
            background.setVisible(false);
            if (deleteButton != null) {
                deleteButton.remove();
                deleteButton = null;
            }
            if (cardBackground != null) {
                cardBackground.remove();
                cardBackground = null;
            }
            if (typeIcon != null) {
                typeIcon.remove();
                typeIcon = null;
            }
            if (nameLabel != null) {
                nameLabel.remove();
                nameLabel = null;
            }
            if (incomeLabel != null) {
                incomeLabel.remove();
                incomeLabel = null;
            }
            if (sizeLabel != null) {
                sizeLabel.remove();
                sizeLabel = null;
            }
            if (typeIconVariant != null) {
                typeIconVariant.remove();
                typeIconVariant = null;
            }
            if (bonusLabel != null) {
                bonusLabel.remove();
                bonusLabel = null;
            }
        }

        /**
         * Unlocks the slot: hides the gold buy button and pops the plus icon from 0.2 to full
         * scale with a swingOut bounce.
         */
        public final void selectPlace(boolean withDialog) {
            state = STATE_OPEN;

            buyButton.setVisible(false);
            plusIcon.addAction(Actions.sequence(Actions.scaleTo(0.2f, 0.2f), Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
            sizeIcon.getColor().a = 1;
            // With withDialog it deselects any selected card and selects this one, which opens the
            // panel so a business can be picked; loadState passes false, so nothing is selected on
            // load.
            if (withDialog) {
                for (int i = 0; i < getPlaces(BusinessScreen.this).size; i++) if (getPlaces(BusinessScreen.this).get(i).state == STATE_OWNED) getPlaces(BusinessScreen.this).get(i).setActive(false);
                setActive(true);
            }
        }

        /**
         * Puts business typeId on this card: sets state and income, creates every built-only actor
         * hidden, then reveals them either in the middle of the fly-in animation or at once. A
         * typeId of -1 is ignored, which lets unbuilt entries from saved state pass through.
         */
        public final void constructPlace(int typeId, boolean withAnimation) {
            if (typeId == -1) return;

            this.typeId = typeId;
            state = STATE_BUILT;
            income = Config.incomeOf(typeId);

            cardBackground = new Image(getGame(BusinessScreen.this).assets.findRegion("CardBusiness"));
            cardBackground.setSize(640, 867);
            cardBackground.setVisible(false);
            addActor(cardBackground);

            // The badge region comes from this slot's size tier; for example slot 6, tier 3, uses
            // PlaceSize-3.
            sizeLabel = new Image(getGame(BusinessScreen.this).assets.findRegion("PlaceSize-"+ PLACE_SIZES[index]));
            sizeLabel.setPosition(17, getHeight()-sizeLabel.getHeight()-17);
            sizeLabel.setVisible(false);
            addActor(sizeLabel);

            typeIcon = new Image(getGame(BusinessScreen.this).assets.findRegion(PLACE_NAMES[typeId]));
            typeIcon.setOrigin(Align.center);
            typeIcon.setScale(2);
            typeIcon.setPosition(getWidth()/2-typeIcon.getWidth()/2, getHeight()/2-typeIcon.getHeight()/2);
            typeIcon.setVisible(false);
            addActor(typeIcon);

            // Types 11 (Casino) and 10 (Hotel) get a second overlay image: for 11 it snaps off and
            // on every 0.5 s, for 10 it fades out and in over 0.5 s each and then holds for 0.5 s.
            switch (typeId) {
                case 11: {
                    typeIconVariant = new Image(getGame(BusinessScreen.this).assets.findRegion(PLACE_NAMES[this.typeId] + "2"));
                    typeIconVariant.setOrigin(Align.center);
                    typeIconVariant.setScale(2);
                    typeIconVariant.setPosition(getWidth() / 2 - typeIconVariant.getWidth() / 2, getHeight() / 2 - typeIconVariant.getHeight() / 2);
                    typeIconVariant.setVisible(false);
                    addActor(typeIconVariant);
                    typeIconVariant.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0), Actions.delay(0.5f), Actions.fadeIn(0), Actions.delay(0.5f))));
                    break;
                } case 10: {
                    typeIconVariant = new Image(getGame(BusinessScreen.this).assets.findRegion(PLACE_NAMES[this.typeId] + "2"));
                    typeIconVariant.setOrigin(Align.center);
                    typeIconVariant.setScale(2);
                    typeIconVariant.setPosition(getWidth() / 2 - typeIconVariant.getWidth() / 2, getHeight() / 2 - typeIconVariant.getHeight() / 2);
                    typeIconVariant.setVisible(false);
                    addActor(typeIconVariant);
                    typeIconVariant.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f), Actions.delay(0.5f))));
                    break;
                }
            }

            nameLabel = new Label(getGame(BusinessScreen.this).assets.getText(PLACE_NAMES[typeId]), Manager.titleStyle);
            nameLabel.setWidth(getWidth());
            nameLabel.setAlignment(Align.center);
            nameLabel.setFontScale(1.2f);
            nameLabel.setPosition(0, 755);
            nameLabel.setVisible(false);
            addActor(nameLabel);

            incomeLabel = new Label(getGame(BusinessScreen.this).assets.getText("Income0") + "\n+" + income + " $", Manager.incomeStyle);
            incomeLabel.setAlignment(Align.center);
            incomeLabel.setFontScale(0.84615386f);
            incomeLabel.setPosition(getWidth() / 2 - incomeLabel.getWidth() / 2, 50);
            incomeLabel.setVisible(false);
            addActor(incomeLabel);

            // Placeholder text; updateIncomeLabel sets the percent and the visibility.
            bonusLabel = new Label("00", new Label.LabelStyle(getGame(BusinessScreen.this).assets.getFont(Manager.Font.ROBOTO65), Color.valueOf("00a900")));
            bonusLabel.setAlignment(Align.center);
            bonusLabel.setVisible(false);
            bonusLabel.setFontScale(0.84615386f);
            bonusLabel.setPosition(45, 44 - bonusLabel.getHeight() / 2);
            addActor(bonusLabel);

            deleteButton = new IconButton(getGame(BusinessScreen.this), getGame(BusinessScreen.this).assets.findRegion("Delete"));
            // The delete button overhangs the card's bottom-right corner by 20 px to the right and
            // 19 px downward, and asks for confirmation through DeletePlaceListener.
            deleteButton.setPosition(getWidth() - deleteButton.getWidth() + 20, -19);
            deleteButton.setVisible(false);
            deleteButton.getLabel().setColor(Manager.deleteLabelColor);
            deleteButton.addListener(new DeletePlaceListener(this, BusinessScreen.this));
            addActor(deleteButton);

            // The moveTo targets are read when the sequence is built: while faded out, the card
            // jumps to the right screen edge at 1.5 times scale, then over 0.5 s it slides back to
            // the position it had when this method ran and shrinks to normal size.
            if (withAnimation) {
                // The card flies in from the side and reveals its contents on the way
                addAction(Actions.sequence(
                        Actions.fadeOut(0.2f),
                        Actions.moveTo(Game.SCREEN_WIDTH-getWidth(), getY()),
                        Actions.scaleTo(1.5f, 1.5f),
                        Actions.run(() -> {
                            if (typeIconVariant != null) typeIconVariant.setVisible(true);
                            getGame(BusinessScreen.this).assets.playSound(Manager.SoundEffect.addCardBusiness);
                            sizeIcon.setVisible(false);
                            plusIcon.setVisible(false);
                            deleteButton.setVisible(true);
                            cardBackground.setVisible(true);
                            typeIcon.setVisible(true);
                            nameLabel.setVisible(true);
                            incomeLabel.setVisible(true);
                            sizeLabel.setVisible(true);
                            // Only the animated path refreshes the income text here, so the bonus
                            // shows as soon as the card appears.
                            updateIncomeLabel();
                        }),
                        Actions.fadeIn(0),
                        Actions.parallel(Actions.moveTo(getX(), getY(), 0.5f, Interpolation.slowFast), Actions.scaleTo(1, 1, 0.5f, Interpolation.slowFast))
                ));
            } else {
                // Without animation the income label keeps the raw income text and bonusLabel
                // stays hidden until updateIncomeLabel runs, for example from resetPlaces.
                if (typeIconVariant != null) typeIconVariant.setVisible(true);
                sizeIcon.setVisible(false);
                plusIcon.setVisible(false);
                deleteButton.setVisible(true);
                cardBackground.setVisible(true);
                sizeLabel.setVisible(true);
                typeIcon.setVisible(true);
                nameLabel.setVisible(true);
                incomeLabel.setVisible(true);
            }
        }

        /**
         * Selecting shows the highlight, sets STATE_OWNED and opens the panel; deselecting hides
         * the highlight, sets STATE_OPEN and closes the panel. The previous state is overwritten
         * in both cases.
         */
        public final void setActive(boolean active) {
            background.setVisible(active);
            if (active) {
                state = STATE_OWNED;
                setPanelOpen(true);
            } else {
                state = STATE_OPEN;
                setPanelOpen(false);
            }
        }
    }

    /**
     * One business type in the panel list; its index equals the typeId it builds, and rank is the
     * smallest slot size tier that can hold it.
     */
    public class ShopItem extends Group {
        public int rank;
        public final IconButton buyButton;

        public ShopItem(int index, String text, Label.LabelStyle style) {
            setSize(740, 466);

            // Two nine-patch layers give a 5 px border: the outer one is tinted by rank below, and
            // the dark inner one is inset 5 px on each side.
            Image bg = new Image(new NinePatch(getGame(BusinessScreen.this).assets.findRegion("WhiteCircle"), 74, 74, 74, 74));
            bg.setSize(getWidth(), getHeight());
            addActor(bg);

            Image bg2 = new Image(new NinePatch(getGame(BusinessScreen.this).assets.findRegion("WhiteCircle"), 74, 74, 74, 74));
            bg2.setColor(31/255f, 31/255f, 31/255f, 1);
            bg2.setSize(getWidth()-10, getHeight()-10);
            bg2.setPosition(5, 5);
            addActor(bg2);

            Image labelBg = new Image(getGame(BusinessScreen.this).assets.findRegion("PanelLabelName"));
            labelBg.setSize(438, labelBg.getHeight()+8);
            labelBg.setPosition(bg.getWidth()/2-labelBg.getWidth()/2, bg.getHeight()-labelBg.getHeight()/2-20);
            addActor(labelBg);

            // The highlight is 8 px narrower than the 438 px plate, leaving a 4 px tinted rim on
            // each side.
            Image labelHighlight = new Image(getGame(BusinessScreen.this).assets.findRegion("PanelLabelName"));
            labelHighlight.setColor(0, 98/255f, 98/255f, 1);
            labelHighlight.setWidth(430);
            labelHighlight.setPosition(bg.getWidth()/2-labelHighlight.getWidth()/2, bg.getHeight()-labelHighlight.getHeight()/2-20);
            addActor(labelHighlight);

            Label label = new Label(getGame(BusinessScreen.this).assets.getText(text), Manager.panelTextStyle);
            label.setWidth(labelHighlight.getWidth());
            label.setAlignment(Align.center);
            label.setPosition(labelHighlight.getX(), labelHighlight.getY()+ labelHighlight.getHeight()/2-label.getHeight()/2);
            addActor(label);

            // Shows which slot sizes accept this business; the text is set per type below.
            Label priceLabel = new Label("0", style);
            priceLabel.setWidth(400);
            priceLabel.setAlignment(Align.center);
            priceLabel.setPosition(bg.getWidth()*3/4-priceLabel.getWidth()/2, 330);
            addActor(priceLabel);

            Image icon = new Image(getGame(BusinessScreen.this).assets.findRegion(text));
            icon.setOrigin(Align.center);
            icon.setPosition(bg.getWidth()/4-icon.getWidth()/2, bg.getHeight()/2-icon.getHeight()/2);
            addActor(icon);

            // Every name in PLACE_NAMES has a case here that sets rank, the size text and the
            // tint: grey for rank 0, yellow for 1, orange for 2, orange-red with two stars for 3,
            // and red with a blinking overlay for 4.
            switch (text) {
                case "Cinema": {
                    rank = 3;
                    priceLabel.setText("XL-XXL");
                    for (int i = 0; i < 2; i++) {
                        Image star = new Image(getGame(BusinessScreen.this).assets.findRegion("Star"));
                        star.setOrigin(Align.center);
                        // The second star is scaled to 0.7, spins the other way on a shorter
                        // period and fades in a second later, so the two twinkle out of step.
                        star.setScale(1-i*0.3f);
                        star.addAction(Actions.parallel(
                                Actions.forever(Actions.rotateBy(i % 2 == 0 ? 300 : -300, 4-i)),
                                Actions.forever(Actions.sequence(Actions.delay(i*1f+1), Actions.fadeIn(1.5f-i*0.5f), Actions.delay(1.5f), Actions.fadeOut(1.5f)))
                        ));
                        addActor(star);

                        switch (i) {
                            case 0: star.setPosition(icon.getX()+20, icon.getY()+138); break;
                            case 1: star.setPosition(icon.getX()+63, icon.getY()-14); break;
                        }
                    }

                    bg.setColor(215/255f, 105/255f, 62/255f, 1);
                    labelBg.setColor(215/255f, 105/255f, 62/255f, 1);
                    break;
                } case "Hotel": {
                    Image decor = new Image(getGame(BusinessScreen.this).assets.findRegion(text+"2"));
                    decor.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f), Actions.delay(0.5f))));
                    decor.setOrigin(Align.center);
                    decor.setPosition(bg.getWidth()/4-decor.getWidth()/2, bg.getHeight()/2-decor.getHeight()/2);
                    addActor(decor);

                    rank = 4;
                    priceLabel.setText("XXL");
                    bg.setColor(215/255f, 62/255f, 62/255f, 1);
                    labelBg.setColor(215/255f, 62/255f, 62/255f, 1);
                    break;
                } case "Casino": {
                    Image decor = new Image(getGame(BusinessScreen.this).assets.findRegion(text+"2"));
                    decor.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0), Actions.delay(0.5f), Actions.fadeIn(0), Actions.delay(0.5f))));
                    decor.setOrigin(Align.center);
                    decor.setPosition(bg.getWidth()/4-decor.getWidth()/2, bg.getHeight()/2-decor.getHeight()/2);
                    addActor(decor);

                    rank = 4;
                    priceLabel.setText("XXL");
                    bg.setColor(215/255f, 62/255f, 62/255f, 1);
                    labelBg.setColor(215/255f, 62/255f, 62/255f, 1);
                    break;
                } case "Studio": {
                    rank = 3;
                    priceLabel.setText("XL-XXL");
                    for (int i = 0; i < 2; i++) {
                        Image star = new Image(getGame(BusinessScreen.this).assets.findRegion("Star"));
                        star.setOrigin(Align.center);
                        star.setScale(1-i*0.3f);
                        star.addAction(Actions.parallel(
                                Actions.forever(Actions.rotateBy(i % 2 == 0 ? 300 : -300, 4-i)),
                                Actions.forever(Actions.sequence(Actions.delay(i*1f), Actions.fadeIn(1.5f-i*0.5f), Actions.delay(1.5f), Actions.fadeOut(1.5f)))
                        ));
                        addActor(star);

                        switch (i) {
                            case 0: star.setPosition(icon.getX()-69.5f, icon.getY()+36); break;
                            case 1: star.setPosition(icon.getX()+123, icon.getY()+157); break;
                        }
                    }

                    bg.setColor(215/255f, 105/255f, 62/255f, 1);
                    labelBg.setColor(215/255f, 105/255f, 62/255f, 1);
                    break;
                } case "Laundry": {
                    icon.setY(icon.getY()+10);
                    rank = 1;
                    priceLabel.setText("M-L-XL-XXL");
                    bg.setColor(215/255f, 202/255f, 62/255f, 1);
                    labelBg.setColor(215/255f, 202/255f, 62/255f, 1);
                    break;
                } case "CarService":
                case "Gas": {
                    rank = 1;
                    priceLabel.setText("M-L-XL-XXL");
                    bg.setColor(215/255f, 202/255f, 62/255f, 1);
                    labelBg.setColor(215/255f, 202/255f, 62/255f, 1);
                    break;
                } case "Jazz":
                case "Strip": {
                    rank = 2;
                    priceLabel.setText("L-XL-XXL");
                    bg.setColor(215/255f, 134/255f, 62/255f, 1);
                    labelBg.setColor(215/255f, 134/255f, 62/255f, 1);
                    break;
                } case "Pizza":
                case "ChinaRes": {
                    rank = 0;
                    priceLabel.setText("S-M-L-XL-XXL");
                    bg.setColor(130/255f, 130/255f, 130/255f, 1);
                    labelBg.setColor(130/255f, 130/255f, 130/255f, 1);
                    break;
                } case "Cafe": {
                    rank = 0;
                    priceLabel.setText("S-M-L-XL-XXL");
                    icon.setY(icon.getY()+30);
                    bg.setColor(130/255f, 130/255f, 130/255f, 1);
                    labelBg.setColor(130/255f, 130/255f, 130/255f, 1);
                    break;
                }
            }

            // Placed to straddle the item's bottom edge; it is added last so it draws over the
            // other children.
            buyButton = new IconButton(getGame(BusinessScreen.this), getGame(BusinessScreen.this).assets.findRegion("Button0"), 0, 0);
            buyButton.setPosition(bg.getWidth()/2-buyButton.getWidth()/2, -buyButton.getHeight()/2);
            buyButton.setLabel(Config.priceOf(index)+ " $", Manager.buttonStyle, 0.9230769f);

            Image line = new Image(getGame(BusinessScreen.this).assets.findRegion("Pixel"));
            line.setColor(0.86f, 0.86f, 0.86f, 1);
            line.setSize(288, 4);
            line.setPosition(bg.getWidth()*3/4f-line.getWidth()/2, bg.getHeight()/2-line.getHeight()/2);
            addActor(line);

            // The panel shows the unboosted Config.incomeOf for this type.
            Label incomeLabel = new Label(getGame(BusinessScreen.this).assets.getText("Income") + ":\n+ " + Config.incomeOf(index) + " $", Manager.panelTextStyle);
            incomeLabel.setPosition(bg.getWidth()/4*3-incomeLabel.getWidth()/2, bg.getHeight()/2-incomeLabel.getHeight()/2);
            addActor(incomeLabel);

            buyButton.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // For each selected card: if the card's size tier is below rank it shows
                    // SmallPlace and stops, with enough Game.cash it charges through the status
                    // bar and builds with animation, and otherwise it shows NotMoney. For example,
                    // Hotel at rank 4 is refused on slot 7, whose tier is 3.
                    for (int i = 0; i < getPlaces(BusinessScreen.this).size; i++) {
                        if (PlaceCard.getState(getPlaces(BusinessScreen.this).get(i)) == STATE_OWNED) {
                            if (rank > PLACE_SIZES[getPlaces(BusinessScreen.this).get(i).index]) {
                                getGame(BusinessScreen.this).dialogs.showMessage("SmallPlace", "Close", null);
                                return;
                            } else if (Config.priceOf(index) <= Game.cash) {
                                getGame(BusinessScreen.this).assets.playSound(Manager.SoundEffect.shop);
                                getSession(BusinessScreen.this).statusBar.addAmount(-Config.priceOf(index));
                                // The card is now STATE_BUILT, so the rest of the scan does not
                                // match it again.
                                getPlaces(BusinessScreen.this).get(i).constructPlace(index, true);

                                // Counts built places to update the business rank
                                int count = 0;
                                for (int j = 0; j < getPlaces(BusinessScreen.this).size; j++) if (PlaceCard.getTypeId(getPlaces(BusinessScreen.this).get(j)) != -1) count++;
                                // The rank index is the first position whose threshold equals the
                                // built count exactly, so counts between thresholds leave the rank
                                // unchanged; with thresholds 1, 3, 6, building the third place
                                // passes index 1 along with 3.
                                for (int j = 0; j < Config.thresholds.length; j++) {
                                    if (Config.thresholds[j] == count) {
                                        getSession(BusinessScreen.this).ranking.setRank(3, j);
                                        break;
                                    }
                                }

                                getSession(BusinessScreen.this).counter.refresh();
                                continue;
                            } else {
                                getGame(BusinessScreen.this).dialogs.showMessage("NotMoney", "Close", null);
                            }
                        }
                    }
                }
            });
            addActor(buyButton);
        }

        public static int getRank(ShopItem item) {
            return item.rank;
        }

        public static IconButton getBuyButton(ShopItem item) {
            return item.buyButton;
        }
    }
}
