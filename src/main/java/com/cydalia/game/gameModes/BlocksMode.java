/*
 * Runs a falling-block game mode on top of WorldController. Each frame, update counts down timers,
 * spawns pieces, hands each piece to the board once it sticks, and runs board ticks that clear
 * blocks and rows. Score is rebuilt from four running counters with fixed weights, and board ticks
 * and spawns speed up as the score grows. When lives reach zero, the board and any remaining
 * pieces fade out over a one-second delay; then the tutorial restarts, or stats are saved to
 * GamePreferences and a StatsScreen is shown. buildGameModeUI must create scoreLbl before the
 * first update, because the intro animation scales it.
 */
package com.cydalia.game.gameModes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.cydalia.game.WorldController;
import com.cydalia.game.WorldRenderer;
import com.cydalia.game.objects.Board;
import com.cydalia.game.objects.Piece;
import com.cydalia.screens.StatsScreen;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

import java.util.LinkedList;

public class BlocksMode extends WorldController {
    // The world renderer
    private WorldRenderer worldRenderer;
    private Game game;
    private Board board;
    private LinkedList<Piece> pieces;

    // The time to delay before the game over is processed
    private float gameOverDelay;

    // lives of the player
    private int lives;

    // the total score
    private int score;

    /**
     * Countdowns in seconds; pieceAvailable blocks spawning until a board tick in which
     * updatePieces returns true.
     */
    private float timeToNewPiece;
    private float timeToBoardTick;
    private float timeToFallTick;
    private boolean pieceAvailable;

    /**
     * Running counters that feed both the live score and the persistent stats.
     */
    private int blocksRemoved;
    private int rowsRemoved;
    private int specialPiecesRemoved;
    private int timesClearedMap;

    // progress of the score label zoom animation, decreased down to 0 after the game starts
    private float animationTime;
    /**
     * At 1.5 per second, the intro animation that starts at 1 ends after about 0.67 s.
     */
    private final float ANIM_VEL = 1.5f;

    /**
     * Score weights, used in the same weighted sum in update, saveStats and prepareStatsScreen.
     */
    private final int BLOCK_VALUE = 3;
    private final int ROW_VALUE = 50;
    private final int MAP_VALUE = 75;
    private final int SPECIAL_VALUE = 5;

    Label scoreLbl;


    public BlocksMode(Game game, WorldRenderer worldRenderer, boolean rainbowEffect) {
        this.game = game;
        this.worldRenderer = worldRenderer;
        this.rainbowEffect = rainbowEffect;
        pieces = new LinkedList<Piece>();
        board = new Board();
        initGame();
    }



    /**
     * Initializes the game world
     */
    private void initGame() {
        // Starting at exactly 1f lets update test equality with 1f so that the fade-out effects
        // run only on the first game-over frame.
        gameOverDelay = 1f;
        lives = 1;
        score = 0;
        timeToBoardTick = 2;
        timeToFallTick = 0.55f;
        timeToNewPiece = 2;
        pieceAvailable = true;
        blocksRemoved = 0;
        rowsRemoved = 0;
        specialPiecesRemoved = 0;
        timesClearedMap = 0;
        gameModeHasBall = false;
        // restartGame clears the render list before calling this, so the board and the background
        // circle are not registered twice.
        worldRenderer.addObjectToRender(board);
        worldRenderer.addOverlayedObjectToRender(backgroundCircle);
        animationTime = 1f;
        addToInputNotification(board);
        board.appearanceEffect();
    }

    private void restartGame() {
        worldRenderer.clearRenderList();
        pieces.clear();
        // Pending pieces and the render list are cleared first, and initGame then adds the new
        // board back.
        board = new Board();
        initGame();
    }

