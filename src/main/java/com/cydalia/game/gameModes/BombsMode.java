/*
 * Runs a survival mode in which the player keeps a ball inside the background circle while bombs
 * spawn on a timer, at most six at once. Each frame, update advances the ball, removes finished
 * bombs (adding 5 points for each removed without exploding), spawns bombs, and checks bomb hits
 * and the ball leaving the circle. A bomb hit or the ball leaving the circle costs a life and
 * starts a game-over delay. After the delay, the tutorial restarts, or stats are saved to
 * GamePreferences and a StatsScreen is shown. Score is a float, but its integer part is what is
 * displayed, saved and compared to the record.
 */
package com.cydalia.game.gameModes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.cydalia.game.WorldController;
import com.cydalia.game.WorldRenderer;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.game.objects.Ball;
import com.cydalia.game.objects.Bomb;
import com.cydalia.game.objects.Player;
import com.cydalia.screens.StatsScreen;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

import java.util.LinkedList;

public class BombsMode extends WorldController {
    // The world renderer
    private WorldRenderer worldRenderer;
    private Game game;
    private Player player;
    private Ball ball;
    private LinkedList<Bomb> allBombs;
    private final int MAX_BOMBS = 6;

    // The time to delay before the game over is processed
    private float gameOverDelay;

    // lives of the player (only one)
    private int lives;

    // how long the player was able to survive
    private float timePlaying;

    // the total score
    private float score;

    // time to the next bomb
    private float timeToNewBomb = 2f;
    /**
     * Counts bombs removed without exploding; each one is worth 5 points.
     */
    private int avoidedBombs;

    Label scoreLbl;

    public BombsMode(Game game, WorldRenderer worldRenderer, boolean rainbowEffect) {
        this.game = game;
        this.worldRenderer = worldRenderer;
        this.rainbowEffect = rainbowEffect;
        initGame();
    }


    /**
     * Initializes the game world
     */
    private void initGame() {
        score = 0;
        lives = 1;
        avoidedBombs = 0;
        timePlaying = 0;
        // -1 means no game over is pending; the leaving-the-circle check fires only while it is
        // -1.
        gameOverDelay = -1;
        player = new Player(super.getBackgroundCircle().origin.x);
        ball = new Ball();
        addToInputNotification(ball);
        gameModeHasBall = true;
        allBombs = new LinkedList<Bomb>();
        worldRenderer.addObjectToRender(super.getBackgroundCircle());
        worldRenderer.addObjectToRender(ball);
        worldRenderer.addObjectToRender(player);
        addToInputNotification(player);
    }


    private void restartGame() {
        worldRenderer.clearRenderList();
        // The input list is cleared too, because initGame registers the new ball and player again.
        clearInputNotificationList();
        initGame();
    }

    @Override
    public Ball getBall() {
        return ball;
    }


    @Override
    public void update(float delta) {
        // While the ball's appear animation plays, nothing else updates and no bombs spawn.
        if (ball.isAppearing()) {
            ball.update(delta);
            return;
        }

        ball.setScore(score);
        ball.updateColor(super.getBackgroundCircle());

        // The ball moves and survival time accumulates only while a life remains.
        if (lives > 0) {
            ball.update(delta);

            // enable player input
            if (ball.getControl() == true) {
                super.setBallInControl(ball);
            }

            timePlaying += delta;
        }

        super.update(delta);

        // The size is read before removals, so the spawn limit this frame uses the count from
        // before finished bombs are removed.
        int auxSize = allBombs.size();
        // update the bombs, removing them if necessary
        for (int i = auxSize-1; i >= 0; i--) {
            if (allBombs.get(i).shouldRemove == true) {
                worldRenderer.removeObjectFromRender(allBombs.get(i));
                if (!allBombs.get(i).hasExploded()) {
                    avoidedBombs++;
                    score += 5;
                }
                allBombs.remove(i);
            }
        }

        // decide if new bomb
        if (auxSize < MAX_BOMBS)
            timeToNewBomb -= delta;
        // The timer runs only below MAX_BOMBS; after a spawn it resets to 4 + score/50, so score
        // 100 gives 6 s.
        if (timeToNewBomb < 0) {
            Bomb auxItem = new Bomb(score);
            allBombs.add(auxItem);
            worldRenderer.addObjectToRender(auxItem);
            timeToNewBomb = 4+score/50f;
        }


        for (Bomb i : allBombs) {
            i.update(delta);
            // A hit sets a 1.2 s delay and takes a life; because the delay is no longer -1, the
            // leaving-the-circle check cannot also fire.
            if (i.isActive() && i.collidesWithBall(ball) == true) { // ball dies
                gameOverDelay = 1.2f;
                lives--;
                BackDecorations.disappear(i.position.x, i.position.y);
            }
        }

        ballCollidesPlayer(ball, player);

        // if ball outside playable area
        if (super.getBackgroundCircle().distToCenter(ball.position.x, ball.position.y) >
                super.getBackgroundCircle().origin.y + ball.origin.y*2.5 &&
                gameOverDelay == -1) {
            // The ball counts as out when its distance from the circle centre exceeds the circle's
            // origin.y plus 2.5 times the ball's origin.y.
            gameOverDelay = 1f;
            lives--;
            BackDecorations.disappear(ball.position.x, ball.position.y);
        }


        // game over
        if (gameOverDelay > 0)
            gameOverDelay -= delta;
        else if (lives <= 0) {
            // Reached once the delay has run down to zero or below with no lives left.
            if (inTutorial) {
                restartGame();
            } else {
                isGameOver = true;
                int previousPot = (int) GamePreferences.instance.pot;
                prepareStatsScreen(saveStats(), previousPot);
            }
        }

    }

