/*
 * Plays each game mode from the menu's page carousel with the tutorial off and every per-mode game
 * count at 0, so each mode starts as it would for a player who has already played it. A fixed
 * random seed makes spawns and timings repeat from run to run. Tests reach into the running
 * WorldController's private fields by reflection to move coins, place zombies, bombs and
 * asteroids, then run frames until the stats screen shows and check the counters, scores, gems and
 * pot saved to preferences. The static helpers are package-visible, and ColorScreenTest reuses
 * list().
 */
package com.cydalia.screens;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.cydalia.game.WorldController;
import com.cydalia.game.gameModes.AsteroidsMode;
import com.cydalia.game.gameModes.BlocksMode;
import com.cydalia.game.gameModes.BombsMode;
import com.cydalia.game.gameModes.ClassicMode;
import com.cydalia.game.gameModes.ZombieMode;
import com.cydalia.game.objects.Asteroid;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.game.objects.Ball;
import com.cydalia.game.objects.Bomb;
import com.cydalia.game.objects.Player;
import com.cydalia.game.objects.Zombie;
import com.cydalia.game.objects.powerup.Coin;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.cydalia.GameHarness.*;
import static org.junit.Assert.*;

/** Each mode started from the menu carousel as a returning player, played to the stats screen. */
public class GameModesTest {
    private GamePreferences prefs;

    @Before
    public void returningPlayerAtTheMenu() {
        start();
        prefs = GamePreferences.instance;
        // The seed is set after start(), so the game's creation is not covered by it, but
        // everything from the menu on draws the same sequence.
        MathUtils.random.setSeed(7);
        prefs.showTutorial = false;
        // At 0 a mode goes straight to GameScreen; the tutorial test below sets -1 and gets the
        // tutorial screen instead.
        prefs.allGames = prefs.allGamesBombs = prefs.allGamesZombies = prefs.allGamesAsteroids = prefs.allGamesBlocks = 0;
        game.setScreen(new MenuScreen(game));
        seconds(1);
    }

    /** Taps the page, or the edge of the screen towards it, until the centred page starts its mode. */
    static WorldController play(String page) {
        open(page);
        assertTrue(game.getScreen() instanceof GameScreen);
        return field(game.getScreen(), "worldController");
    }

