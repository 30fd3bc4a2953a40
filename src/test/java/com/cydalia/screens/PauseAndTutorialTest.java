/*
 * Runs two whole scenarios, each calling start itself: pausing and leaving a game, and a
 * first-time player's trip through the tutorial. The first turns the tutorial off as
 * MenuWindowsTest does, while the second keeps the preferences start leaves, so play opens the
 * tutorial. In the tutorial, each mode's counter in GamePreferences moves from -1 to 0 once its
 * page is passed.
 */
package com.cydalia.screens;

import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.WorldController;
import com.cydalia.game.objects.Ball;
import com.cydalia.util.GamePreferences;
import org.junit.Test;

import static com.cydalia.GameHarness.*;
import static org.junit.Assert.*;

public class PauseAndTutorialTest {

    @Test
    public void aCentreTapPausesTheGameWhichResumesAndWarnsBeforeLeavingNearTheRecord() {
        start();
        GamePreferences.instance.showTutorial = false;
        GamePreferences.instance.allGames = 0;
        game.setScreen(new MenuScreen(game));
        seconds(1);
        WorldController mode = GameModesTest.play("play");
        seconds(1);
        // On the game screen the field named play is an invisible centre area, not the menu's play
        // button.
        click(button("play"));                       // the invisible centre area
        assertTrue(field(game.getScreen(), "paused"));
        Ball ball = field(mode, "ball");
        // The position is copied because ball.position is the live vector; an unchanged copy after
        // a second shows that the pause freezes the ball.
        Vector2 at = new Vector2(ball.position);
        seconds(1);
        assertEquals(at, ball.position);

        click(button("pause"));                      // the big resume graphic
        assertFalse(field(game.getScreen(), "paused"));
        seconds(1);
        assertNotEquals(at, ball.position);

        click(button("play"));
        click(button("menu"));                       // a score of 0 is within 3/4 of a record of 0
        // Leaving near the record opens a warning rather than switching screens, so only PROCEED
        // returns to the menu.
        assertTrue(game.getScreen() instanceof GameScreen);
        click(textButton("PROCEED"));
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void theTutorialStepsThroughItsPagesAndMarksEachModeSeen() {
        start();
        game.setScreen(new MenuScreen(game));
        seconds(1);
        click(button("play"));                       // a new player gets the basics first
        assertTrue(game.getScreen() instanceof TutorialScreen);
        assertFalse(GamePreferences.instance.showTutorial);
        // Opening the tutorial clears showTutorial, but allGames stays at -1 until its page is
        // passed.
        assertEquals(-1, GamePreferences.instance.allGames);

        click(textButton(">>"));
        assertEquals(1, (int) field(game.getScreen(), "pageNum"));
        assertEquals(0, GamePreferences.instance.allGames);
        assertEquals(-1, GamePreferences.instance.allGamesBombs);
        click(textButton(">>"));
        assertEquals(0, GamePreferences.instance.allGamesBombs);
        // Pages are numbered from 0: two steps forward reach page 2, and one step back gives 1.
        click(textButton("<<"));
        assertEquals(1, (int) field(game.getScreen(), "pageNum"));

        click(textButton("SKIP"));
        assertTrue(game.getScreen() instanceof MenuScreen);
        assertNotNull(textButton("TEST IN TUTORIAL MODE"));
    }
}
