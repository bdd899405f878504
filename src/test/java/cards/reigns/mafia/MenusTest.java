package cards.reigns.mafia;

import cards.reigns.mafia.Actors.Card;
import cards.reigns.mafia.Groups.IconsGroup;
import cards.reigns.mafia.Menus.BusinessMenu;
import cards.reigns.mafia.Menus.HelpMenu;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.Menus.SubMenu;
import cards.reigns.mafia.Utility.CardInfo;
import cards.reigns.mafia.Utility.PersonInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/**
 * The menus: one test a job from the desktop start, on a game saved just after the business
 * tutorial (cards 633, 110, 120 and 164 played, every icon open, card 121 up), then the rules the
 * menus rest on.
 */
public class MenusTest {
    private Start start;
    private MainClass game;

    @After
    public void close() throws Exception { if (start != null) start.close(); }

    /** Starts the saved game with these system and main preferences too, and taps Play. */
    private void begin(String system, String main) throws Exception {
        File dir = Files.createTempDirectory("mafia").toFile();
        // Preferences go in as alternating key and value, split at commas, so a value can never
        // hold a comma; lists use ';'.
        Start.prefs(dir, "system", ("TrainHelper,false,main-Arch-0,0;," + system).split(","));
        // Every icon open, card 121 up and all four categories at 50.
        Start.prefs(dir, "main", ("story-1,true,Icons,1;1;1;1;1;,indexCard,121,categories,50;50;50;50;," + main).split(","));
        new File(dir, "save/main").mkdirs();
        // Each used card is followed by a dot, the last one too.
        Files.write(new File(dir, "save/main/usedCard1").toPath(), "633.110.120.164.".getBytes());
        MainClass.vip = false; // as in a new process: VIP comes back only from the store, and no menu is open
        // menusShown is static and would carry the count of an earlier test into this game.
        Field menusShown = SubMenu.class.getDeclaredField("menusShown");
        menusShown.setAccessible(true);
        menusShown.setInt(null, 0);
        start = new Start(false, dir);
        game = start.game;
        start.tapAt(1920, 1680);
        start.waitFor(this::cardUp, 20);
    }

    /** No loading and no screen switch hold the touches back. */
    private boolean idle() throws Exception {
        Field black = MainClass.class.getDeclaredField("blackScreen");
        black.setAccessible(true);
        // Both loading and blackScreen are static, shared by every game in the process.
        return !MainClass.loading.isVisible() && !((Actor) black.get(null)).isVisible();
    }

    /** The card is up and takes a swipe. */
    private boolean cardUp() throws Exception {
        return game.gameScreen.stateGame == GameScreen.STATE_GAME.GAME && idle() && !game.gameScreen.openDeckGroup.isVisible()
                && Start.field(game.gameScreen.card, "state_card") == Card.STATE_CARD.GAME;
    }

    /**
     * Actors are read and changed only on the game thread, through start.run.
     */
    private <T> T on(Callable<T> call) throws Exception { return start.run(call); }
    private <T> T f(Object object, String name) throws Exception { return on(() -> Start.field(object, name)); }
    private String text(Object object, String name) throws Exception { return on(() -> Start.<Label>field(object, name).getText().toString()); }
    private static String purse() { return MainClass.money + " $ " + MainClass.gold + " gold"; }

