/*
 * Stand-in for the phone: starts the game as AndroidLauncher does, in a landscape desktop window,
 * with the billing stand-in as its purchase manager.
 */
package com.cydalia.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Circular");
        config.setWindowedMode(1280, 720);
        CircularMain.purchaseManager = new PurchaseManagerGoogleBilling(null);
        new Lwjgl3Application(new CircularMain(), config);
    }
}