    static void open(String page) {
        // At most six taps. The page's centre is clamped to 5 px inside the right edge, so a page
        // laid out beyond the screen is still tapped on it. The loop ends once the screen is no
        // longer the menu, and play() then asserts that a game screen opened.
        for (int i = 0; i < 6 && game.getScreen() instanceof MenuScreen; i++) {
            Button b = button(page);
            Vector2 p = b.getStage().stageToScreenCoordinates(b.localToStageCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2)));
            tap(b.getStage(), (int) Math.min(p.x, WIDTH - 5), (int) p.y);
            seconds(1);
        }
    }

    static void runUntil(BooleanSupplier done, float maxSeconds, Runnable eachFrame) {
        // done is checked before each frame, so a condition that is already true costs no frames;
        // 2 s allows about 120 frames, and the last assert reports the limit when done never
        // becomes true.
        for (int i = 0; i < maxSeconds / FRAME; i++) {
            if (done.getAsBoolean())
                return;
            eachFrame.run();
            frames(1);
        }
        assertTrue("not reached in " + maxSeconds + " s", done.getAsBoolean());
    }

    static void runUntil(BooleanSupplier done, float maxSeconds) {
        runUntil(done, maxSeconds, () -> { });
    }

    static <T> List<T> list(Object owner, String name) {
        return field(owner, name);
    }

    static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        // Only the runtime class itself is searched, unlike field(), so the name must be declared
        // there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static boolean statsShown() {
        return game.getScreen() instanceof StatsScreen;
    }

    /** Moves the untriggered coins onto the ball, or out of its way. */
    private static void coins(WorldController mode, boolean onBall) {
        Ball ball = field(mode, "ball");
        // Coins already triggered are left where they are; the others go onto the ball or are
        // parked at (9, 9).
        for (Coin c : GameModesTest.<Coin>list(mode, "coinList"))
            if (!c.beenTriggered())
                c.position.set(onBall ? ball.position.x : 9, onBall ? ball.position.y : 9);
    }

    @Test
    public void classicCountsStreaksAndMultiplesAndSavesGemsPotAndRecord() {
        prefs.pot = 6;
        prefs.gemCount = 10;
        WorldController mode = play("play");
        assertTrue(mode instanceof ClassicMode);
        Ball ball = field(mode, "ball");
        // Coins are kept off the ball while it appears, so none is collected before the test
        // places one.
        runUntil(() -> !ball.isAppearing(), 2, () -> coins(mode, false));
        coins(mode, true);            // a coin opens the streak
        frames(1);
        // Up to 5 s for the first hit, with coins kept away meanwhile so only the test's coins are
        // collected.
        runUntil(() -> mode.hits == 1, 5, () -> coins(mode, false));
        coins(mode, true);            // the next coin after a hit: a streak
        frames(1);
        coins(mode, true);            // another without a hit: a multiple
        frames(1);
        // Coins are kept away until the game ends by itself and the stats screen shows.
        runUntil(GameModesTest::statsShown, 10, () -> { if (!statsShown()) coins(mode, false); });

        assertEquals(1, prefs.allGames);
        assertEquals(3, prefs.allCoins);
        assertEquals(1, prefs.allStreaks);
        assertEquals(1, prefs.allMultiples);
        assertEquals(1, prefs.allHits);
        int temp = 3 * 5 + 2 + 1;
        // The same 18 is both the score sum and the record, because every counter started from
        // empty preferences.
        assertEquals(temp, prefs.scoreSum);
        assertEquals(temp, prefs.scoreRecord);
        // 18 = 2 gems and 4 to the pot; the record turns the pot's 6 + 4 into one more gem
        assertEquals(10 + 2 + 1, prefs.gemCount, 0);
        // The pot's 6 plus 4 makes 10, of which 7 turn into the extra gem, leaving 3.
        assertEquals(3, prefs.pot, 0);
        assertEquals(1, (int) field(game.getScreen(), "potToAdd"));   // shown in the pot before it turns

        seconds(1);
        // Restart replays the same mode.
        click(button("restart"));
        assertTrue(game.getScreen() instanceof GameScreen);
        assertEquals(GameScreen.GAME_MODE.CLASSIC, GameScreen.gameMode);
    }

    @Test
    public void aGameBelowTheRecordKeepsThePot() {
        prefs.scoreRecord = 50;
        prefs.pot = 6;
        WorldController mode = play("play");
        Ball ball = field(mode, "ball");
        runUntil(() -> !ball.isAppearing(), 2, () -> coins(mode, false));
        coins(mode, true);
        frames(1);
        runUntil(GameModesTest::statsShown, 10, () -> { if (!statsShown()) coins(mode, false); });
        assertEquals(50, prefs.scoreRecord);
        // Below a record of 50, the score goes to the pot as 6 + 5 and no gem is paid.
        assertEquals(6 + 5, prefs.pot, 0);
        assertEquals(0, prefs.gemCount, 0);
        seconds(1);
        click(button("menu"));
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void aBombHitEndsTheGame() {
        WorldController mode = play("playbomb");
        assertTrue(mode instanceof BombsMode);
        List<Bomb> bombs = list(mode, "allBombs");
        Ball ball = field(mode, "ball");
        // Waits up to 5 s for the first bomb to arm; the ball is expected near the centre then,
        // and the bomb is moved onto it.
        runUntil(() -> !bombs.isEmpty() && bombs.get(0).isActive(), 5);
        assertTrue(ball.position.len() < 2);
        bombs.get(0).position.set(ball.position);
        // 1.5 s for the hit to end the game; no bomb counts as avoided.
        runUntil(GameModesTest::statsShown, 1.5f);
        assertEquals(1, prefs.allGamesBombs);
        assertEquals(0, prefs.avoidedBombs);
    }

    @Test
    public void aZombieCostsALifeAndTheBallLeavingEndsTheGame() {
        WorldController mode = play("playzombie");
        assertTrue(mode instanceof ZombieMode);
        Ball ball = field(mode, "ball");
        runUntil(() -> !ball.isAppearing(), 2);
        // A zombie placed on the ball takes one life, leaving 2, and makes the ball immune; with
        // no control given, the game then ends within 15 s.
        Zombie zombie = new Zombie();
        zombie.position.set(ball.position);
        GameModesTest.<Zombie>list(mode, "zombies").add(zombie);
        frames(1);
        assertEquals(2, (int) field(mode, "lives"));
        assertTrue(field(mode, "immune"));
        runUntil(GameModesTest::statsShown, 15);
        assertEquals(1, prefs.allGamesZombies);
        assertEquals(0, prefs.sawElims);
    }

    @Test
    public void zombiesStillComeAtLeastASecondApartAtHighScores() throws Exception {
        WorldController mode = play("playzombie");
        Ball ball = field(mode, "ball");
        runUntil(() -> !ball.isAppearing(), 2);
        set(mode, "score", 1000f);
        set(mode, "timeToZombie", 0f);
        frames(1);
        assertTrue((float) field(mode, "timeToZombie") >= 1);
    }

    @Test
    public void aChosenBackgroundListsEachDecorationOnce() throws Exception {
        // Set on the shared constant before the game screen opens.
        Constants.selectedBackground = 1;
        play("play");
        seconds(3);
        Field listed = BackDecorations.class.getDeclaredField("allDecorations");
        listed.setAccessible(true);
        List<?> decorations = (List<?>) listed.get(null);
        assertFalse(decorations.isEmpty());
        // No decoration is listed twice: the set built from the list is as large as the list.
        assertEquals(new HashSet<>(decorations).size(), decorations.size());
    }

    @Test
    public void aZombieTouchingTheTutorialSawDiesForPoints() {
        // -1 marks zombies as never played, so the page opens the tutorial screen instead of
        // GameScreen.
        prefs.allGamesZombies = -1;
        open("playzombie");
        assertTrue(game.getScreen() instanceof TutorialScreen);
        WorldController mode = field(game.getScreen(), "worldController");
        assertTrue(mode instanceof ZombieMode);
        Ball ball = field(mode, "ball");
        runUntil(() -> !ball.isAppearing(), 2);
        // The saw is shown before the zombie is placed; the zombie it kills costs no life, adds
        // one elimination and scores 5.
        click(button("saw"));
        Zombie zombie = new Zombie();
        zombie.position.set(ball.position);
        GameModesTest.<Zombie>list(mode, "zombies").add(zombie);
        frames(1);
        assertEquals(3, (int) field(mode, "lives"));
        assertEquals(1, (int) field(mode, "sawElims"));
        assertEquals(5, mode.getScore());
    }

    @Test
    public void aSmallFriendlyAsteroidSplitsAnEnemy() {
        WorldController mode = play("playasteroid");
        assertTrue(mode instanceof AsteroidsMode);
        List<Asteroid> enemies = list(mode, "enemyAsteroids");
        runUntil(() -> !enemies.isEmpty(), 5);
        Player player = field(mode, "player");
        assertEquals(player.dimension.y, player.focusA.len(), 1e-5f);   // the end caps shrank with the zoom
        Asteroid enemy = enemies.get(0);
        for (int i = 0; i < 2; i++) {                // two friendlies on it in the same frame split it once
            Asteroid friend = new Asteroid(1);
            // Half the enemy's size at the enemy's position, so each friendly sits inside it.
            friend.setSize(enemy.getSize() * 0.5f);
            friend.setPosition(enemy.getPosition());
            GameModesTest.<Asteroid>list(mode, "friendlyAsteroids").add(friend);
        }
        frames(1);
        assertEquals(1, (int) field(mode, "partitionCount"));
        assertFalse(enemies.contains(enemy));
        // Up to 60 s for the asteroids game to end by itself; as the first game, its score is both
        // the sum and the record.
        runUntil(GameModesTest::statsShown, 60);
        assertEquals(1, prefs.allGamesAsteroids);
        assertEquals(1, prefs.asteroidPartitions);
        int score = (int) (float) field(mode, "score");
        assertTrue(score >= 5);
        assertEquals(score, prefs.scoreSumAsteroids);
        assertEquals(score, prefs.asteroidsRecord);
    }

    @Test
    public void blocksPileUpUntilAPieceLandsOutsideTheRing() {
        prefs.pot = 6;
        WorldController mode = play("playblocks");
        assertTrue(mode instanceof BlocksMode);
        // No input is given, so pieces keep landing until one stays outside the ring; up to an
        // hour of game time is allowed.
        runUntil(GameModesTest::statsShown, 3600);
        assertEquals(1, prefs.allGamesBlocks);
        int score = (int) field(mode, "score");
        assertEquals(score, prefs.scoreSumBlocks);
        // The score is rebuilt from the saved counters: 3 per block, 50 per row, 75 per map and 5
        // per special clear.
        assertEquals(3 * prefs.blocksCleared + 50 * prefs.rowsCleared + 75 * prefs.mapCleared + 5 * prefs.specialCleared, score);
        // The pot starts at 6 and gains score % 7, and potToAdd counts the gems that makes; for
        // example, a score of 20 gives (6 + 6) / 7 = 1.
        assertEquals((6 + score % 7) / 7, (int) field(game.getScreen(), "potToAdd"));
    }
}
