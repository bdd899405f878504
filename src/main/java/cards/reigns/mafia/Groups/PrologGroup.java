/*
 * Shows a full-screen black chapter intro for the current season, with the chapter's name and
 * text, while that chapter's prologue music loads. showProlog resets the labels, shows a "Loading"
 * hint and sets loading; act then polls the manager each frame until loading ends, starts the
 * music, fades the text in and turns the hint into a blinking "Skip". Touches are ignored while
 * loading. The first touch after that reveals everything at once, and the next one stops the
 * music, fades out and hands over to the game state.
 */
package cards.reigns.mafia.Groups;

import cards.reigns.mafia.GameScreen;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.Utility.L;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class PrologGroup extends Group {
  final private MainClass game;
  final private Label labelName;
  final private Label labelText;
  private boolean loading;
  final private Label labelSkip;
  
  
  public PrologGroup(final MainClass game) {
    this.game = game;
    
    // The 3840-square black background fills the group, so a touch anywhere on the overlay reaches
    // this listener.
    setSize(3840, 3840);
    
    addListener(new ActorGestureListener() {
      @Override
      public void touchDown(InputEvent event, float x, float y, int count,
          int button) {
        
        L.Log("Skip ");
        
        if(loading){
          return;
        }
  
        // first tap reveals the text and the skip hint, the next one starts the game
        if(labelSkip.isVisible() == false){
          // Clearing these actions also cancels act's delayed run that would show the hint, so the
          // hint is started here instead.
          labelName.clearActions();
          labelName.addAction(fadeIn(0.5f));
          labelText.clearActions();
          labelText.addAction(fadeIn(0.5f));
          
          labelSkip.clearActions();
          labelSkip.setVisible(true);
          labelSkip.getColor().a = 0;
          labelSkip.addAction(
              sequence(
                  forever(sequence(
                  fadeIn(1.2f),
                  fadeOut(1.2f)
              ))));
        } else {
          // Disabling touch first keeps taps during the 0.5 s fade from starting the game twice;
          // showProlog enables touch again.
          setTouchable(Touchable.disabled);
          game.manager.playSound(Manager.SOUNDS.click);
          game.manager.stopMusicChapter(
              "histories/"
                  + MainClass.activeHistory
                  + "/prologSounds"
                  + "/chapter-" + MainClass.season + ".ogg"
          );
          labelSkip.setVisible(false);
          labelName.clearActions();
          labelName.addAction(fadeOut(0.5f));
          labelText.clearActions();
          labelText.addAction(sequence(
              fadeOut(0.5f),
              run(() -> {
                startGame(game);
              })
      
          ));
        }
      }
  
      // Runs only after the text has faded out: it hides the overlay, then switches to game music
      // and the GAME state.
      private void startGame(MainClass game) {
        setVisible(false);
        
        game.manager.playMusic(Manager.MUSIC_TYPE.game);
        game.gameScreen.changeState(GameScreen.STATE_GAME.GAME);
      }
    });
  
  
    Actor background = new Image(game.manager.getRegion("Pixel"));
    background.setColor(0, 0, 0, 1);
    background.setSize(3840, 3840);
    addActor(background);
    
    labelName = new Label("00",
        Manager.styleLumber50White);
    labelName.setFontScale(1.4f);
    labelName.setWidth(MainClass.wVirtualSize);
    labelName.setAlignment(Align.center);
    labelName.setVisible(false);
    // Centres the label on x 1920, the middle of the 3840-wide group.
    labelName.setX(1920 - labelName.getWidth() / 2);
    addActor(labelName);
    
    
    
    labelText = new Label("00",
        Manager.styleLumber50White);
    labelText.setFontScale(1.3f);
    labelText.setWidth(MainClass.wVirtualSize - 90);
    labelText.setWrap(true);
    labelText.setAlignment(Align.center);
    labelText.setVisible(false);
    labelText.setX(1920 - labelText.getWidth() / 2);
    addActor(labelText);
  
    labelSkip = new Label("00",
        Manager.styleLumber50White);
    labelSkip.setFontScale(1.3f);
    labelSkip.setWidth(3840);
    labelSkip.setAlignment(Align.center);
    labelSkip.setPosition(0, 200);
    labelSkip.setVisible(false);
    labelSkip.setY(200);
    addActor(labelSkip);
    
    setVisible(false);
  }
  
  @Override
  public void act(float delta) {
    super.act(delta);
    
    if(loading){
      // The manager is polled once per frame. A true result ends loading, and the music plays only
      // if the chapter file actually loaded, so a missing track is skipped without sound.
      if(game.manager.update(17)) {
        loading = false;
        
        if(game.manager.isLoaded(
            "histories/"
                + MainClass.activeHistory
                + "/prologSounds"
                + "/chapter-" + MainClass.season + ".ogg")
        ) {
          game.manager.playMusicChapter(
              "histories/"
                  + MainClass.activeHistory
                  + "/prologSounds"
                  + "/chapter-" + MainClass.season + ".ogg");
        
        }
  
        // The "Loading" hint goes, and comes back as the "Skip" hint, which starts blinking about
        // 3 s after loading ends; until then a tap reveals the text.
        labelSkip.setVisible(false);
        labelSkip.setText(game.manager.getText("Skip" ));
        labelName.addAction(fadeIn(0.5f));
        labelText.addAction(sequence(
            delay(1),
            fadeIn(1),
            delay(1),
            run(() -> {
              labelSkip.setVisible(true);
              labelSkip.getColor().a = 0;
              labelSkip.addAction(
                  sequence(
                      forever(sequence(
                          fadeIn(1.2f),
                          fadeOut(1.2f)
                      ))));
            })
        ));
      }
  
    
    }
  
  }
  
  public void showProlog() {
    // From season 2 on, the previous season is logged before the new chapter is shown.
    if(MainClass.season > 1){
      game.logEndSeason();
    }
  
    setVisible(true);
    setTouchable(Touchable.enabled);
  
    game.gameScreen.helpMenu.updatePriceHelpers();
    
    // Setting loading makes act poll the manager and makes the touch listener ignore taps until
    // the music has finished loading.
    loading = true;
  
  
    game.manager.loadMusic(
        "histories/"
            + MainClass.activeHistory
            + "/prologSounds"
            + "/chapter-" + MainClass.season + ".ogg");
    
    labelName.setVisible(true);
    labelName.getColor().a = 0;
    String text = game.manager.getDataText("ChapterName-" + MainClass.season);
    labelName.setText(text) ;
    labelName.setY(2184);
    
    labelText.setVisible(true);
    labelText.getColor().a = 0;
    text = game.manager.getDataText("ChapterText-" + MainClass.season);
    labelText.setText(text) ;
    
    // The text is placed below the name using its wrapped preferred height, so a longer chapter
    // text starts lower.
    labelText.setY(
        labelName.getY()
            - labelText.getPrefHeight() / 2
            - labelText.getHeight() / 2
            - 60);
    // The hint shows "Loading" at full opacity; clearing its actions stops any blink left over
    // from the previous chapter.
    labelSkip.clearActions();
    labelSkip.getColor().a = 1;
    labelSkip.setText(game.manager.getText("Loading" ));
    labelSkip.setVisible(true);
  }
}
