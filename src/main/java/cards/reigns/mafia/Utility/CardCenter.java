/*
 * Keeps the card pool of one season and chooses which card to show next. loadSeason reads every
 * deck file in the season's data folder and drops cards whose indices are in the used-card save
 * file. It sorts the rest into start decks, ordinary decks, special decks, and the main deck's
 * main and supervisor cards. findCard() walks these groups in a fixed priority order, driven by
 * per-deck counters and shared counters kept in preferences; when nothing is left it moves to the
 * next season or ends the history. removeCard and removeDeckSupervisors append indices to the
 * used-card file so later loads skip those cards, and save puts the counters back into
 * preferences.
 */
package cards.reigns.mafia.Utility;

import cards.reigns.mafia.MainClass;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class CardCenter {

    /**
     * Static, so shared by every instance. markActive counts start-deck cards served this season
     * and is stored under "markActive"; markSum is not stored and is rebuilt on each load as the
     * number of first cards in start decks.
     */
    public static int markActive ;
    public static int markSum ;

    /**
     * count() raises each of these three by one for every served card except those from the
     * "Another Decks" step. counterSuperVisor is reset to 0 when a supervisor card is served, and
     * all three return to 0 in nextSeason.
     */
    public int counterCardLife;
    public int counterSuperVisor;
    public int counterCard;
    /**
     * Set by loadSeason, one file per season; removeCard and removeDeckSupervisors append to it,
     * so they need loadSeason to have run first.
     */
    private FileHandle usedCardFile;
    private final MainClass game;

    /**
     * Decks that are neither special nor start decks, sorted by descending posY.
     */
    private final Array<Deck> decks ;
    /**
     * Every card not in the used-card file at load, including non-first cards taken out of their
     * decks; removeCard does not touch this list.
     */
    private final Array<CardInfo> aliveCards ;

    /**
     * Decks flagged startDeck; each serves at most one card per round.
     */
    private final Array<Deck> startDecks ;
    /**
     * Special decks other than "main", kept whole and looked up by name, including "end".
     */
    private final Array<Deck> specialDecks ;

    /**
     * Cards of the special "main" deck, split by their superVisor flag.
     */
    private final Array<CardInfo> mainCards ;
    private final Array<CardInfo> superVisorCards ;

    /**
     * Person numbers of used cards in first-seen order; duplicates collapse.
     */
    public final Set<Integer> openPersons;

    public CardCenter(MainClass game){
        this.game = game;

        decks = new Array<>();
        aliveCards = new Array<>();

        startDecks = new Array<>();
        specialDecks = new Array<>();

        mainCards = new Array<>();
        superVisorCards = new Array<>();

        openPersons = new LinkedHashSet<>();
    }
    //Increments the counters and the deltaCounters of open decks.
    private void count(){
        // Only open decks advance deltaCounter, so a closed deck keeps its stored value until
        // findDeck opens it.
        for (Deck deck : decks) {
            if(deck.deckIsOpen) deck.deltaCounter++;
        }
        counterSuperVisor ++;
        counterCard = counterCard+1;
        counterCardLife++;
        L.Log("count()");
    }
    //Reads used card ids from the file and adds them to the array of used cards
    private static void readFileToArray(IntArray array , FileHandle fileHandle){
        // The file holds indices, each followed by a dot: "12.7." yields 12 and 7. Text after the
        // last dot is ignored, and a missing file leaves the array unchanged. An empty entry, as
        // in "3..4.", makes parseInt throw NumberFormatException.
        if (fileHandle.exists()) {
            StringBuilder data = new StringBuilder();
            String dataMsg = fileHandle.readString();
            if (dataMsg != null && !dataMsg.isEmpty()) {
                for (char ch : dataMsg.toCharArray()) {
                    if (ch == '.') {
                        // trim lets spaces or line breaks around a number pass.
                        int num = Integer.parseInt(data.toString().trim());
                        array.add(num);
                        data = new StringBuilder();
                    } else {
                        data.append(ch);
                    }
                }
            } else {
                L.ERROR("Unlocker Array " + fileHandle.name() + ": data null or empty");
            }
        }
    }

    //Saves the card counters.
    private void saveCounters(){

        // Values are only put, not flushed; nextSeason flushes after calling this.
        game.manager.preferences.putInteger("counterCardLife", counterCardLife);
        game.manager.preferences.putInteger("counterSuperVisor", counterSuperVisor);
        game.manager.preferences.putInteger("counterCard", counterCard);

    }
    //Looking for a card in the deck by deck name.
    public CardInfo findCard(String nameDeck){
        L.Log("Find Card nameDeck(" + nameDeck + ")");
        // Returns the first card left in the special deck with this name. If no such deck exists
        // or it is empty, this falls back to findCard().
        for (Deck deck : specialDecks) {

            if(deck.name.equals(nameDeck)) {
                for (CardInfo card : deck.cards) {
                    return card;
                }
            }
        }
        return findCard();
    }
    //Opens the deck with the given index and returns its name.
    public String findDeck(int indexSearch){
        for(Deck deck : decks){

            // Opening is stored under "deckIsOpen.<index>" so loadSeason restores it, and
            // supervisor cards tied to this deck are discarded at once. Only ordinary decks are
            // searched; no match returns null.
            if(deck.index == indexSearch){
                L.Log("Add Deck=" + deck.index  + " "+ deck.name+ " deck.counter=" + deck.counter);
                deck.deckIsOpen = true;
               game.manager.preferences.putBoolean("deckIsOpen."+deck.index, true);
                removeDeckSupervisors(deck.index);

            return deck.name;
            }
        }
        return null;
    }
    //Load All Decks
    public void loadSeason(){
        // Counters are zeroed, then overwritten by stored values, so a fresh save starts at 0.
        // markSum is recomputed below.
        markActive = 0;
        markSum = 0;
        counterCardLife = 0;
        counterSuperVisor = 0;
        counterCard = 0;

        counterCardLife = game.manager.preferences.getInteger("counterCardLife", 0);
        counterSuperVisor = game.manager.preferences.getInteger("counterSuperVisor", 0);
        counterCard = game.manager.preferences.getInteger("counterCard", 0);
        markActive = game.manager.preferences.getInteger("markActive", 0);

        // Clearing everything keeps a reload, as from nextSeason, from mixing seasons.
        mainCards.clear();
        superVisorCards.clear();
        aliveCards.clear();

        decks.clear();
        startDecks.clear();
        specialDecks.clear();

        openPersons.clear();

        // The season number is part of the name, so each season has its own used-card list.
        usedCardFile = L.getSaveFile("usedCard" + MainClass.season);

        IntArray usedCard = new IntArray();
        readFileToArray(usedCard, usedCardFile);

        Deck deck;
        Json json = new Json();
        // Tells Json that the cards array holds CardInfo objects.
        json.setElementType(Deck.class, "cards", CardInfo.class);
        // Each file in the season's data folder is one deck.
        FileHandle[] deckFiles = Gdx.files.internal("histories/"+ MainClass.activeHistory + "/data/" + MainClass.season + "/").list();

        for (FileHandle handle : deckFiles){
            deck = json.fromJson(Deck.class, handle.readString("UTF-8"));

            // The "end" and "main" files get their deck name from the file name, which findCard
            // and the split below match on.
            if(handle.nameWithoutExtension().equals("end")){

                deck.name = "end";
            }
            if(handle.nameWithoutExtension().equals("main")){

                deck.name = "main";
            }

            // Counted before used cards are removed, so markSum is the season's full number of
            // first cards in start decks.
            if(deck.startDeck){
                for (int i = 0; i < deck.cards.size; i++) {
                    if(deck.cards.get(i).first) markSum++;
                }
            }

            // Used cards leave the deck and their person joins openPersons. Unused non-first cards
            // are also removed from the deck but stay in aliveCards, where only an index lookup
            // reaches them. The i-- keeps the loop from skipping the next card after a removal.
            for (int i = 0; i < deck.cards.size; i++) {

                boolean isUsed = false;

                for (int i1 = 0; i1 < usedCard.size; i1++) {
                    if(usedCard.get(i1) == deck.cards.get(i).index){
                        isUsed = true;
                        openPersons.add(deck.cards.get(i).person);
                        deck.cards.removeIndex(i);
                        i--;

                        break;
                    }
                }
                if(!isUsed){
                    aliveCards.add(deck.cards.get(i));

                    if(!deck.cards.get(i).first){
                        deck.cards.removeIndex(i);
                        i--;
                    }
                }
            }

            // A special deck named "main" is dissolved into mainCards and superVisorCards; any
            // other special deck is kept whole.
            if (deck.special) {

                if (deck.name.equals("main")) {

                    for (CardInfo card : deck.cards) {
                        if (card.superVisor) superVisorCards.add(card);
                        else mainCards.add(card);

                    }
                } else specialDecks.add(deck);

            } else {

                // Start decks are always open, and their round flag is restored. Ordinary decks
                // restore deckIsOpen and, when counter is above 0, deltaCounter.
                if (deck.startDeck){
                    deck.deckIsOpen = true;
                    deck.round = game.manager.preferences.getBoolean("deckRound." + deck.index, false);
                    startDecks.add(deck);
                }
                else {
                    if(deck.counter > 0)
                        deck.deltaCounter = game.manager.preferences.getInteger("deltaCounter." + deck.index, 0);
                    deck.deckIsOpen = game.manager.preferences.getBoolean("deckIsOpen."+deck.index, false);
                    decks.add(deck);
                }
            }
        }
        // Descending posY: findCard checks the deck with the highest posY first.
        decks.sort((o1, o2) -> Float.compare(o2.posY, o1.posY));
        startDecks.sort((o1, o2) -> Float.compare(o2.posY, o1.posY));
    }

    /**
     * Advances MainClass.season, zeroes and stores the counters, stores the season and flushes,
     * then reloads. loadSeason must come after season++ so it reads the new folder and used-card
     * file.
     */
    public void nextSeason(){
        L.Log("Next Season");
        MainClass.season++;

        markActive = 0;
        markSum = 0;

        counterCardLife = 0;
        counterSuperVisor = 0;
        counterCard = 0;
        saveCounters();

         game.manager.preferences.putInteger("indexCard",-1);
         // Stored before loadSeason reads it back, so the new season starts at 0.
         game.manager.preferences.putInteger("markActive", markActive);
         game.manager.preferences.putInteger("season", MainClass.season);
         game.manager.preferences.flush();

        loadSeason();
        game.gameScreen.nextSeason();
    }

    /**
     * Removes only the first card with this index, searching start decks, ordinary decks,
     * mainCards, superVisorCards, then special decks. An unknown index changes no list but is
     * still written when isWrite is true.
     */
    public void removeCard(int indexRemove, boolean isWrite){

        L.Log("removeCard:" + indexRemove + " write=" + isWrite);

        // The trailing dot is the separator readFileToArray splits on.
        if(isWrite) usedCardFile.writeString(indexRemove + ".", true, "UTF-8");

        for (Deck deck : startDecks) {

            for (int i = 0; i < deck.cards.size; i++) {

                if (deck.cards.get(i).index == indexRemove) {
                    deck.cards.removeIndex(i);
                    return;
                }
            }
        }
        for (Deck deck : decks) {

            for (int i = 0; i < deck.cards.size; i++) {

                if (deck.cards.get(i).index == indexRemove) {
                    deck.cards.removeIndex(i);
                    return;
                }
            }
        }
        for (int i = 0; i < mainCards.size; i++) {

            if (mainCards.get(i).index == indexRemove) {
                mainCards.removeIndex(i);
                return;
            }
        }
        for (int i = 0; i < superVisorCards.size; i++) {

            if (superVisorCards.get(i).index == indexRemove) {
                superVisorCards.removeIndex(i);
                return;
            }
        }
        for (Deck deckSpecial : specialDecks) {

            for (int i = 0; i < deckSpecial.cards.size; i++) {

                if (deckSpecial.cards.get(i).index == indexRemove) {
                    deckSpecial.cards.removeIndex(i);
                    return;
                }
            }
        }
    }
    /**
     * Discards supervisor cards whose superDeck, indexVisor1 or indexVisor2 equals deckIndex. Each
     * is written to the used-card file so it stays gone after a reload.
     */
    public void removeDeckSupervisors(int deckIndex){
        L.Log("removeDeckSupervisors");
        for (int i = 0; i < superVisorCards.size; i++) {

            CardInfo superCard = superVisorCards.get(i);

            if(superCard.superDeck == deckIndex || superCard.indexVisor1 == deckIndex || superCard.indexVisor2 == deckIndex){

                L.Log("remove supervisorCard="+ superCard.index + " indexVisor1="+superCard.indexVisor1+" indexVisor2="+ superCard.indexVisor2);

                usedCardFile.writeString( superCard.index + ".", true, "UTF-8");
                superVisorCards.removeIndex(i);
                // Steps back after removeIndex so the card shifted into slot i is still checked.
                i--;
            }
        }
    }

    /**
     * Permanently discards fire cards from open ordinary decks. removeCard shifts later cards
     * down, so j-- re-checks the same position.
     */
    public void removeFireCards(){

        for (int d = 0; d < decks.size; d++) {
            Deck deck = decks.get(d);
            if(deck.deckIsOpen){
                for (int j = 0; j < deck.cards.size; j++) {

                    if (deck.cards.get(j).fire) {

                        removeCard(deck.cards.get(j).index, true);
                        j--;
                    }
                }
            }
        }

    }

    /**
     * Puts counters, start-deck round flags, deltaCounter of decks with a counter, and markActive
     * into preferences without flushing. deckIsOpen is stored separately, by findDeck.
     */
    public void save(){

        saveCounters();

        for (Deck deck : startDecks) {

            game.manager.preferences.putBoolean("deckRound." + deck.index, deck.round);
        }
        for (Deck deck : decks) {

            if(deck.counter > 0){
                game.manager.preferences.putInteger("deltaCounter." + deck.index, deck.deltaCounter);
            }
        }
        game.manager.preferences.putInteger("markActive", markActive);
    }

    public void setCounterCardLife(int counter){
        this.counterCardLife = counter;
    }

    //Looking for a card with an index.
    public CardInfo findCard(int indexCard){
        // A negative index, such as -1, skips the lookup and uses normal selection.
        if(indexCard < 0) return findCard();

        L.Log("findCard(" + indexCard + ")------------------------------------------------");
        //Find card on index
        for(CardInfo card : aliveCards){

            if(card.index ==  indexCard){

                // A card whose genry0 preference is true is not served and not removed; selection
                // falls back to findCard().
                if(game.manager.preferences.getBoolean(card.genry0, false)) {

                    L.Log("Check Genry:" + card.genry0);
                    return findCard();
                }
                return card;
            }
        }
        // Indices that were used at load or never existed also fall back to findCard().
        L.ERROR("Not Find: index=" + indexCard);
        return findCard();
    }
    //Picks the next card to show.
    public CardInfo findCard(){
        L.Log("Find Card()");
        // Order tried: a supervisor card, an open deck with counter 0, an open deck whose
        // deltaCounter reached its counter, unserved start decks, any open deck, then the "end"
        // deck. A card whose genry0 preference is true is removed for good and selection restarts
        // by recursion; when all are empty this returns null.
        int indexSuperVisor = 0;
//Supervisor
        int counterTmp = 999;
        // Requires more than activeSuperVisor cards since the last supervisor and more than
        // minCardAfterDeath cards counted in counterCardLife.
        if(superVisorCards.size > 0 && counterSuperVisor > SettingsGame.activeSuperVisor && counterCardLife > SettingsGame.minCardAfterDeath) {
            L.Log("activeSuperVisor=" + SettingsGame.activeSuperVisor+ " minCardAfterDeath=" + SettingsGame.minCardAfterDeath);
            L.Log("Start Find SuperVisor");
                // Picks the smallest positive superVisorNumber below 999: numbers 0, 5, 3 pick the
                // card with 3. If none is positive, index 0 is used.
                for (int i = 0; i < superVisorCards.size; i++) {

                    if(superVisorCards.get(i).superVisorNumber > 0 && superVisorCards.get(i).superVisorNumber < counterTmp) {

                        counterTmp = superVisorCards.get(i).superVisorNumber;
                        indexSuperVisor = i;
                    }
                }

                if(superVisorCards.get(indexSuperVisor).genry0.equals("-1") || !game.manager.preferences.getBoolean(superVisorCards.get(indexSuperVisor).genry0, false)){

                    L.Log("ActiveSuperVisor: counter=" + counterTmp + "ii=" +indexSuperVisor);
                    // Reset before count(), so counterSuperVisor ends at 1 after a supervisor is
                    // served.
                    counterSuperVisor = 0;
                    count();
                    return superVisorCards.get(indexSuperVisor);
                }
            else {

                    L.Log("Check Genry:" + superVisorCards.get(indexSuperVisor).genry0);
                    removeCard(superVisorCards.get(indexSuperVisor).index, true);
                    return findCard();
                }

        }
 //Decks counter = 0
        for(Deck deck : decks){

            // Only the first card of such a deck is examined, because the loop body always
            // returns.
            if(deck.deckIsOpen && deck.counter == 0){

                for (CardInfo card : deck.cards) {

                    L.Log("Active Deck(counter=0)=" + deck.name + " card=" + card.index);
                    if(!game.manager.preferences.getBoolean(card.genry0, false)) {

                        count();
                        return card;
                    }else {

                        removeCard(card.index, true);
                        return findCard();
                    }
                }
            }
        }

//Decks whose deltaCounter reached counter
        for(Deck deck : decks){

            // With counter 3, the deck serves once deltaCounter reaches 3, then drops to 0.
            // count() runs before the reset, so the reset is not undone.
            if(deck.deckIsOpen && deck.deltaCounter >= deck.counter ){
                for (CardInfo card : deck.cards) {
                    L.Log("Active Deck(deltaCount:" + deck.deltaCounter +"=" + deck.counter +")=" + deck.name + " card=" + card.index);
                    if(!game.manager.preferences.getBoolean(card.genry0, false)) {

                        count();
                        deck.deltaCounter = 0;
                        return card;
                    }
                    else{

                        removeCard(card.index, true);
                        return findCard();
                    }
                }
                }
        }

//Start Decks
        boolean complete = true;
        for (Deck deck : startDecks) {

            // An empty deck has nothing left to serve, so it is not waited on.
            if(!deck.round && deck.cards.size > 0) complete = false;
        }

        // Once every start deck is served or empty, a new round starts: decks with cards get round
        // false, empty ones stay true.
        if (complete) {

            for (Deck deck : startDecks) {
                deck.round = deck.cards.size == 0;
            }
            L.Log("Deck Round");
        }
        // Serving a start-deck card marks its deck served for the round, raises markActive and
        // calls updateMarkPlace.
        for(Deck deck : startDecks){

            if(deck.round) continue;

            for (CardInfo card : deck.cards) {

                if(!game.manager.preferences.getBoolean(card.genry0, false)){

                    count();
                    deck.round = true;
                    markActive++;

                    game.gameScreen.playerPanelGroup.updateMarkPlace();
                    L.Log("Active Start Deck=" + deck.name + " card=" + card.index);

                    return card;
                }
                else{

                    removeCard(card.index, true);
                    return findCard();
                }
            }
        }
//Another Decks
        for(int i = 0; i < decks.size; i++){

            // Serves the first card of the first open ordinary deck without calling count(), so no
            // counters or deltaCounters advance.
            if(decks.get(i).deckIsOpen){

                for (CardInfo card : decks.get(i).cards) {

                    if (game.manager.preferences.getBoolean(card.genry0, false)) {
                            removeCard(card.index, true);
                            return findCard();
                    }
                    L.Log("card.genry=" + card.genry0 + " game.manager.systemPreference.getBoolean(card.genry0, false)=" + game.manager.preferences.getBoolean(card.genry0, false));
                    L.Log("deck=" + decks.get(i).name);

                    return card;
                }
            }
        }
        //End deck
        for (Deck deck : specialDecks) {

            // buffsGroup.removeAll() runs whenever the "end" deck is reached, even when it is
            // empty.
            if(deck.name.equals("end")) {
                game.gameScreen.buffsGroup.removeAll();

                L.Log("Find Card nameDeck(" + deck.name + ")---");
                for (CardInfo card : deck.cards) {

                    if(!game.manager.preferences.getBoolean(card.genry0, false)) {

                        count();
                        L.Log("Active Deck=" + deck.name + " card=" + card.index);
                        return card;
                    }
                    else {
                        removeCard(card.index, true);
                        try {
                            return findCard();
                        } catch(Throwable e) {
                            throw e;
                        }
                    }
                }
            }
        }

        L.Log("Finish Season");
        // The season continues only if a persons file exists for the next season number; either
        // way null is returned.
        if(Gdx.files.internal("histories/" + MainClass.activeHistory + "/persons/persons-" + (MainClass.season+1) + ".txt").exists()){

            nextSeason();
        }
        else {

            game.finalHistory();
        }
        return null;
    }
}
