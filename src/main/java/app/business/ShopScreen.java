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
import com.badlogic.gdx.utils.Array;

import util.Config;
import util.Log;

import widgets.GameButton;
import widgets.ItemTable;

public class ShopScreen extends BaseScreen {

    /**
     * Each name is both the label text key and a case in the constructor switch, so renaming one
     * needs both places changed.
     */
    public static final String tabNames[] = {"Golds", "Covers"};
    /**
     * The index is the shop item type, and the array length sets how many gold items are built.
     * Entry 0 is also shown as the second line of the premium description.
     */
    public static final int[] goldPrices = {1500, 200, 1000, 5000, 10000, 50000};

    public CardBackground selectedCard;

    public final Array<Label> goldLabels = new Array<>();
    public final Game game;
    public Label pixelPriceLabel;
    public TextField pixelInput;
    public final Array<CardBackground> cardBackgrounds;
    public ShopItem freeItem;
    public ShopItem videoItem;
    public ShopItem watchItem;
    public final Actor overlay;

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
            // Width is the screen width minus 100, capped at 2065. For example, a width of 1920
            // gives 1820 and a width of 2400 gives 2065. Height is fixed at 867.
            q0(Game.width - 100 > 2065 ? 2065 : Game.width - 100, 867);
            String bgName;

            switch (bgType) {
                // The two ad backgrounds reuse the description text of the bonus-income and health
                // types, with their own numbers filled in.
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

            final int price = getCardPrice(bgType);
            button = new GameButton(game, game.manager.getRegion("Button0"));
            button.h0(1);

            // Centres the button in the area to the right of the first 640 px, which the artwork
            // occupies.
            button.j0((G() - 640) / 2 + 640 - button.G() / 2, 190);
            costLabel = new Label(String.valueOf(price), Manager.cardLabelStyle);
            costLabel.G0(1);
            button.C0(costLabel);

            if (isAd)
                costIcon = new Image(game.manager.getIcon("IconAd"));
            else
                costIcon = new Image(game.manager.getRegion("Gold"));
            button.C0(costIcon);

            C0(button);

            // Left offset that centres the icon, a 20 px gap and the label together. For example,
            // with a 400 px button, a 60 px icon and a 100 px label: 200 - 180/2 = 110.
            float padding = button.G() / 2 - (costIcon.G() + 20 + costLabel.G()) / 2;

            // For ad cards the label is centred and the ad icon sits just outside the button on
            // the right.
            if (isAd) {
                costLabel.k0(button.G() / 2, button.w() / 2, 1);
                costIcon.j0(button.G() + 10, button.w() / 2 - costIcon.w() / 2);
            } else {
                costLabel.j0(padding + costIcon.G() + 20, button.w() / 2 - costLabel.w() / 2);
                costIcon.j0(padding, button.w() / 2 - costIcon.w() / 2);
            }


            final Label bgNameLabel = new Label(bgName, Manager.cardLabelStyle);
            bgNameLabel.u0(G() - 640 - 80);
            bgNameLabel.N0(true);
            bgNameLabel.G0(1);
            bgNameLabel.j0(680, w() / 2 - bgNameLabel.w() / 2);
            C0(bgNameLabel);

            button.j(new CardBuyListener(this, ShopScreen.this, price));

            setLoadingText(false);
        }

        public final void setLoadingText(boolean on) {
            // Once a card is owned ("chosen") its label stays "Choose" and is not overwritten by
            // the loading text.
            if (isAd && !chosen) {
                costLabel.L0(game.manager.getText(on ? "Loading" : "Open"));
                // The 0.8 alpha is what the click listeners check to ignore taps while an ad is
                // loading.
                costLabel.u().a = on ? 0.8f : 1;
            }
        }

        void showChoosePrompt() {
            chosen = true;
            costIcon.t0(false);
            costLabel.L0(game.manager.getText("Choose"));
            costLabel.v0(costLabel.A().G() / 2 - costLabel.G() / 2);
        }

        public final void deleteCardBg() {
            // The background currently in use is never unloaded.
            if (bgType.toString().equals(Game.cardBg)) return;

            // Clearing the flag lets draw() request the texture again the next time the card is on
            // screen.
            loaded = false;
            game.manager.unload(bgType.toString());
        }

