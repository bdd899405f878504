/*
 * Builds the shop screen with two tabs: a gold tab of ShopItem panels chosen by a type code, and a
 * covers tab with one CardBackground for every CardBgType. Item buttons call Game.purchases or
 * Game.ads, while cover buttons go through CardBuyListener, which calls back into
 * showChoosePrompt() and applyActiveCard(). State is shared through Game's static gold, dollars
 * and cardBg fields and through manager.prefs, which stores ownership under "CardBg-" plus the
 * type name and the active cover under "ActiveCardBg". Cover textures load lazily when a row first
 * comes into view, and close() unloads them, except the active one. setLoading(true) dims the ad
 * buttons, and their tap handlers then ignore input until it is reset.
 */
package app.business;

import cards.reigns.mafia.Game;
import cards.reigns.mafia.Manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import util.Config;
import util.Log;

import widgets.GameButton;
import widgets.ItemTable;

public class ShopScreen extends BaseScreen {

    /**
     * These are tab keys, translated with getText in the constructor. The same strings are matched
     * in the constructor's switch, so renaming one needs both places changed.
     */
    public static final String tabNames[] = {"Golds", "Covers"};
    /**
     * Indexed by ShopItem type. Index 0 is the figure in the second premium description row, index
     * 1 is the watch item's price, and indexes 2 to 5 are the gold-pack prices. The length (6)
     * also sets how many gold-tab items the constructor creates.
     */
    public static final int[] goldPrices = {1500, 200, 1000, 5000, 10000, 50000};

    /**
     * Set when an ad cover's tap starts an ad. applySelectedCard() unlocks and applies it, and it
     * is not cleared afterwards, so a repeat call applies the same cover again.
     */
    public CardBackground selectedCard;

    /**
     * Filled by ShopItem constructors in creation order, one label per purchasable item;
     * setVisible() maps each position to a product id.
     */
    public final Array<Label> goldLabels = new Array<>();
    public final Game game;
    /**
     * Both are assigned only by a type-20 item and stay null otherwise, which is why setVisible()
     * checks them.
     */
    public Label pixelPriceLabel;
    public TextField pixelInput;
    public final Array<CardBackground> cardBackgrounds;
    /**
     * freeItem is the type 0 item that disableFreeItem() dims. watchItem is type 1 and videoItem
     * is type -1; setLoading() relabels both.
     */
    public ShopItem freeItem;
    public ShopItem videoItem;
    public ShopItem watchItem;
    /**
     * Assigned at the end of the constructor, after the ShopItems are built. ShopItem listeners
     * read it only when touched, so the late assignment does not affect them.
     */
    public final Actor overlay;

    /**
     * One cover row: a 640-pixel-wide preview area on the left, with a name label and a buy or
     * choose button to its right. chosen means owned, active means it is the current cover, and
     * loaded means a texture load has already been requested.
     */
    public class CardBackground extends Group {
        public final CardBgType bgType;
        public final GameButton button;
        public final Image costIcon;
        public final Label costLabel;
        public boolean isAd;
        public boolean chosen;
        public boolean active;
        public boolean loaded = false;

