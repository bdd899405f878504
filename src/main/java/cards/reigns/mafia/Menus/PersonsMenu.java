/*
 * Shows a scrollable gallery of person cards. When shown, the menu makes a card for every person
 * whose voice is non-empty, fully builds the persons listed in lastSeasonPersons or openPersons,
 * and sorts built cards first. When hidden, it unloads face textures and removes every card. Each
 * card's act requests its face textures once it overlaps the 0 to 3840 band and draws the face
 * when all of them are loaded. When the card leaves that band, it clears the face and unloads
 * textures that neither Card.loadedTextureFaceArray nor another loading or shown card still needs.
 */
package cards.reigns.mafia.Menus;

import cards.reigns.mafia.Actors.Card;
import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Manager;
import cards.reigns.mafia.MyActors.MyGroupMoved;
import cards.reigns.mafia.Utility.FaceInfo;
import cards.reigns.mafia.Utility.L;
import cards.reigns.mafia.Utility.PersonInfo;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class PersonsMenu extends SubMenu {
    private final MainClass game;
    /**
     * Holds only PersonCard children; the casts in setVisible, sort and act depend on that.
     */
    private final MyGroupMoved groupContent;
    public PersonsMenu(final MainClass game) {
        super(game, "Persons");
        this.game = game;

        groupContent = createContentGroup(0f);
        addActor(groupContent);

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Cards start UNBUILT, showing only a 0.7-alpha background.
            for (int i = 0; i < game.personCenter.personsArray.size; i++) {
                if (!game.personCenter.personsArray.get(i).voice.isEmpty()) {
                    PersonCard pc = new PersonCard(game.personCenter.personsArray.get(i));
                    groupContent.addActor(pc);
                }
            }
            // Each listed index is matched against the cards' personInfo.index. The break stops at
            // the first match, and setZIndex(0) moves the built card to the front of the child
            // order.
            if (game.personCenter.lastSeasonPersons != null) {
                for (int i = 0; i < game.personCenter.lastSeasonPersons.size; i++) {
                    for (int j = 0; j < groupContent.getChildren().size; j++) {
                        PersonCard pc = (PersonCard) groupContent.getChild(j);
                        if (game.personCenter.lastSeasonPersons.get(i) == pc.personInfo.index) {
                            // A person in both lists is built only once, because the second match
                            // finds it no longer UNBUILT.
                            if (pc.loadState == PersonCard.UNBUILT) {
                                pc.buildContent();
                                pc.setZIndex(0);
                            }
                            break;
                        }
                    }
                }
            }
            for (int personIndex : game.cardCenter.openPersons) {
                for (int i = 0; i < groupContent.getChildren().size; i++) {
                    PersonCard pc = (PersonCard) groupContent.getChild(i);
                    if (personIndex == pc.personInfo.index) {
                        if (pc.loadState == PersonCard.UNBUILT) {
                            pc.buildContent();
                            pc.setZIndex(0);
                        }
                        break;
                    }
                }
            }
            // Sorting comes after all building, so the freshly built cards are ordered ahead of
            // unbuilt ones.
            sort();
        } else {
            // groupContent is still null when SubMenu's constructor calls setVisible(false),
            // before this constructor assigns it. Cards are disposed to release textures and then
            // removed, so the next show rebuilds every card.
            if (groupContent != null) {
                for (int i = 0; i < groupContent.getChildren().size; i++) {
                    PersonCard pc = (PersonCard) groupContent.getChild(i);
                    pc.dispose();
                }
                groupContent.clearChildren();
            }
        }
    }
    /**
     * Orders cards by descending loadState: FACE_SHOWN (3) before FACE_LOADING (2), then BUILT
     * (1), then UNBUILT (0). groupContent.reposition is then applied in that order. topPanel is
     * raised again because groupContent was added after it and would otherwise draw over it.
     */
    public void sort() {
        groupContent.getChildren().sort((o1, o2)->{
            PersonCard pc1 = (PersonCard)o1;
            PersonCard pc2 = (PersonCard)o2;
            return Integer.compare(pc2.loadState, pc1.loadState);
        });
        groupContent.reposition(0f, 150f, 2);
        topPanel.setZIndex(getChildren().size-1);
    }
    private class PersonCard extends Group {
        /**
         * The numeric order matters: sort compares these values, and act treats anything at or
         * above FACE_LOADING as holding textures.
         */
        private static final int UNBUILT = 0, BUILT = 1, FACE_LOADING = 2, FACE_SHOWN = 3;
        private final PersonInfo personInfo;
        private int loadState = UNBUILT;
        private Group faceGroup;
        private Group backGroup;

        /**
         * Only the background is added here, so buildContent can reach it with peek(). The card
         * takes its size from that image.
         */
        public PersonCard(PersonInfo personInfo) {
            this.personInfo = personInfo;
            Image bg = new Image(game.manager.getRegion("Card"));
            bg.getColor().a = 0.7f;
            addActor(bg);
            setSize(bg.getWidth(), bg.getHeight());

        }
        /**
         * Unloads each loaded face texture that Card.loadedTextureFaceArray does not list. Unlike
         * act, it does not check other cards, since setVisible(false) disposes them all.
         */
        private void dispose() {
            for (FaceInfo faceInfo : personInfo.faceInfoArray) {
                boolean unload = true;
                for (String nameRegionNew : Card.loadedTextureFaceArray) {
                    if (nameRegionNew.equals(faceInfo.nameRegion)) {
                        unload = false;
                        break;
                    }
                }
                if (unload) {
                    if (game.manager.isLoaded("texture/Face/" + faceInfo.nameRegion + ".png", Texture.class))
                        game.manager.unload("texture/Face/" + faceInfo.nameRegion + ".png");
                }
            }
        }

        private void buildContent() {
            // The guard keeps building to once per card, so repeated calls from the two person
            // lists add nothing.
            if (loadState != UNBUILT) return;
            // Full alpha on the background marks the card as built.
            getChildren().peek().getColor().a = 1f;
            loadState = BUILT;

            Image line = new Image(game.manager.getRegion("Pixel"));
            line.setColor(147f/255f, 45f/255f, 21f/255f, 0.9f);
            line.setTouchable(Touchable.disabled);
            line.setSize(getWidth()*0.8f, 5);
            line.setPosition(getWidth()/2f-line.getWidth()/2f, 80);
            addActor(line);

            Label descLabel = new Label(game.manager.getDataText(personInfo.desc), new Label.LabelStyle(game.manager.getFont(Manager.FONTS.LUBMER50), L.CARD_FONT_COLOR));
            // Fits the description to 88% of the card width, capped at 1.4. For width 500 and
            // preferred width 400 the scale is 1.1; for preferred width 200 the scale would be 2.2
            // and is capped to 1.4.
            float scale = getWidth() * 0.88f / descLabel.getPrefWidth();
            descLabel.setFontScale(scale>1.4f?1.4f:scale);
            descLabel.setWidth(getWidth());
            descLabel.setAlignment(Align.center);
            descLabel.setTouchable(Touchable.disabled);
            // The line sits at y 80 with height 5, so the description starts at y 95.
            descLabel.setPosition(0, line.getY()+line.getHeight()+10);
            addActor(descLabel);


            Label nameLabel = new Label(game.manager.getDataText(personInfo.name), new Label.LabelStyle(game.manager.getFont(Manager.FONTS.LUBMER50), L.CARD_FONT_COLOR));
            nameLabel.setFontScale(1f);
            // The name fills the band below the line, from y 10.
            nameLabel.setSize(getWidth(), line.getY());
            nameLabel.setAlignment(Align.center);
            nameLabel.setTouchable(Touchable.disabled);
            nameLabel.setPosition(0, 10);
            addActor(nameLabel);

            // Both face groups are added after the labels, so they draw on top of them, and
            // backGroup draws above faceGroup.
            faceGroup = new Group();
            faceGroup.setSize(getWidth(), getHeight());
            addActor(faceGroup);
            backGroup = new Group();
            backGroup.setSize(getWidth(), getHeight());
            addActor(backGroup);
        }

        @Override
        public void act(float delta) {
            // Tests whether the card's vertical span overlaps 0 to 3840 in menu coordinates. For a
            // parent y of -1000, a card y of 900 and height 600, the span is -100 to 500, so the
            // card is inside.
            if (getParent().getY()+getY()+ getHeight() > 0 && getParent().getY()+getY() < 3840f) {
                // Only BUILT cards request textures, so UNBUILT cards never load faces. The state
                // moves to FACE_LOADING so the requests are queued once.
                if (loadState == BUILT) {
                    L.Log("loadPersonTexture: personInfo.faceInfoArray="+personInfo.faceInfoArray);
                    loadState = FACE_LOADING;
                    for (FaceInfo faceInfo : personInfo.faceInfoArray) {
                        L.Log("personInfo.faceInfoArray="+faceInfo.nameRegion);
                        if (!game.manager.isLoaded("texture/Face/" + faceInfo.nameRegion + ".png", Texture.class))
                            game.manager.load("texture/Face/" + faceInfo.nameRegion + ".png", Texture.class);
                    }
                }
                // This can run in the same frame as the requests. A texture that is not yet loaded
                // returns early and keeps FACE_LOADING, and the check repeats on later frames.
                if (loadState == FACE_LOADING) {
                    for (FaceInfo faceInfo : personInfo.faceInfoArray) {
                        if (!game.manager.isLoaded("texture/Face/" + faceInfo.nameRegion + ".png", Texture.class))
                            return;
                    }
                    L.Log("showPerson");
                    loadState = FACE_SHOWN;
                    // Clearing first keeps a card that re-enters the band from stacking a second
                    // face.
                    backGroup.clearChildren();
                    faceGroup.clearChildren();
                    game.personCenter.createFace(personInfo, faceGroup, backGroup, 1f, false);
                    backGroup.setScale(0.5f);
                    faceGroup.setScale(0.5f);
                }
            } else {
                // Only FACE_SHOWN cards release their textures; a card leaving while FACE_LOADING
                // keeps its state and its queued loads. Dropping to BUILT makes the card request
                // the textures again when it re-enters.
                if (loadState == FACE_SHOWN) {
                    L.Log("disposePersonTexture");
                    loadState = BUILT;
                    backGroup.clearChildren();
                    faceGroup.clearChildren();
                    for (FaceInfo faceInfo : personInfo.faceInfoArray) {
                        boolean unload = true;
                        for (String nameRegionNew : Card.loadedTextureFaceArray) {
                            if (nameRegionNew.equals(faceInfo.nameRegion)) {
                                unload = false;
                                break;
                            }
                        }
                        if (unload) {
                            // keep textures still used by other visible cards
                            for (int i = 0; i < groupContent.getChildren().size; i++) {
                                PersonCard card = (PersonCard) groupContent.getChild(i);
                                if (card.loadState >= FACE_LOADING) {
                                    for (FaceInfo faceInfo2 : card.personInfo.faceInfoArray) {
                                        if (faceInfo2.nameRegion.equals(faceInfo.nameRegion)) {
                                            unload = false;
                                            break;
                                        }
                                    }
                                }
                                if (!unload)
                                    break;
                            }
                        }
                        // Unloads only textures the manager reports as loaded.
                        if (unload) {
                            if (game.manager.isLoaded("texture/Face/" + faceInfo.nameRegion + ".png", Texture.class))
                                game.manager.unload("texture/Face/" + faceInfo.nameRegion + ".png");
                        }
                    }

                }
            }
        }
    }
}