        public final void applyActiveCard() {

            // Clears the active mark on every card first, so only this card ends up active with
            // its button hidden.
            for (int i = 0; i < cardBackgrounds.b; i++) {
                cardBackgrounds.get(i).active = false;
                cardBackgrounds.get(i).button.t0(true);
            }

            button.t0(false);
            active = true;
            Game.cardBg = bgType.toString();

            // Persisted so the choice survives a restart.
            game.manager.prefs.putString("ActiveCardBg", bgType.toString());
            game.manager.prefs.flush();

            // Re-skins and repositions every card in the game screen with the new texture.
            for (int i = 0; i < game.gameScreen.cards.b; i++) {
                game.gameScreen.cards.get(i).D0(new TextureRegionDrawable(game.manager.getTexture(Game.cardBg)));
                game.gameScreen.cards.get(i).q0(1280, 1734);
                game.gameScreen.cards.get(i).j0(game.gameScreen.deck.getCardPosition().a, game.gameScreen.deck.getCardPosition().b);
            }

            game.gameScreen.deck.updateCards();
            game.gameScreen.board.updateCards();
            game.gameScreen.hud.updateCards();
            game.gameScreen.menu.selectTab(0);
        }

        @Override
        public void q(Batch batch, float parentAlpha) {
            batch.s(1, 1, 1, 1);

            // Only cards whose vertical span overlaps 0..3840 load or draw their texture, so
            // off-screen covers cost no memory.
            if (J() + A().J() + w() > 0 && J() + A().J() < 3840) {
                // The flag keeps load() from being issued on every frame while the asset is still
                // loading.
                if (!loaded) {
                    loaded = true;
                    if (!game.manager.isLoaded(bgType.toString()))
                        game.manager.load(bgType.toString());
                }

                if (game.manager.isLoaded(bgType.toString())) {
                    if (active) {
                        // The active card gets a green frame, 20 px larger on each side, drawn
                        // behind its texture.
                        batch.s(26f / 255, 124f / 255, 0f, 1);
                        batch.k(game.manager.getRegion("CardWhite"), H() - 20, J() - 20, 680, w() + 40);
                        // The batch colour is reset so the texture is not tinted green.
                        batch.v(Color.WHITE);
                    }

                    batch.C(game.manager.getTexture(bgType.toString()), H(), J());
                }
            }
            super.q(batch, parentAlpha);
        }

