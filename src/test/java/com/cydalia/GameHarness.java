/*
 * Boots a headless libGDX application once per JVM, then swaps in a mocked GL, a fixed 1280x720
 * graphics whose delta is always 1/60 s, and an input that tests set directly and the game polls.
 * start() resets the preferences singleton, the input and the assets, then builds and creates a
 * fresh CircularMain that every later helper drives one render() at a time. The UI helpers read
 * the current screen's private stage by reflection, search its visible actors, and send taps and
 * drags to it in screen coordinates, each followed by frames so the screen can react. game and
 * input are static and shared by every test in the JVM, so start() has to run before any other
 * helper.
 */
package com.cydalia;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.cydalia.game.Assets;
import com.cydalia.game.CircularMain;
import com.cydalia.util.GamePreferences;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Runs the game on libGDX's headless backend: a phone-sized window, a GL that compiles every
 * shader, preferences in a temporary folder, and touches and keys that the tests set.
 */
public class GameHarness {
    /**
     * Reported by the mock graphics below both as the window size and as the back-buffer size.
     */
    public static final int WIDTH = 1280, HEIGHT = 720;
    /**
     * Every render() sees this delta, so game time moves exactly one sixtieth of a second per
     * frame no matter how fast the test runs.
     */
    public static final float FRAME = 1 / 60f;
    /**
     * Installed once as Gdx.input; start() clears its keys and touches so nothing held carries
     * over from one test to the next.
     */
    public static final TestInput input = new TestInput();
    /**
     * Assigned by start(); frames() and the stage helpers all work on this instance.
     */
    public static CircularMain game;

