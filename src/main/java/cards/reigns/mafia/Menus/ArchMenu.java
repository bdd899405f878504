package cards.reigns.mafia.Menus;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.Groups.IconsGroup;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;

/**
 * Achievements: type 0 story (opened by the cards, no reward), 1 total money, 2 deaths, 3
 * businesses owned; types 1 to 3 pair their index with the amount and gold reward arrays of
 * SettingsGame. The unlocked indexes are kept in systemPreferences under "<history>-Arch-<type>",
 * so a restart, which clears the history's preferences, does not hand out the rewards again.
 */
public class ArchMenu extends SubMenu {
    private final MainClass game;
    private final GameScreen screen;
    /**
     * History this menu belongs to. changeHistory saves the old game screen after activeHistory
     * already names the new one.
     */
    private final String history;
    /**
     * One list per type, 0 to 3; its length bounds the valid types.
     */
    private final IntArray[] openArray = {new IntArray(), new IntArray(), new IntArray(), new IntArray()};
    private final MyGroupMoved groupContent;

    public ArchMenu(MainClass game, GameScreen screen) {
        super(game, "Arch");
        this.game = game;
        this.screen = screen;
        history = MainClass.activeHistory;

        groupContent = createContentGroup(0f);
        addActor(groupContent);
        // The panel is kept above the content.
        topPanel.setZIndex(getChildren().size - 1);
        // Read at once, because card.load runs before load and can already open achievements.
        load();
    }

    /**
     * Only the first call for a type and index unlocks, adds the reward to the gold and marks the
     * Arch icon; later calls and indexes out of range do nothing.
     */
    public void openArch(int type, int index) {
        if (type < 0 || type >= openArray.length || index < 0) return;
        // Type 0 has no amount array, so any index from 0 up opens.
        if (type > 0 && index >= getAmounts(type).length) return;
        if (openArray[type].contains(index)) return;
        openArray[type].add(index);
        if (type > 0) MainClass.gold += getRewards(type)[index];
        L.Log("openArch type=" + type + " index=" + index);
        screen.iconsGroup.activeIcon(IconsGroup.TYPE.Arch.ordinal(), true);
        // Written at once, without a flush, so that a game screen built again in this session
        // sees it; saveGame flushes it together with the gold.
        save();
    }

    /**
     * Adds the stored achievements to those already unlocked.
     */
    public void load() {
        for (int type = 0; type < openArray.length; type++) {
            // Stored as indexes each followed by ";", for example "0;2;5;". An empty value splits
            // into one empty string, which is skipped.
            for (String s : game.manager.systemPreferences.getString(history + "-Arch-" + type, "").split(";")) {
                if (s.isEmpty()) continue;
                // A value that is not a number throws here.
                int index = Integer.parseInt(s);
                // No duplicates are added, so loading again changes nothing.
                if (!openArray[type].contains(index)) openArray[type].add(index);
            }
        }
    }

    /**
     * Only putString; the caller flushes.
     */
    public void save() {
        for (int type = 0; type < openArray.length; type++) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < openArray[type].size; i++) {
                s.append(openArray[type].get(i)).append(";");
            }
            // For example indexes 0 and 2 are written as "0;2;".
            game.manager.systemPreferences.putString(history + "-Arch-" + type, s.toString());
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The SubMenu constructor hides the menu before the fields are set.
        if (!visible) return;
        screen.iconsGroup.activeIcon(IconsGroup.TYPE.Arch.ordinal(), false);
        groupContent.clearChildren();
        // Story achievements are known only once opened, so only those are listed.
        openArray[0].sort();
        for (int i = 0; i < openArray[0].size; i++) {
            // Shown from 1: index 0 is listed as "1".
            groupContent.addActor(createRow(game.manager.getTextFormat("Arch-0", String.valueOf(openArray[0].get(i) + 1)), 0, true));
        }
        for (int type = 1; type < openArray.length; type++) {
            for (int i = 0; i < getAmounts(type).length; i++) {
                // Type 1 amounts are shown as money, the others as plain counts.
                String amount = type == 1 ? L.getMoneyStr(getAmounts(type)[i]) : String.valueOf(getAmounts(type)[i]);
                groupContent.addActor(createRow(game.manager.getTextFormat("Arch-" + type, amount), getRewards(type)[i], openArray[type].contains(i)));
            }
        }
        groupContent.reposition(0, 50, 1);
    }

    /**
     * A dark strip with the text on the left and the gold reward on the right; locked ones are
     * dimmed.
     */
    private Group createRow(String text, int reward, boolean open) {
        Group row = new Group();
        row.setTouchable(Touchable.disabled);
        row.setSize(MainClass.wVirtualSize * 0.9f, 220);
        Image bg = new Image(game.manager.getRegion("Pixel"));
        bg.setColor(0.098f, 0.098f, 0.098f, 1f);
        bg.setSize(row.getWidth(), row.getHeight());
        row.addActor(bg);

        Label label = new Label(text, Manager.styleLumber50White);
        label.setFontScale(1.3f);
        label.setWrap(true);
        label.setAlignment(Align.left);
        // 60 is left free on the left and 560 on the right for the reward.
        label.setSize(row.getWidth() - 560, row.getHeight());
        label.setPosition(60, 0);
        row.addActor(label);

        if (reward > 0) {
            Image gold = new Image(game.manager.getRegion("Gold"));
            gold.setPosition(row.getWidth() - 60 - gold.getWidth(), row.getHeight() / 2f - gold.getHeight() / 2f);
            row.addActor(gold);
            Label labelReward = new Label("+" + reward, Manager.styleRoboto65White);
            labelReward.setAlignment(Align.right);
            labelReward.setSize(400, row.getHeight());
            labelReward.setPosition(gold.getX() - 20 - labelReward.getWidth(), 0);
            row.addActor(labelReward);
        }
        // The alpha of the row also dims its children.
        row.getColor().a = open ? 1f : 0.35f;
        return row;
    }

    private int[] getAmounts(int type) {
        switch (type) {
            case 1:
                return SettingsGame.amountArchAllMoney;
            case 2:
                return SettingsGame.amountArchDeath;
            default:
                // Type 3, and any other type, uses the business arrays.
                return SettingsGame.amountArchBusiness;
        }
    }

    private int[] getRewards(int type) {
        switch (type) {
            case 1:
                return SettingsGame.rewardArchAllMoney;
            case 2:
                return SettingsGame.rewardArchDeath;
            default:
                return SettingsGame.rewardArchBusiness;
        }
    }
}