        @Override
        public void t0(boolean visible) {
            super.t0(visible);
            Log.print("setVisible CardBg");
        }
    }

    public class ShopItem extends Group {
        public Label priceLabel;
        public Image goldIcon;
        public Label hiddenLabel;
        public final GameButton buyButton;

        /**
         * type selects the item: 0 is premium, 1 and -1 are ad videos, 2 to 5 are gold packs, and
         * 20 is the gold exchange.
         */
        public ShopItem(int type) {
            final  Actor backGold = new Image(new NinePatch(game.manager.getRegion("WhiteCircle"), 74, 74, 74, 74));
            // The premium item is taller (760) than all the other items (455).
            backGold.q0(1723, (type == 0) ? 760 : 455);
            backGold.b0(135f / 255, 135f / 255, 135f / 255, 1);
            C0(backGold);

            Actor bg = new Image(new NinePatch(game.manager.getRegion("WhiteCircle"), 74, 74, 74, 74));
            // The inner panel is 4 px inset on each side, which leaves a grey border.
            bg.q0(backGold.G() - 8, backGold.w() - 8);
            bg.b0(42f / 255, 42f / 255, 42f / 255, 1);
            bg.j0(4, 4);
            C0(bg);

            q0(backGold.G(), backGold.w());

            buyButton = new GameButton(game, game.manager.getRegion("Button0"));
            buyButton.j0(G() - 50 - buyButton.G(), w() / 2 - buyButton.w() / 2);
            String buttonTextKey = "Buy";
            if (type == 1 || type == -1)
                buttonTextKey = "Watch";
            if (type == 20)
                buttonTextKey = "Exchange";

            buyButton.setLabel(game.manager.getText(buttonTextKey), Manager.labelStyle, 1);

            buyButton.j(new ActorGestureListener() {
                @Override
                public void g(InputEvent event, float x, float y, final int pointer, final int button) {
                    // Taps are ignored unless the button is fully opaque. A disabled free item
                    // (0.5) and a loading button (0.8) are both skipped this way.
                    if (buyButton.u().a != 1) return;
                    if (type != 1 && type != -1)
                        buyButton.i(Actions.J(Actions.b(0.5f), Actions.h(3), Actions.b(1)));
                    switch (type) {
                        case 0 -> {
                            // "???" stays in place until a store price has been filled in, so no
                            // purchase is started before the price is known.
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
            C0(buyButton);

            Actor nameBack = new Image(game.manager.getRegion("PanelLabelName"));
            nameBack.u0(nameBack.G() * 2);
            nameBack.j0(-35, w() - nameBack.w() / 2 );
            C0(nameBack);
            String key = "ShopContentName-";
            // All gold packs share name key 2, and both video items share name key 1.
            if (type >= 2)
                key += 2;
            else
                key += (type == -1) ? String.valueOf(1) : String.valueOf(type);

            final Label nameLabel = new Label(game.manager.getText(key), Manager.labelStyle);
            nameLabel.G0(1);
            nameLabel.j0(nameBack.H() + nameBack.G() / 2 -  nameLabel.G() / 2, nameBack.J() + nameBack.w() / 2 - nameLabel.w() / 2);
            C0(nameLabel);

            if (type == 0) {
                for (int i = 1; i < 5; i++) {
                    // Row centres step down 160 px: 615, 455, 295 and 135 for i = 1 to 4.
                    final float rectTop = (455 + 160) - 160 * (i - 1);

                    Actor circle = new Image(game.manager.getRegion("WhiteCircle"));
                    circle.q0(0,0);
                    circle.b0(0,169f / 255,0,1);
                    circle.q0(24,24);
                    circle.j0(78 - circle.G() / 2, rectTop - circle.w() / 2);
                    C0(circle);

                    String label = i == 2 ? String.valueOf(goldPrices[0]) : game.manager.getText("PremiumDesc-" + i);
                    Label descLabel = new Label(label, Manager.labelStyle);
                    descLabel.I0(1.2f);
                    descLabel.q0(descLabel.d(), descLabel.c());
                    descLabel.G0(1);
                    descLabel.j0(circle.H() + circle.G() + 50, rectTop - descLabel.w() / 2);
                    C0(descLabel);

                    if (i != 4) {
                        Actor icon = new Image( game.manager.getRegion("IconPremiumDesc" + i));
                        // The third icon is shifted 30 px lower than the others.
                        icon.j0(descLabel.H() + descLabel.G() + 20, rectTop - icon.w() / 2 - ((i == 3)?30:0));
                        C0(icon);
                    }
                }
                nameBack.b0(98f / 255, 0, 92f / 255, 1);
                final Label restore = new Label(game.manager.getText("Restore"), Manager.labelStyle);
                restore.j0(buyButton.H() + buyButton.G() / 2 - restore.G() / 2, 45);
                restore.G0(1);
                restore.j(new ActorGestureListener() {
                    @Override
                    public void g(InputEvent event, float x, float y, final int pointer, final int button) {
                        Log.print("restore");
                        Game.purchases.restore(true);
                    }

                    @Override
                    public void h(InputEvent event, float x, float y, final int pointer, final int button) {
                        restore.I0(1.1f);
                    }

                    @Override
                    public void i(InputEvent event, float x, float y, final int pointer, final int button) {
                        restore.I0(1f);
                    }
                });

                C0(restore);

            } else if (type == 20) {
                nameBack.c0(Color.valueOf("7e3606"));

                Actor pixelRect = new Image(game.manager.getRegion("Pixel"));
                pixelRect.s0(Touchable.disabled);
                pixelRect.c0(Color.valueOf("b4b4b4"));
                pixelRect.q0(440, 100);
                pixelRect.j0(100, w() / 2 - pixelRect.w() / 2);
                C0(pixelRect);

                Actor dollar = new Image(game.manager.getRegion("Dollar"));
                dollar.j0(pixelRect.H() - 15 - dollar.G(), w() / 2 - dollar.w() / 2);
                C0(dollar);

                pixelPriceLabel = new Label("", Manager.inputLabelStyle);
                pixelPriceLabel.s0(Touchable.disabled);
                pixelPriceLabel.G0(1);
                pixelPriceLabel.q0(pixelRect.G(), pixelRect.w());
                pixelPriceLabel.j0(pixelRect.H(), pixelRect.J());
                C0(pixelPriceLabel);

                pixelInput = new TextField("0", new TextField.TextFieldStyle(game.manager.getFont(Manager.Font.ROBOTO65), Color.BLACK, new TextureRegionDrawable(game.manager.getRegion("Cursor")), new TextureRegionDrawable(game.manager.getRegion("PixelSelection")), new TextureRegionDrawable(game.manager.getRegion("Pixel"))));

                pixelInput.l1((textField, c) -> {
                    // Enter closes the keyboard instead of being treated as input.
                    if (c == '\r' || c == '\n') {
                        ShopScreen.this.closeShop();
                        return;
                    }

                    // One gold exchanges for half of Economy.rate dollars, matching the buy
                    // handler below.
                    int RATE = Economy.rate / 2;

                    int pixelSize;

                    // Non-numeric or empty input leaves the previous price text unchanged.
                    try {
                        pixelSize = Integer.parseInt(pixelInput.S0());
                    } catch (Exception ignored) {
                        return;
                    }

                    if (pixelSize == 0)
                        return;

                    int resultPixels = pixelSize * RATE;

                    // Values over 999999 are shown in millions with one decimal. For example,
                    // 1234567 / 100000 = 12, and 12 / 10f gives "1.2m".
                    if (resultPixels > 999999) {
                        pixelPriceLabel.L0(resultPixels / 100000 / 10f + "m");
                        return;
                    }
                    pixelPriceLabel.M0(resultPixels);
                });
                pixelInput.k1(new Log.InputFilter());

                pixelInput.d1(1);

                pixelInput.q0(440, 100);
                pixelInput.j0(pixelRect.H() + pixelRect.G() + 130, w() / 2 - pixelRect.w() / 2);
                pixelInput.f1(5);

                pixelInput.j(new ActorGestureListener() {
                    @Override
                    public void i(InputEvent event, float x, float y, final int pointer, final int button) {
                        Log.print("tUp textFiled");

                        overlay.t0(true);
                        Gdx.input.setOnscreenKeyboardVisible(true);
                        // Gives the field keyboard focus and shows the full-screen overlay that
                        // closes it on the next outside touch.
                        ShopItem.this.E().z0(pixelInput);

                        // Clears the placeholder "0" so typing does not append to it, then puts
                        // the cursor at the end.
                        if (pixelInput.S0().equals("0"))
                            pixelInput.j1("");
                        pixelInput.e1(pixelInput.S0().length());

                    }
                });
                C0(pixelInput);

                Actor gold = new Image(game.manager.getRegion("Gold"));
                gold.j0(pixelInput.H() - 15 - gold.G(), w() / 2 - gold.w() / 2);
                C0(gold);

                buyButton.j(new ActorGestureListener() {
                    @Override
                    public void g(InputEvent event, float x, float y, final int pointer, final int button) {
                        int RATE = Economy.rate / 2;

                        int pixelSize;

                        try {
                            pixelSize = Integer.parseInt(pixelInput.S0());
                            if (pixelSize == 0) return;
                        } catch (Exception ignored) {
                            return;
                        }

                        // Exchanges only when the player has enough gold. Otherwise the field
                        // flashes red and shakes.
                        if (pixelSize <= Game.gold) {
                            Game.dollars +=  RATE * pixelSize;
                            Game.gold = Game.gold - pixelSize;
                            game.manager.playSound(Manager.Sound.money);
                            Log.print("Обмен");
                        } else {
                            pixelInput.m();
                            pixelInput.i(Actions.M(Actions.e(Color.RED), Actions.o(10,0,0.05f), Actions.o(-20,0,0.1f), Actions.o(20,0,0.1f), Actions.o(-10,0,0.1f), Actions.e(Color.WHITE)));
                        }
                    }
                });

            } else {
                // The rewarded-video item shows six times the rate in dollars. All other items
                // show their goldPrices entry.
                priceLabel = new Label(String.valueOf((type == -1 ? Economy.rate * 6 : goldPrices[type])), Manager.labelStyle);
                priceLabel.G0(1);
                priceLabel.I0(2f);
                priceLabel.q0(priceLabel.d(), priceLabel.c());
                priceLabel.j0(146, w() / 2 - priceLabel.w() / 2);
                C0(priceLabel);

                goldIcon = new Image(game.manager.getRegion((type == -1) ? "Dollar" : "Gold"));
                goldIcon.j0(priceLabel.H() + priceLabel.G() + 35, w() / 2 - goldIcon.w() / 2);
                C0(goldIcon);

                if (type == 3 || type == 4 || type == 5) {
                    int procentBonus = 0;
                    switch (type) {
                        case 3 -> procentBonus = 10;
                        case 4 -> procentBonus = 20;
                        case 5 -> procentBonus = 30;
                    }
                    final Label.LabelStyle style = new Label.LabelStyle(game.manager.getFont(Manager.Font.LUBMER50), Color.valueOf("0ec800"));
                    // The bonus is a percentage of the pack price. For example, type 3 gives 5000
                    // * 10 / 100 = +500.
                    final Label bonusLabel = new Label("+" + (goldPrices[type] * procentBonus) / 100, style);
                    bonusLabel.G0(1);
                    bonusLabel.I0(1.5f);
                    bonusLabel.q0(bonusLabel.d(), bonusLabel.c());
                    bonusLabel.j0(priceLabel.H() + priceLabel.G() / 2 - bonusLabel.G() / 2, priceLabel.J() - bonusLabel.w());
                    C0(bonusLabel);

                    final Actor bonusGold = new Image(game.manager.getRegion("Gold"));
                    bonusGold.q0(50,50);
                    bonusGold.j0(bonusLabel.H() + bonusLabel.G() + 25, bonusLabel.J() + bonusLabel.w() / 2 - bonusGold.w() / 2);
                    C0(bonusGold);

                    final Actor bonusLabel2 = new Label("+" + procentBonus + "% BONUS", style);
                    bonusLabel2.j0(buyButton.H() + buyButton.G() / 2 - bonusLabel2.G() / 2, w() / 4 * 3 - bonusLabel2.w() / 2 + buyButton.w() / 4);
                    C0(bonusLabel2);
                }
                if (type == 1 || type == -1) {//Watch video
                    nameBack.b0(0, 98f / 255f, 21f / 255f, 1);
                    final Label videoRewardLabel = new Label(game.manager.getText("VideoReward"), Manager.labelStyle);
                    videoRewardLabel.I0(1.2f);
                    videoRewardLabel.q0(videoRewardLabel.d(), videoRewardLabel.c());
                    videoRewardLabel.j0(G() / 2 - videoRewardLabel.G() / 2, w() / 2 - videoRewardLabel.w() / 2);
                    C0(videoRewardLabel);
                } else {
                    // Gold packs 2 to 5 use the artwork regions Gold0 to Gold3.
                    final Actor gold = new Image(game.manager.getRegion("Gold" + (type - 2)));
                    gold.j0(G() / 2 - gold.G() / 2, w() / 2 - gold.w() / 2);
                    C0(gold);
                    nameBack.b0(118f/255, 37f/255, 38f/255, 1);
                }
            }


            j(new ActorGestureListener() {
            });

            // Only purchasable items get a price label. They are added in type order 0, 2, 3, 4,
            // 5, which is the order t0() relies on to map labels to product ids.
            if (type != 1 && type != -1 && type != 20) {
                hiddenLabel = new Label("???", Manager.labelStyle);
                goldLabels.a(hiddenLabel);
                hiddenLabel.u0(buyButton.G());
                hiddenLabel.G0(1);
                hiddenLabel.j0(buyButton.H(), buyButton.J() - hiddenLabel.w() - 18);
                C0(hiddenLabel);

            }
        }


    }

    public ShopScreen(Game game) {
        super(game,"Shop");
        this.game = game;
        cardBackgrounds = new Array<>();
        for (final String tabName : tabNames) {

            final ItemTable table = createTable(325);
            C0(table);
            table.t0(false);
            switch (tabName) {
                case "Golds":

                    // Every gold item except type 1 starts hidden.
                    for (int i = 0; i < goldPrices.length; i++) {
                        final ShopItem shopItem = new ShopItem(i);
                        if(i == 0)
                            freeItem = shopItem;
                        if(i == 1)
                            watchItem = shopItem;
                        else
                            shopItem.t0(false);
                        table.C0(shopItem);
                    }
                    videoItem = new ShopItem(-1);
                    table.C0(videoItem);
                    // Moves the video item to child index 2 of the table.
                    videoItem.x0(2);

                    break;
                case "Covers":
                    table.t0(true);
                    for (int i = 0; i < CardBgType.values().length; i++) {
                        CardBackground background = new CardBackground(CardBgType.values()[i]);
                        cardBackgrounds.a(background);
                        table.C0(background);
                    }
                    break;
            }
            table.layoutItems(0, 150, 1);
        }

        createTabs(game, new String[] {game.manager.getText(tabNames[0]), game.manager.getText(tabNames[1])});

        selectTab(0);
        if(game.isPremium())
            disableFreeItem();
        // Keeps the tab bar as the last child so it draws over the tables.
        tabBar.x0(N0().b - 1);
        // invisible full-screen catcher that closes the on-screen keyboard when touched
        overlay = new Actor();
        overlay.t0(false);
        overlay.q0(3840, 3840);
        overlay.j(new ActorGestureListener() {
            @Override
            public void h(InputEvent event, float x, float y, final int  pointer, final int button) {
                closeShop();
            };
        });
        C0(overlay);
    }

    @Override
    public void onBack() {
        // If a field holds keyboard focus, back closes the keyboard first instead of the screen.
        if (E().q0() != null) {
            closeShop();
            return;
        }
        t0(false);
    }

    public final void closeShop() {
        overlay.t0(false);
        E().D0();
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void close() {
        setLoading(false);
        Game.ads.cancel();
        // Card textures are unloaded only after the hide animation has finished.
        Game.animate(0.15f, 0, 0.1f, null, () -> {
                this.t0(false);
        }, () -> {
            for (int i = 0; i < cardBackgrounds.b; i++)
                cardBackgrounds.get(i).deleteCardBg();
        });
    }

    public void disableFreeItem() {
        freeItem.u().a = .5f;
        freeItem.buyButton.s0(Touchable.disabled);
    }

    /**
     * Prices are in gold. Ad backgrounds fall through to 150, which is shown but not charged
     * because the listener shows an ad for them instead.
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

        public static CardBgType[] allTypes() {
            return new CardBgType[] {DEFAULT, DEFAULT_3, DEFAULT_1, DEFAULT_2, BONUSINCOME$25, HEALTH$50, DEBUFF$3, ORACLE};
        }
    }

    public void restoreActiveCard() {
        // The two default backgrounds always count as owned. Others are owned once their prefs
        // flag has been set.
        for (int i = 0; i < cardBackgrounds.b; i++)
           if (cardBackgrounds.get(i).bgType == CardBgType.DEFAULT || cardBackgrounds.get(i).bgType == CardBgType.DEFAULT_3 || game.manager.prefs.getBoolean("CardBg-" + cardBackgrounds.get(i).bgType, false))
                cardBackgrounds.get(i).showChoosePrompt();
        // Marks the background saved in Game.cardBg as active and hides its button. break stops at
        // the first match.
        for(CardBackground b : new Array.ArrayIterable<>(cardBackgrounds)) {
            if (b.bgType.toString().equals(Game.cardBg)) {
                b.active = true;
                b.button.t0(false);
                break;
            }
        }
    }

    /**
     * Called after an ad-unlocked card finishes. It persists ownership, then makes the card
     * active.
     */
    public void applySelectedCard() {
        if (selectedCard != null) {
            game.manager.prefs.putBoolean("CardBg-" + selectedCard.bgType, true);
            game.manager.prefs.flush();
            selectedCard.showChoosePrompt();
            selectedCard.applyActiveCard();
        }
    }

    public void setLoading(final boolean on) {
        watchItem.buyButton.setText(on ? game.manager.getText("Loading") : game.manager.getText("Watch"));
        watchItem.buyButton.u().a = on ? 0.8f : 1;
        videoItem.buyButton.setText(on ? game.manager.getText("Loading") : game.manager.getText("Watch"));
        videoItem.buyButton.u().a = on ? 0.8f : 1;
        for(CardBackground b: new Array.ArrayIterable<>(cardBackgrounds))
            b.setLoadingText(on);
    }

    @Override
    public void t0(boolean b) {
        super.t0(b);
        if(b) {
            // labels were added for item types 0, 2, 3, 4, 5 in that order
            for (int i = 0; i < goldLabels.b; i++) {
                String key = "vip";
                switch (i) {
                    case 1 -> key = "gold_0";
                    case 2 -> key = "gold_1_bonus_10";
                    case 3 -> key = "gold_2_bonus_20";
                    case 4 -> key = "gold_3_bonus_30";
                }
                goldLabels.get(i).L0(Game.purchases.getPrice(key));
            }
            videoItem.priceLabel.L0((Config.getVideoReward() + "k"));
            // Moves the icon to follow the new width of the reward text.
            videoItem.goldIcon.v0(videoItem.priceLabel.H() + videoItem.priceLabel.G() / 2 + videoItem.priceLabel.d() / 2 + 50);
            if(pixelPriceLabel != null)
                pixelPriceLabel.L0("");
            // The exchange input and its price are reset on every show.
            if(pixelInput != null)
                pixelInput.j1("");

        }
    }
}
