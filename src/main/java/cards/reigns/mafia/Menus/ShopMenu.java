/*
 * Builds the shop screen from two content groups: gold offers and card-cover skins. The gold group
 * holds ShopContent panels keyed by an int code (0 premium, 1 and -1 rewarded video, 2 to 5 gold
 * packs, 20 money-to-gold exchange), and their buttons call the billing and ad helpers. Price
 * labels are refilled from the billing helper each time the menu is shown. The covers group holds
 * one CardBg per CARDS_COVER value; load() marks owned and active covers, each cover loads its
 * texture when drawn on screen, and close() unloads every cover but the active one. A full-screen
 * invisible actor, shown while the exchange field has focus, dismisses the keyboard on any touch.
 */
package cards.reigns.mafia.Menus;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.MyActors.MyButton;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.Utility.L;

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

public class ShopMenu extends SubMenu {
    /**
     * Passed as the format argument to every cover's description text, not only the health
     * cover's.
     */
    public static final int amountHpCard = 30;
    /**
     * Each entry is both the switch case that fills a content group and, through the manager's
     * text lookup, the caption of its tab button.
     */
    private static final String[] shops = new String[]{"Golds", "Covers"};
    /**
     * Indexed by ShopContent code. Entry 0 is the gold listed in the premium panel's second row,
     * entry 1 the rewarded-video amount, and entries 2 to 5 the pack sizes that the 10, 20 and 30
     * percent bonuses are computed from.
     */
    public static final int[] AMOUNT_GOLDS = new int[]{1500, 100, 1000, 5000, 10000, 50000};
    private final MainClass game;
    private final Array<CardBg> cardBgArray;
    private final Array<Label> labelsPrice = new Array<>();
    private final Actor unfocusActor;
    /**
     * Kept so that activeAd, updateVip and setVisible can reach these specific panels after
     * construction.
     */
    private ShopContent premium, rewardAd, rewardAd2;
    /**
     * Both are assigned only inside the exchange panel (code 20), which the constructor always
     * builds before setVisible can touch them.
     */
    private Label labelResult;
    private TextField textFiledSum;

