/*
 * Holds the player's settings, statistics, currency and unlocks as public fields of one shared
 * instance, and moves them to and from a single libGDX Preferences store. load fills every field
 * from the store, with a default for each missing key, and runs its body only on its first call.
 * Callers then change fields directly and call save, which writes every field back and flushes.
 * load must run before save, because save reads both unlock lists by position. Both methods lock
 * on the instance.
 */
package com.cydalia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;

import java.util.LinkedList;

public class GamePreferences {
    public static final String TAG = GamePreferences.class.getName();
    /**
     * Built when the class is first touched, and its constructor opens the store through Gdx.app,
     * so the application must already exist by then.
     */
    public static final GamePreferences instance = new GamePreferences();
    public boolean sound;
    public boolean music;
    /**
     * Purchases writes purchaseInProgress back as false after a completed purchase, a restore, a
     * cancellation or an already-owned error.
     */
    public boolean hideBack, purchaseInProgress, upMovesClock, upRotatesClock, leftMoves;
    public boolean rainbowEffect;
    public int selectedBackground;
    public boolean unlockedXmas, unlockedVal, unlockedEast, unlockedHalloween;
    public float volSound;
    /**
     * Set on the first call to load and not cleared in the shown code, so the store is read at
     * most once for this instance.
     */
    private boolean hasLoaded;
    public float volMusic;
    public float moveSens, rotateSens;
    /**
     * Each gem pack bought through Purchases is added to both gemCount and purchasedGems.
     * spentGems falls back to a value derived from the unlocks when it has never been stored.
     */
    public float gemCount, spentGems, pot, purchasedGems;
    /**
     * Opened once in the constructor and reused by load and save.
     */
    private Preferences prefs;
    /**
     * Each main color channel defaults to 1, while every channel of the four extra colors defaults
     * to 0.99.
     */
    public float r, g, b;
    public float extra_1_r, extra_1_g, extra_1_b, extra_2_r, extra_2_g, extra_2_b,
            extra_3_r, extra_3_g, extra_3_b, extra_4_r, extra_4_g, extra_4_b;
    public boolean showTutorial;
    /**
     * Filled by load with one flag per color. save and calculateSpentGems read it by position, so
     * it must be loaded before either of them uses it.
     */
    public LinkedList<Boolean> unlockedColors = new LinkedList<Boolean> ();
    public boolean unlockedPremium;
    /**
     * Same layout as unlockedColors, with one flag per background, and the same need to be loaded
     * first.
     */
    public LinkedList<Boolean> unlockedBacks = new LinkedList<Boolean> ();
    /**
     * Copied into Constants.skinPrfx by load. Purchases sets it to a short prefix when a special
     * skin is bought, and a missing key loads as an empty string.
     */
    public String skinPrfx;
    public int bombsRecord, zombiesRecord, scoreRecord, asteroidsRecord, blocksRecord;

    public int allGames, allGamesBombs, allGamesZombies, allGamesAsteroids, allGamesBlocks,
            scoreSum, scoreSumBombs, scoreSumZombies, scoreSumAsteroids, scoreSumBlocks,
            zTrapElims, placedTraps, sawElims, equipedSaws, blocksCleared,
            rowsCleared, mapCleared, specialCleared, allControls, allCoins,
            allStreaks, allMultiples, allCoinsZombies, allHits, allHitsBombs, allHitsZombies,
            allTotalStreaks, allTotalMultiples, avoidedBombs, asteroidsDeflected, asteroidPartitions, asteroidExplosions;
    public float allTimeControl;

    private GamePreferences () {
        prefs = Gdx.app.getPreferences ( Constants.PREFERENCES );
        hasLoaded = false;
    }

