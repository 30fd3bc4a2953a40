/*
 * Drives the menu's option windows through the GameHarness input helpers and checks what each one
 * writes to the shared GamePreferences singleton, which the screens and the next game also read.
 * Widgets are fetched by the private field name they have on whichever screen is current, so
 * renaming a field breaks these tests. Before each test the game is started afresh and left on the
 * menu for one simulated second.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.cydalia.game.WorldController;
import com.cydalia.util.GamePreferences;
import org.junit.Before;
import org.junit.Test;

import static com.cydalia.GameHarness.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class MenuWindowsTest {
    private GamePreferences prefs;

    @Before
    public void atTheMenu() {
        start();
        prefs = GamePreferences.instance;
        // Clearing showTutorial and zeroing allGames keep a tap on play from detouring through the
        // tutorial, which is where PauseAndTutorialTest shows a new player is sent.
        prefs.showTutorial = false;
        prefs.allGames = 0;
        game.setScreen(new MenuScreen(game));
        seconds(1);
    }

    @Test
    public void eachScreenReleasesTheSkinOfItsLastRebuild() throws Exception {
        // Each listed class is built by reflection through a public constructor taking Game, so
        // every screen here must keep one.
        for (Class<?> type : new Class<?>[] { InitScreen.class, MenuScreen.class, InfoScreen.class, AllTimeStatsScreen.class,
                ColorScreen.class, PremiumColorScreen.class, TutorialScreen.class, GameScreen.class }) {
            Screen screen = (Screen) type.getConstructor(Game.class).newInstance(game);
            game.setScreen(screen);
            // The skin is captured before the resize so the assertion can check that the rebuild
            // released the old skin's atlas textures, leaving its texture count at zero; the class
            // name in the message tells which screen failed.
            Skin earlier = field(screen, "skinCircular");
            screen.resize(WIDTH, HEIGHT);                // as a turn of the phone rebuilds the stage
            assertEquals(type.getSimpleName(), 0, earlier.getAtlas().getTextures().size);
        }
    }

    /**
     * The field is read on the current screen at call time, so the same name follows the screen
     * after a switch; the return type is inferred from the caller.
     */
    private <T> T widget(String name) {
        return field(game.getScreen(), name);
    }

    private boolean shown(String window) {
        return this.<Window>widget(window).isVisible();
    }

    @Test
    public void theAudioWindowSavesOnSaveAndDiscardsOnCancel() {
        click(button("options"));
        assertTrue(shown("winOptions"));
        click(button("speaker"));
        assertTrue(shown("winAudio"));
        click(widget("chkSound"));
        Slider music = widget("sldMusic");
        slide(music, 0.2f);
        float volume = music.getValue();
        // Checks that the slide moved the volume more than 0.01 away from 0.5, so the later
        // equality with the saved value proves something.
        assertNotEquals(0.5f, volume, 0.01f);
        click(button("save"));
        assertFalse(shown("winAudio"));
        // The sound box was clicked on, and a checked box means muted, so saving stores sound as
        // false.
        assertFalse(prefs.sound);
        assertTrue(prefs.music);
        assertEquals(volume, prefs.volMusic, 0);

        // Reopening must show the saved state, and changes followed by cancel must leave the saved
        // values untouched.
        click(button("options"));
        click(button("speaker"));
        Button sound = widget("chkSound");
        assertTrue(sound.isChecked());           // checked is muted
        click(sound);
        // The slider fetched on the first opening is reused, which only works while the window
        // keeps the same Slider across openings.
        slide(music, 0.9f);
        click(button("cancel"));
        assertFalse(prefs.sound);
        assertEquals(volume, prefs.volMusic, 0);
    }

    @Test
    public void theControlsWindowSavesWhatTheNextGameReads() {
        click(button("options"));
        click(button("controller"));
        assertTrue(shown("winControl"));
        click(widget("moveOnRight"));
        // Choosing move on right unchecks move on left, so the two boxes behave as a pair.
        assertFalse(this.<CheckBox>widget("moveOnLeft").isChecked());
        click(widget("rotateClockways"));
        Slider rotate = widget("rotateSens");
        slide(rotate, 0.9f);
        float sensitivity = rotate.getValue();
        click(button("save"));
        assertFalse(prefs.leftMoves);
        assertTrue(prefs.upRotatesClock);
        assertEquals(sensitivity, prefs.rotateSens, 0);

        // The controller returned for the new game must carry the saved controls, showing that a
        // game reads them from the preferences when it starts.
        WorldController mode = GameModesTest.play("play");
        assertFalse(mode.leftMoves);
        assertTrue(mode.upRotatesClock);
        assertEquals(sensitivity, mode.rotateSens, 0);
    }

    @Test
    public void testInTutorialModeTakesTheControlsShownUnsaved() {
        click(button("options"));
        click(button("controller"));
        click(widget("moveOnRight"));
        click(textButton("TEST IN TUTORIAL MODE"));
        assertTrue(game.getScreen() instanceof TutorialScreen);
        // The tutorial gets the unsaved choice while the preferences keep the earlier value true.
        assertFalse(((TutorialScreen) game.getScreen()).leftMoves);
        assertTrue(prefs.leftMoves);
    }

    @Test
    public void hideBackgroundsIsKeptWhenTheOptionsWindowIsLeftByATapOutside() {
        click(button("options"));
        click(widget("hideBackChk"));
        // A tap at stage point (5, 5) lies outside the window; closing that way must still keep
        // the hide backgrounds choice.
        tap(stage(), 5, 5);
        assertFalse(shown("winOptions"));
        assertTrue(prefs.hideBack);
    }

    @Test
    public void backOpensTheExitDialogWhoseConfirmExits() {
        Application app = Gdx.app;
        // A Mockito spy whose exit does nothing lets the confirm be verified without ending the
        // run; the finally block puts the real application back even when an assertion fails.
        Gdx.app = spy(app);
        doNothing().when(Gdx.app).exit();
        try {
            // BACK is held for two frames and released for one so the screen sees a full press.
            input.keys.add(Keys.BACK);
            frames(2);
            input.keys.clear();
            frames(1);
            assertTrue(shown("winExit"));
            verify(Gdx.app, never()).exit();
            click(textButton("CONFIRM"));
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
    }
}
