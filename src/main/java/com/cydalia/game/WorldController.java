/*
 * Reads two-finger touch input split into the left and right thirds of the screen. Vertical drags
 * become a translation distance and a rotation angle, and both go to every registered game object
 * each frame. It also counts ball hits on the player and finished ball-control periods with their
 * total time, and drives the background decorations. It builds and refreshes a label showing how
 * long the current ball has been controlled. update must be called each frame for input to reach
 * listeners, and setPanels chooses which side moves and which rotates.
 */
package com.cydalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.cydalia.game.objects.AbstractGameObject;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.game.objects.BackgroundCircle;
import com.cydalia.game.objects.Ball;
import com.cydalia.game.objects.Player;
import com.cydalia.util.AudioManager;
import com.cydalia.util.Constants;

import java.util.LinkedList;

public class WorldController extends InputAdapter {

    private static final String TAG = WorldController.class.getName();
    /**
     * When true the drag angle is negated, so a downward drag (growing screen y) gives a negative
     * angle.
     */
    public boolean upRotatesClock = false;
    /**
     * Opposite sense to upRotatesClock: the distance is negated when this is false.
     */
    public boolean upMovesClock = true;
    /**
     * Multipliers on the drag distance and angle; a value of 2 doubles the response to the same
     * drag.
     */
    public float moveSens = 1.0f;
    public float rotateSens = 1.0f;

    // objects
    public BackDecorations decorations;
    public BackgroundCircle backgroundCircle;
    // gameplay attributes
    public int hits;
    /**
     * Count of finished ball-control periods; timeOnControls holds their summed time.
     */
    public int controls;
    public float timeOnControls;

    // game state
    public boolean isGameOver;
    public boolean rainbowEffect;
    /**
     * When set, update skips the background decoration step.
     */
    public boolean hideBack;
    public boolean inTutorial;

    // input
    public boolean leftMoves;
    /**
     * -100 marks that no finger was on that panel last frame. handleInput then takes the first y
     * as the reference, so the first frame of a touch yields zero movement.
     */
    private int previousLeftYInput = -100;
    private int previousRightYInput = -100;
    /**
     * Pointer index (0 or 1) that owns translation or rotation, or -1 when free. It keeps the
     * finger that started a gesture in charge until it lifts.
     */
    private int translationInputId = -1;
    private int rotationInputId = -1;
    private LinkedList<AbstractGameObject> inputListeners; // to notify which objects to perform action on input event

    // UI components
    public boolean gameModeHasBall = false;
    public Label timeOnControlLbl;
    /**
     * Ball whose control time the label shows; update clears it once the ball reports it lost
     * control.
     */
    private Ball ballInControl;

    // Constructor
    public WorldController() {
        init();
    }

    // initialize the controller
    private void init() {
        Gdx.input.setInputProcessor(this); // set this as the input processor
        isGameOver = false;
        inTutorial = false;
        inputListeners = new LinkedList<AbstractGameObject>();
        initCommonGameMode();
        // BackDecorations state is static, so it is reset for each new controller before this one
        // is attached to it.
        BackDecorations.resetDecorations();
        BackDecorations.setWorldController(this);
    }

    // initialize all the game mode objects and attributes
    private void initCommonGameMode(){
        backgroundCircle = new BackgroundCircle();
        hits = 0;
        controls = 0;
        timeOnControls = 0;
    }

    public void update(float deltaTime){
        // Input is read first, so listeners move before the ball reference is checked and the
        // decorations advance.
        handleInput();
        if(ballInControl != null && !ballInControl.getControl()){
            ballInControl = null;
        }
        if(!hideBack) {
            BackDecorations.updateAll(deltaTime);
        }
    }