    /**
     * Returns at once after the first call. This is why Purchases can call load before editing
     * fields: a later call never reloads stored values over edits that are not yet saved.
     */
    public void load () {
        if ( hasLoaded ) { return; }
        hasLoaded = true;
        // Uses the same lock as save, so a save on another thread waits until every field has been
        // read.
        synchronized ( GamePreferences.instance ) {
            showTutorial = prefs.getBoolean ( "showTutorial", true );
            hideBack = prefs.getBoolean ( "hideBack", false );
            sound = prefs.getBoolean ( "sound", true );
            music = prefs.getBoolean ( "music", true );
            // Stored volumes are clamped to 0..1, so a stored 1.3 loads as 1.0 and -0.2 loads as
            // 0.0. save writes the in-memory values without clamping.
            volSound = MathUtils.clamp ( prefs.getFloat ( "volSound", 0.5f ), 0.0f, 1.0f );
            volMusic = MathUtils.clamp ( prefs.getFloat ( "volMusic", 0.5f ), 0.0f, 1.0f );
            leftMoves = prefs.getBoolean ( "leftMoves", true );
            upMovesClock = prefs.getBoolean ( "upMovesClock", true );
            upRotatesClock = prefs.getBoolean ( "upRotatesClock", false );

            moveSens = prefs.getFloat ( "moveSens", 1 );
            rotateSens = prefs.getFloat ( "rotateSens", 1 );

            allTimeControl = prefs.getFloat ( "allTimeControl", 0 );
            allControls = prefs.getInteger ( "allControls", 0 );
            // A missing key gives -1 here and for each per-mode game count below, while the other
            // counters default to 0.
            allGames = prefs.getInteger ( "allGames", -1 );
            allTotalStreaks = prefs.getInteger ( "allTotalStreaks", 0 );
            allTotalMultiples = prefs.getInteger ( "allTotalMultiples", 0 );
            allHits = prefs.getInteger ( "allHits", 0 );
            allCoins = prefs.getInteger ( "allCoins", 0 );
            allStreaks = prefs.getInteger ( "allStreaks", 0 );
            allMultiples = prefs.getInteger ( "allMultiples", 0 );
            scoreRecord = prefs.getInteger ( "scoreRecord", 0 );
            scoreSum = prefs.getInteger ( "scoreSum", 0 );

            allGamesBombs = prefs.getInteger ( "allGamesBombs", -1 );
            avoidedBombs = prefs.getInteger ( "avoidedBombs", 0 );
            allHitsBombs = prefs.getInteger ( "allHitsBombs", 0 );
            bombsRecord = prefs.getInteger ( "bombsRecord", 0 );
            scoreSumBombs = prefs.getInteger ( "scoreSumBombs", 0 );

            allGamesZombies = prefs.getInteger ( "allGamesZombies", -1 );
            allCoinsZombies = prefs.getInteger ( "allCoinsZombies", 0 );
            allHitsZombies = prefs.getInteger ( "allHitsZombies", 0 );
            zTrapElims = prefs.getInteger ( "zTrapElims", 0 );
            placedTraps = prefs.getInteger ( "placedTraps", 0 );
            sawElims = prefs.getInteger ( "sawElims", 0 );
            equipedSaws = prefs.getInteger ( "equipedSaws", 0 );
            zombiesRecord = prefs.getInteger ( "zombiesRecord", 0 );
            scoreSumZombies = prefs.getInteger ( "scoreSumZombies", 0 );

            allGamesAsteroids = prefs.getInteger ( "allGamesAsteroids", -1 );
            asteroidPartitions = prefs.getInteger ( "asteroidPartitions", 0 );
            asteroidExplosions = prefs.getInteger ( "asteroidExplosions", 0 );
            asteroidsDeflected = prefs.getInteger ( "asteroidsDeflected", 0 );
            asteroidsRecord = prefs.getInteger ( "asteroidsRecord", 0 );
            scoreSumAsteroids = prefs.getInteger ( "scoreSumAsteroids", 0 );

            allGamesBlocks = prefs.getInteger ( "allGamesBlocks", -1 );
            blocksCleared = prefs.getInteger ( "blocksCleared", 0 );
            rowsCleared = prefs.getInteger ( "rowsCleared", 0 );
            mapCleared = prefs.getInteger ( "mapCleared", 0 );
            specialCleared = prefs.getInteger ( "specialCleared", 0 );
            blocksRecord = prefs.getInteger ( "blocksRecord", 0 );
            scoreSumBlocks = prefs.getInteger ( "scoreSumBlocks", 0 );

            r = prefs.getFloat ( "r", 1 );
            g = prefs.getFloat ( "g", 1 );
            b = prefs.getFloat ( "b", 1 );
            extra_1_r = prefs.getFloat ( "extra_1_r", 0.99f );
            extra_1_g = prefs.getFloat ( "extra_1_g", 0.99f );
            extra_1_b = prefs.getFloat ( "extra_1_b", 0.99f );
            extra_2_r = prefs.getFloat ( "extra_2_r", 0.99f );
            extra_2_g = prefs.getFloat ( "extra_2_g", 0.99f );
            extra_2_b = prefs.getFloat ( "extra_2_b", 0.99f );
            extra_3_r = prefs.getFloat ( "extra_3_r", 0.99f );
            extra_3_g = prefs.getFloat ( "extra_3_g", 0.99f );
            extra_3_b = prefs.getFloat ( "extra_3_b", 0.99f );
            extra_4_r = prefs.getFloat ( "extra_4_r", 0.99f );
            extra_4_g = prefs.getFloat ( "extra_4_g", 0.99f );
            extra_4_b = prefs.getFloat ( "extra_4_b", 0.99f );
            rainbowEffect = prefs.getBoolean ( "rainbowEffect", false );

            gemCount = prefs.getFloat ( "gemCount", 0 );
            pot = prefs.getFloat ( "pot", 0 );
            purchasedGems = prefs.getFloat ( "purchasedGems", 0 );
            purchaseInProgress = prefs.getBoolean ( "purchaseInProgress", false );
            // Cleared first so the list ends with exactly NUM_OF_COLORS entries, with the key
            // unlockedColor_1 going to index 0.
            unlockedColors.clear();
            for ( int i = 1; i <= Constants.NUM_OF_COLORS; i++ ) {
                unlockedColors.add ( prefs.getBoolean ( "unlockedColor_" + i, false ) );
            }
            unlockedPremium = prefs.getBoolean ( "unlockedPremium", false );
            // Same scheme for backgrounds: NUM_OF_BACKS entries, with the key unlockedBack_1 at
            // index 0.
            unlockedBacks.clear();
            for ( int i = 1; i <= Constants.NUM_OF_BACKS; i++ ) {
                unlockedBacks.add ( prefs.getBoolean ( "unlockedBack_" + i, false ) );
            }

            selectedBackground = prefs.getInteger ( "selectedBackground", 0 );
            // Copied so that code reading Constants sees the saved choice. save writes the
            // instance field, not this copy.
            Constants.selectedBackground = selectedBackground;

            skinPrfx = prefs.getString ( "skinPrfx", "" );
            unlockedXmas = prefs.getBoolean ( "unlockedXmas", false );
            unlockedVal = prefs.getBoolean ( "unlockedVal", false );
            unlockedEast = prefs.getBoolean ( "unlockedEast", false );
            unlockedHalloween = prefs.getBoolean ( "unlockedHalloween", false );

            // The default is computed from the unlock lists and unlockedXmas read above, so this
            // line must stay after them. Java evaluates calculateSpentGems on every load, even
            // when a stored value exists.
            spentGems = prefs.getFloat ( "spentGems", calculateSpentGems() );

            // Published to Constants in the same way as selectedBackground.
            Constants.skinPrfx = skinPrfx;
        }
    }

