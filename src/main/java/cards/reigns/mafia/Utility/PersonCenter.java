/*
 * Loads the persons for the active history and season from a JSON text file, finds a person by its
 * index field, and builds a face by adding one Image per face part to a body or head group. When
 * asked, it also adds animations parsed from space-separated number strings, both to each part and
 * to the head group as a whole. load must succeed before getPerson, which reads personsArray,
 * while createFace works only on the PersonInfo it is given.
 */
package cards.reigns.mafia.Utility;

import cards.reigns.mafia.MainClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

public class PersonCenter {
    /**
     * Null until load succeeds; getPerson searches it by each entry's index field, not by
     * position.
     */
    public Array<PersonInfo> personsArray;
    public Array<Integer> lastSeasonPersons;
    private final MainClass game;
    public PersonCenter(MainClass game)
    {
        this.game=game;
    }


    /**
     * Builds one step: wait delay seconds, then, repeat times, move by (x, y) while rotating by r
     * over time seconds and move and rotate back over another time seconds, so each cycle ends
     * where it began. A repeat of 0 means once; a time of 0 gives an empty sequence that also
     * drops the delay. Example: repeat 2, time 0.5, delay 1 runs 1 + 2 × (0.5 + 0.5) = 3 seconds.
     */
    private SequenceAction getAction(int repeat, float x, float y, float r, float time, float delay){
        if (repeat == 0)repeat = 1;
        if (time == 0)return Actions.sequence();
        else {
            return Actions.sequence(Actions.delay(delay), Actions.repeat(repeat,
                    Actions.sequence(Actions.parallel(Actions.moveBy(x, y, time),Actions.rotateBy(r, time)), Actions.parallel(Actions.moveBy(-x, -y, time),Actions.rotateBy(-r, time)))));
        }
    }

