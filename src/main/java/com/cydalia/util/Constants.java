/*
 * Shared constants and a few mutable statics: world and GUI viewport sizes, asset paths, the
 * preferences file name, how many colors and backgrounds can be unlocked, and a decimal truncation
 * helper. GamePreferences.load copies the saved background and skin prefix into the mutable
 * statics here.
 */
package com.cydalia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

public class Constants {
    // Tamano de la vista del escenario en unidades del mundo
    public static final float VIEWPORT_WIDTH = 9.0f;
    public static final float VIEWPORT_HEIGHT = 5.0f;
    // Tamano de la camara GUI
    public static final float VIEWPORT_GUI_WIDTH = Gdx.graphics.getWidth();
    /**
     * Both GUI sizes are read from Gdx.graphics when the class is first used, so the backend must
     * be running by then.
     */
    public static final float VIEWPORT_GUI_HEIGHT = Gdx.graphics.getHeight();
    public static Color theColor = new Color ( 1, 1, 1, 1 );
    public static int selectedBackground = 0;
    public static final int NUM_OF_COLORS = 24;
    public static final int NUM_OF_BACKS = 19;
    public static String skinPrfx = "";

    // Localizacion de objetos
    public static final String TEXTURE_ATLAS_OBJECTS = "assets-raw/images/circular.pack";
    public static final String TEXTURE_ATLAS_UI = "assets-raw/images/circular-ui.pack";
    public static final String SKIN_OBJECTS = "assets-raw/images/circular.json";
    public static final String SKIN_CIRCULAR_UI = "assets-raw/images/circular-ui.json";
    public static final String TEXTURE_ATLAS_BACKGROUND = "assets-raw/images/background.pack";
    public static final String SKIN_BACKGROUND = "assets-raw/images/background.json";

    // Preferencias
    public static final String PREFERENCES = "settings.prefs";

    /**
     * Truncates toward zero to the given number of decimals. For example, digits 1 and number
     * 3.14159 give 314.159, minus its remainder 4.159 that is 310, and divided by 100 that is 3.1.
     */
    public static float getDecimalFloat ( double digits, float number ) {
        float redondeado = number * (float) Math.pow ( 10, digits + 1 );
        redondeado = redondeado - ( redondeado % 10 );
        redondeado = redondeado / ( (float) Math.pow ( 10, digits + 1 ) );
        return redondeado;
    }
}