        public CardBackground(CardBgType bgType) {
            this.bgType = bgType;
            // The width is capped. For example, Game.width 1920 gives 1820, and 3840 gives the cap
            // of 2065. The height is always 867.
            setSize(Game.width - 100 > 2065 ? 2065 : Game.width - 100, 867);
            String bgName;

            // The two ad covers reuse the text keys of BONUSINCOME$25 and HEALTH$50 with other
            // format arguments. Types without a case use their plain text.
            switch (bgType) {
                case DEFAULT_1 -> {
                    bgName = game.manager.formatText("CardBg-" + CardBgType.BONUSINCOME$25, 5);
                    isAd = true;
                }
                case DEFAULT_2 -> {
                    bgName = game.manager.formatText("CardBg-" + CardBgType.HEALTH$50, 6, 5);
                    isAd = true;
                }
                case BONUSINCOME$25 -> {
                    bgName = game.manager.formatText("CardBg-" + bgType, 25);
                }
                case HEALTH$50 -> {
                    bgName = game.manager.formatText("CardBg-" + bgType, 30, 5);
                }
                default -> {
                    bgName = game.manager.getText("CardBg-" + bgType);
                }
            }

            // DEFAULT_1 and DEFAULT_2 fall to getCardPrice's 150. Their label text is replaced by
            // setLoadingText() at the end of the constructor, so only non-ad covers show a number.
            final int price = getCardPrice(bgType);
            button = new GameButton(game, game.manager.getRegion("Button0"));
            button.setOrigin(Align.center);

            // Centres the button in the area right of the 640-pixel preview. With width 2065, its
            // centre lands at (2065 - 640) / 2 + 640 = 1352.5.
            button.setPosition((getWidth() - 640) / 2 + 640 - button.getWidth() / 2, 190);
            costLabel = new Label(String.valueOf(price), Manager.cardLabelStyle);
            costLabel.setAlignment(Align.center);
            button.addActor(costLabel);

            if (isAd)
                costIcon = new Image(game.manager.getIcon("IconAd"));
            else
                costIcon = new Image(game.manager.getRegion("Gold"));
            button.addActor(costIcon);

            addActor(button);

            // Centres icon, 20-pixel gap and label as one group. For example, button 600, icon 100
            // and label 200 give 300 - 160 = 140.
            float padding = button.getWidth() / 2 - (costIcon.getWidth() + 20 + costLabel.getWidth()) / 2;

            // Ad buttons centre the label alone and put the ad icon 10 pixels outside the button's
            // right edge.
            if (isAd) {
                costLabel.setPosition(button.getWidth() / 2, button.getHeight() / 2, Align.center);
                costIcon.setPosition(button.getWidth() + 10, button.getHeight() / 2 - costIcon.getHeight() / 2);
            } else {
                costLabel.setPosition(padding + costIcon.getWidth() + 20, button.getHeight() / 2 - costLabel.getHeight() / 2);
                costIcon.setPosition(padding, button.getHeight() / 2 - costIcon.getHeight() / 2);
            }


            final Label bgNameLabel = new Label(bgName, Manager.cardLabelStyle);
            // x 680 is the 640 preview plus a 40-pixel margin. Subtracting 80 leaves 40 on each
            // side of the label.
            bgNameLabel.setWidth(getWidth() - 640 - 80);
            bgNameLabel.setWrap(true);
            bgNameLabel.setAlignment(Align.center);
            bgNameLabel.setPosition(680, getHeight() / 2 - bgNameLabel.getHeight() / 2);
            addActor(bgNameLabel);

            button.addListener(new CardBuyListener(this, ShopScreen.this, price));

            setLoadingText(false);
        }

        /**
         * Only affects ad covers not yet owned. The 0.8 alpha while loading is what
         * CardBuyListener tests (alpha != 1) to ignore taps.
         */
        public final void setLoadingText(boolean on) {
            if (isAd && !chosen) {
                costLabel.setText(game.manager.getText(on ? "Loading" : "Open"));
                costLabel.getColor().a = on ? 0.8f : 1;
            }
        }

        /**
         * Marks the cover owned and turns its button into a "Choose" button. The label is
         * re-centred because the new text has a different width from the price. This is called
         * after a gold purchase, after applySelectedCard() and from restoreActiveCard().
         */
        void showChoosePrompt() {
            chosen = true;
            costIcon.setVisible(false);
            costLabel.setText(game.manager.getText("Choose"));
            costLabel.setX(costLabel.getParent().getWidth() / 2 - costLabel.getWidth() / 2);
        }

        /**
         * The active cover is skipped because the game cards draw its texture. Clearing loaded
         * lets draw() request the texture again the next time the row is visible.
         */
        public final void deleteCardBg() {
            if (bgType.toString().equals(Game.cardBg)) return;

            loaded = false;
            game.manager.unload(bgType.toString());
        }

