package com.cydalia.game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.cydalia.game.objects.AbstractGameObject;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.util.Constants;

import java.util.LinkedList;

/**
 * This is a class which renders the entire GamePlay game world, and also initializes two cameras,
 * one for the gamePlay screen and one for the GUI itself. This class also has the add, remove, and clear
 * methods which are called by the game mode's controller class to add, remove and
 * clear objects currently rendering on the screen.
 */
public class WorldRenderer implements Disposable {

    /**
     * Whether the background decorations (grids, disks, etc) are drawn behind the
     * game objects.
     */
    private boolean renderBackDecorations;
    /**
     * All objects that get rendered; the overlayed ones are drawn after the regular ones.
     */
    private LinkedList<AbstractGameObject> gameObjects, overlayedObjects;

    /**
     * The spriteBatch that this game is running on. The batch can
     * be restarted.
     */
    private SpriteBatch batch;

    /**
     * The camera for the gamePlay screen
     */
    private OrthographicCamera camera;
    /**
     * The GUI camera which just looks at the GUI, and will need to be resized
     * each time the screen size changes.
     */
    private OrthographicCamera cameraGUI;

    /**
     * Default constructor to render the entire world
     *
     * @param renderBackDecorations - whether we want to render the background decorations or not
     */
    public WorldRenderer(boolean renderBackDecorations) {
        this.renderBackDecorations = renderBackDecorations;
        init();
    }

    /**
     * Simply instantiates the world that this renderer will be rendering objects on, and
     * at the same time we instantiate our cameras for GUI and gamePlay screen.
     */
    private void init() {
        batch = new SpriteBatch();
        gameObjects = new LinkedList<AbstractGameObject>();
        overlayedObjects = new LinkedList<AbstractGameObject>();

        // The world view is 9 by 5 units centred on the origin. resize() keeps the height at 5 and
        // changes only the width.
        camera = new OrthographicCamera(Constants.VIEWPORT_WIDTH, Constants.VIEWPORT_HEIGHT);
        camera.position.set(0, 0, 0);
        camera.update();
        cameraGUI = new OrthographicCamera(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        cameraGUI.position.set(0, 0, 0);
        // setToOrtho also sets the viewport to the current screen size and moves the position to
        // its centre. The GUI viewport therefore holds pixel sizes until resize() sets it again.
        cameraGUI.setToOrtho(true); // flip y-axis
        cameraGUI.update();
    }

    /**
     * All that we do when we want to render the objects in this world renderer is we
     * tell our sprite-batch first, to set the projection matrix to the camera we want,
     * and we're always going to be using the non-GUI camera here, because after all this
     * is the rendering class for all of our objects in our gameMode.
     */
    public void render() {
        /**
         * first set the projection matrix of our world-batch to our camera
         * for the gamePlay screen that we've instantiated.
         */
        batch.setProjectionMatrix(camera.combined);
        // Every draw in this pass is tinted by the shared Constants.theColor, so changing that
        // color recolors the whole world on the next render.
        batch.setColor(Constants.theColor);
        /**
         * Now we run the private method which will render all of the world objects
         */
        renderWorld(batch);
    }

    /**
     * This is the render world method which actually does the rendering: it draws the
     * background decorations if wanted, then the regular objects and then the overlayed ones.
     *
     * @param batch - the SpriteBatch that everything from the map will be rendered on here...
     */
    private void renderWorld(SpriteBatch batch) {
        // Draw order is layer order: decorations at the back, then regular objects, then overlayed
        // objects on top, each list in insertion order.
        batch.begin();
        //The background decorations are drawn first, if we want them
        if (renderBackDecorations) {
            BackDecorations.renderAll(batch);
        }
        //When we're done drawing the background stuff then we go to draw everything else
        for (AbstractGameObject gameObject : gameObjects) {
            gameObject.render(batch);
        }
        for (AbstractGameObject gameObject : overlayedObjects) {
            gameObject.render(batch);
        }
        batch.end();//and we end the batch to finish drawing
    }

    /**
     * Add a game object to the list of the game objects being rendered
     *
     * @param object - object to render
     */
    public void addObjectToRender(AbstractGameObject object) {
        gameObjects.add(object);
    }

    public void addOverlayedObjectToRender(AbstractGameObject object) {
        overlayedObjects.add(object);
    }

    /**
     * remove an object from our gameObject list and therefore will not be rendered
     *
     * @param object - the game object to remove
     */
    public void removeObjectFromRender(AbstractGameObject object) {
        // Only the first match is removed, and the regular list is tried first. An object added
        // twice needs two calls.
        if (!gameObjects.remove(object)) //if it is not a regular object remove it from the overlayed ones
            overlayedObjects.remove(object);
    }

    /**
     * Objects are only dropped from both lists, not disposed.
     */
    public void clearRenderList() {
        gameObjects.clear();
        overlayedObjects.clear();
    }

    /**
     * Adjusts the cameras to the new screen size.
     *
     * @param width  - of the screen
     * @param height - of the screen
     */
    public void resize(int width, int height) {
        // Keeps 5 world units of height and widens to the aspect ratio. For example, 1920x1080
        // gives 5 / 1080 * 1920, about 8.89 units wide. Height must not be zero.
        camera.viewportWidth = (Constants.VIEWPORT_HEIGHT / height) * width;
        camera.update();

        cameraGUI.viewportHeight = Constants.VIEWPORT_GUI_HEIGHT;
        cameraGUI.viewportWidth =
                (Constants.VIEWPORT_GUI_HEIGHT / height) * width;
        // Centring at half the viewport puts GUI coordinate (0, 0) at the screen corner instead of
        // the middle.
        cameraGUI.position.set(cameraGUI.viewportWidth / 2,
                cameraGUI.viewportHeight / 2, 0);
        cameraGUI.update();
    }

    public SpriteBatch getCurrentBatch() {
        return batch;
    }


    /**
     * Anyone still holding a batch from getCurrentBatch keeps the previous instance. render() uses
     * the new one.
     */
    public void restartBatch() {
        batch = new SpriteBatch();
    }

    @Override
    public void dispose() {
        batch.dispose();
    }
}
