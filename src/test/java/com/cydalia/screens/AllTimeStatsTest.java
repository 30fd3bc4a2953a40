/*
 * Writes all-time counters straight into the preferences singleton, opens the stats screen from
 * the menu, and compares the numbers it shows with totals and rates worked out from those
 * counters. The expected values show that per-mode game counts left at -1 add nothing to the total
 * of games.
 */
package com.cydalia.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cydalia.util.GamePreferences;
import org.junit.Test;

import static com.cydalia.GameHarness.*;
import static org.junit.Assert.*;

public class AllTimeStatsTest {

    /** The number shown beside a stat's name. */
    private static String shown(String name) {
        // Takes the label that follows the caption among its parent's children, so the value must
        // sit right after its name in the layout; indexOf with true matches by identity.
        Label label = label(name);
        SnapshotArray<Actor> row = label.getParent().getChildren();
        return ((Label) row.get(row.indexOf(label, true) + 1)).getText().toString();
    }

    @Test
    public void theNumbersShownAreTheStoredCountsAndUnplayedModesDoNotCount() {
        start();
        GamePreferences prefs = GamePreferences.instance;
        prefs.allGames = 2;
        prefs.allGamesBombs = 1;
        prefs.allHits = 10;
        prefs.allHitsBombs = 2;
        prefs.allControls = 6;
        prefs.scoreRecord = 40;
        prefs.blocksRecord = 90;
        prefs.allCoins = 8;                 // zombies, asteroids and blocks never played: -1 each
        game.setScreen(new MenuScreen(game));
        seconds(1);
        click(button("stats"));
        assertTrue(game.getScreen() instanceof AllTimeStatsScreen);
        // Two classic games plus one bombs game; the three unplayed modes add nothing.
        assertEquals("3", shown("TOTAL OF GAMES"));
        // The larger of the two stored records, 40 and 90.
        assertEquals("90", shown("ALL TIME RECORD"));
        assertEquals("12", shown("TOTAL OF HITS"));
        // 12 hits over 3 games; the controls rate is 6 over 3 in the same way.
        assertEquals("4.0", shown("HITS/GAME RATE"));
        assertEquals("2.0", shown("CONTROLS/GAME RATE"));
        // 8 coins over the 2 classic games only, not over all 3.
        assertEquals("4.0", shown("COINS/GAME RATE"));
        click(button("return"));
        assertTrue(game.getScreen() instanceof MenuScreen);
    }
}