    public boolean ballCollidesPlayer(Ball ball, Player p){
        if(ball.collidesPlayer(p)){
            AudioManager.instance.play(Assets.instance.sounds.hitSound);
            hits++;
            // With rainbowEffect on, every hit gives the shared Constants.theColor random
            // channels, each between 0.2 and 1. refreshUI then applies it to the control label.
            if(rainbowEffect){
                Constants.theColor.r = MathUtils.random(0.2f,1);
                Constants.theColor.g = MathUtils.random(0.2f,1);
                Constants.theColor.b = MathUtils.random(0.2f,1);
            }
            return true;
        }else{
            // A ball raises this flag once when a control period ends. The flag is cleared and the
            // ball's time is moved into the totals, then zeroed so it is never added twice.
            if(ball.notifyEndedControl){
                ball.notifyEndedControl = false;
                controls++;
                timeOnControls += ball.timeOnControls;
                ball.timeOnControls = 0;
            }
            return false;
        }
    }

    public void addToInputNotification(AbstractGameObject obj){
        inputListeners.add(obj);
    }

    public void removeFromInputNotification(AbstractGameObject obj){
        // Removes only the first matching entry, so an object added twice is still notified once
        // per frame.
        inputListeners.remove(obj);
    }

    public void clearInputNotificationList(){
        inputListeners.clear();
    }

    private void handleInput() {
        // Re-registered each frame, so this controller takes input back if another processor was
        // set in between.
        Gdx.input.setInputProcessor(this);
        boolean translationTouched = false;
        boolean rotationTouched = false;
        boolean rightPanelTouched = false;
        boolean leftPanelTouched = false;
        float distance = 0;
        float angle = 0;
        // checks if screen is touched
        for (int i = 0; i < 2; i++) {
            // Only pointers 0 and 1 are read, and each panel takes the first pointer found on it;
            // touches in the middle third are ignored. The right panel uses integer division: on a
            // 1000-pixel-wide screen, 1000/3 is 333 and times 2 is 666, so x of 667 or more
            // counts.
            if (Gdx.input.isTouched(i) && Gdx.input.getX(i) > (Gdx.graphics.getWidth() / 3) * 2 && !rightPanelTouched) {
                if (previousRightYInput == -100) {
                    previousRightYInput = Gdx.input.getY(i);
                }
                if(leftMoves){
                    // A gesture only takes a free slot or its own pointer, so a second finger
                    // cannot take over rotation mid-drag.
                    if (rotationInputId == -1 || rotationInputId == i) {
                        rotationInputId = i;
                        // A y drag equal to the full GUI height gives 180. At rotateSens 1, a drag
                        // of a sixth of that height gives 30.
                        angle = ((Gdx.input.getY(i) - previousRightYInput) * 180f) / Constants.VIEWPORT_GUI_HEIGHT * rotateSens;
                        if(upRotatesClock){
                            angle *= -1;
                        }
                        rotationTouched = true;
                    }
                }else {
                    if (translationInputId == -1 || translationInputId == i) {
                        translationInputId = i;
                        // Distance uses two thirds of the GUI height as the span for 180, so it
                        // responds 1.5 times as strongly as the angle. The same drag of a sixth of
                        // the height gives 45.
                        distance = ((Gdx.input.getY(i) - previousRightYInput) * 180f) / ((Constants.VIEWPORT_GUI_HEIGHT * 2) / 3) * moveSens;
                        if(!upMovesClock){
                            distance *= -1;
                        }
                        translationTouched = true;
                    }
                }
                // Stored for the next frame, so each frame sends only the movement since the
                // previous one.
                previousRightYInput = Gdx.input.getY(i);
                rightPanelTouched = true;
            }
            if (Gdx.input.isTouched(i) && Gdx.input.getX(i) < Gdx.graphics.getWidth() / 3 && !leftPanelTouched) {
                if (previousLeftYInput == -100) {
                    previousLeftYInput = Gdx.input.getY(i);
                }
                // For the same leftMoves value, the left panel does the opposite job to the right
                // panel.
                if(leftMoves){
                    if (translationInputId == -1 || translationInputId == i) {
                        translationInputId = i;
                        distance = moveSens * (((Gdx.input.getY(i) - previousLeftYInput) * 180f) / ((Constants.VIEWPORT_GUI_HEIGHT * 2) / 3));
                        if(!upMovesClock){
                            distance *= -1;
                        }
                        translationTouched = true;
                    }
                }else {
                    if (rotationInputId == -1 || rotationInputId == i) {
                        rotationInputId = i;
                        angle = ((Gdx.input.getY(i) - previousLeftYInput) * 180f) / Constants.VIEWPORT_GUI_HEIGHT * rotateSens;
                        if(upRotatesClock){
                            angle *= -1;
                        }
                        rotationTouched = true;
                    }
                }
                previousLeftYInput = Gdx.input.getY(i);
                leftPanelTouched = true;
            }
        }
        // Both values go to every listener together; the one not touched this frame stays 0.
        if(translationTouched || rotationTouched){
            for(AbstractGameObject obj : inputListeners){
                obj.inputPanelsListener(distance, angle);
            }
        }
        // Lifting a finger resets the reference, so the next touch starts from zero instead of
        // jumping by the gap.
        if(!rightPanelTouched){
            previousRightYInput = -100;
        }
        if(!leftPanelTouched){
            previousLeftYInput = -100;
        }
        // Freeing the slot lets any pointer claim that gesture on the next frame.
        if (!rotationTouched) {
            rotationInputId = -1;
        }
        if (!translationTouched) {
            translationInputId = -1;
        }
    }

