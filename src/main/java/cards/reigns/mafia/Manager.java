package cards.reigns.mafia;

import cards.reigns.mafia.Actors.Card;
import cards.reigns.mafia.Menus.ShopMenu;
import cards.reigns.mafia.Utility.FaceInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Loads and hands out every asset of the game, and keeps the three preference stores. Assets live
 * under the internal assets folder; see the path constants below. The global state (language,
 * active history, audio settings, gold, card cover) is read once in the constructor; the state of
 * the active history is read by loadPreferences.
 */
public class Manager extends AssetManager {
    /**
     * Store names are this prefix plus "system", "debug" or the name of a history, for example
     * "cards.reigns.mafia.main".
     */
    private static final String PREFERENCES = "cards.reigns.mafia.";
    private static final String LOADING = "texture/Loading.png";
    private static final String ATLAS_MAIN = "texture/main.atlas";
    private static final String ATLAS_SUB = "texture/sub.atlas";
    private static final String TEXT_UI = "text/UI";
    /**
     * Every glyph the fonts are generated with: the default Latin set plus Cyrillic and the
     * typographic marks the texts use.
     */
    private static final String FONT_CHARS = FreeTypeFontGenerator.DEFAULT_CHARS
            + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя"
            + "«»„“”‘’–—…№•";

    public enum FONTS {
        /**
         * Each font is generated once at this pixel size; labels enlarge it with setFontScale.
         */
        ROBOTO65(65), LUBMER50(50);

        private final int size;

        FONTS(int size) {
            this.size = size;
        }
    }

    public enum SOUNDS {
        /**
         * Each constant name is a file name under sounds/, so renaming a constant changes the file
         * it loads.
         */
        click, click2, startGame, dropCard, shop, money, addTerritory, swapCard, shoot, reload, openDeck, newDeck,
        moveNameHero, destroyBusiness, clockTick, clockStart, clockReload, chooseVariant, chooseVariant1, changeHero,
        addCardBusiness
    }

    /**
     * Constant names are the file names under music/, with their case, for example music/DEATH.ogg
     * and music/main.ogg.
     */
    public enum MUSIC_TYPE {main, game, DEATH, CHASE, BANK_JOB, BANK_JOB2}

    public static String language;
    public static Label.LabelStyle styleLumber50White, styleLumber50Red, styleLumber50Black;
    public static Label.LabelStyle styleRoboto65White, styleRoboto65Black, styleRoboto65Gold, styleRoboto65Red;
    public static Color blackColor = Color.valueOf("121212");
    /**
     * Language codes offered in the settings. Each code is also a UI text key holding the name of
     * the language.
     */
    public final String[] langList = {"en", "ru"};
    public Preferences preferences, systemPreferences, debugPreferences;
    /**
     * Type of the background music last started by playMusic, or null once it is stopped.
     */
    public MUSIC_TYPE activeMusicType;
    private Music activeMusic;
    private Music activeVoice;
    private I18NBundle textUI, textData;
    /**
     * Shared by every texture load here: linear filtering for textures drawn scaled.
     */
    private final TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();

