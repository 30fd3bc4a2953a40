/*
 * Starts a fresh game and checks that the intro screen is still showing after 5 s of frames and
 * has handed over to the menu by 6 s.
 */
package com.cydalia;

import com.cydalia.screens.InitScreen;
import com.cydalia.screens.MenuScreen;
import org.junit.Test;

import static com.cydalia.GameHarness.*;
import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void introHandsOverToTheMenu() {
        start();
        assertTrue(game.getScreen() instanceof InitScreen);
        seconds(5);
        assertTrue(game.getScreen() instanceof InitScreen);
        seconds(1);
        assertTrue(game.getScreen() instanceof MenuScreen);
    }
}
