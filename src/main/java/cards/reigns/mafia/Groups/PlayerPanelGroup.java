/*
 * Builds the bottom player panel of the game screen and keeps it in step with the game's global
 * money, gold, season and mark state. The constructor lays out two portrait frames, an animated
 * line outline between them, the money and name labels, the season start and end labels with their
 * ticks, a progress arrow, a skull layer and an oracle counter. act eases the shown money and gold
 * toward MainClass.money and MainClass.gold each frame and mirrors them into two other money
 * groups, while addMoney changes the real balance and flashes the change. load restores the saved
 * arrow position, the name and this season's skulls, and updateMarkPlace moves the arrow and saves
 * its position.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Menus.HelpMenu;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.MyActors.MyImagePattern;
import cards.reigns.mafia.Utility.CardCenter;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.SettingsGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class PlayerPanelGroup extends Group {
  final private Image mark1;
  final private Image mark2;
  final private MainClass game;
  final private GameScreen screen;
  final private Label labelMoney;
  final private Label labelName;
  final private Label labelAddMoney;
  final private Label labelMark1;
  final private Label labelMark2;
  final private Image mark;
  final private Group groupSculls;
  final private Image imageOracle;
  final private Group groupOracle;
  final private Label labelOracle;
  /**
   * Amounts currently displayed; both start at 0 and act steps them toward the real balances, so
   * the panel counts up from zero the first time it is shown.
   */
  private int showMoney;
  private int showGold;
  
  
  public PlayerPanelGroup(final MainClass mainClass, final GameScreen screen) {
    game = mainClass;
    this.screen = screen;
    
    setSize(MainClass.wVirtualSize, 380);
    setPosition(MainClass.x0, 0);
    addListener(new ActorGestureListener() {
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
      }
    });
    MyImagePattern patternSpace;
    patternSpace = new MyImagePattern(
        mainClass.manager.getRegion("Panel"));
    patternSpace.setWidth(MainClass.wVirtualSize);
    // Places the tiled background so that its top sits 56 units above the panel's top edge,
    // whatever the pattern's height.
    patternSpace.setY(-patternSpace.getHeight() + getHeight() + 56);
    addActor(patternSpace);
    
    
    // The two frames sit symmetrically, 500 units either side of the centre; their positions
    // anchor the line outline, the oracle icon and the 1000-wide tap area between them.
    Actor image = new Image(mainClass.manager.getRegion("PersonFrame0"));
    image.getColor().a = 0;
    image.addAction(fadeIn(0.5f));
    image.setPosition(
        getWidth() / 2 - 500 - image.getWidth(),
        getHeight() / 2 - image.getHeight() / 2);
    addActor(image);
    
    Actor image1 = new Image(mainClass.manager.getRegion("PersonFrame01"));
    image1.getColor().a = 0;
    image1.addAction(fadeIn(0.5f));
    image1.setPosition(
        getWidth() / 2 + 500,
        getHeight() / 2 - image1.getHeight() / 2);
    addActor(image1);
  
    
    // Seven 4x4 pixels grow into a rectangle outline from x = image.x + 75 to image1.x + 32 and y
    // = centre ± 150, joining the two frames; each one starts 0.2 s after the previous one, after
    // a 0.5 s wait, so the outline is drawn piece by piece.
    for(int i=0; i < 7; i ++) {
      Actor actor = new Image(mainClass.manager.getRegion("Pixel"));
  
      addActor(actor);
      actor.setSize(4, 4);
      actor.setColor(L.PERSON);
      actor.getColor().a = 0.55f;
      switch (i) {
        // Rises from the left frame's top; its height of 150 - image1.height / 2 reaches the top
        // edge only when both frames have the same height.
        case 0:
          actor.setPosition(
              image.getX() + 75,
              image.getY() + image.getHeight());
  
          actor.addAction(
              sequence(
                  delay(0 + i * 0.2f + 0.5f),
                  visible(true),
                  sizeTo(4, 150 - image1.getHeight() / 2, 0.3f))
          );
          
          break;
        // The bottom edge grows leftward: moving the start to the left frame's line while widening
        // by the same span keeps the right end fixed on the right frame's line.
        case 1:
          actor.setPosition(
              image1.getX() + 32,
              getHeight() / 2 - 150);
  
          actor.addAction(
              sequence(
                  delay(0 + i * 0.2f + 0.5f),
                  visible(true),
                  parallel(
                      moveTo(image.getX() + 75,  actor.getY(), 1.2f),
                      sizeTo(image1.getX() + 32 - image.getX() - 75,  4, 1.2f)
                  ))
          );
          
          break;
        case 2:
          actor.setPosition(
              getWidth() / 2,
              getHeight() / 2 + 150
          );
  
          actor.addAction(
              sequence(
                  delay(0 + i * 0.2f + 0.5f),
                  visible(true),
                  sizeTo(image1.getX() + 32 - getWidth() / 2, 4 , 0.6f))
          );
          
          break;
        // Drops from the left frame's bottom to the bottom edge by sliding down while growing, so
        // the upper end stays on the frame.
        case 3:
          actor.setPosition(
              image.getX() + 75,
              image.getY());
  
          actor.addAction(
              sequence(
                  delay(0 + i * 0.2f + 0.5f),
                  visible(true),
                  parallel(
                      moveTo(actor.getX(), getHeight() / 2 - 150, 0.3f),
                      sizeTo(4, image.getY() - (getHeight() / 2 - 150), 0.3f)
                  ))
          );
          break;
        case 4:
          actor.setPosition(
              image1.getX() + 32,
              getHeight() / 2 - 150);
  
          actor.addAction(
              sequence(
                  delay(0 + i * 0.2f + 0.5f),
                  visible(true),
                  sizeTo(4, image1.getY() - (getHeight() / 2 - 150), 0.3f)));
          
          break;
        // Same leftward growth as the bottom edge, covering the top edge's left half from the
        // centre.
        case 5:
          actor.setPosition(
              getWidth() / 2, getHeight() / 2 + 150);
  
          actor.addAction(
              sequence(
                  delay(0 + i * 0.2f + 0.5f),
                  visible(true),
                  parallel(
                      moveTo(image.getX() + 75,  actor.getY(), 0.6f),
                      sizeTo(getWidth() / 2 - image.getX() - 75, 4 , 0.6f))
              ));
  
          break;
        case 6:
          actor.setPosition(
              image1.getX() + 32, getHeight() / 2 + 150);
  
          actor.addAction(
              sequence(
                  delay(0 + i * 0.2f + 0.5f),
                  visible(true),
                  parallel(
                      moveTo(actor.getX(), image1.getY() + image1.getHeight(), 0.3f),
                      sizeTo(4, getHeight() / 2 + 150 - image1.getY() - image1.getHeight(), 0.3f)
                  ))
          );
  
          break;
      }
    }
    
    labelMoney = new Label("$ 000 000 000",
        Manager.styleLumber50White);
    // The labels start transparent and fade in with the frames; the placeholder text only gives
    // the label a size until real amounts arrive.
    labelMoney.getColor().a = 0;
    labelMoney.addAction(fadeIn(0.5f));
    labelMoney.setFontScale(2);
    labelMoney.setAlignment(Align.center);
    labelMoney.setPosition(
        getWidth() / 2 - labelMoney.getWidth() / 2 ,
        getHeight() / 2 - labelMoney.getHeight() / 2 + 30
    );
    addActor(labelMoney);

    labelName = new Label("Имя Персонажа",
        Manager.styleLumber50White);
    labelName.getColor().a = 0;
    labelName.addAction(fadeIn(0.5f));
    labelName.setAlignment(Align.center);
    labelName.setFontScale(1.2f);
    // Resizing to the preferred size after setting the 1.2 scale makes the centring below use the
    // scaled text size.
    labelName.setSize(labelName.getPrefWidth(), labelName.getPrefHeight());
    labelName.setPosition(
        getWidth() / 2 - labelName.getWidth() / 2 ,
        labelMoney.getY() -  labelName.getHeight() - 20
    );
    addActor(labelName);
    
    labelAddMoney = new Label("$ 000 000 000",
        Manager.styleLumber50White);
    labelAddMoney.setFontScale(1.4f);
    labelAddMoney.setAlignment(Align.right);
    labelAddMoney.setWidth(labelMoney.getPrefWidth());
    labelAddMoney.setPosition(
        getWidth() / 2 - labelAddMoney.getWidth() / 2 ,
        labelMoney.getY() + labelMoney.getHeight() + 15
    );
    // Stays hidden until addMoney shows it above the balance for one short fade cycle.
    labelAddMoney.setVisible(false);
    addActor(labelAddMoney);
    
    labelMark1 = new Label("0000",
        Manager.styleLumber50White);
    labelMark1.setPosition(
        142 - labelMark1.getWidth() / 2,
        getHeight() - labelMark1.getHeight() - 20
    );
    addActor(labelMark1);
    
    mark1 = new Image(mainClass.manager.getRegion("Pixel"));
    mark1.setSize(8, 22);
    // Each tick is centred under its year label and straddles the panel's top edge, half above it
    // and half below.
    mark1.setPosition(
        labelMark1.getX() + labelMark1.getWidth() / 2 - mark1.getWidth() / 2,
        getHeight() - mark1.getHeight() / 2
    );
    addActor(mark1);
    
    labelMark2 = new Label("0000",
        Manager.styleLumber50White);
    labelMark2.setPosition(
        getWidth() - 142 - labelMark2.getWidth() / 2,
        getHeight() - labelMark2.getHeight() - 20
    );
    addActor(labelMark2);
  
    mark2 = new Image(mainClass.manager.getRegion("Pixel"));
    mark2.setSize(8, 22);
    mark2.setPosition(
        labelMark2.getX() + labelMark2.getWidth() / 2 - mark2.getWidth() / 2,
        getHeight() - mark2.getHeight() / 2
    );
    addActor(mark2);
    
    mark = new Image(mainClass.manager.getRegion("Arrow"));
    mark.setOrigin(Align.center);
    mark.setRotation(180);
    mark.setColor(
        0.5686275f,
        0.4509804f,
        0.03529412f,
    1);
    // The arrow starts at the start tick; load and updateMarkPlace later change only its X.
    mark.setPosition(mark1.getX(), getHeight() + 15);
    mark.setScale(0.8f);
    addActor(mark);
  
    // Skulls added by addIconDeath and load live in this group, so updateMarkLabel can remove them
    // all at once.
    groupSculls = new Group();
    addActor(groupSculls);
    
    imageOracle = new Image(mainClass.manager.getRegion("IconDetective"));
    groupOracle = new Group();
    addActor(groupOracle);
  
    // Shared by the icon and its count label, so tapping either one opens the popup with
    // categoriesGroup's oracle amount, and pressing either one enlarges only the icon.
    ActorGestureListener actorGestureListenerOracle = new ActorGestureListener() {
  
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        
        mainClass.popUp.showPopUp(
            mainClass.manager
                .getTextFormat("HelperInfo-4",
                    mainClass.gameScreen.categoriesGroup.getAmountOracle()),
            "Close", null);
      }
  
      @Override
      public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        imageOracle.setScale(1.1f);
      }
  
      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        imageOracle.setScale(1);
      }
      
    };

    imageOracle.setOrigin(Align.center);
    imageOracle.setColor(Color.valueOf("008300"));
    // Puts the icon's right edge at the middle of the strip between the right frame and the
    // panel's right side; the count label goes 10 units to its right.
    imageOracle.setPosition(
        getWidth() - (getWidth()
            - image1.getX() - image1.getWidth()) / 2  - imageOracle.getWidth(),
        getHeight() / 2 - imageOracle.getHeight()/ 2 - 4);
    imageOracle.addListener(actorGestureListenerOracle);
    groupOracle.addActor(imageOracle);
    
    labelOracle = new Label("0",
        Manager.styleLumber50White);
    labelOracle.setPosition(
        imageOracle.getX() + imageOracle.getWidth() + 10,
        imageOracle.getY() + imageOracle.getHeight() / 2
        - labelOracle.getHeight() / 2
    );
  
    labelOracle.setAlignment(Align.left);
    labelOracle.addListener(actorGestureListenerOracle);
    groupOracle.addActor(labelOracle);
    
    
    // invisible tap area over the center of the panel
    Actor actor = new Actor();
    actor.setSize(1000, 300);
    actor.setPosition(
        getWidth() / 2 - 500, getHeight() / 2 - 150);
    actor.addListener(new ActorGestureListener() {
  
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        mainClass.gameScreen.backKey();
      }
    });
    addActor(actor);
  }
  
  
  @Override
  public void act(float dt) {
    super.act(dt);
  
    // step the shown amounts toward the real ones
    if(showMoney != MainClass.money){
      // Moves a tenth of the gap per frame: going from 0 to 1000 shows 100, then 190, then 271 and
      // so on. Once the gap is under 10, integer division gives 0 and the step becomes ±1, so the
      // value lands exactly on the target.
      int d = (MainClass.money - showMoney) / 10;
      if(d == 0){
        if(MainClass.money > showMoney){
          d = 1;
        } else {
          d = -1;
        }
      }
      showMoney = showMoney + d;
      
      labelMoney.setText(L.getMoneyStr(showMoney));
  
      
      game.moneyGroup.updateLabelMoney(showMoney);
      screen.helpMenu.moneyGroup.updateLabelMoney(showMoney);
  
      // Reaching the target fades out the green or red tint that addMoney set, back to white;
      // clearing first also drops any fade still running.
      if(showMoney == MainClass.money) {
        labelMoney.clearActions();
        labelMoney.addAction(color(Color.WHITE, 0.5f));
      }
    }
  
    // Gold eases the same way but only feeds the two money groups, because this panel has no gold
    // label.
    if(showGold != MainClass.gold){
      int d = (MainClass.gold - showGold) / 10;
      if(d == 0){
        if(MainClass.gold > showGold){
          d = 1;
        } else {
          d = -1;
        }
      }
      showGold += d;
      game.moneyGroup.updateLabelGold(showGold);
      screen.helpMenu.moneyGroup.updateLabelGold(showGold);
    }
  }
  
  
  
  /**
   * Centres a half-size skull image under the arrow's current position.
   */
  public void addIconDeath() {
    Image actor = new Image(game.manager.getRegion("Scull"));
    actor.setSize(actor.getWidth()/2, actor.getHeight()/2);
    actor.setPosition(
        mark.getX() + mark.getWidth() / 2
            - actor.getWidth() / 2,
        mark.getY() - actor.getHeight());
    groupSculls.addActor(actor);
  }
  
  public void addMoney(int val) {
    L.Log( "addMoney=" + val  );
  
    // not enough money: spend it all and turn the rest of the debt into a debuff
    if(val < 0 && -val > MainClass.money){
      // debt is the negative remainder. With money 50 and val -200, debt is -150 and val becomes
      // -50, leaving the balance at 0; if HelpMenu.price were 10, the debuff count would be
      // ceil(150 / 60) = 3, sent as the third entry of the buff array.
      int debt = (val + MainClass.money);
      val = -MainClass.money;
      
      int amountDeBuff =
          (int) Math.ceil(debt * -1 / (HelpMenu.price * 6.0f));

      if(amountDeBuff < 1) {
        amountDeBuff = 1;
      }
      L.Log("amountDeBuff=" + amountDeBuff + " debt=" + debt );
  
      int[] arr = {0, 0, -amountDeBuff, 0};
      screen.buffsGroup.addBuffs(arr);
     
    }
    MainClass.money += val;
    
    
    // Only gains count toward activeMoney, allMoney and the lifetime thresholds; every gain
    // re-requests each threshold already passed, so openArch receives repeats.
    if(val > 0) {
      MainClass.activeMoney += val;
      MainClass.allMoney += val;
      L.Log("allMoney=" + MainClass.allMoney + " ");
    
      for (int i = 0; i < SettingsGame.amountArchAllMoney.length; i ++) {
        if (MainClass.allMoney >= SettingsGame.amountArchAllMoney[i]) {
          screen.archMenu.openArch(1, i);
        }
      }
    }
    
    // Green for a gain and red otherwise, so a zero change takes the loss colour and shows as "0$"
    // with no sign; act fades labelMoney back to white once the shown amount catches up.
    labelMoney.setColor(
        val > 0 ? Color.valueOf("34c402") : Color.valueOf("ac0000")
    );
    labelAddMoney.setVisible(true);
    labelAddMoney.setColor(
        val > 0 ? Color.valueOf("34c402") : Color.valueOf("ac0000")
    );
  
    labelAddMoney.setText((val > 0 ? "+" : "") + val + "$");
  
    // Clearing first restarts the 1.2 s flash when changes arrive in quick succession.
    labelAddMoney.clearActions();
    labelAddMoney.addAction(
        sequence(fadeIn(0.3f),
        delay(0.6f),
        fadeOut(0.3f),
        visible(false)
    ));
  }
  
  public Image getMark() {
    return mark;
  }
  
  /**
   * Falls back to the arrow's current X when no position was saved. updateMarkLabel clears the
   * skull layer, so the season's skulls must be added after it.
   */
  public void load() {
    getMark().setX(
        game.manager.preferences
            .getFloat("markPlace=", getMark().getX()));
    
    setNamePlayer(game.startMenu.activeHero.getHeroName());
    
    updateMarkLabel();
  
    // Only deaths recorded for the current season are redrawn; their season and xMark fields are
    // strings parsed here, and a non-numeric value throws NumberFormatException.
    for (int i = 0; i < game.startMenu.playerDeathArray.size; i++) {
      
      if(Integer.parseInt(game.startMenu.playerDeathArray.get(i).season) == MainClass.season){
        Image actor = new Image(game.manager.getRegion("Scull"));
        actor.setSize(actor.getWidth() / 2, actor.getHeight() / 2);
        actor.setPosition(
            Float.parseFloat(game.startMenu.playerDeathArray.get(i).xMark),
            getMark().getY() - actor.getHeight());
        groupSculls.addActor(actor);
      }
    }
  }
  
  public void setLabelOracle(int amount, boolean anim) {
    // The counter hides at zero and whenever the active card back is the oracle cover. The shake
    // turns the icon red and swings it ±20 degrees, then over 1 s it settles upright and returns
    // to the same green the constructor set.
    groupOracle.setVisible(amount > 0 &&
        !MainClass.activeCardBgStr.equals(ShopMenu.CARDS_COVER.ORACLE.toString()));
    labelOracle.setText( amount);
    
    
    if(anim) {
      imageOracle.addAction(
          sequence(
              color(Color.RED),
              rotateTo(20, 0.1f),
              rotateTo(-20, 0.2f),
              rotateTo(20, 0.2f),
              parallel(
                  rotateTo(0, 1),
                  color(Color.valueOf("008300"),1)))
      );
    }
    
  }
  
  public void setNamePlayer(String heroName) {
    labelName.setText(heroName);
  }
  
  /**
   * Sets the season's start and end year labels and removes every skull, so a new season starts
   * with an empty skull row.
   */
  public void updateMarkLabel() {
    labelMark1.setText(game.manager.getDataText("YearStart-" + MainClass.season));
    labelMark2.setText(game.manager.getDataText("YearEnd-" + MainClass.season));
    
    groupSculls.clearChildren();
  }
  
  public void updateMarkPlace() {
    // Places the arrow markActive/markSum of the way between the ticks: with ticks at x 138 and
    // 1738, markSum 10 and markActive 5, it lands at 938. Only overshoot past the end tick is
    // clamped, and the result is saved under the key that load reads.
    getMark().setX(mark1.getX() + (mark2.getX() - mark1.getX()) / CardCenter.markSum * CardCenter.markActive);
    
    if(getMark().getX() > mark2.getX()){
      getMark().setX(mark2.getX());
    }
    
    game.manager.preferences.putFloat("markPlace=", getMark().getX());
  }
  
  
}