        /**
         * Makes this cover the only active one: every row's flag is cleared and every button
         * shown, then its own button is hidden. It persists the choice, reskins every game card
         * with the cover's texture at 1280x1734 at the deck position, and then refreshes the deck,
         * board and hud and selects menu tab 0.
         */
        public final void applyActiveCard() {

            for (int i = 0; i < cardBackgrounds.size; i++) {
                cardBackgrounds.get(i).active = false;
                cardBackgrounds.get(i).button.setVisible(true);
            }

            button.setVisible(false);
            active = true;
            Game.cardBg = bgType.toString();

            game.manager.prefs.putString("ActiveCardBg", bgType.toString());
            game.manager.prefs.flush();

            for (int i = 0; i < game.gameScreen.cards.size; i++) {
                game.gameScreen.cards.get(i).setDrawable(new TextureRegionDrawable(game.manager.getTexture(Game.cardBg)));
                game.gameScreen.cards.get(i).setSize(1280, 1734);
                game.gameScreen.cards.get(i).setPosition(game.gameScreen.deck.getCardPosition().x, game.gameScreen.deck.getCardPosition().y);
            }

            game.gameScreen.deck.updateCards();
            game.gameScreen.board.updateCards();
            game.gameScreen.hud.updateCards();
            game.gameScreen.menu.selectTab(0);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Resets the tint so colour left from earlier drawing does not colour the preview.
            batch.setColor(1, 1, 1, 1);

            // Draws only when the row overlaps 0 to 3840 after adding the parent's y. For example,
            // parent y -2000, row y 1500 and height 867 give -500 + 867 = 367 > 0 and -500 < 3840,
            // so the row is drawn.
            if (getY() + getParent().getY() + getHeight() > 0 && getY() + getParent().getY() < 3840) {
                // Requests the load once. The flag stops a new load call every frame while the
                // asset is still loading, and the preview appears only once the manager reports it
                // loaded.
                if (!loaded) {
                    loaded = true;
                    if (!game.manager.isLoaded(bgType.toString()))
                        game.manager.load(bgType.toString());
                }

                if (game.manager.isLoaded(bgType.toString())) {
                    if (active) {
                        // The active cover gets a green frame 680 wide, starting 20 pixels left of
                        // the row and extending 20 pixels above and below it. The batch colour
                        // goes back to white before the preview is drawn.
                        batch.setColor(26f / 255, 124f / 255, 0f, 1);
                        batch.draw(game.manager.getRegion("CardWhite"), getX() - 20, getY() - 20, 680, getHeight() + 40);
                        batch.setColor(Color.WHITE);
                    }

                    batch.draw(game.manager.getTexture(bgType.toString()), getX(), getY());
                }
            }
            // Children are drawn after the preview, so the button and labels sit on top of it.
            super.draw(batch, parentAlpha);
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            Log.print("setVisible CardBg");
        }
    }

    /**
     * A gold-tab panel built from a type code: 0 premium, 1 and -1 rewarded video, 2 to 5 gold
     * packs, and 20 gold-to-dollars exchange. The type picks the size, button text, tap action,
     * name key and content.
     */
    public class ShopItem extends Group {
        public Label priceLabel;
        public Image goldIcon;
        public Label hiddenLabel;
        public final GameButton buyButton;