    /**
     * hits, timeOnControls and controls are inherited counters. Gems and pot are handled as in
     * BlocksMode, using the truncated score.
     */
    private boolean saveStats() {
        GamePreferences gp = GamePreferences.instance;
        System.out.println(gp.pot + "");
        gp.allGamesBombs += 1;
        gp.allHitsBombs += hits;
        gp.allTimeControl += timeOnControls;
        gp.allControls += controls;
        gp.avoidedBombs += avoidedBombs;

        int aux = (int) score;
        gp.gemCount += aux / 7;
        gp.pot += aux % 7;
        gp.scoreSumBombs += aux;
        boolean newRecord = false;
        if (aux > gp.bombsRecord) {
            newRecord = true;
            gp.bombsRecord = aux;
            gp.gemCount += (int) (gp.pot / 7);
            gp.pot %= 7;
        }
        gp.save();
        return newRecord;
    }

    /**
     * Only the avoided-bombs row carries points; the other rows are shown for information.
     */
    private void prepareStatsScreen(boolean isRecord, int previousPot) {

        LinkedList<String> labels = new LinkedList<String>();
        LinkedList<Integer> scores = new LinkedList<Integer>();
        labels.add("HITS" + "   " + hits);
        scores.add(0);
        labels.add("CONTROLS" + "   " + controls);
        scores.add(0);
        labels.add("TIME ALIVE" + "   " + secToClock(timePlaying));
        scores.add(0);
        labels.add("AVOIDED BOMBS" + "   " + avoidedBombs);
        scores.add(5*avoidedBombs);
        // add in case of new record

        if (isRecord) {
            labels.add("NEW RECORD" + "   " + (int) (score));
            scores.add(0);
        } else {
            labels.add("RECORD" + "   " + GamePreferences.instance.bombsRecord);
            scores.add(0);
        }

        game.setScreen(new StatsScreen(game,
                labels,
                scores,
                (int) score/7,
                potGemsGained(previousPot, score),
                isRecord, previousPot));
    }

    @Override
    public int getScore() {
        return (int) score;
    }

    @Override
    public void onShow() {
        // Starts the ball's appear animation, which update waits for before running the game.
        ball.appear();
    }

    @Override
    public Stack buildGameModeUI(Skin skin) {
        Table aux = buildScoreLayer(skin);

        // Unlike BlocksMode, the score layer is stacked on top of the superclass UI.
        Stack ui = super.buildGameModeUI(skin); // superclass' ui
        ui.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        // add new GAME MODE ui elements
        ui.add(aux);
        return ui;
    }

    private Table buildScoreLayer(Skin skin) {
        Table table = new Table();
        table.center().center();

        scoreLbl = new Label("0", skin);
        scoreLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/480f);
        scoreLbl.setColor(Constants.theColor);
        table.add(scoreLbl);

        return table;
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        scoreLbl.setText((int)score + "");
        scoreLbl.setColor(Constants.theColor);
    }

    // for stats screen
    private String secToClock(float seconds) {
        // Parts are not zero-padded: for aux 125.25, whole is 125 and decimals is 25, giving 2
        // minutes and "2:5.25".
        float aux = Constants.getDecimalFloat(2.0, seconds); // 000.00
        int whole = (int) aux;				// 000
        int decimals = (int) (aux*100-whole*100);	// 00
        int minutes;
        if (whole >= 60) { // can make minutes
            minutes = whole/60;
            whole %= 60;
        } else {
            minutes = 0;
        }
        return minutes + ":" + whole + "." + decimals;
    }



}