    public void setPanels(boolean lm, boolean umc, boolean urc, float ms, float rs){
        // Arguments map in order to leftMoves, upMovesClock, upRotatesClock, moveSens and
        // rotateSens.
        leftMoves = lm;
        upMovesClock = umc;
        upRotatesClock = urc;
        moveSens = ms;
        rotateSens = rs;
    }

    public BackgroundCircle getBackgroundCircle() {
        return backgroundCircle;
    }

    public void setBallInControl(Ball b){
        ballInControl = b;
    }

    public Ball getBall(){
        return null;
    }

    public int getScore(){
        return -1;
    }

    /**
     * Whole gems the pot gains when this game's score adds its remainder of 7 to the pot read
     * before the game. For example, a pot of 6 and a score of 4 give 1.
     */
    public int potGemsGained(int previousPot, float score){
        // Only the score's remainder of 7 counts. For a pot of 13 and a score of 16, 16 % 7 is 2,
        // (13 + 2) / 7 truncates to 2, and 13 / 7 is 1, giving 1.
        return (int) ((previousPot + score % 7) / 7) - previousPot / 7;
    }

    public void onShow(){
    }

    public Stack buildGameModeUI(Skin skin){
        Table ctrlLayer = buildOnControlLayer(skin);
        Stack st = new Stack();
        // The stack fills the GUI viewport, so the centered table sits in the middle of the
        // screen.
        st.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        st.add(ctrlLayer);
        return st;
    }

    //UI component
    private Table buildOnControlLayer(Skin skin){
        Table tbl = new Table();
        tbl.center().center();
        // Starts hidden; refreshUI shows it while a ball is in control.
        timeOnControlLbl = new Label("CONTROL: " + Constants.getDecimalFloat(1, 0) + " sec", skin);
        // Font scale follows the GUI height relative to 1600, so a height of 800 gives half size.
        timeOnControlLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1600.0f);
        timeOnControlLbl.setColor(Constants.theColor);
        timeOnControlLbl.setVisible(false);
        // Places the label below the center by a fraction of the height; a height of 1600 gives a
        // padding of about 285.7.
        tbl.add(timeOnControlLbl).padTop(Constants.VIEWPORT_GUI_HEIGHT/5.6f);
        return tbl;
    }

    public void refreshUI(){
        // Shown only while a ball is set and still in control. The color is reapplied on each call
        // so changes to theColor appear.
        if(ballInControl != null && ballInControl.getControl()){
            timeOnControlLbl.setVisible(true);
            timeOnControlLbl.setText("CONTROL: " + Constants.getDecimalFloat(1, ballInControl.timeOnControls) + " sec");
            timeOnControlLbl.setColor(Constants.theColor);
        }else{
            timeOnControlLbl.setVisible(false);
        }
    }
}