    /** Taps a point of an actor, as fractions of its size, once the screen takes touches. */
    private void tapIn(Actor actor, float fx, float fy) throws Exception {
        start.waitFor(this::idle, 10);
        Vector2 v = on(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy)));
        // The tap must land inside the visible part of the 3840 square, between x0 and 3840 - x0
        // across.
        assertTrue("off the screen: " + v, v.x > MainClass.x0 && v.x < 3840 - MainClass.x0 && v.y > 0 && v.y < 3840);
        start.tapAt(v.x, v.y);
    }

    private void tap(Actor actor) throws Exception { tapIn(actor, 0.5f, 0.5f); }
    private void tapIcon(IconsGroup.TYPE type) throws Exception { tap(on(() -> game.gameScreen.iconsGroup.icons.get(type.ordinal()))); }

    private void back(SubMenu menu) throws Exception {
        // The second child of the top panel is the one tapped to leave the menu.
        tap(on(() -> menu.topPanel.getChild(1)));
        start.waitFor(() -> !menu.isVisible() && idle(), 5);
    }

    /** Expects the popup of this text key, and taps its button 1 or 2. */
    private void popup(String key, int button) throws Exception {
        start.waitFor(() -> game.popUp.isVisible(), 5);
        assertEquals(game.manager.getText(key), text(game.popUp, "label"));
        tap(f(game.popUp, "button" + button));
    }

    /** Moves a finger over the game space from (x1, y) to (x2, y), and lets go unless told to hold. */
    private void slide(float x1, float x2, float y, boolean hold) throws Exception {
        // Eleven points 30 ms apart: step 0 presses, steps 1 to 10 drag, and step 10 also lets go
        // unless hold is set.
        for (int i = 0; i <= 10; i++, Start.sleep(0.03f)) {
            int step = i;
            // From game space to window pixels; y is flipped because input counts it from the top.
            Vector2 v = on(() -> game.viewportStatic.project(new Vector2(x1 + (x2 - x1) * step / 10, y)));
            int sx = (int) v.x, sy = on(Gdx.graphics::getHeight) - (int) v.y;
            InputProcessor input = on(Gdx.input::getInputProcessor);
            start.run(() -> {
                if (step == 0) input.touchDown(sx, sy, 0, 0);
                else input.touchDragged(sx, sy, 0);
                if (step == 10 && !hold) input.touchUp(sx, sy, 0, 0);
            });
        }
        Start.sleep(0.5f);
    }

    /** Holds the card to the left, as a finger that has not let go yet. */
    private void holdCard() throws Exception { slide(1920, 1120, 1920, true); }
    private void letGo() throws Exception { on(() -> Gdx.input.getInputProcessor().touchUp(70, 480, 0, 0)); }

    /** Drags a scrolling row sideways across the middle of the screen and waits until it stands. */
    private void scroll(Actor row, float dx) throws Exception {
        slide(1920 - dx / 2, 1920 + dx / 2, on(() -> row.localToStageCoordinates(new Vector2(0, row.getHeight() / 2)).y), false);
        // Starts at NaN, which equals nothing, and ends once two reads 0.5 seconds apart agree.
        for (float x = Float.NaN; x != on(row::getX); Start.sleep(0.5f)) x = on(row::getX);
    }

    private void type(String keys) throws Exception { for (char c : keys.toCharArray()) on(() -> Gdx.input.getInputProcessor().keyTyped(c)); }

    private BusinessMenu.Business slot(int index) throws Exception {
        return on(() -> Start.<Array<BusinessMenu.Business>>field(game.gameScreen.businessMenu, "businessArray").get(index));
    }

    /** The buy button of a business in the menu's shop. */
    private Actor offer(int type) throws Exception {
        return f(on(() -> Start.<Array<Actor>>field(game.gameScreen.businessMenu, "shopArray").get(type)), "buy");
    }

    private HelpMenu.Helper helper(int type) throws Exception { return on(() -> game.gameScreen.helpMenu.getCardHelpers().get(type)); }

    private Actor panelButton(String label) throws Exception { return on(() -> Start.<Actor>field(game.gameScreen.helpMenu.panelBuy, label).getParent()); }

    private String amounts() throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 5; i++) s.append((int) f(helper(i), "amount")).append(i < 4 ? " " : "");
        return s.toString();
    }

    private int[] categories() throws Exception {
        int[] c = new int[4];
        for (int i = 0; i < 4; i++) c[i] = on(game.gameScreen.categoriesGroup.getCategories().get(i)::getValue);
        return c;
    }

    private String buffs() throws Exception { return Arrays.toString(on(game.gameScreen.buffsGroup::getBuffs)); }

    private boolean archMarked() throws Exception {
        return on(() -> Start.<Actor>field(game.gameScreen.iconsGroup.icons.get(IconsGroup.TYPE.Arch.ordinal()), "activeImage").isVisible());
    }

    /** The unlocked achievements of each type, as "[..] [..] [..] [..]". */
    private String unlocked() throws Exception {
        return on(() -> String.join(" ", Arrays.stream(Start.<Object[]>field(game.gameScreen.archMenu, "openArray")).map(String::valueOf).toArray(String[]::new)));
    }

    /** Plays the card to the left and waits for the next one, closing a popup it brings. */
    private void choose() throws Exception {
        int played = MainClass.activeCard;
        start.swipe(-200);
        // Waits for the card counter to move on and then for either a popup or the next card.
        start.waitFor(() -> MainClass.activeCard > played && (game.popUp.isVisible() || cardUp()), 20);
        if (on(game.popUp::isVisible)) tap(f(game.popUp, "button1"));
        start.waitFor(this::cardUp, 20);
    }

    @Test
    public void businessesBuyUnlockDeleteAndEarnOnEachChoice() throws Exception {
        // The BONUSINCOME$25 cover is owned and active, 25000 $ in hand, and a cafe of type 0 in
        // slot 0.
        begin("Gold,200,ActiveCardBg,BONUSINCOME$25,CardBg-BONUSINCOME$25,true", "Money,25000,Business,0;");
        tapIcon(IconsGroup.TYPE.Business);
        start.waitFor(() -> game.gameScreen.businessMenu.isVisible() && idle(), 5);
        // the saved cafe shows its income raised by the cover
        assertEquals(game.manager.getText("Income0") + "\n+1875$ 125%", text(slot(0), "labelIncome") + " " + text(slot(0), "labelPercent"));
        tap(slot(1));
        tap(offer(2)); // 75000 $
        popup("NotMoney", 1);
        tap(offer(0)); // 25000 $: all the money
        assertEquals("0: 0 $ 280 gold [0] [] [] [0]", f(slot(1), "type") + ": " + purse() + " " + unlocked()); // two businesses: 80 gold
        assertTrue(archMarked());

        tap(f(slot(2), "buyPlace"));
        popup("SureBuyPlace", 1);
        // 280 - 150: the lot cost 150 gold.
        assertEquals("2: 0 $ 130 gold", f(slot(2), "state") + ": " + purse()); // open, and chosen for the next purchase
        scroll(on(offer(0)::getParent).getParent(), -3200);
        tap(offer(6)); // a jazz club needs an L lot; this one is M
        popup("SmallPlace", 1);
        tap(f(slot(3), "buyPlace"));
        popup("NotGold", 1); // to the shop
        start.waitFor(() -> game.shopMenu.isVisible() && game.shopMenu.contentGroupArray.get(0).isVisible(), 5);
        back(game.shopMenu);
        tap(f(slot(1), "delete"));
        popup("DeleteBusiness", 1);
        assertEquals(-1, (int) f(slot(1), "type"));

        back(game.gameScreen.businessMenu);
        start.waitFor(this::cardUp, 10);
        start.swipe(-200);
        // Slot 1 was deleted, so only the cafe pays: 1875 on this swipe.
        start.waitFor(() -> MainClass.taxSum == 1875, 5);
        assertEquals("1875 $ 130 gold", purse());
        assertEquals("+1875$", text(on(() -> game.gameScreen.iconsGroup.icons.get(IconsGroup.TYPE.Business.ordinal())), "label"));
    }

    @Test
    public void helperCardsBoughtWithMoneyOrGoldAndEachUsed() throws Exception {
        // UP25 and ORACLE start at 0 cards; the buffs of categories 1 and 2 are -2 and -1.
        begin("Gold,600", "Money,100000,Helpers,0;1;1;1;0;,BuffsCategory,0;-2;-1;0;");
        tapIcon(IconsGroup.TYPE.Helper);
        HelpMenu menu = on(() -> game.gameScreen.helpMenu);
        start.waitFor(menu::isVisible, 5);
        tap(helper(HelpMenu.UP25).buttonGroup); // none left: the purchase panel
        tap(on(() -> menu.panelBuy.getChild(menu.panelBuy.getChildren().size - 2))); // plus: two cards
        // Two cards at 20000 each.
        assertEquals("$ 40000", text(menu.panelBuy, "labelBuy"));
        tap(panelButton("labelBuy"));
        scroll(menu.cardsGroup, -1400); // to the last cards
        tap(helper(HelpMenu.ORACLE).buttonGroup);
        tap(panelButton("labelBuyGold"));
        // 100000 - 40000 in money, and 600 - 500 gold for the oracle card.
        assertEquals("60000 $ 100 gold", purse());
        assertEquals("2 1 1 1 1", amounts());

        scroll(menu.cardsGroup, 1400);
        tap(helper(HelpMenu.UP25).buttonGroup);
        Actor chooseCategory = f(menu, "chooseCategory");
        tapIn(chooseCategory, 0.125f, 0.5f);
        tapIn(chooseCategory, 0.375f, 0.5f); // the chooser stays while cards are left
        tap(helper(HelpMenu.UP50).buttonGroup);
        tapIn(chooseCategory, 0.625f, 0.5f);
        // A quarter of the chooser per category: 50 + 25 for categories 0 and 1, 50 + 50 for
        // category 2, and category 3 unchanged.
        assertArrayEquals(new int[]{75, 75, 100, 50}, categories());
        tap(helper(HelpMenu.REMOVE).buttonGroup);
        tapIn(f(menu, "chooseDeBuff"), 0.375f, 0.5f);
        // REMOVE clears the -2 of category 1 entirely, not by one step.
        assertEquals("[0, 0, -1, 0]", buffs());
        scroll(menu.cardsGroup, -1400);
        tap(helper(HelpMenu.REVERS).buttonGroup);
        // REVERS turns the remaining -1 into +1.
        assertEquals("[0, 0, 1, 0]", buffs());
        tap(helper(HelpMenu.ORACLE).buttonGroup);
        // The oracle card gives 10 charges; the card played below spends one.
        assertEquals("10", text(game.gameScreen.playerPanelGroup, "labelOracle"));
        assertEquals("0 0 0 0 0", amounts());

        start.tapAt(1920, 700); // the dimmed screen closes the menu
        start.waitFor(() -> !menu.isVisible() && cardUp(), 5);
        holdCard(); // card 121 to the left: law -1, family +1
        Array<Label> deltas = f(game.gameScreen.categoriesGroup, "deltaCategoryLabel");
        // Each step of a card parameter shows as 10.
        assertEquals("-10 10", on(() -> deltas.get(1).getText() + " " + deltas.get(2).getText()));
        letGo();
        start.waitFor(() -> game.gameScreen.categoriesGroup.getAmountOracle() == 9, 5);
        assertEquals("9", text(game.gameScreen.playerPanelGroup, "labelOracle"));
    }

    @Test
    public void shopLeavesThePlayerUnpaidPaysAdsExchangesAndSellsCovers() throws Exception {
        begin("Gold,3000", "Money,100000");
        tapIcon(IconsGroup.TYPE.Shop);
        ShopMenu shop = game.shopMenu;
        start.waitFor(() -> shop.isVisible() && shop.contentGroupArray.get(0).isVisible() && idle(), 5);
        ShopMenu.ShopContent premium = f(shop, "premium");
        ShopMenu.ShopContent pack = on(() -> (ShopMenu.ShopContent) Start.<Array<Actor>>field(shop, "labelsPrice").get(1).getParent());
        tap(premium.myButton); // VIP, then 1000 gold: the store has no price, nothing is asked
        tap(pack.myButton);
        assertTrue(on(() -> premium.myButton.getColor().a < 1 && pack.myButton.getColor().a < 1)); // both took the tap
        tap(on(() -> premium.getChildren().select(a -> a instanceof Label && ((Label) a).textEquals(game.manager.getText("Restore"))).iterator().next()));
        // Neither purchase was paid, so money, gold and VIP stay as they were.
        assertEquals("100000 $ 3000 gold false", purse() + " " + MainClass.vip);
        tap(Start.<ShopMenu.ShopContent>field(shop, "rewardAd").myButton);
        // A reward ad gives 100 gold and saves it at once.
        assertEquals("100000 $ 3100 gold 3100", purse() + " " + on(() -> game.manager.systemPreferences.getInteger("Gold", 0))); // saved

        tap(Start.<ShopMenu.ShopContent>field(shop, "rewardAd2").myButton);
        // 160000 - 100000 = 60000, three helper prices of 20000.
        start.waitFor(() -> MainClass.money == 160000, 5); // the second ad: three helper prices

        TextField field = f(shop, "textFiledSum");
        Actor exchange = on(() -> ((ShopMenu.ShopContent) field.getParent()).myButton);
        tap(field);
        type("20\n");
        // At 10000 $ a gold, half of the 20000 helper price: 20 gold cost 200000.
        assertEquals("200000", text(shop, "labelResult")); // half the helper price a gold
        tap(exchange); // more than the money: nothing
        tap(field);
        // Two backspaces clear "20", the filter drops the x, and 15 is left: 15 × 10000 = 150000.
        type("\b\b1x5\n");
        assertEquals("15 150000", on(field::getText) + " " + text(shop, "labelResult"));
        tap(exchange);
        // 160000 - 150000 = 10000 $; 3100 + 15 bought + 10 from the award make 3125 gold.
        assertEquals("10000 $ 3125 gold", purse()); // with the award for 10000 $ earned

        tap(on(() -> shop.getButtonsMenu().get(1)));
        Array<ShopMenu.CardBg> covers = f(shop, "cardBgArray");
        // 3500 gold is more than the 3125 held.
        tap(f(covers.get(ShopMenu.CARDS_COVER.DEBUFF$3.ordinal()), "buttonGroup")); // 3500 gold
        popup("NotGold", 2);
        tap(f(covers.get(ShopMenu.CARDS_COVER.BONUSINCOME$25.ordinal()), "buttonGroup"));
        popup("SureBuyBg", 1);
        // 3125 - 1125: this cover cost 2000 gold.
        assertEquals("10000 $ 1125 gold", purse());
        assertEquals("BONUSINCOME$25", on(() -> game.manager.systemPreferences.getString("ActiveCardBg", "")));
        Texture cover = on(() -> game.manager.getTextureBgCard("BONUSINCOME$25")); // on the deck, the opened deck and the card's back
        assertTrue(on(() -> cover == ((TextureRegionDrawable) game.gameScreen.cardsDeckArray.get(0).getDrawable()).getRegion().getTexture()
                && cover == ((TextureRegionDrawable) Start.<Image>field(game.gameScreen.openDeckGroup, "cardBack").getDrawable()).getRegion().getTexture()
                && cover == Start.<Sprite>field(game.gameScreen.card, "spriteCardBack").getTexture()));
        tap(f(covers.get(ShopMenu.CARDS_COVER.DEFAULT.ordinal()), "buttonGroup")); // owned: chosen at once
        assertEquals("DEFAULT 10000 $ 1125 gold", MainClass.activeCardBgStr + " " + purse());
        back(shop); // covers no longer in use are unloaded
        assertEquals("false true", on(() -> game.manager.isTextureCardBgLoaded("BONUSINCOME$25") + " " + game.manager.isTextureCardBgLoaded("DEFAULT")));
    }

    /** "person:load state" of each card of the persons menu, in their order; on the game thread. */
    private static String persons(Group content) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Actor card : content.getChildren())
            b.append(Start.<PersonInfo>field(card, "personInfo").index).append(':').append((int) Start.field(card, "loadState")).append(' ');
        return b.toString().trim();
    }

    private boolean faceLoaded(String region) throws Exception {
        return on(() -> game.manager.isLoaded("texture/Face/" + region + ".png", Texture.class));
    }

    @Test
    public void personsMenuListsThePersonsWithAVoiceAndShowsTheFacesOfThoseMet() throws Exception {
        begin("", "");
        assertFalse(faceLoaded("Fedora")); // the boss's hat; Rosa, on the card, wears none
        tapIcon(IconsGroup.TYPE.Persons);
        Group content = f(game.gameScreen.personsMenu, "groupContent");
        // persons 1, 2 and 4 were met (cards 633 to 164, and 121 up), 3, 6 and 7 not; 0 and 5 have no voice
        start.waitFor(() -> persons(content).matches("([124]:3 ){3}[367]:0 [367]:0 [367]:0"), 10);
        assertTrue(faceLoaded("Fedora") && faceLoaded("Mustache"));
        back(game.gameScreen.personsMenu);
        // Leaving the menu empties its content.
        assertEquals("", on(() -> persons(content)));
        assertFalse(faceLoaded("Fedora") || faceLoaded("Mustache"));
        assertTrue(faceLoaded("Hair")); // still on the card
    }

    @Test
    public void achievementUnlocksOncePaysOnceMarksTheIconAndOutlivesRestarts() throws Exception {
        begin("Gold,200", "Business,0;,AllMoney,9000");
        start.swipe(-200); // the cafe's 1500 $ make 10500 $ earned: the first money award, 10 gold
        start.waitFor(() -> MainClass.gold == 210, 10);
        assertTrue(archMarked());
        tapIcon(IconsGroup.TYPE.Arch);
        start.waitFor(() -> game.gameScreen.archMenu.isVisible() && idle(), 5);
        assertFalse(archMarked());
        Group rows = f(game.gameScreen.archMenu, "groupContent");
        // the story award of card 164, then the money awards: the first one open, the next dimmed
        assertEquals("1.0 1.0 0.35", on(() -> rows.getChild(0).getColor().a + " " + rows.getChild(1).getColor().a + " " + rows.getChild(2).getColor().a));
        back(game.gameScreen.archMenu);
        start.waitFor(this::cardUp, 10);

        start.close();
        start = new Start(false, start.dir);
        game = start.game;
        // Gold was read back from the saved preferences by the new start.
        assertEquals(210, MainClass.gold);
        start.run(() -> {
            game.gameScreen.playerPanelGroup.addMoney(10000);
            game.restartGame(true); // as the final screen does
            game.gameScreen.playerPanelGroup.addMoney(10000);
        });
        // The money award, unlocked before the restart, is not paid again, and gold stays 210.
        assertEquals("1 [0] [0] [] [] 210", MainClass.hard + " " + unlocked() + " " + MainClass.gold);
    }

    private boolean vipIcon() throws Exception {
        return on(() -> ((TextureRegionDrawable) game.gameScreen.iconsGroup.icons.get(IconsGroup.TYPE.Business.ordinal()).image.getDrawable())
                .getRegion() == game.manager.getRegion("IconBusinessPremium"));
    }

    private void purchase(String... skus) throws Exception { start.run(() -> Arrays.stream(skus).forEach(start.iab::purchase)); }

    @Test
    public void purchaseListenerPaysGoldPacksAndVipWithItsBonusOnlyOnce() throws Exception {
        begin("Gold,0,ActiveCardBg,BONUSINCOME$25", "Business,0;,Helpers,1;0;0;0;0;");
        purchase("gold_0");
        start.waitFor(() -> game.popUp.isVisible(), 5);
        assertEquals(game.manager.getTextFormat("PurchaseSuccess", game.manager.getTextFormat("addGold", 1000)), text(game.popUp, "label"));
        purchase("gold_1_bonus_10", "gold_2_bonus_20", "gold_3_bonus_30");
        // 1000 + 5500 + 12000 + 65000 = 83500, saved as well as held.
        assertEquals("83500 83500", MainClass.gold + " " + on(() -> game.manager.systemPreferences.getInteger("Gold", 0))); // 1000, 5500, 12000, 65000

        purchase("vip", "vip");
        // 83500 + 1500 from the VIP bonus; the second "vip" adds nothing.
        assertEquals("0 $ 85000 gold true", purse() + " " + MainClass.vip);
        // The bonus adds 10, 5, 2, 1 and 0 helper cards to 1, 0, 0, 0, 0.
        assertEquals("11 5 2 1 0", amounts());
        assertEquals(Touchable.disabled, on(() -> Start.<ShopMenu.ShopContent>field(game.shopMenu, "premium").myButton.getTouchable()));
        // 100 base + 100 for VIP + 25 for the cover.
        assertEquals("225%", text(slot(0), "labelPercent"));
        start.run(() -> game.gameScreen.businessMenu.addMoneyBusinessIncome());
        assertEquals(3375, MainClass.taxSum); // 1500 x (2 for VIP + 0.25 for the cover)
        assertTrue(vipIcon());
        start.run(() -> game.restartGame(false)); // Restart: a new game screen, still VIP
        assertTrue(vipIcon());
        MainClass.vip = false;
        purchase("vip"); // the store restores it at a later start: no second bonus
        // A restored VIP pays neither the gold nor the helper cards again.
        assertEquals("0 $ 85000 gold true", purse() + " " + MainClass.vip);
    }

    @Test
    public void helperPriceFollowsIncomeAndSeasonAndNothingIsSpentInVain() throws Exception {
        begin("Gold,0", "Business,11;,Helpers,0;0;0;0;0;,categories,100;50;50;50;");
        start.run(() -> { // at a season's prologue: five times the casino's income, but never below 20000 a season
            MainClass.season = 20;
            game.gameScreen.helpMenu.updatePriceHelpers();
            MainClass.season = 1;
        });
        // Season 20 makes the 20000 a season floor 400000, above five times the income.
        assertEquals(400000, HelpMenu.price);
        start.run(() -> game.gameScreen.helpMenu.updatePriceHelpers());
        assertEquals(250000, HelpMenu.price);
        // 1.75, 2.5 and 10 times the 250000 price; each label starts with a space.
        assertEquals(" $437500 $625000 $2500000", text(helper(HelpMenu.UP50), "labelButton")
                + text(helper(HelpMenu.REMOVE), "labelButton") + text(helper(HelpMenu.ORACLE), "labelButton"));

        tapIcon(IconsGroup.TYPE.Helper);
        HelpMenu menu = on(() -> game.gameScreen.helpMenu);
        start.waitFor(menu::isVisible, 5);
        tap(helper(HelpMenu.UP25).buttonGroup);
        tap(panelButton("labelBuy")); // no money
        assertTrue(on(() -> Start.<Actor>field(menu.panelBuy, "labelBuyRed").isVisible()));
        tap(panelButton("labelBuyGold")); // no gold
        popup("NotGold", 2);
        start.tapAt(1920, 3300); // off the panel: it closes
        assertEquals("0 0 0 0 0", amounts());

        start.run(() -> menu.getCardHelpers().forEach(h -> h.addAmount(1))); // as the VIP bonus hands them out
        tap(helper(HelpMenu.UP25).buttonGroup);
        tapIn(f(menu, "chooseCategory"), 0.125f, 0.5f); // already at 100
        start.tapAt(1920, 3300);
        tap(helper(HelpMenu.REMOVE).buttonGroup);
        tapIn(f(menu, "chooseDeBuff"), 0.125f, 0.5f); // no debuff there
        start.tapAt(1920, 3300);
        scroll(menu.cardsGroup, -1400);
        tap(helper(HelpMenu.REVERS).buttonGroup); // no debuff at all
        assertEquals("1 1 1 1 1", amounts());
    }

    @Test
    public void coversHealTheWeakestPillarSoftenPenaltiesAndShowExactChanges() throws Exception {
        begin("ActiveCardBg,HEALTH$50", "");
        for (int i = 0; i < 4; i++) choose();
        int[] expected = categories(), p = on(() -> Start.<CardInfo>field(game.gameScreen.card, "cardInfo").parameters);
        int weakest = 0;
        // The first of equal lowest categories is taken.
        for (int i = 0; i < 4; i++) if (expected[i] < expected[weakest]) weakest = i;
        // The cover's 30 are added before the card's own changes, then each is clamped to 0..100
        // with 10 per parameter step.
        expected[weakest] += 30;
        for (int i = 0; i < 4; i++) expected[i] = Math.max(0, Math.min(100, expected[i] + p[i] * 10));
        choose(); // the fifth card with the cover
        assertArrayEquals(expected, categories());

        start.run(() -> {
            MainClass.activeCardBgStr = "DEBUFF$3";
            game.gameScreen.buffsGroup.addBuffs(new int[]{0, -1, -2, 1});
            MainClass.activeCardBgStr = "ORACLE"; // as the shop sets it, with no oracle charge left
            game.gameScreen.categoriesGroup.addOracle(0);
        });
        // With DEBUFF$3 active, -1 comes out as 0 and -2 as -1, while +1 is kept.
        assertEquals("[0, 0, -1, 1]", buffs());
        holdCard();
        Array<Label> deltas = f(game.gameScreen.categoriesGroup, "deltaCategoryLabel");
        // The ORACLE cover shows the changes even with no charge left.
        assertTrue(on(() -> deltas.select(Label::isVisible).iterator().hasNext()));
        letGo();
        start.waitFor(this::cardUp, 20);
        start.run(() -> game.gameScreen.categoriesGroup.addOracle(2));
        assertFalse(on(() -> Start.<Actor>field(game.gameScreen.playerPanelGroup, "groupOracle").isVisible()));
        choose();
        // With the ORACLE cover, charges are neither shown nor spent.
        assertEquals(2, (int) on(game.gameScreen.categoriesGroup::getAmountOracle)); // not spent
    }

    @Test
    public void eachKindOfAwardPaysOnceAndUnknownOnesAreIgnored() throws Exception {
        begin("Gold,0", "");
        start.run(() -> {
            for (int i = 0; i < 2; i++) { // a story award (no gold), the first death (10), eight businesses (800), twice
                for (int[] a : new int[][]{{0, 3}, {2, 0}, {3, 3}}) game.gameScreen.archMenu.openArch(a[0], a[1]);
                game.gameScreen.playerPanelGroup.addMoney(150000); // 10000 and 100000 earned (10, 10), then 300000 (20)
            }
            for (int[] a : new int[][]{{0, -1}, {1, 11}, {3, 4}, {4, 0}}) game.gameScreen.archMenu.openArch(a[0], a[1]); // none such
        });
        // 10 + 800 + 10 + 10 + 20 = 850, paid on the first loop only; the unknown awards change
        // nothing.
        assertEquals("850 [0, 3] [0, 1, 2] [0] [3]", MainClass.gold + " " + unlocked());
        // The money awards are saved as a ';' list under main-Arch-1.
        assertEquals("0;1;2;", on(() -> game.manager.systemPreferences.getString("main-Arch-1", "")));
        tapIcon(IconsGroup.TYPE.Arch);
        Group rows = f(game.gameScreen.archMenu, "groupContent");
        // The rows are built asynchronously, so the test waits for the full count of 26.
        start.waitFor(() -> rows.getChildren().size == 2 + 11 + 9 + 4, 5);
        assertEquals(game.manager.getTextFormat("Arch-0", "4"), on(() -> ((Label) ((Group) rows.getChild(1)).getChild(1)).getText().toString()));
    }
}