    /**
     * Positions are face coordinates times 4 times coefficient and scales are times coefficient,
     * so face x 10 with coefficient 0.5 lands at 20.
     */
    public void createFace(PersonInfo personInfo,Group bodyGroup, Group headGroup, float coefficient, boolean isSet){
        for (FaceInfo faceInfo:new Array.ArrayIterable<>(personInfo.faceInfoArray)) {
            Image faceImage;
            try {
                // A texture that cannot be fetched is logged and replaced by an empty Image, so
                // the rest of the face is still built.
                faceImage = new Image(game.manager.getTextureFace(faceInfo.nameRegion));
            }catch (Exception e){
                L.ERROR("Error create faceImage="+faceInfo.nameRegion+" ex="+e.getMessage());
                faceImage=new Image();
            }
            // A centred origin makes scaling, rotation and any rotating animation turn around the
            // part's middle.
            faceImage.setOrigin(Align.center);
            faceImage.setX (faceInfo.x*4*coefficient);
            faceImage.setY (faceInfo.y*4*coefficient);
            faceImage.setScaleX(faceInfo.scaleX*coefficient);
            faceImage.setScaleY(faceInfo.scaleY*coefficient);
            faceImage.setRotation(faceInfo.rotate);
            faceImage.setColor(faceInfo.color);
            // Head parts go into headGroup so the head animation below moves them together.
            if (faceInfo.head)headGroup.addActor(faceImage);
            else bodyGroup.addActor(faceImage);
            if (isSet) {
                Array<SequenceAction> array = new Array<>();
                // Loop pause, taken only from the seventh field of the first entry.
                float delay=0;
                for (int i = 0; i < faceInfo.strAnim.size;i++) {
                    int repeat = 0;
                    String value = faceInfo.strAnim.get(i);
                    // fields: time, delay, y, x, rotation, repeat, loop delay (first entry only)
                    String[] splitResult = value.split("\\s+");
                    float x = 0;
                    float y = 0;
                    float r = 0;
                    float time = 0;
                    float delayAct = 0;
                    // Fields are read by position: missing trailing fields stay 0 and fields past
                    // the seventh are ignored. Each must parse as a float, because parseFloat
                    // throws and nothing here catches it. Example: "1 0 2 0 10 3 5" gives time 1,
                    // delay 0, y 8, x 0, rotation 10, repeat 3 and a 5 second pause.
                    for (int j = 0; j < splitResult.length;j++) {
                        switch (j) {
                            case (0): {
                                time = Float.parseFloat(splitResult[j]);
                                break;
                            }
                            case (1): {
                                delayAct = Float.parseFloat(splitResult[j]);
                                break;
                            }
                            case (2): {
                                y = Float.parseFloat(splitResult[j])*4;
                                break;
                            }
                            case (3): {
                                x = Float.parseFloat(splitResult[j])*4;
                                break;
                            }
                            case (4): {
                                r = Float.parseFloat(splitResult[j]);
                                break;
                            }
                            case (5): {
                                repeat = (int)Float.parseFloat(splitResult[j]);
                                break;
                            }
                            case (6):{
                                if(i==0)delay = Float.parseFloat(splitResult[j]);
                                break;
                            }
                        }
                    }
                    array.add(getAction(repeat,x,y,r,time,delayAct));
                }
                // Copied into a plain array to pass as the varargs of Actions.sequence.
                SequenceAction[] sequenceAction = new SequenceAction[array.size];
                for (int i=0;i<sequenceAction.length;i++)sequenceAction[i]=array.get(i);
                // With a pause the steps play, wait and start over forever; the example above
                // gives 3 × 2 = 6 seconds of motion, then 5 of rest. Without one they play once.
                if (delay>0)faceImage.addAction(Actions.forever(Actions.sequence(Actions.sequence(sequenceAction),Actions.delay(delay))));
                else faceImage.addAction(Actions.sequence(sequenceAction));
            }
        }

        // Same string format, but applied to headGroup itself after all parts are added, so every
        // head part moves on top of its own animation.
        if (isSet) {
            Array<SequenceAction> array = new Array<>();
            float delay=0;
            for (int i = 0; i < personInfo.headAnim.size;i++) {
                int repeat = 0;
                String value = personInfo.headAnim.get(i);
                String[] splitResult = value.split("\\s+");
                float x = 0;
                float y = 0;
                float r = 0;
                float time = 0;
                float delayAct = 0;
                for (int j = 0; j < splitResult.length;j++) {
                    switch (j) {
                        case (0): {
                            time = Float.parseFloat(splitResult[j]);
                            break;
                        }
                        case (1): {
                            delayAct = Float.parseFloat(splitResult[j]);
                            break;
                        }
                        case (2): {
                            y = Float.parseFloat(splitResult[j])*4;
                            break;
                        }
                        case (3): {
                            x = Float.parseFloat(splitResult[j])*4;
                            break;
                        }
                        case (4): {
                            r = Float.parseFloat(splitResult[j]);
                            break;
                        }
                        case (5): {
                            repeat = (int)Float.parseFloat(splitResult[j]);
                            break;
                        }
                        case (6):{
                            if(i==0)delay = Float.parseFloat(splitResult[j]);
                            break;
                        }
                    }
                }
                array.add(getAction(repeat,x,y,r,time,delayAct));
            }
            SequenceAction[] sequenceAction = new SequenceAction[array.size];
            for (int i=0;i<sequenceAction.length;i++)sequenceAction[i]=array.get(i);
            if (delay>0)headGroup.addAction(Actions.forever(Actions.sequence(Actions.sequence(sequenceAction),Actions.delay(delay))));
            else headGroup.addAction(Actions.sequence(sequenceAction));
        }
    }

    /**
     * Returns the first matching person; with no match it logs and falls back to the first
     * element, and fails if personsArray is empty or null.
     */
    public PersonInfo getPerson(int indexPerson){
        for (PersonInfo per:new Array.ArrayIterable<>(personsArray)) {
            if (per.index==indexPerson){
                return per;
            }
        }

        L.ERROR("getPerson("+indexPerson+") don't find. Return 0 persons");
        return personsArray.get(0);
    }

    public void load() {

        // A missing file restarts the game and returns, leaving both arrays unchanged.
        if (!Gdx.files.internal("histories/"+MainClass.activeHistory+"/persons/persons-"+MainClass.season+".txt").exists()){
            game.restartGame(true);
            return;
        }

        Json json = new Json();
        // Tells Json which class to build for personInfoArray elements, since the Array's generic
        // type is not known at run time.
        json.setElementType(Persons.class, "personInfoArray", PersonInfo.class);
        Persons persons=json.fromJson(Persons.class,Gdx.files.internal("histories/"+MainClass.activeHistory+"/persons/persons-"+MainClass.season+".txt"));
        personsArray=persons.personInfoArray;
        lastSeasonPersons=persons.lastSeasonPersons;
        L.Log("Load persons:"+personsArray.toString());
    }

}