    public ShopMenu(final MainClass game) {
        super(game, "Shop");

        this.game = game;
        cardBgArray = new Array<>();
        for (String shop : shops) {
            MyGroupMoved groupContent = createContentGroup(325);
            addActor(groupContent);
            groupContent.setVisible(false);
            switch (shop) {
                case "Golds":
                    for (int i = 0; i < AMOUNT_GOLDS.length; i++) {
                        ShopContent sc = new ShopContent(i);
                        if (i == 0) premium = sc;
                        if (i == 1) rewardAd = sc;
                        groupContent.addActor(sc);
                    }
                    // Code -1 is a second rewarded-video offer. The z-index moves turn the child
                    // order [0,1,2,3,4,5] into [premium, exchange, video 1, video 2, packs 2 to
                    // 5]: the -1 panel goes to index 2 first, then the exchange panel goes to
                    // index 1.
                    rewardAd2 = new ShopContent(-1);
                    groupContent.addActor(rewardAd2);
                    rewardAd2.setZIndex(2);
                    ShopContent sc = new ShopContent(20);
                    groupContent.addActor(sc);
                    sc.setZIndex(1);
                    break;
                case "Covers":
                    // The covers group is made visible here, before changeContent(0) runs below.
                    groupContent.setVisible(true);
                    for (int i = 0; i < CARDS_COVER.values().length; i++) {
                        CardBg cardBg = new CardBg(CARDS_COVER.values()[i]);
                        cardBgArray.add(cardBg);
                        groupContent.addActor(cardBg);
                    }
                    break;
            }
            groupContent.reposition(0, 150, 1);
        }
        createButtonsMenu(game, new String[]{game.manager.getText(shops[0]), game.manager.getText(shops[1])});
        changeContent(0);

        if (game.isVIP()) updateVip();

        // Lifts the top panel above both content groups. unfocusActor is added after this, so it
        // ends up above the top panel too.
        topPanel.setZIndex(getChildren().size - 1);
        unfocusActor = new Actor();
        unfocusActor.setVisible(false);
        // While visible it covers the whole screen, so a tap outside the text field lands here
        // instead of on other buttons.
        unfocusActor.setSize(3840, 3840);
        unfocusActor.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                unfocus();
            }
        });
        addActor(unfocusActor);
    }

    /**
     * Gold cost of each cover. DEFAULT is free, and DEFAULT_1 to DEFAULT_3 are not listed, so they
     * take the 150 default.
     */
    private int getPriceCardCover(CARDS_COVER type) {
        switch (type) {
            case DEFAULT:
                return 0;
            case BONUSINCOME$25:
                return 2_000;
            case HEALTH$50:
                return 6_000;
            case ORACLE:
                return 12_000;
            case DEBUFF$3:
                return 3_500;
            default:
                return 150;
        }
    }

    /**
     * Undoes everything the text field's touchUp turns on: hides the blocking actor, drops
     * keyboard focus and hides the on-screen keyboard.
     */
    private void unfocus() {
        unfocusActor.setVisible(false);
        getStage().unfocusAll();
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /**
     * Alpha doubles as an enabled flag. ShopContent's tap handler ignores any tap while its
     * button's alpha is not exactly 1, so the .5 branch makes both video buttons inert until this
     * is called with true.
     */
    public void activeAd(boolean active) {
        if (active) {
            rewardAd.myButton.setLabelText(game.manager.getText("Watch"));
            rewardAd.myButton.getColor().a = 1;
            rewardAd2.myButton.setLabelText(game.manager.getText("Watch"));
            rewardAd2.myButton.getColor().a = 1;
        } else {
            rewardAd.myButton.setLabelText(game.manager.getText("Loading"));
            rewardAd.myButton.getColor().a = .5f;
            rewardAd2.myButton.setLabelText(game.manager.getText("Loading"));
            rewardAd2.myButton.getColor().a = .5f;
        }
    }

    @Override
    public void backKey() {
        // A back press with the exchange field focused only closes the keyboard; a second press
        // hides the menu.
        if (getStage().getKeyboardFocus() != null) {
            unfocus();
        } else {
            setVisible(false);
        }
    }

    @Override
    public void close() {
        // Hides the menu in the first callback and unloads cover textures in the second.
        // unloadTexture skips the active cover, so the game screen keeps the texture its deck
        // uses.
        MainClass.switchGame(.15f, 0, .1f, null, () -> ShopMenu.this.setVisible(false), () -> {
            for (int i = 0; i < cardBgArray.size; i++) {
                cardBgArray.get(i).unloadTexture();
            }
        });
    }

    /**
     * Must run before covers are shown as owned. A cover counts as owned if it is DEFAULT or its
     * "CardBg-<TYPE>" preference flag, written on purchase, is true.
     */
    public void load() {
        for (int i = 0; i < cardBgArray.size; i++) {
            if (cardBgArray.get(i).type == CARDS_COVER.DEFAULT || game.manager.systemPreferences.getBoolean("CardBg-" + cardBgArray.get(i).type, false)) {
                cardBgArray.get(i).open();
            }
        }
        // Only marks the active cover; it does not clear use on other covers, so calling it after
        // a use() change relies on use() having already reset them.
        for (CardBg cardBg : cardBgArray) {
            if (cardBg.type.toString().equals(MainClass.activeCardBgStr)) {
                cardBg.use = true;
                cardBg.buttonGroup.setVisible(false);
                break;
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // labelsPrice is filled in panel construction order, and only codes 0, 2, 3, 4, 5 add
            // a label. Index 0 is therefore premium and gets "vip", and indices 1 to 4 map to the
            // four gold pack product ids.
            for (int i = 0; i < labelsPrice.size; i++) {
                labelsPrice.get(i).setText(MainClass.iabHelper.getPrice(i == 1 ? "gold_0" : i == 2 ? "gold_1_bonus_10" : i == 3 ? "gold_2_bonus_20" : i == 4 ? "gold_3_bonus_30" : "vip"));
            }
            // Integer arithmetic truncates. For example, a HelpMenu.price of 20000 gives 60000 /
            // 1000 = 60, shown as "60k". This overwrites the constructor's fixed "65000" text.
            rewardAd2.labelGold.setText((HelpMenu.price * 3 / 1_000) + "k");
            // labelGold's width was fixed at construction while its text is centred. Half the
            // width plus half the new preferred width gives the right edge of the new text, and
            // the icon sits 50 px past it.
            rewardAd2.gold.setX(rewardAd2.labelGold.getX() + rewardAd2.labelGold.getWidth() / 2 + rewardAd2.labelGold.getPrefWidth() / 2 + 50);

            // Clears the exchange inputs each time the shop opens, so the field starts empty
            // rather than at its initial "0".
            labelResult.setText("");
            textFiledSum.setText("");
        }
    }

    /**
     * Dims the premium panel and blocks its button. Code 0's tap handler also checks isVIP, so a
     * purchase is refused either way.
     */
    public void updateVip() {
        premium.getColor().a = .5f;
        premium.myButton.setTouchable(Touchable.disabled);
    }

    /**
     * toString of each constant forms the preference keys ("CardBg-" + name, "ActiveCardBg"), the
     * description text key and the texture key, so renaming a constant orphans saved ownership.
     */
    public enum CARDS_COVER{DEFAULT, BONUSINCOME$25, DEBUFF$3, HEALTH$50, ORACLE, DEFAULT_1, DEFAULT_2, DEFAULT_3}

    public class CardBg extends Group {
        /**
         * open means owned, use means currently active, and load means a texture load has already
         * been requested for this cover.
         */
        private boolean open, use, load = false;
        private final CARDS_COVER type;
        private final MyButton buttonGroup;
        private final Label labelPriceGold;
        private final Image imageGold;

        public CardBg(CARDS_COVER type) {
            this.type = type;
            float w = MainClass.wVirtualSize;
            // Width is the virtual width minus 100, capped at 2065. For example, a 1920 virtual
            // width gives 1820.
            setSize((w - 100 > 2_065) ? 2_065 : w - 100, 867);

            final int b = getPriceCardCover(type);
            buttonGroup = new MyButton(game, game.manager.getRegionSub("Button0"));
            buttonGroup.setOrigin(Align.center);
            // The left 640 px hold the cover image drawn in draw(). The button is centred in the
            // remaining space: with width 2065 its centre is (2065 - 640) / 2 + 640 = 1352.5.
            buttonGroup.setPosition((getWidth() - 640) / 2 + 640 - buttonGroup.getWidth() / 2, 190);

            labelPriceGold = new Label(String.valueOf(b), Manager.styleRoboto65White);
            labelPriceGold.setAlignment(Align.center);
            buttonGroup.addActor(labelPriceGold);

            imageGold = new Image(game.manager.getRegionSub("Gold"));
            buttonGroup.addActor(imageGold);

            addActor(buttonGroup);

            // Centres the gold icon and the price text as one unit with a 20 px gap.
            float groupW = imageGold.getWidth() + 20 + labelPriceGold.getWidth(), bx = (buttonGroup.getWidth() / 2 - groupW / 2);
            imageGold.setPosition(bx, buttonGroup.getHeight() / 2 - imageGold.getHeight() / 2);
            labelPriceGold.setPosition(bx + imageGold.getWidth() + 20, buttonGroup.getHeight() / 2 - labelPriceGold.getHeight() / 2);

            Label labelDesc = new Label(game.manager.getTextFormat("CardBg-" + type, amountHpCard), Manager.styleRoboto65White);
            labelDesc.setWidth(getWidth() - 640 - 80);
            labelDesc.setWrap(true);
            labelDesc.setAlignment(Align.center);
            labelDesc.setPosition(640 + 40, getHeight() / 2 - labelDesc.getHeight() / 2);
            addActor(labelDesc);

            buttonGroup.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // An owned cover is simply activated. Otherwise the player must have enough
                    // gold to reach the confirmation popup, or is offered the gold shop instead.
                    if (open) {
                        use();
                    } else {
                        // Gold is compared when the tap happens; the Yes callback deducts the
                        // price without checking again.
                        if (b <= MainClass.gold) {
                            game.popUp.showPopUp("SureBuyBg", "Yes", () -> {
                                game.manager.playSound(Manager.SOUNDS.addTerritory);
                                MainClass.gold -= b;
                                open();
                                // The new balance and the ownership flag are flushed together,
                                // before use() writes and flushes the active cover.
                                game.manager.systemPreferences.putInteger("Gold", MainClass.gold);
                                game.manager.systemPreferences.putBoolean("CardBg-" + CardBg.this.type, true);
                                game.manager.systemPreferences.flush();
                                use();
                            }, "No", null);
                        } else {
                            game.popUp.showPopUp("NotGold", "ToShop", () -> game.moneyGroup.openGoldShop(), "Close", null);
                        }
                    }
                }
            });
        }

        /**
         * Turns the price button into a "Choose" button. The gold icon is hidden and the label is
         * re-centred alone, because the icon-plus-text layout no longer applies.
         */
        private void open() {
            open = true;
            imageGold.setVisible(false);
            labelPriceGold.setText(game.manager.getText("Choose"));
            labelPriceGold.setX(labelPriceGold.getParent().getWidth() / 2 - labelPriceGold.getWidth() / 2);
        }

        /**
         * Resetting load lets draw() request the texture again the next time this cover scrolls
         * into view.
         */
        private void unloadTexture() {
            if (!type.toString().equals(MainClass.activeCardBgStr)) {
                load = false;
                game.manager.unloadTextureBgCard(type.toString());
            }
        }

        /**
         * Keeps exactly one cover active: every cover is cleared and its button shown, then only
         * this cover hides its button and sets use. The choice is saved, and the game screen's
         * deck images and visible card backs are refreshed from the new texture.
         */
        private void use() {
            for (int i = 0; i < cardBgArray.size; i++) {
                cardBgArray.get(i).use = false;
                cardBgArray.get(i).buttonGroup.setVisible(true);
            }
            buttonGroup.setVisible(false);
            use = true;
            MainClass.activeCardBgStr = type.toString();
            game.manager.systemPreferences.putString("ActiveCardBg", type.toString());
            game.manager.systemPreferences.flush();

            // Each deck image gets the new cover texture and is reset to 1280x1734 at the current
            // card's start position.
            for (int i = 0; i < game.gameScreen.cardsDeckArray.size; i++) {
                game.gameScreen.cardsDeckArray.get(i).setDrawable(new TextureRegionDrawable(game.manager.getTextureBgCard(MainClass.activeCardBgStr)));
                game.gameScreen.cardsDeckArray.get(i).setSize(1280, 1734);
                game.gameScreen.cardsDeckArray.get(i).setPosition(game.gameScreen.card.getPos0().x, game.gameScreen.card.getPos0().y);
            }
            game.gameScreen.card.setCardBack();
            game.gameScreen.openDeckGroup.setCardBack();
            game.gameScreen.businessMenu.updateIncome();
            game.gameScreen.categoriesGroup.addOracle(0);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Resets any tint left on the shared batch, so the cover texture draws in its own
            // colours.
            batch.setColor(Color.WHITE);
            // the cover texture is loaded only once the card is scrolled into view
            if (getY() + getParent().getY() + getHeight() > 0 && getY() + getParent().getY() < 3840) {
                // The flag limits the load request to one per visible stretch.
                if (!load) {
                    load = true;
                    if (!game.manager.isTextureCardBgLoaded(type.toString())) {
                        game.manager.loadTextureBgCard(type.toString());
                    }
                }
                // Checked again, and nothing is drawn until the manager reports this texture as
                // loaded.
                if (game.manager.isTextureCardBgLoaded(type.toString())) {
                    if (use) {
                        // The active cover gets a green frame 20 px wider on each side, drawn
                        // behind its texture (640 + 40 = 680 wide), and the tint is reset right
                        // after.
                        batch.setColor(.10196078f, .486274519f, 0, 1);
                        batch.draw(game.manager.getRegionSub("CardWhite"), getX() - 20, getY() - 20, 680, getHeight() + 40);
                        batch.setColor(Color.WHITE);
                    }
                    batch.draw(game.manager.getTextureBgCard(type.toString()), getX(), getY());
                }
            }
            super.draw(batch, parentAlpha);
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            L.Log("setVisible CardBg");
        }
    }

    /**
     * One offer panel. Its look, its button action and whether it has a price label all depend on
     * the int code passed in.
     */
    public class ShopContent extends Group {
        public final MyButton myButton;
        private Label labelGold;
        Image gold;
        Label labelPrice;

        /**
         * Codes: 0 premium, 1 and -1 rewarded video, 2 to 5 gold packs, 20 money-to-gold exchange.
         */
        public ShopContent(final int b) {
            Actor bg = new Image(new NinePatch(game.manager.getRegionSub("WhiteCircle"), 74, 74, 74, 74));
            // The premium panel is taller (760) to fit its four feature rows; every other panel is
            // 455.
            bg.setSize(1723, b == 0 ? 760 : 455);
            bg.setColor(.5294118f, .5294118f, .5294118f, 1f);
            addActor(bg);

            Actor bgInner = new Image(new NinePatch(game.manager.getRegionSub("WhiteCircle"), 74, 74, 74, 74));
            // The dark inner patch is inset by 4 px on each side, so the grey outer patch shows as
            // a 4 px border.
            bgInner.setSize(bg.getWidth() - 8, bg.getHeight() - 8);
            bgInner.setColor(0.16470589f, 0.16470589f, 0.16470589f, 1f);
            bgInner.setPosition(4, 4);
            addActor(bgInner);

            setSize(bg.getWidth(), bg.getHeight());
            myButton = new MyButton(game, game.manager.getRegionSub("Button0"));
            myButton.setPosition(getWidth() - 50 - myButton.getWidth(), (getHeight() / 2 - myButton.getHeight() / 2));
            // Video panels read "Watch", the exchange panel reads "Exchange", and all the others
            // read "Buy".
            String s = b == 1 || b == -1 ? "Watch" : b == 20 ? "Exchange" : "Buy";
            myButton.addLabel(game.manager.getText(s), Manager.styleLumber50White, 1);
            myButton.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int pointer, int button) {
                    // A button at any alpha other than 1 is treated as disabled. This covers both
                    // activeAd's loading state and the fade below.
                    if (myButton.getColor().a != 1) return;
                    // Non-video buttons fade to .5 for 3 seconds, and the alpha check above
                    // ignores repeat taps during that time. Video buttons keep the alpha that
                    // activeAd sets.
                    if (b != 1 && b != -1) {
                        myButton.addAction(Actions.sequence(Actions.alpha(.5f), Actions.delay(3), Actions.alpha(1)));
                    }
                    // Code 20 has no case here; its exchange is handled by the second listener
                    // added further down.
                    switch (b) {
                        case 0:
                            // "???" is the placeholder price, so a purchase starts only after
                            // setVisible has loaded a real price.
                            if (!game.isVIP() && !labelPrice.getText().toString().equals("???"))
                                MainClass.iabHelper.buy("vip");
                            break;
                        case 1:
                            MainClass.adHelper.showRewardAd(0);
                            break;
                        case 2:
                            if (!labelPrice.getText().toString().equals("???")) MainClass.iabHelper.buy("gold_0");
                            break;
                        case 3:
                            if (!labelPrice.getText().toString().equals("???"))
                                MainClass.iabHelper.buy("gold_1_bonus_10");
                            break;
                        case 4:
                            if (!labelPrice.getText().toString().equals("???"))
                                MainClass.iabHelper.buy("gold_2_bonus_20");
                            break;
                        case 5:
                            if (!labelPrice.getText().toString().equals("???"))
                                MainClass.iabHelper.buy("gold_3_bonus_30");
                            break;
                        case -1:
                            MainClass.adHelper.showRewardAd(1);
                            break;
                    }
                }
            });
            addActor(myButton);

            bg = new Image(game.manager.getRegionSub("PanelLabelName"));
            bg.setWidth(bg.getWidth() * 2);
            // The name tab is twice its texture's width and sits across the panel's top edge, half
            // above it.
            bg.setPosition(-35, getHeight() - bg.getHeight() / 2);
            addActor(bg);

            // Packs and the exchange panel share name key 2, and code -1 reuses the name of code
            // 1.
            String s1 = b >= 2 ? "ShopContentName-2" : "ShopContentName-" + (b == -1 ? 1 : b);
            Label labelName = new Label(game.manager.getText(s1), Manager.styleLumber50White);
            labelName.setAlignment(Align.center);
            labelName.setPosition(bg.getX() + bg.getWidth() / 2 - labelName.getWidth() / 2, bg.getY() + bg.getHeight() / 2 - labelName.getHeight() / 2);
            addActor(labelName);

            if (b == 0) {
                for (int i = 1; i < 5; i++) {
                    // Four rows, 160 px apart, from the top: y = 615, 455, 295, 135.
                    float up = 615 - (i - 1) * 160;
                    Image circle = new Image(game.manager.getRegionSub("WhiteCircle"));
                    circle.setSize(0, 0);
                    circle.setColor(0, .6627451f, 0, 1);
                    circle.setSize(24, 24);
                    circle.setPosition(78 - circle.getWidth() / 2, up - circle.getHeight() / 2);
                    addActor(circle);

                    // Row 2 shows the number in AMOUNT_GOLDS[0] instead of a text key.
                    Label labelDesc = new Label(i == 2 ? String.valueOf(AMOUNT_GOLDS[0]) : game.manager.getText("PremiumDesc-" + i), Manager.styleLumber50White);
                    labelDesc.setFontScale(1.2f);
                    labelDesc.setSize(labelDesc.getPrefWidth(), labelDesc.getPrefHeight());
                    labelDesc.setAlignment(Align.center);
                    labelDesc.setPosition(circle.getX() + circle.getWidth() + 50, up - labelDesc.getHeight() / 2);
                    addActor(labelDesc);
                    if (i != 4) {
                        Image image = new Image(game.manager.getRegionSub("IconPremiumDesc" + i));
                        // Rows 1 to 3 get an icon after the text, with row 3's icon lowered by 30
                        // px; row 4 has no icon.
                        image.setPosition(labelDesc.getX() + labelDesc.getWidth() + 20, up - image.getHeight() / 2 - (i == 3 ? 30 : 0));
                        addActor(image);
                    }
                }
                bg.setColor(.38431373f, .0f, .36078432f, 1f);
                Label labelRes = new Label(game.manager.getText("Restore"), Manager.styleLumber50White);
                labelRes.setPosition(myButton.getX() + myButton.getWidth() / 2 - labelRes.getWidth() / 2, 45);
                labelRes.setAlignment(Align.center);
                // Tap asks the billing helper to restore purchases. The label grows slightly while
                // pressed as touch feedback.
                labelRes.addListener(new ActorGestureListener() {
                    @Override
                    public void tap(InputEvent event, float x, float y, int pointer, int button) {
                        L.Log("restore");
                        MainClass.iabHelper.restorePurchase(true);
                    }

                    @Override
                    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        labelRes.setFontScale(1.1f);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        labelRes.setFontScale(1);
                    }
                });
                addActor(labelRes);
            } else {
                String s2 = b == -1 ? "Dollar" : "Gold";
                // Exchange layout: a grey 440x100 box with a dollar icon on its left shows the
                // money cost, and a gold icon sits in the 130 px gap before the input field.
                if (b == 20) {
                    bg.setColor(Color.valueOf("7e3606"));
                    final Actor resource = new Image(game.manager.getRegionSub("Pixel"));
                    resource.setTouchable(Touchable.disabled);
                    resource.setColor(Color.valueOf("b4b4b4"));
                    resource.setSize(440, 100);
                    resource.setPosition(100, getHeight() / 2 - resource.getHeight() / 2);
                    addActor(resource);

                    bg = new Image(game.manager.getRegionSub("Dollar"));
                    bg.setPosition(resource.getX() - 15 - bg.getWidth(), getHeight() / 2 - bg.getHeight() / 2);
                    addActor(bg);

                    labelResult = new Label("", Manager.styleRoboto65Black);
                    labelResult.setTouchable(Touchable.disabled);
                    labelResult.setAlignment(Align.center);
                    labelResult.setSize(resource.getWidth(), resource.getHeight());
                    labelResult.setPosition(resource.getX(), resource.getY());
                    addActor(labelResult);

                    TextField.TextFieldStyle styleTextFiled = new TextField.TextFieldStyle(game.manager.getFont(Manager.FONTS.ROBOTO65), Color.BLACK, new TextureRegionDrawable(game.manager.getRegionSub("Cursor")), new TextureRegionDrawable(game.manager.getRegionSub("PixelSelection")), new TextureRegionDrawable(game.manager.getRegionSub("Pixel")));
                    textFiledSum = new TextField("0", styleTextFiled);
                    // Enter or return closes the keyboard. Any other key recomputes the cost in
                    // the result box as amount times k.
                    textFiledSum.setTextFieldListener((textField, c) -> {
                        if (c == '\r' || c == '\n') {
                            unfocus();
                        } else {
                            // k is the money cost of one gold, at half of HelpMenu.price.
                            int k = HelpMenu.price / 2;
                            int num;
                            try {
                                num = Integer.parseInt(textFiledSum.getText());
                            } catch (Exception e) {
                                return;
                            }
                            // An empty or zero amount returns early, so the result box keeps its
                            // previous value.
                            if (num == 0) return;
                            int d = num * k;
                            // Costs above 999999 are shown in millions with one decimal. For
                            // example, 2345678 / 100000 = 23, and 23 / 10 gives "2.3m".
                            if (d > 999999) {
                                labelResult.setText(d / 100_000 / 10f + "m");
                            } else {
                                labelResult.setText(d);
                            }
                        }
                    });
                    textFiledSum.setTextFieldFilter(new L.DigitFilter());
                    textFiledSum.setAlignment(Align.center);
                    textFiledSum.setSize(440, 100);
                    textFiledSum.setPosition(resource.getX() + resource.getWidth() + 130, getHeight() / 2 - resource.getHeight() / 2);
                    // The digit filter and the five-character limit keep the amount at most 99999.
                    textFiledSum.setMaxLength(5);
                    textFiledSum.addListener(new ActorGestureListener() {
                        // On release the field takes focus, shows the keyboard and the blocking
                        // actor, clears the "0" placeholder and moves the cursor to the end.
                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            L.Log("tUp textFiled");
                            unfocusActor.setVisible(true);
                            Gdx.input.setOnscreenKeyboardVisible(true);
                            getStage().setKeyboardFocus(textFiledSum);
                            if (textFiledSum.getText().equals("0")) textFiledSum.setText("");
                            textFiledSum.setCursorPosition(textFiledSum.getText().length());
                        }
                    });
                    addActor(textFiledSum);

                    bg = new Image(game.manager.getRegionSub("Gold"));
                    bg.setPosition(textFiledSum.getX() - 15 - bg.getWidth(), getHeight() / 2 - bg.getHeight() / 2);
                    addActor(bg);

                    // Runs alongside the general tap listener above. It parses the amount again
                    // rather than reusing the displayed result.
                    myButton.addListener(new ActorGestureListener() {
                        @Override
                        public void tap(InputEvent event, float x, float y, int pointer, int button) {
                            int k = HelpMenu.price / 2;
                            int num;
                            try {
                                num = Integer.parseInt(textFiledSum.getText());
                                if (num == 0) return;
                            } catch (Exception e) {
                                return;
                            }
                            int d = k * num;
                            // When affordable, money drops by amount times k and gold rises by the
                            // amount.
                            if (d <= MainClass.money) {
                                MainClass.money -= d;
                                MainClass.gold += num;
                                game.manager.playSound(Manager.SOUNDS.money);
                                L.Log("Обмен");
                            } else {
                                // Otherwise the result box shakes in red. clearActions stops
                                // earlier shakes, and the final moveTo puts it back at the box's
                                // x, so repeated taps cannot shift it.
                                labelResult.clearActions();
                                labelResult.addAction(Actions.sequence(Actions.color(Color.RED), Actions.moveBy(10, 0, .05f), Actions.moveBy(-20, 0, .1f), Actions.moveBy(20, 0, .1f), Actions.moveTo(resource.getX(), labelResult.getY(), .05f), Actions.color(Color.WHITE)));
                            }
                        }
                    });
                } else {
                    // Shows the code's gold amount. Code -1 starts with a fixed text that
                    // setVisible replaces with a price-based figure.
                    labelGold = new Label(b == -1 ? "65000" : String.valueOf(AMOUNT_GOLDS[b]), Manager.styleLumber50White);

                    labelGold.setAlignment(Align.center);
                    labelGold.setFontScale(2);
                    // The size is set to the scaled preferred size so that positions based on the
                    // label's width follow the doubled font.
                    labelGold.setSize(labelGold.getPrefWidth(), labelGold.getPrefHeight());
                    labelGold.setPosition(146, getHeight() / 2 - labelGold.getHeight() / 2);
                    addActor(labelGold);

                    gold = new Image(game.manager.getRegionSub(b != -1 ? s2 : "Dollar"));
                    gold.setPosition(labelGold.getX() + labelGold.getWidth() + 35, getHeight() / 2 - gold.getHeight() / 2);
                    addActor(gold);

                    if (b == 3 || b == 4 || b == 5) {
                        // The bonus is a percentage of the pack: code 3 gives 5000 * 10 / 100 =
                        // 500, code 4 gives 2000, and code 5 gives 15000.
                        int percent = b == 3 ? 10 : b == 4 ? 20 : b == 5 ? 30 : 0;
                        Label.LabelStyle styleGolden = new Label.LabelStyle(game.manager.getFont(Manager.FONTS.LUBMER50), Color.valueOf("0ec800"));
                        Label labelBonus = new Label("+" + AMOUNT_GOLDS[b] * percent / 100, styleGolden);
                        labelBonus.setAlignment(Align.center);
                        labelBonus.setFontScale(1.5f);
                        labelBonus.setSize(labelBonus.getPrefWidth(), labelBonus.getPrefHeight());
                        labelBonus.setPosition(labelGold.getX() + labelGold.getWidth() / 2 - labelBonus.getWidth() / 2, labelGold.getY() - labelBonus.getHeight());
                        addActor(labelBonus);

                        Actor bonusGold = new Image(game.manager.getRegionSub("Gold"));
                        bonusGold.setSize(50, 50);
                        bonusGold.setPosition(labelBonus.getX() + labelBonus.getWidth() + 25, labelBonus.getY() + labelBonus.getHeight() / 2 - bonusGold.getHeight() / 2);
                        addActor(bonusGold);

                        Label labelBb = new Label("+" + percent + "% BONUS", styleGolden);
                        // The "+N% BONUS" tag is centred over the button, between the button's top
                        // and the panel's top.
                        labelBb.setPosition(myButton.getX() + myButton.getWidth() / 2 - labelBb.getWidth() / 2, getHeight() / 4 * 3 - labelBb.getHeight() / 2 + myButton.getHeight() / 4);
                        addActor(labelBb);
                    }
                    if (b == 1 || b == -1) {
                        bg.setColor(0, .38431373f, .08235294f, 1f);
                        Label labelBb = new Label(game.manager.getText("VideoReward"), Manager.styleLumber50White);
                        labelBb.setFontScale(1.2f);
                        labelBb.setSize(labelBb.getPrefWidth(), labelBb.getPrefHeight());
                        labelBb.setPosition(getWidth() / 2 - labelBb.getWidth() / 2, getHeight() / 2 - labelBb.getHeight() / 2);
                        addActor(labelBb);
                    } else {
                        // Packs 2 to 5 use the images Gold0 to Gold3, centred in the panel.
                        Actor goldPack = new Image(game.manager.getRegionSub("Gold" + (b - 2)));
                        goldPack.setPosition(getWidth() / 2 - goldPack.getWidth() / 2, getHeight() / 2 - goldPack.getHeight() / 2);
                        addActor(goldPack);

                        bg.setColor(.46274513f, .14509805f, .14901961f, 1f);
                    }
                }
            }

            addListener(new ActorGestureListener());

            // Only panels bought with real money (premium and packs) get a price label. It is
            // registered in labelsPrice in construction order, which setVisible relies on.
            if (b != 1 && b != -1 && b != 20) {
                labelPrice = new Label("???", Manager.styleLumber50White);
                labelsPrice.add(labelPrice);
                labelPrice.setWidth(myButton.getWidth());
                labelPrice.setAlignment(Align.center);
                labelPrice.setPosition(myButton.getX(), myButton.getY() - labelPrice.getHeight() - 18);
                addActor(labelPrice);
            }
        }
    }
}
