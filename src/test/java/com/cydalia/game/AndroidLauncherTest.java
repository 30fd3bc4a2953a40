/*
 * Runs the Android launcher activity under Robolectric and checks that it installs itself as
 * Gdx.app, builds the game and sets the billing purchase manager. The nested shadow answers
 * libGDX's OpenGL ES capability check for AndroidGraphics, so the backend can start without a GPU.
 */
package com.cydalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowAndroidGraphics.class,
        instrumentedPackages = {"com.badlogic.gdx.backends.android"})
public class AndroidLauncherTest {

    /** Robolectric has no GPU: libGDX's OpenGL ES check is answered yes. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class ShadowAndroidGraphics {
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    @Test
    public void launcherStartsTheGameWithTheBillingManager() {
        // setup() drives the activity through onCreate, onStart and onResume before it is
        // returned.
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertSame(launcher, Gdx.app);
        assertTrue(launcher.game instanceof CircularMain);
        assertTrue(CircularMain.purchaseManager instanceof PurchaseManagerGoogleBilling);
        // Reads the app name from the generated Android string resources.
        assertEquals("Circular", launcher.getString(R.string.app_name));
    }
}
