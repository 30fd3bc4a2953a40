/*
 * Starts the game on Android. It builds a config with the accelerometer, compass and gyroscope off
 * and the status bar hidden, then hands the game to libGDX.
 */
package com.cydalia.game;

import android.os.Bundle;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

public class AndroidLauncher extends AndroidApplication {
	public Game game;
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useGyroscope = false;
        config.hideStatusBar = true;

        this.game = new CircularMain();
        // Must come before initialize, because the game's create step installs its offers on this
        // static purchase manager.
        CircularMain.purchaseManager = new PurchaseManagerGoogleBilling(this);
        initialize(game, config);
	}

}
