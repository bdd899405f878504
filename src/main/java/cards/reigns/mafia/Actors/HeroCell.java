/*
 * Shows a hero in a panel cell, with the name in the upper half and a money value in the lower
 * half, both in the same style and scale. The name comes either from stored preferences or from
 * two random text keys.
 */
package cards.reigns.mafia.Actors;

import cards.reigns.mafia.MainClass;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.Random;

public class HeroCell extends Group {
    private final Label labelName, labelMoney;
    private final MainClass game;

    public HeroCell(MainClass game, String name, String money, Label.LabelStyle style, float width, float height, float fontScale) {
        this.game = game;
        setSize(width, height);
        Image bg = new Image(game.manager.getRegion("PanelHeroCell"));
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
        labelName = new Label(name, style);
        labelName.setAlignment(Align.center);
        labelName.setSize(getWidth(), getHeight() / 2f);
        // The name band is the top half moved down 15 and the money band is the bottom half moved
        // up 15, pulling the two lines toward the middle.
        labelName.setPosition(0, getHeight() / 2f - 15);
        labelName.setFontScale(fontScale);
        addActor(labelName);
        labelMoney = new Label(money, style);
        labelMoney.setAlignment(Align.center);
        labelMoney.setSize(getWidth(), getHeight() / 2f);
        labelMoney.setPosition(0, 15);
        labelMoney.setFontScale(fontScale);
        addActor(labelMoney);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The cell skips drawing once its y plus its parent's y exceeds 1795; for example, a
        // parent at 1000 and a cell at 800 give 1800, so the cell is not drawn.
        if (getY() + getParent().getY() > 1795f) return;
        super.draw(batch, parentAlpha);
    }

    public String getHeroName() {
        return labelName.getText().toString();
    }

    public void setHeroName() {
        String heroName;

        // A stored HeroName is used unless it is missing or is the literal string null; a random
        // name built otherwise is not saved here.
        if (!game.manager.preferences.getString("HeroName", "null").equals("null")) {
            heroName = game.manager.preferences.getString("HeroName", "null");
        } else {
            Random random = new Random();
            // rnd0 falls in 1 to 48 and rnd1 in 1 to 39, selecting keys such as name0-12 and
            // name1-7, whose texts are joined with a space.
            int rnd0 = random.nextInt(48) + 1;
            int rnd1 = random.nextInt(39) + 1;
            String n0 = game.manager.getText("name0-" + rnd0);
            String n1 = game.manager.getText("name1-" + rnd1);

            heroName = n0 + " " + n1;
        }
        labelName.setText(heroName);
    }

    public void setMoney(String money) {
        labelMoney.setText(money);
    }
}