        public ShopItem(int type) {
            // Two stacked nine-patches, with the darker inner one inset 4 pixels, form the border.
            // Type 0 is taller (760) to fit its four description rows.
            final  Actor backGold = new Image(new NinePatch(game.manager.getRegion("WhiteCircle"), 74, 74, 74, 74));
            backGold.setSize(1723, (type == 0) ? 760 : 455);
            backGold.setColor(135f / 255, 135f / 255, 135f / 255, 1);
            addActor(backGold);

            Actor bg = new Image(new NinePatch(game.manager.getRegion("WhiteCircle"), 74, 74, 74, 74));
            bg.setSize(backGold.getWidth() - 8, backGold.getHeight() - 8);
            bg.setColor(42f / 255, 42f / 255, 42f / 255, 1);
            bg.setPosition(4, 4);
            addActor(bg);

            setSize(backGold.getWidth(), backGold.getHeight());

            buyButton = new GameButton(game, game.manager.getRegion("Button0"));
            buyButton.setPosition(getWidth() - 50 - buyButton.getWidth(), getHeight() / 2 - buyButton.getHeight() / 2);
            String buttonTextKey = "Buy";
            if (type == 1 || type == -1)
                buttonTextKey = "Watch";
            if (type == 20)
                buttonTextKey = "Exchange";

            buyButton.setLabel(game.manager.getText(buttonTextKey), Manager.labelStyle, 1);

            buyButton.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, final int pointer, final int button) {
                    // Ignores taps while the button is dimmed, either by the 3-second fade below
                    // or by setLoading()'s 0.8 alpha on the video buttons.
                    if (buyButton.getColor().a != 1) return;
                    // Non-video buttons fade to 0.5 for 3 seconds to block repeated requests. The
                    // video types rely on setLoading() for this.
                    if (type != 1 && type != -1)
                        buyButton.addAction(Actions.sequence(Actions.alpha(0.5f), Actions.delay(3), Actions.alpha(1)));
                    // Purchases are requested only once the price label no longer matches "???",
                    // the text it is created with. Type 0 is also skipped when the game is already
                    // premium. Type 20 has no case here; its own listener below runs the exchange.
                    switch (type) {
                        case 0 -> {
                            if (!game.isPremium() && !hiddenLabel.E0().toString().equals("???"))
                                Game.purchases.buy("vip");
                        }
                        case 1 -> Game.ads.show(0);
                        case 2 -> {
                            if (!hiddenLabel.E0().toString().equals("???"))
                                Game.purchases.buy("gold_0");
                        }
                        case 3 -> {
                            if (!hiddenLabel.E0().toString().equals("???"))
                                Game.purchases.buy("gold_1_bonus_10");
                        }
                        case 4 -> {
                            if (!hiddenLabel.E0().toString().equals("???"))
                                Game.purchases.buy("gold_2_bonus_20");
                        }
                        case 5 -> {
                            if (!hiddenLabel.E0().toString().equals("???"))
                                Game.purchases.buy("gold_3_bonus_30");
                        }
                        case -1 -> Game.ads.show(1);

                    }

                }
            });
            addActor(buyButton);

            Actor nameBack = new Image(game.manager.getRegion("PanelLabelName"));
            nameBack.setWidth(nameBack.getWidth() * 2);
            nameBack.setPosition(-35, getHeight() - nameBack.getHeight() / 2 );
            addActor(nameBack);
            // Types 2 and up (including 20) share "ShopContentName-2", and -1 uses the same
            // "ShopContentName-1" key as type 1.
            String key = "ShopContentName-";
            if (type >= 2)
                key += 2;
            else
                key += (type == -1) ? String.valueOf(1) : String.valueOf(type);

            final Label nameLabel = new Label(game.manager.getText(key), Manager.labelStyle);
            nameLabel.setAlignment(Align.center);
            nameLabel.setPosition(nameBack.getX() + nameBack.getWidth() / 2 -  nameLabel.getWidth() / 2, nameBack.getY() + nameBack.getHeight() / 2 - nameLabel.getHeight() / 2);
            addActor(nameLabel);

            if (type == 0) {
                for (int i = 1; i < 5; i++) {
                    // Row centres step 160 pixels down the 760-high panel: i = 1 gives 615, 2
                    // gives 455, 3 gives 295 and 4 gives 135.
                    final float rectTop = (455 + 160) - 160 * (i - 1);

                    Actor circle = new Image(game.manager.getRegion("WhiteCircle"));
                    circle.setSize(0,0);
                    circle.setColor(0,169f / 255,0,1);
                    circle.setSize(24,24);
                    circle.setPosition(78 - circle.getWidth() / 2, rectTop - circle.getHeight() / 2);
                    addActor(circle);

                    // Row 2 shows the number goldPrices[0] (1500) instead of translated text. Rows
                    // 1 to 3 get an icon, and row 3's icon sits 30 pixels lower.
                    String label = i == 2 ? String.valueOf(goldPrices[0]) : game.manager.getText("PremiumDesc-" + i);
                    Label descLabel = new Label(label, Manager.labelStyle);
                    descLabel.setFontScale(1.2f);
                    descLabel.setSize(descLabel.getPrefWidth(), descLabel.getPrefHeight());
                    descLabel.setAlignment(Align.center);
                    descLabel.setPosition(circle.getX() + circle.getWidth() + 50, rectTop - descLabel.getHeight() / 2);
                    addActor(descLabel);

                    if (i != 4) {
                        Actor icon = new Image( game.manager.getRegion("IconPremiumDesc" + i));
                        icon.setPosition(descLabel.getX() + descLabel.getWidth() + 20, rectTop - icon.getHeight() / 2 - ((i == 3)?30:0));
                        addActor(icon);
                    }
                }
                nameBack.setColor(98f / 255, 0, 92f / 255, 1);
                final Label restore = new Label(game.manager.getText("Restore"), Manager.labelStyle);
                // Centred under the buy button, near the bottom of the panel.
                restore.setPosition(buyButton.getX() + buyButton.getWidth() / 2 - restore.getWidth() / 2, 45);
                restore.setAlignment(Align.center);
                // A tap asks Game.purchases to restore purchases. The font grows to 1.1 while
                // pressed and returns to 1 on release, as press feedback.
                restore.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, final int pointer, final int button) {
                        Log.print("restore");
                        Game.purchases.restore(true);
                    }

                    @Override
                    public void touchDown(InputEvent event, float x, float y, final int pointer, final int button) {
                        restore.setFontScale(1.1f);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, final int pointer, final int button) {
                        restore.setFontScale(1f);
                    }
                });

                addActor(restore);

            } else if (type == 20) {
                nameBack.setColor(Color.valueOf("7e3606"));

                Actor pixelRect = new Image(game.manager.getRegion("Pixel"));
                pixelRect.setTouchable(Touchable.disabled);
                pixelRect.setColor(Color.valueOf("b4b4b4"));
                pixelRect.setSize(440, 100);
                pixelRect.setPosition(100, getHeight() / 2 - pixelRect.getHeight() / 2);
                addActor(pixelRect);

                Actor dollar = new Image(game.manager.getRegion("Dollar"));
                dollar.setPosition(pixelRect.getX() - 15 - dollar.getWidth(), getHeight() / 2 - dollar.getHeight() / 2);
                addActor(dollar);

                pixelPriceLabel = new Label("", Manager.inputLabelStyle);
                pixelPriceLabel.setTouchable(Touchable.disabled);
                pixelPriceLabel.setAlignment(Align.center);
                pixelPriceLabel.setSize(pixelRect.getWidth(), pixelRect.getHeight());
                pixelPriceLabel.setPosition(pixelRect.getX(), pixelRect.getY());
                addActor(pixelPriceLabel);

                pixelInput = new TextField("0", new TextField.TextFieldStyle(game.manager.getFont(Manager.Font.ROBOTO65), Color.BLACK, new TextureRegionDrawable(game.manager.getRegion("Cursor")), new TextureRegionDrawable(game.manager.getRegion("PixelSelection")), new TextureRegionDrawable(game.manager.getRegion("Pixel"))));

                // Runs per typed character. Enter or newline ends editing through closeShop();
                // otherwise the preview label shows amount times RATE.
                pixelInput.setTextFieldListener((textField, c) -> {
                    if (c == '\r' || c == '\n') {
                        ShopScreen.this.closeShop();
                        return;
                    }

                    // Integer halving, so an odd rate rounds down: a rate of 7 gives 3.
                    int RATE = Economy.rate / 2;

                    int pixelSize;

                    // Empty or non-numeric text, and 0, leave the preview unchanged.
                    try {
                        pixelSize = Integer.parseInt(pixelInput.getText());
                    } catch (Exception ignored) {
                        return;
                    }

                    if (pixelSize == 0)
                        return;

                    int resultPixels = pixelSize * RATE;

                    // Values above 999999 are shown in millions with one truncated decimal:
                    // 1234567 / 100000 = 12, and 12 / 10f gives "1.2m".
                    if (resultPixels > 999999) {
                        pixelPriceLabel.setText(resultPixels / 100000 / 10f + "m");
                        return;
                    }
                    pixelPriceLabel.setText(resultPixels);
                });
                pixelInput.setTextFieldFilter(new Log.InputFilter());

                pixelInput.setAlignment(Align.center);

                pixelInput.setSize(440, 100);
                pixelInput.setPosition(pixelRect.getX() + pixelRect.getWidth() + 130, getHeight() / 2 - pixelRect.getHeight() / 2);
                // Five digits cap the amount at 99999 gold.
                pixelInput.setMaxLength(5);

                // Releasing a touch on the field starts editing: the overlay shows, the keyboard
                // opens and focus moves to the field. A lone "0" is cleared so the first digit
                // does not get appended to it, and the cursor moves to the end.
                pixelInput.addListener(new ActorGestureListener() {
                    @Override
                    public void touchUp(InputEvent event, float x, float y, final int pointer, final int button) {
                        Log.print("tUp textFiled");

                        overlay.setVisible(true);
                        Gdx.input.setOnscreenKeyboardVisible(true);
                        ShopItem.this.getStage().setKeyboardFocus(pixelInput);

                        if (pixelInput.getText().equals("0"))
                            pixelInput.setText("");
                        pixelInput.setCursorPosition(pixelInput.getText().length());

                    }
                });
                addActor(pixelInput);

                Actor gold = new Image(game.manager.getRegion("Gold"));
                gold.setPosition(pixelInput.getX() - 15 - gold.getWidth(), getHeight() / 2 - gold.getHeight() / 2);
                addActor(gold);

                // This runs alongside the generic listener above, which also fades the button.
                // With enough gold, it adds RATE times the amount to Game.dollars and removes the
                // amount from Game.gold: rate 10 and 50 gold give +250 dollars. Otherwise the
                // field shakes red.
                buyButton.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, final int pointer, final int button) {
                        int RATE = Economy.rate / 2;

                        int pixelSize;

                        try {
                            pixelSize = Integer.parseInt(pixelInput.getText());
                            if (pixelSize == 0) return;
                        } catch (Exception ignored) {
                            return;
                        }

                        if (pixelSize <= Game.gold) {
                            Game.dollars +=  RATE * pixelSize;
                            Game.gold = Game.gold - pixelSize;
                            game.manager.playSound(Manager.Sound.money);
                            Log.print("Обмен");
                        } else {
                            // Dropping a running shake first keeps offsets from stacking. The
                            // moves +10, -20, +20 and -10 add up to zero, so the field ends where
                            // it started.
                            pixelInput.clearActions();
                            pixelInput.addAction(Actions.sequence(Actions.color(Color.RED), Actions.moveBy(10,0,0.05f), Actions.moveBy(-20,0,0.1f), Actions.moveBy(20,0,0.1f), Actions.moveBy(-10,0,0.1f), Actions.color(Color.WHITE)));
                        }
                    }
                });

            } else {
                // Type -1 starts at Economy.rate * 6, but setVisible() overwrites that text with
                // the video reward. The other types show goldPrices[type].
                priceLabel = new Label(String.valueOf((type == -1 ? Economy.rate * 6 : goldPrices[type])), Manager.labelStyle);
                priceLabel.setAlignment(Align.center);
                priceLabel.setFontScale(2f);
                priceLabel.setSize(priceLabel.getPrefWidth(), priceLabel.getPrefHeight());
                priceLabel.setPosition(146, getHeight() / 2 - priceLabel.getHeight() / 2);
                addActor(priceLabel);

                goldIcon = new Image(game.manager.getRegion((type == -1) ? "Dollar" : "Gold"));
                goldIcon.setPosition(priceLabel.getX() + priceLabel.getWidth() + 35, getHeight() / 2 - goldIcon.getHeight() / 2);
                addActor(goldIcon);

                // The bonus is the price times the percent / 100 in integer maths: type 3 gives
                // 1000 * 10 / 100 = 100, type 4 gives 1000, and type 5 gives 15000.
                if (type == 3 || type == 4 || type == 5) {
                    int procentBonus = 0;
                    switch (type) {
                        case 3 -> procentBonus = 10;
                        case 4 -> procentBonus = 20;
                        case 5 -> procentBonus = 30;
                    }
                    final Label.LabelStyle style = new Label.LabelStyle(game.manager.getFont(Manager.Font.LUBMER50), Color.valueOf("0ec800"));
                    final Label bonusLabel = new Label("+" + (goldPrices[type] * procentBonus) / 100, style);
                    bonusLabel.setAlignment(Align.center);
                    bonusLabel.setFontScale(1.5f);
                    bonusLabel.setSize(bonusLabel.getPrefWidth(), bonusLabel.getPrefHeight());
                    bonusLabel.setPosition(priceLabel.getX() + priceLabel.getWidth() / 2 - bonusLabel.getWidth() / 2, priceLabel.getY() - bonusLabel.getHeight());
                    addActor(bonusLabel);

                    final Actor bonusGold = new Image(game.manager.getRegion("Gold"));
                    bonusGold.setSize(50,50);
                    bonusGold.setPosition(bonusLabel.getX() + bonusLabel.getWidth() + 25, bonusLabel.getY() + bonusLabel.getHeight() / 2 - bonusGold.getHeight() / 2);
                    addActor(bonusGold);

                    final Actor bonusLabel2 = new Label("+" + procentBonus + "% BONUS", style);
                    // Placed above the buy button, horizontally centred on it.
                    bonusLabel2.setPosition(buyButton.getX() + buyButton.getWidth() / 2 - bonusLabel2.getWidth() / 2, getHeight() / 4 * 3 - bonusLabel2.getHeight() / 2 + buyButton.getHeight() / 4);
                    addActor(bonusLabel2);
                }
                if (type == 1 || type == -1) {//Watch video
                    nameBack.setColor(0, 98f / 255f, 21f / 255f, 1);
                    final Label videoRewardLabel = new Label(game.manager.getText("VideoReward"), Manager.labelStyle);
                    videoRewardLabel.setFontScale(1.2f);
                    videoRewardLabel.setSize(videoRewardLabel.getPrefWidth(), videoRewardLabel.getPrefHeight());
                    videoRewardLabel.setPosition(getWidth() / 2 - videoRewardLabel.getWidth() / 2, getHeight() / 2 - videoRewardLabel.getHeight() / 2);
                    addActor(videoRewardLabel);
                } else {
                    // Only gold packs reach this branch, so types 2 to 5 pick the art regions
                    // "Gold0" to "Gold3".
                    final Actor gold = new Image(game.manager.getRegion("Gold" + (type - 2)));
                    gold.setPosition(getWidth() / 2 - gold.getWidth() / 2, getHeight() / 2 - gold.getHeight() / 2);
                    addActor(gold);
                    nameBack.setColor(118f/255, 37f/255, 38f/255, 1);
                }
            }


            addListener(new ActorGestureListener() {
            });

            // Only purchasable items get a price label. They are added in type order 0, 2, 3, 4,
            // 5, which is the order setVisible() relies on to map labels to product ids.
            if (type != 1 && type != -1 && type != 20) {
                hiddenLabel = new Label("???", Manager.labelStyle);
                goldLabels.add(hiddenLabel);
                hiddenLabel.setWidth(buyButton.getWidth());
                hiddenLabel.setAlignment(Align.center);
                hiddenLabel.setPosition(buyButton.getX(), buyButton.getY() - hiddenLabel.getHeight() - 18);
                addActor(hiddenLabel);

            }
        }


    }

    /**
     * Creates both tab tables, fills them and then adds the tab bar and the overlay. Adding those
     * last keeps them above the tables in drawing and touch order.
     */
    public ShopScreen(Game game) {
        super(game,"Shop");
        this.game = game;
        cardBackgrounds = new Array<>();
        for (final String tabName : tabNames) {

            final ItemTable table = createTable(325);
            addActor(table);
            table.setVisible(false);
            switch (tabName) {
                case "Golds":

                    // One item per goldPrices entry, with types 0 to 5. Only the watch item stays
                    // visible; the rest, freeItem included, are hidden here.
                    for (int i = 0; i < goldPrices.length; i++) {
                        final ShopItem shopItem = new ShopItem(i);
                        if(i == 0)
                            freeItem = shopItem;
                        if(i == 1)
                            watchItem = shopItem;
                        else
                            shopItem.setVisible(false);
                        table.addActor(shopItem);
                    }
                    // The video offer gets type -1 and is moved to child index 2 in the table.
                    videoItem = new ShopItem(-1);
                    table.addActor(videoItem);
                    videoItem.setZIndex(2);

                    break;
                case "Covers":
                    table.setVisible(true);
                    // One row per enum value, in declaration order. cardBackgrounds is the list
                    // that applyActiveCard(), setLoading(), close() and restoreActiveCard() walk.
                    for (int i = 0; i < CardBgType.values().length; i++) {
                        CardBackground background = new CardBackground(CardBgType.values()[i]);
                        cardBackgrounds.add(background);
                        table.addActor(background);
                    }
                    break;
            }
            table.layoutItems(0, 150, 1);
        }

        createTabs(game, new String[] {game.manager.getText(tabNames[0]), game.manager.getText(tabNames[1])});

        selectTab(0);
        // Premium players cannot use the free item, so it is dimmed right after building.
        if(game.isPremium())
            disableFreeItem();
        tabBar.setZIndex(getChildren().size - 1);
        // invisible full-screen catcher that closes the on-screen keyboard when touched
        overlay = new Actor();
        overlay.setVisible(false);
        // The 3840 square matches the bound draw() uses for rows, so it covers the whole visible
        // area.
        overlay.setSize(3840, 3840);
        overlay.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, final int  pointer, final int button) {
                closeShop();
            };
        });
        addActor(overlay);
    }

    @Override
    public void onBack() {
        if (getStage().getKeyboardFocus() != null) {
            closeShop();
            return;
        }
        setVisible(false);
    }

    /**
     * Ends text editing only: hides the overlay, drops all focus and hides the on-screen keyboard.
     * The screen itself stays visible.
     */
    public final void closeShop() {
        overlay.setVisible(false);
        getStage().unfocusAll();
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void close() {
        setLoading(false);
        Game.ads.cancel();
        Game.animate(0.15f, 0, 0.1f, null, () -> {
                this.setVisible(false);
        }, () -> {
            for (int i = 0; i < cardBackgrounds.size; i++)
                cardBackgrounds.get(i).deleteCardBg();
        });
    }

    /**
     * The item stays visible at half alpha, but its buy button stops receiving touches.
     */
    public void disableFreeItem() {
        freeItem.getColor().a = .5f;
        freeItem.buyButton.setTouchable(Touchable.disabled);
    }

    /**
     * DEFAULT and DEFAULT_3 are free. Any type without a case, which here means DEFAULT_1 and
     * DEFAULT_2, falls through to 150.
     */
    public final int getCardPrice(CardBgType bgType) {
        switch (bgType) {
            case BONUSINCOME$25 -> {
                return 2000;
            }
            case HEALTH$50 -> {
                return 6000;
            }
            case DEBUFF$3 -> {
                return 3500;
            }
            case ORACLE -> {
                return 12000;
            }
            case DEFAULT, DEFAULT_3 -> {
                return 0;
            }
        }
        return 150;
    }

    public enum CardBgType {
        DEFAULT, DEFAULT_3, DEFAULT_1, DEFAULT_2, BONUSINCOME$25, HEALTH$50, DEBUFF$3, ORACLE;

        /**
         * Lists the same values in the same order as values(), in a new array on each call.
         */
        public static CardBgType[] allTypes() {
            return new CardBgType[] {DEFAULT, DEFAULT_3, DEFAULT_1, DEFAULT_2, BONUSINCOME$25, HEALTH$50, DEBUFF$3, ORACLE};
        }
    }

    /**
     * Free covers and covers stored as owned in prefs get the "Choose" button. Then the first row
     * whose type name equals Game.cardBg is marked active and its button hidden, but the other
     * rows and the game cards are left unchanged.
     */
    public void restoreActiveCard() {
        for (int i = 0; i < cardBackgrounds.size; i++)
           if (cardBackgrounds.get(i).bgType == CardBgType.DEFAULT || cardBackgrounds.get(i).bgType == CardBgType.DEFAULT_3 || game.manager.prefs.getBoolean("CardBg-" + cardBackgrounds.get(i).bgType, false))
                cardBackgrounds.get(i).showChoosePrompt();
        for(CardBackground b : new Array.ArrayIterable<>(cardBackgrounds)) {
            if (b.bgType.toString().equals(Game.cardBg)) {
                b.active = true;
                b.button.setVisible(false);
                break;
            }
        }
    }

    /**
     * Does nothing without a selected card. Otherwise it stores ownership first, then marks the
     * cover chosen, and then applies it, which also persists the active cover.
     */
    public void applySelectedCard() {
        if (selectedCard != null) {
            game.manager.prefs.putBoolean("CardBg-" + selectedCard.bgType, true);
            game.manager.prefs.flush();
            selectedCard.showChoosePrompt();
            selectedCard.applyActiveCard();
        }
    }

    /**
     * On true, both video buttons read "Loading" at alpha 0.8, which their tap handlers treat as
     * busy; ad covers do the same through setLoadingText(). On false, "Watch" and full alpha
     * return.
     */
    public void setLoading(final boolean on) {
        watchItem.buyButton.setText(on ? game.manager.getText("Loading") : game.manager.getText("Watch"));
        watchItem.buyButton.getColor().a = on ? 0.8f : 1;
        videoItem.buyButton.setText(on ? game.manager.getText("Loading") : game.manager.getText("Watch"));
        videoItem.buyButton.getColor().a = on ? 0.8f : 1;
        for(CardBackground b: new Array.ArrayIterable<>(cardBackgrounds))
            b.setLoadingText(on);
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        // On each show, the price labels, the video reward and the exchange field are refreshed.
        if(b) {
            // labels were added for item types 0, 2, 3, 4, 5 in that order
            for (int i = 0; i < goldLabels.size; i++) {
                String key = "vip";
                switch (i) {
                    case 1 -> key = "gold_0";
                    case 2 -> key = "gold_1_bonus_10";
                    case 3 -> key = "gold_2_bonus_20";
                    case 4 -> key = "gold_3_bonus_30";
                }
                goldLabels.get(i).L0(Game.purchases.getPrice(key));
            }
            videoItem.priceLabel.setText((Config.getVideoReward() + "k"));
            // The label keeps its constructor width while the text changes. Adding x, half the
            // width and half the preferred width finds the right edge of the centred text; the
            // icon goes 50 pixels past it.
            videoItem.goldIcon.setX(videoItem.priceLabel.getX() + videoItem.priceLabel.getWidth() / 2 + videoItem.priceLabel.getPrefWidth() / 2 + 50);
            // The exchange field and its preview start empty each time the screen opens.
            if(pixelPriceLabel != null)
                pixelPriceLabel.setText("");
            if(pixelInput != null)
                pixelInput.setText("");

        }
    }
}