    /**
     * Writes each field under the same key load reads it from, then flushes once at the end, so
     * none of these puts reach storage until flush runs.
     */
    public void save () {
        synchronized ( GamePreferences.instance ) {
            prefs.putBoolean ( "showTutorial", showTutorial );
            prefs.putBoolean ( "hideBack", hideBack );
            prefs.putBoolean ( "sound", sound );
            prefs.putBoolean ( "music", music );
            prefs.putFloat ( "volSound", volSound );
            prefs.putFloat ( "volMusic", volMusic );
            prefs.putBoolean ( "leftMoves", leftMoves );
            prefs.putBoolean ( "upMovesClock", upMovesClock );
            prefs.putBoolean ( "upRotatesClock", upRotatesClock );

            prefs.putFloat ( "moveSens", moveSens );
            prefs.putFloat ( "rotateSens", rotateSens );

            prefs.putFloat ( "allTimeControl", allTimeControl );
            prefs.putInteger ( "allControls", allControls );
            prefs.putInteger ( "allGames", allGames );
            prefs.putInteger ( "allTotalStreaks", allTotalStreaks );
            prefs.putInteger ( "allTotalMultiples", allTotalMultiples );
            prefs.putInteger ( "allHits", allHits );
            prefs.putInteger ( "allCoins", allCoins );
            prefs.putInteger ( "allStreaks", allStreaks );
            prefs.putInteger ( "allMultiples", allMultiples );
            prefs.putInteger ( "scoreRecord", scoreRecord );
            prefs.putInteger ( "scoreSum", scoreSum );

            prefs.putInteger ( "allGamesBombs", allGamesBombs );
            prefs.putInteger ( "avoidedBombs", avoidedBombs );
            prefs.putInteger ( "allHitsBombs", allHitsBombs );
            prefs.putInteger ( "bombsRecord", bombsRecord );
            prefs.putInteger ( "scoreSumBombs", scoreSumBombs );

            prefs.putInteger ( "allGamesZombies", allGamesZombies );
            prefs.putInteger ( "allCoinsZombies", allCoinsZombies );
            prefs.putInteger ( "allHitsZombies", allHitsZombies );
            prefs.putInteger ( "zTrapElims", zTrapElims );
            prefs.putInteger ( "placedTraps", placedTraps );
            prefs.putInteger ( "sawElims", sawElims );
            prefs.putInteger ( "equipedSaws", equipedSaws );
            prefs.putInteger ( "zombiesRecord", zombiesRecord );
            prefs.putInteger ( "scoreSumZombies", scoreSumZombies );

            prefs.putInteger ( "allGamesAsteroids", allGamesAsteroids );
            prefs.putInteger ( "asteroidPartitions", asteroidPartitions );
            prefs.putInteger ( "asteroidExplosions", asteroidExplosions );
            prefs.putInteger ( "asteroidsDeflected", asteroidsDeflected );
            prefs.putInteger ( "asteroidsRecord", asteroidsRecord );
            prefs.putInteger ( "scoreSumAsteroids", scoreSumAsteroids );

            prefs.putInteger ( "allGamesBlocks", allGamesBlocks );
            prefs.putInteger ( "blocksCleared", blocksCleared );
            prefs.putInteger ( "rowsCleared", rowsCleared );
            prefs.putInteger ( "mapCleared", mapCleared );
            prefs.putInteger ( "specialCleared", specialCleared );
            prefs.putInteger ( "blocksRecord", blocksRecord );
            prefs.putInteger ( "scoreSumBlocks", scoreSumBlocks );

            prefs.putFloat ( "r", r );
            prefs.putFloat ( "g", g );
            prefs.putFloat ( "b", b );
            prefs.putFloat ( "extra_1_r", extra_1_r );
            prefs.putFloat ( "extra_1_g", extra_1_g );
            prefs.putFloat ( "extra_1_b", extra_1_b );
            prefs.putFloat ( "extra_2_r", extra_2_r );
            prefs.putFloat ( "extra_2_g", extra_2_g );
            prefs.putFloat ( "extra_2_b", extra_2_b );
            prefs.putFloat ( "extra_3_r", extra_3_r );
            prefs.putFloat ( "extra_3_g", extra_3_g );
            prefs.putFloat ( "extra_3_b", extra_3_b );
            prefs.putFloat ( "extra_4_r", extra_4_r );
            prefs.putFloat ( "extra_4_g", extra_4_g );
            prefs.putFloat ( "extra_4_b", extra_4_b );
            prefs.putBoolean ( "rainbowEffect", rainbowEffect );

            prefs.putFloat ( "gemCount", gemCount );
            prefs.putFloat ( "pot", pot );
            prefs.putFloat ( "spentGems", spentGems );
            prefs.putFloat ( "purchasedGems", purchasedGems );
            prefs.putBoolean ( "purchaseInProgress", purchaseInProgress );
            // get throws if load has not filled unlockedColors, because an index past the end of a
            // shorter list is out of range. The same holds for unlockedBacks below.
            for ( int i = 1; i <= Constants.NUM_OF_COLORS; i++ ) {
                prefs.putBoolean ( "unlockedColor_" + i, unlockedColors.get ( i - 1 ) );
            }
            prefs.putBoolean ( "unlockedPremium", unlockedPremium );
            for ( int i = 1; i <= Constants.NUM_OF_BACKS; i++ ) {
                prefs.putBoolean ( "unlockedBack_" + i, unlockedBacks.get ( i - 1 ) );
            }

            prefs.putInteger ( "selectedBackground", selectedBackground );
            prefs.putString ( "skinPrfx", skinPrfx );
            prefs.putBoolean ( "unlockedXmas", unlockedXmas );
            prefs.putBoolean ( "unlockedVal", unlockedVal );
            prefs.putBoolean ( "unlockedEast", unlockedEast );
            prefs.putBoolean ( "unlockedHalloween", unlockedHalloween );

            // A single flush commits every put above in one step.
            prefs.flush();
        }
    }

    /**
     * Estimate used only when no spentGems value is stored. It adds 100 for each unlocked color,
     * 200 for each unlocked background and 5000 if unlockedXmas is set, and nothing for premium or
     * the other skins. For example, 3 colors, 1 background and unlockedXmas give 300 + 200 + 5000
     * = 5500.
     */
    private float calculateSpentGems () {
        float val = 0;
        for ( int i = 1; i <= Constants.NUM_OF_COLORS; i++ ) {
            if ( unlockedColors.get ( i - 1 ) ) { val += 100; }
        }
        for ( int i = 1; i <= Constants.NUM_OF_BACKS; i++ ) {
            if ( unlockedBacks.get ( i - 1 ) ) { val += 200; }
        }
        if ( unlockedXmas ) { val += 5000; }
        return val;
    }
}
