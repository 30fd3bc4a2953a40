/*
 * Opens the shop from the menu and checks that gem packs and purchase recovery change nothing when
 * no payment goes through. Windows are read by field name from the current screen. In both tests
 * the recover button is tapped after a leftward drag across the shop, and the second test adds an
 * interrupted purchase, which brings a warning before recovery.
 */
package com.cydalia.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.cydalia.util.GamePreferences;
import org.junit.Before;
import org.junit.Test;

import static com.cydalia.GameHarness.*;
import static org.junit.Assert.*;

/** The shop against the billing stand-in, which never takes payment. */
public class ShopTest {
    private GamePreferences prefs;

    @Before
    public void atTheMenu() {
        start();
        prefs = GamePreferences.instance;
        game.setScreen(new MenuScreen(game));
        seconds(1);
    }

    private boolean shown(String window) {
        return window(window).isVisible();
    }

    private static Window window(String name) {
        return field(game.getScreen(), name);
    }

    @Test
    public void unpaidGemPacksLeaveTheGemsAndRecoverFindsNothing() {
        // Thirty gems are set so that any credit from a pack would show; a delta of 0 demands
        // exactly 30.
        prefs.gemCount = 30;
        click(button("store"));
        seconds(1);
        assertTrue(game.getScreen() instanceof ShopScreen);
        assertNotNull(label("unavailable"));
        for (String pack : new String[]{"bunch", "bag", "barrel", "chest"}) {
            click(button(pack));
            assertEquals(30, prefs.gemCount, 0);
            // The flag stays false after each attempt, so a cancelled purchase leaves nothing
            // pending.
            assertFalse(prefs.purchaseInProgress);
        }
        // A drag 900 units leftward at height 300 comes before the recover tap, as in the other
        // test.
        drag(1100, 300, 200, 300);
        click(button("recover"));
        assertTrue(shown("winRecover"));
        assertNotNull(label("DONE"));
        // An empty recovered label after DONE means the restore found no purchases.
        assertEquals("", ((Label) field(game.getScreen(), "recoveredLbl")).getText().toString());
        tap(stage(), 5, 5);                  // a tap outside closes the window
        assertFalse(shown("winRecover"));
        click(button("return"));
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void anInterruptedPurchaseWarnsBeforeRecovering() {
        // Marking a purchase as in progress makes recover show the warning window first, with the
        // recover window hidden.
        prefs.purchaseInProgress = true;
        click(button("store"));
        seconds(1);
        drag(1100, 300, 200, 300);
        click(button("recover"));
        assertTrue(shown("winErrorWarning"));
        assertFalse(shown("winRecover"));
        click(textButton("PROCEED ANYWAY"));
        assertTrue(shown("winRecover"));
        // One frame after proceeding is enough for the restore to finish: DONE appears and the
        // in-progress flag is cleared.
        frames(1);
        assertNotNull(label("DONE"));
        assertFalse(prefs.purchaseInProgress);
    }
}