    static {
        try {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate keeps the headless loop from rendering on its own, so frames advance
            // only when a test calls frames().
            config.updatesPerSecond = -1;
            Path home = Paths.get(System.getProperty("user.home")).toAbsolutePath();
            // Headless preferences are stored as external files under the user's home, so the
            // temporary folder is given relative to it; each JVM run starts with an empty store.
            config.preferencesDirectory = home.relativize(Files.createTempDirectory("circular-prefs")).toString();
            // Fills Gdx.app, Gdx.files and the other globals; its empty listener never draws, and
            // the graphics, GL and input it installs are replaced below.
            new HeadlessApplication(new ApplicationAdapter() { }, config);
        } catch (Exception e) {
            // Makes an IO failure while creating the temporary folder fail class initialisation,
            // so no test runs against a half-built harness.
            throw new RuntimeException(e);
        }
        // Every GL call is a no-op on this mock; shader and program creation return handle 1.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // The status queries write 1, which is GL_TRUE, into the caller's buffer, so shader
        // programs see a successful compile and link.
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        // Both GL entry points point at the same mock.
        Gdx.gl = Gdx.gl20 = gl;
        // Overrides just enough of the mock graphics for screens to size themselves to 1280x720
        // and for each frame to report FRAME as its delta.
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return WIDTH; }
            @Override public int getHeight() { return HEIGHT; }
            @Override public int getBackBufferWidth() { return WIDTH; }
            @Override public int getBackBufferHeight() { return HEIGHT; }
            @Override public float getDeltaTime() { return FRAME; }
        };
        Gdx.input = input;
    }

    /** Fresh preferences, then the game joined as the launchers join it, and create(). */
    public static CircularMain start() {
        try {
            // The private loaded flag is reset and the stored preferences are emptied, so every
            // test starts from empty preferences whatever an earlier test wrote.
            Field loaded = GamePreferences.class.getDeclaredField("hasLoaded");
            loaded.setAccessible(true);
            loaded.set(GamePreferences.instance, false);
            Field prefs = GamePreferences.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            ((com.badlogic.gdx.Preferences) prefs.get(GamePreferences.instance)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Releases both pointers and every key, because the held state lives in the shared static
        // input.
        input.keys.clear();
        input.release(0);
        input.release(1);
        // Disposes the previous game's assets before a new game is created.
        Assets.instance.dispose();
        game = new CircularMain();
        // Set before create(), in the order the launchers use; the manager is built with a null
        // Android context because no activity runs here.
        CircularMain.purchaseManager = new PurchaseManagerGoogleBilling(null);
        game.create();
        return game;
    }

    /**
     * Calls render() n times back to back, so n frames are n/60 s of game time; frames(0) does
     * nothing.
     */
    public static void frames(int n) {
        for (int i = 0; i < n; i++)
            game.render();
    }

    /**
     * Rounds to whole frames: seconds(1.5f) runs 90 frames, seconds(0.01f) runs 1, and anything
     * under half a frame runs none.
     */
    public static void seconds(float s) {
        frames(Math.round(s / FRAME));
    }

    /**
     * Searches the owner's runtime class first and then each superclass, so fields declared in an
     * abstract base are found too, and the most derived declaration of a name wins. The cast to T
     * is unchecked, so a wrong expected type fails only where the caller uses the value, while an
     * unknown name throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static Stage stage() {
        // Reads the current screen's field named stage; a screen without one makes field() throw.
        return field(game.getScreen(), "stage");
    }

    /** The shown button whose style's up drawable is the atlas region of that name. */
    public static Button button(String style) {
        // Compares the name of the up drawable's atlas region with the given style; returns null
        // when no visible button matches.
        return (Button) find(stage().getRoot(), a -> a instanceof Button && ((Button) a).getStyle().up instanceof TextureRegionDrawable
                && ((AtlasRegion) ((TextureRegionDrawable) ((Button) a).getStyle().up).getRegion()).name.equals(style));
    }

    public static TextButton textButton(String text) {
        // The whole text must match exactly; a null result lets tests assert that a button is
        // hidden or absent.
        return (TextButton) find(stage().getRoot(), a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(text));
    }

    public static Label label(String text) {
        // Matches on a substring, so the first visible label in tree order that contains the text
        // is returned.
        return (Label) find(stage().getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().contains(text));
    }

    /**
     * Depth-first in child order: each actor is tested before its own children. A hidden actor is
     * never returned, and because a hidden group returns null straight away, its whole subtree is
     * skipped too.
     */
    private static Actor find(Group group, java.util.function.Predicate<Actor> test) {
        if (!group.isVisible())
            return null;
        for (Actor a : group.getChildren()) {
            if (a.isVisible() && test.test(a))
                return a;
            if (a instanceof Group) {
                Actor found = find((Group) a, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** A tap on the middle of the actor, through the stage as the screen receives it, then a frame. */
    public static void click(Actor actor) {
        Stage stage = actor.getStage();
        // The centre is mapped through the actor's parents to stage coordinates and then to screen
        // coordinates, with y pointing down, which is the form the stage's touch methods take
        // back.
        Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        tap(stage, (int) p.x, (int) p.y);
    }

    /** A tap at the given fraction of the slider's length. */
    public static void slide(Actor slider, float fraction) {
        Stage stage = slider.getStage();
        // The tap lands at width times fraction along the slider's local x axis; for example, 0.1
        // of a 200-wide slider is x 20, at mid height.
        Vector2 p = stage.stageToScreenCoordinates(slider.localToStageCoordinates(new Vector2(slider.getWidth() * fraction, slider.getHeight() / 2)));
        tap(stage, (int) p.x, (int) p.y);
    }

    /** A finger drawn across the screen over ten frames, then a second to settle. */
    public static void drag(int x1, int y1, int x2, int y2) {
        // Events go straight to the current stage as pointer 0; TestInput is left untouched, so
        // code that polls Gdx.input sees no touch.
        InputProcessor processor = stage();
        processor.touchDown(x1, y1, 0, 0);
        for (int i = 1; i <= 10; i++) {
            // Ten even steps with integer division; for example, a drag from 1200 to 200 moves 100
            // px per step, and each step is followed by one frame.
            processor.touchDragged(x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0);
            frames(1);
        }
        processor.touchUp(x2, y2, 0, 0);
        // Sixty more frames after the release, so the screen has finished moving before the caller
        // checks positions.
        seconds(1);
    }

    public static void tap(InputProcessor processor, int x, int y) {
        // Down and up at the same point with pointer 0 and button 0, then one frame so listeners
        // fired by the tap get a frame to run.
        processor.touchDown(x, y, 0, 0);
        processor.touchUp(x, y, 0, 0);
        frames(1);
    }

    /** Touches polled through Gdx.input, as the world controller reads them. */
    public static class TestInput extends MockInput {
        /**
         * Key codes currently held; isKeyPressed answers only from this set.
         */
        public final Set<Integer> keys = new HashSet<>();
        /**
         * Only two pointers are stored: touch() or release() with a higher pointer throws
         * ArrayIndexOutOfBoundsException, while the getters answer false or 0 for such pointers.
         */
        private final boolean[] touched = new boolean[2];
        private final int[] x = new int[2], y = new int[2];
        /**
         * Kept only so that getInputProcessor returns what the game set; this input never forwards
         * any event to it.
         */
        private InputProcessor processor;

        /**
         * Holds the pointer down at the screen position until release(); release() clears only the
         * flag, so getX and getY go on reporting the last position.
         */
        public void touch(int pointer, int x, int y) {
            touched[pointer] = true;
            this.x[pointer] = x;
            this.y[pointer] = y;
        }

        public void release(int pointer) {
            touched[pointer] = false;
        }

        @Override public boolean isTouched() { return touched[0]; }
        @Override public boolean isTouched(int pointer) { return pointer < 2 && touched[pointer]; }
        @Override public int getX() { return x[0]; }
        @Override public int getX(int pointer) { return pointer < 2 ? x[pointer] : 0; }
        @Override public int getY() { return y[0]; }
        @Override public int getY(int pointer) { return pointer < 2 ? y[pointer] : 0; }
        @Override public boolean isKeyPressed(int key) { return keys.contains(key); }
        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
    }
}