    @Override
    public void update(float delta) {

        if (animationTime > 0) {
            animationTime -= ANIM_VEL*delta;
            // Scale runs from height/480 at animationTime 1 toward height/1300 at 0; at 0.5 it is
            // height/890.
            scoreLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/(480+820*(1-animationTime)));
            // The last step can undershoot below zero, so the final scale is set exactly.
            if (animationTime <= 0)
                scoreLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1300f);
        }

        super.update(delta);
        board.update(delta);

        // take care of stuck pieces, deleting them when they get to the board
        Piece auxPiece;
        // Walking backwards keeps remove(i) from shifting pieces not yet visited.
        for (int i = pieces.size()-1; i >= 0; i--) {
            auxPiece = pieces.get(i);
            auxPiece.update(delta);
            if (auxPiece.getStickedToBoard()) {
                board.addPiece(auxPiece);
                worldRenderer.removeObjectFromRender(auxPiece);
                pieces.remove(i);
            }
        }

        // One life is lost on each frame the board reports a piece outside; with one life, a
        // single report ends the game.
        if (board.getPieceOutside() == true)
            lives--;

        // game over
        if (lives <= 0) {
            if (gameOverDelay == 1f) {
                board.disappearanceEffect();
                // disappear all remaining pieces
                for (Piece p : pieces) {
                    p.disappear();
                }
            }
            gameOverDelay -= delta;
            if (gameOverDelay <= 0) {
                if (inTutorial) {
                    restartGame();
                } else {
                    isGameOver = true;
                    int previousPot = (int) GamePreferences.instance.pot;
                    prepareStatsScreen(saveStats(), previousPot);
                }
            }
            // Returning here stops all timers, so no spawns or board ticks happen during the
            // fade-out.
            return;
        }

        timeToNewPiece -= delta;
        timeToBoardTick -= delta;

        // if the board is clearing up, falling tick still happening
        if (board.getNeedsClearing())
            timeToFallTick -= delta;


        if (timeToBoardTick <= 0) {
            // The interval shrinks with score: score 0 gives 2 s, score 130 gives 1.3 s, and it
            // reaches the 0.4 s floor at about score 297.
            timeToBoardTick = 2 - 1.4f*score/260.0f;
            if (timeToBoardTick < 0.4f)
                timeToBoardTick = 0.4f;

            // update all frozen blocks
            if (board.updatePieces() == true) {
                pieceAvailable = true; // process to see if rows needs clearing
                // (after frozen pieces update board)
                if (board.readClearedMap() == true && blocksRemoved > 0) // if map cleared
                    timesClearedMap++;
                blocksRemoved += board.readClearedBlocks();
                rowsRemoved += board.readClearedRows();
                specialPiecesRemoved += board.readSpecialPieces();
                // Example: 10 blocks and 2 rows give 3*10 + 50*2 = 130.
                score = BLOCK_VALUE*blocksRemoved + ROW_VALUE*rowsRemoved +
                        MAP_VALUE*timesClearedMap + SPECIAL_VALUE*specialPiecesRemoved;

                // random color if the rainbow effect is on
                if (rainbowEffect) {
                    // The shared Constants.theColor is changed in place; refreshUI copies it to
                    // the label.
                    Constants.theColor.r = MathUtils.random(0.2f, 1);
                    Constants.theColor.g = MathUtils.random(0.2f, 1);
                    Constants.theColor.b = MathUtils.random(0.2f, 1);
                }

            }

        }

        if (pieceAvailable && timeToNewPiece <= 0) {
            pieceAvailable = false;
            // At score 0 the spawn interval is 11 s; at score 150 it is 11 - 2.4 = 8.6 s. The
            // piece's second argument grows from 3 at score 0 to 6 at score 260.
            timeToNewPiece = 11 - score*score*8f/75000f;
            Piece auxPc = new Piece(board, 3+3f*score/260f);
            worldRenderer.addObjectToRender(auxPc);
            pieces.add(auxPc);

            // The floor is eight board ticks. At score 150 the tick is about 1.19 s, so 9.54 s
            // replaces 8.6 s; 3.2 s is the absolute floor.
            if (timeToNewPiece < timeToBoardTick*8)
                timeToNewPiece = timeToBoardTick*8;
            if (timeToNewPiece < 3.2f)
                timeToNewPiece = 3.2f;

        }

        // The fall interval is capped just below the board tick interval, and the disappearance
        // rate is set another 0.02 s shorter.
        if (timeToFallTick <= 0) {
            timeToFallTick = 0.55f;
            if (timeToFallTick > timeToBoardTick)
                timeToFallTick = timeToBoardTick - 0.02f;
            board.setDisappearanceRate(timeToFallTick - 0.02f);
            board.updateFallingRows();
        }

    }

    /**
     * Adds this game's counts to the persistent totals and converts the score at one gem per 7
     * points, putting the remainder in the pot; a new record also turns whole sevens of the pot
     * into gems. Score 130 gives 18 gems and adds 4 to the pot. Returns whether the score is a new
     * record.
     */
    private boolean saveStats() {
        GamePreferences gp = GamePreferences.instance;
        gp.allGamesBlocks += 1;
        gp.blocksCleared += blocksRemoved;
        gp.rowsCleared += rowsRemoved;
        gp.mapCleared += timesClearedMap;
        gp.specialCleared += specialPiecesRemoved;

        int aux = BLOCK_VALUE*blocksRemoved + ROW_VALUE*rowsRemoved +
                MAP_VALUE*timesClearedMap + SPECIAL_VALUE*specialPiecesRemoved;
        gp.gemCount += aux / 7;
        gp.pot += aux % 7;
        gp.scoreSumBlocks += aux;
        boolean newRecord = false;
        if (aux > gp.blocksRecord) {
            newRecord = true;
            gp.blocksRecord = aux;
            gp.gemCount += (int) (gp.pot / 7);
            gp.pot %= 7;
        }
        gp.save();
        return newRecord;
    }

    /**
     * Builds four scored rows and a record row worth 0; (int) aux/7 casts before dividing,
     * matching the gems added in saveStats.
     */
    private void prepareStatsScreen(boolean isRecord, int previousPot) {

        LinkedList<String> labels = new LinkedList<String>();
        LinkedList<Integer> scores = new LinkedList<Integer>();
        labels.add("BLOCKS CLEARED" + "   " + blocksRemoved);
        scores.add(BLOCK_VALUE*blocksRemoved);
        labels.add("ROWS CLEARED" + "   " + rowsRemoved);
        scores.add(ROW_VALUE*rowsRemoved);
        labels.add("SPECIAL PIECES GUESSED" + "   " + specialPiecesRemoved);
        scores.add(SPECIAL_VALUE*specialPiecesRemoved);
        labels.add("TIMES BOARD CLEARED" + "   " + timesClearedMap);
        scores.add(MAP_VALUE*timesClearedMap);
        // add in case of new record

        float aux = BLOCK_VALUE*blocksRemoved + ROW_VALUE*rowsRemoved +
                MAP_VALUE*timesClearedMap + SPECIAL_VALUE*specialPiecesRemoved;
        if (isRecord) {
            labels.add("NEW RECORD" + "   " + (int) (aux));
            scores.add(0);
        } else {
            labels.add("RECORD" + "   " + GamePreferences.instance.blocksRecord);
            scores.add(0);
        }

        game.setScreen(new StatsScreen(game,
                labels,
                scores,
                (int) aux/7,
                potGemsGained(previousPot, aux),
                isRecord, previousPot));
    }

    /**
     * Only the score layer is used here, without the superclass UI.
     */
    @Override
    public Stack buildGameModeUI(Skin skin) {
        Table aux = buildScoreLayer(skin);

        Stack ui = new Stack();
        ui.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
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
        scoreLbl.setText(score + "");
        scoreLbl.setColor(Constants.theColor);
    }

    @Override
    public void onShow() {
        // If the intro animation has already finished, this restores the final label scale.
        if (animationTime <= 0)
            scoreLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1300f);
    }


    @Override
    public int getScore() {
        return score;
    }

}