    public Manager() {
        super(new InternalFileHandleResolver());
        // FreetypeFontLoader loads its FreeTypeFontGenerator as a dependency, so this loader has
        // to be registered as well.
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(getFileHandleResolver()));
        // Registered for the .ttf suffix only, so other BitmapFont files still use the default
        // loader.
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(getFileHandleResolver()));
        textureParameter.minFilter = Texture.TextureFilter.Linear;
        textureParameter.magFilter = Texture.TextureFilter.Linear;

        // These two stores do not depend on the history and stay open for the whole session.
        systemPreferences = Gdx.app.getPreferences(PREFERENCES + "system");
        debugPreferences = Gdx.app.getPreferences(PREFERENCES + "debug");

        // A language never chosen falls back to the device language when it is offered, otherwise
        // to English.
        language = systemPreferences.getString("Language", null);
        if (language == null) {
            language = "en";
            // getLanguage gives a lower-case code such as "ru", the form used in langList.
            for (String langCode : langList)
                if (langCode.equals(Locale.getDefault().getLanguage())) language = langCode;
        }
        // A history without its first persons file cannot start (PersonCenter would restart the
        // game without end), so "main" is used instead.
        String history = systemPreferences.getString("ActiveHistory", "main");
        MainClass.activeHistory = Gdx.files.internal("histories/" + history + "/persons/persons-1.txt").exists() ? history : "main";
        // Volumes run from 0 to 100 and are divided by 100 where they are applied.
        MainClass.sound = systemPreferences.getInteger("Sound", 100);
        MainClass.music = systemPreferences.getInteger("Music", 100);
        MainClass.voice = systemPreferences.getInteger("Voice", 100);
        MainClass.vibration = systemPreferences.getBoolean("Vibration", true);
        // Gold is read only here: spending is kept in memory until the next saveGame, so reading
        // it again when restartGame reloads the preferences would give spent gold back.
        MainClass.gold = systemPreferences.getInteger("Gold", 35);
        MainClass.activeCardBgStr = systemPreferences.getString("ActiveCardBg", ShopMenu.CARDS_COVER.DEFAULT.toString());
    }

    /**
     * Opens the preferences of the active history and reads its saved state. Missing keys give the
     * state of a new game, which restartGame relies on after clearing the store.
     */
    public void loadPreferences() {
        preferences = Gdx.app.getPreferences(PREFERENCES + MainClass.activeHistory);
        // A new game starts in season 1; every other value starts at 0.
        MainClass.season = preferences.getInteger("season", 1);
        MainClass.hard = preferences.getInteger("Hard", 0);
        MainClass.money = preferences.getInteger("Money", 0);
        MainClass.activeMoney = preferences.getInteger("ActiveMoney", 0);
        MainClass.activeCard = preferences.getInteger("ActiveCard", 0);
        MainClass.taxSum = preferences.getInteger("TaxSum", 0);
        MainClass.life = preferences.getInteger("Life", 0);
        MainClass.allMoney = preferences.getInteger("AllMoney", 0);
        MainClass.kills = preferences.getInteger("Kills", 0);
        MainClass.playCards = preferences.getInteger("PlayCards", 0);
        MainClass.payHelpersSum = preferences.getInteger("PayHelpersSum", 0);
        MainClass.payHelpers_0 = preferences.getInteger("PayHelpers_0", 0);
        MainClass.payHelpers_1 = preferences.getInteger("PayHelpers_1", 0);
        MainClass.payHelpers_2 = preferences.getInteger("PayHelpers_2", 0);
        MainClass.payHelpers_3 = preferences.getInteger("PayHelpers_3", 0);
        MainClass.maxCards = preferences.getInteger("MaxCards", 0);
        MainClass.maxMoney = preferences.getInteger("MaxMoney", 0);
    }

    /**
     * Loads the loading indicator at once, since it is shown before anything else. It stays
     * loaded for the whole session.
     */
    public void loadStartAssets() {
        load(LOADING, Texture.class, textureParameter);
        // Blocks until the texture is loaded.
        finishLoadingAsset(LOADING);
    }

    /**
     * Queues everything the start menu and the first game need; update() then loads it. Files that
     * are not there are skipped, because update() would throw on them.
     */
    public void loadAssets() {
        loadIfExists(ATLAS_MAIN, TextureAtlas.class, null);
        loadIfExists(ATLAS_SUB, TextureAtlas.class, null);
        for (FONTS font : FONTS.values()) {
            FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            // The loader generates from fontFileName, so it must be the same path as the asset
            // name.
            parameter.fontFileName = getFontPath(font);
            parameter.fontParameters.size = font.size;
            parameter.fontParameters.characters = FONT_CHARS;
            parameter.fontParameters.minFilter = Texture.TextureFilter.Linear;
            parameter.fontParameters.magFilter = Texture.TextureFilter.Linear;
            // A font file that is not there is skipped here, and getFont then throws for it.
            loadIfExists(getFontPath(font), BitmapFont.class, parameter);
        }
        loadBundle(TEXT_UI);
        loadBundle(getDataPath());
        for (SOUNDS sound : SOUNDS.values()) loadIfExists(getSoundPath(sound), Sound.class, null);
        for (MUSIC_TYPE type : MUSIC_TYPE.values()) loadIfExists(getMusicPath(type), Music.class, null);
        // Only the active cover is queued; the others are loaded when they are asked for.
        loadIfExists(getCardBgPath(MainClass.activeCardBgStr), Texture.class, textureParameter);
    }

    private <T> void loadIfExists(String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
        if (Gdx.files.internal(fileName).exists()) load(fileName, type, parameter);
    }

    /**
     * Queues a text bundle for the current language; fileName has no extension.
     */
    private void loadBundle(String fileName) {
        // The check is on the base file; the bundle itself is picked for the locale, for example
        // UI_ru.properties, falling back to UI.properties.
        if (Gdx.files.internal(fileName + ".properties").exists())
            load(fileName, I18NBundle.class, new I18NBundleLoader.I18NBundleParameter(new Locale(language)));
    }

    private String getDataPath() {
        return "histories/" + MainClass.activeHistory + "/text/Data";
    }

    private String getFontPath(FONTS font) {
        return "fonts/" + font + ".ttf";
    }

    private String getSoundPath(SOUNDS sound) {
        return "sounds/" + sound + ".ogg";
    }

    private String getMusicPath(MUSIC_TYPE type) {
        return "music/" + type + ".ogg";
    }

    private String getVoicePath(String voice) {
        return "sounds/voice/" + voice + ".ogg";
    }

    private String getFacePath(String name) {
        return "texture/Face/" + name + ".png";
    }

    private String getCardBgPath(String cover) {
        return "texture/CardBg/" + cover + ".png";
    }

    // The event backgrounds are asked for with backslashes ("texture\\Bg\\Chase.png"), which only
    // Windows would resolve, so these five methods turn them into slashes.

    @Override
    public synchronized <T> void load(String fileName, Class<T> type) {
        // In AssetManager the two-argument load passes on to the three-argument one, so the path
        // arrives already converted.
        super.load(fileName.replace('\\', '/'), type);
    }

    @Override
    public synchronized <T> T get(String fileName, Class<T> type) {
        return super.get(fileName.replace('\\', '/'), type);
    }

    @Override
    public synchronized boolean isLoaded(String fileName) {
        return super.isLoaded(fileName.replace('\\', '/'));
    }

    @Override
    public synchronized void unload(String fileName) {
        super.unload(fileName.replace('\\', '/'));
    }

    @Override
    public synchronized boolean contains(String fileName) {
        return super.contains(fileName.replace('\\', '/'));
    }

    // ---------------------------------------------------------------- text

    /**
     * Saves the chosen language and reloads both text bundles in it before returning, since the
     * whole UI is rebuilt right after. The fonts hold every language's glyphs and stay loaded.
     */
    public void changeLanguage(String lang) {
        language = lang;
        systemPreferences.putString("Language", lang);
        // Flushed at once, so the choice is kept even when no saveGame follows.
        systemPreferences.flush();
        // The old bundle is unloaded first: loading a file name that is already loaded only adds a
        // reference and would keep the old locale.
        if (contains(TEXT_UI)) unload(TEXT_UI);
        // The data path follows activeHistory, so it is the bundle of the history in play.
        if (contains(getDataPath())) unload(getDataPath());
        loadBundle(TEXT_UI);
        loadBundle(getDataPath());
        // Blocks, and also finishes anything else still queued.
        finishLoading();
        // Dropping the cached UI bundle makes getTextUI fetch the new one; the data bundle is set
        // directly below.
        textUI = null;
        // Throws when the history has no Data bundle, since none was loaded.
        setDataText(get(getDataPath(), I18NBundle.class));
    }

    /**
     * Returns the UI text for key. A string that is not a key, for example text that is already
     * translated, comes back unchanged.
     */
    public String getText(String key) {
        try {
            // I18NBundle.get throws MissingResourceException for a key it does not have.
            return getTextUI().get(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the UI text for key with {0}, {1}... replaced by args, or key itself when it is not a
     * key.
     */
    public String getTextFormat(String key, Object... args) {
        try {
            return getTextUI().format(key, args);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    private I18NBundle getTextUI() {
        // Cached after the first call; throws when the bundle is not loaded yet.
        if (textUI == null) textUI = get(TEXT_UI, I18NBundle.class);
        return textUI;
    }

    public void setDataText(I18NBundle textData) {
        this.textData = textData;
    }

    /**
     * Returns the story text of the active history for key. A null key gives "", and a string that
     * is not a key (the game puts translated UI text into card fields) comes back unchanged.
     */
    public String getDataText(String key) {
        if (key == null) return "";
        if (textData == null) textData = get(getDataPath(), I18NBundle.class);
        try {
            return textData.get(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    // ---------------------------------------------------------------- graphics

    public TextureRegion getRegion(String name) {
        // findRegion returns null for a name the atlas does not hold.
        return get(ATLAS_MAIN, TextureAtlas.class).findRegion(name);
    }

    public TextureRegion getRegionSub(String name) {
        return get(ATLAS_SUB, TextureAtlas.class).findRegion(name);
    }

    public BitmapFont getFont(FONTS font) {
        return get(getFontPath(font), BitmapFont.class);
    }

    /**
     * Builds the shared label styles from the loaded fonts. It is called again after a language
     * change and simply replaces them.
     */
    public void createLabelStyles() {
        BitmapFont lumber = getFont(FONTS.LUBMER50);
        BitmapFont roboto = getFont(FONTS.ROBOTO65);
        // Copies, so a change to a style's colour does not alter Color.WHITE or blackColor.
        styleLumber50White = new Label.LabelStyle(lumber, new Color(Color.WHITE));
        styleLumber50Red = new Label.LabelStyle(lumber, Color.valueOf("ac0000"));
        styleLumber50Black = new Label.LabelStyle(lumber, new Color(blackColor));
        styleRoboto65White = new Label.LabelStyle(roboto, new Color(Color.WHITE));
        styleRoboto65Black = new Label.LabelStyle(roboto, new Color(blackColor));
        styleRoboto65Gold = new Label.LabelStyle(roboto, new Color(Color.GOLD));
        styleRoboto65Red = new Label.LabelStyle(roboto, Color.valueOf("ac0000"));
    }

    /**
     * Queues a face texture and records it in Card.loadedTextureFaceArray. A face already queued
     * or loaded is not queued again, so one unload frees it.
     */
    public void loadTextureFace(String name) {
        // Compared with equals, so each name is listed once.
        if (!Card.loadedTextureFaceArray.contains(name, false)) Card.loadedTextureFaceArray.add(name);
        if (!contains(getFacePath(name))) loadIfExists(getFacePath(name), Texture.class, textureParameter);
    }

    /**
     * True when every face of the list whose file exists is loaded; a missing file does not hold
     * the card back.
     */
    public boolean isTextureFaceLoaded(Array<FaceInfo> faceInfoArray) {
        // A fresh iterable, so iterating the same Array in a nested loop does not clash with
        // libGDX's reused iterators.
        for (FaceInfo faceInfo : new Array.ArrayIterable<>(faceInfoArray)) {
            String path = getFacePath(faceInfo.nameRegion);
            // An empty list counts as loaded.
            if (!isLoaded(path) && Gdx.files.internal(path).exists()) return false;
        }
        return true;
    }

    /**
     * Throws when the face is not loaded.
     */
    public Texture getTextureFace(String name) {
        return get(getFacePath(name), Texture.class);
    }

    public void unloadTextureFace(String name) {
        if (contains(getFacePath(name))) unload(getFacePath(name));
        // The name is removed from the list even when its file was never loaded.
        Card.loadedTextureFaceArray.removeValue(name, false);
    }

    /**
     * Returns the texture of a card cover, loading it at once if it is not loaded yet.
     */
    public Texture getTextureBgCard(String cover) {
        String path = getCardBgPath(cover);
        if (!isLoaded(path)) {
            // A cover already queued is not queued again; either way it is finished at once. A
            // missing file throws here.
            if (!contains(path)) load(path, Texture.class, textureParameter);
            finishLoadingAsset(path);
        }
        return get(path, Texture.class);
    }

    public void loadTextureBgCard(String cover) {
        if (!contains(getCardBgPath(cover))) loadIfExists(getCardBgPath(cover), Texture.class, textureParameter);
    }

    public boolean isTextureCardBgLoaded(String cover) {
        return isLoaded(getCardBgPath(cover));
    }

    /**
     * Unloads a cover; covers that were never loaded are left alone.
     */
    public void unloadTextureBgCard(String cover) {
        if (contains(getCardBgPath(cover))) unload(getCardBgPath(cover));
    }

    // ---------------------------------------------------------------- audio

    /**
     * Plays a sound at the sound volume. Nothing plays while the sounds are still loading.
     */
    public void playSound(SOUNDS sound) {
        // For example a sound setting of 50 plays at 0.5.
        if (isLoaded(getSoundPath(sound))) get(getSoundPath(sound), Sound.class).play(MainClass.sound / 100f);
    }

    /**
     * Starts the background music of a type in a loop, unless that type is already playing. Null
     * stops the music, which is what a saved null type means.
     */
    public void playMusic(MUSIC_TYPE type) {
        // A call for the type that is already playing does not restart it; the same type after it
        // stopped does start it again.
        if (type != null && type == activeMusicType && activeMusic != null && activeMusic.isPlaying()) return;
        stopMusic();
        if (type == null) return;
        // The type is kept even when its file is not loaded, so it is remembered while nothing
        // plays.
        activeMusicType = type;
        if (!isLoaded(getMusicPath(type))) return;
        activeMusic = get(getMusicPath(type), Music.class);
        activeMusic.setLooping(true);
        activeMusic.setVolume(MainClass.music / 100f);
        activeMusic.play();
    }

    public void stopMusic() {
        if (activeMusic != null) activeMusic.stop();
        activeMusic = null;
        activeMusicType = null;
    }

    /**
     * The music playing now, background or chapter, or null.
     */
    public Music getActiveMusic() {
        return activeMusic;
    }

    public void updateMusicVolume() {
        if (activeMusic != null) activeMusic.setVolume(MainClass.music / 100f);
    }

    /**
     * Called every frame of the game: the music plays at half volume while a voice speaks.
     */
    public void musicAct() {
        if (activeMusic == null) return;
        float volume = MainClass.music / 100f;
        // For example music at 80 plays at 0.8, and at 0.4 while a voice speaks.
        if (activeVoice != null && activeVoice.isPlaying()) volume /= 2f;
        // Only a changed volume is set again.
        if (activeMusic.getVolume() != volume) activeMusic.setVolume(volume);
    }

    /**
     * Plays the voice of a person, loading it first if needed. An empty name means the person has
     * no voice.
     */
    public void playVoice(String voice) {
        if (voice == null || voice.isEmpty()) return;
        String path = getVoicePath(voice);
        if (!isLoaded(path)) {
            // A missing voice file is skipped; finishLoadingAsset would throw on it.
            if (!Gdx.files.internal(path).exists()) return;
            if (!contains(path)) load(path, Music.class);
            finishLoadingAsset(path);
        }
        activeVoice = get(path, Music.class);
        activeVoice.setVolume(MainClass.voice / 100f);
        activeVoice.play();
    }

    /**
     * Stops and unloads the voice, so that only the voice of the card in play is kept open.
     */
    public void stopVoice(String voice) {
        if (voice == null || voice.isEmpty()) return;
        String path = getVoicePath(voice);
        if (!isLoaded(path)) return;
        Music music = get(path, Music.class);
        music.stop();
        // Cleared only when it is the active voice, so that musicAct does not query a Music that
        // unload disposes.
        if (activeVoice == music) activeVoice = null;
        unload(path);
    }

    /**
     * Queues the music of a chapter intro if the history has one.
     */
    public void loadMusic(String path) {
        if (!contains(path)) loadIfExists(path, Music.class, null);
    }

    /**
     * Plays the loaded chapter music in a loop in place of the background music.
     */
    public void playMusicChapter(String path) {
        stopMusic();
        // Throws when loadMusic did not load this path. The music type stays null after stopMusic,
        // so the next playMusic call starts its music.
        activeMusic = get(path, Music.class);
        activeMusic.setLooping(true);
        activeMusic.setVolume(MainClass.music / 100f);
        activeMusic.play();
    }

    /**
     * Stops and unloads the chapter music; nothing happens when the chapter has none.
     */
    public void stopMusicChapter(String path) {
        if (!contains(path)) return;
        if (isLoaded(path)) {
            Music music = get(path, Music.class);
            music.stop();
            // Cleared, so that musicAct and updateMusicVolume do not touch the disposed music.
            if (activeMusic == music) activeMusic = null;
        }
        // Also drops the file from the queue when it is not loaded yet.
        unload(path);
    }

    public static void vibrate(int milliseconds) {
        if (MainClass.vibration) Gdx.input.vibrate(milliseconds);
    }
}
