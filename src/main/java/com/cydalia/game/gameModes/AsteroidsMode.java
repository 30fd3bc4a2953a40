/*
 * Runs an asteroid-deflection game mode: each update first shrinks the planet and background
 * circle from their zoom-in sizes to their play sizes, then spawns enemy asteroids on a timer,
 * turns enemies the player touches into friendly ones, and settles collisions between enemies,
 * friendlies and the planet at the origin. Every asteroid created is held in one of the two lists
 * and also registered with the shared WorldRenderer and the input notification list, and each
 * removal undoes all three. When lives run out, a one-second delay passes before the mode either
 * restarts (in the tutorial) or saves stats to GamePreferences and opens a StatsScreen.
 * buildGameModeUI creates scoreLbl, which update then uses without a null check, so the UI must be
 * built before the first update.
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
import com.cydalia.game.objects.Asteroid;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.game.objects.PlanetDecoration;
import com.cydalia.game.objects.Player;
import com.cydalia.screens.StatsScreen;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

import java.util.LinkedList;

public class AsteroidsMode extends WorldController {

    /**
     * Points per deflection, split and explosion; saveStats and prepareStatsScreen recompute the
     * total from these values and the counters, at one gem per 7 points.
     */
    private final int DEFLECTED_SCORE_VALUE = 3;
    private final int PARTITION_SCORE_VALUE = 5;
    private final int EXPLOSION_SCORE_VALUE = 8;

    /**
     * New asteroids always enter the enemy list, and an enemy the player touches moves to the
     * friendly list, so an asteroid is in only one list at a time.
     */
    LinkedList<Asteroid> friendlyAsteroids;
    LinkedList<Asteroid> enemyAsteroids;
    private int lives;
    private float timeToAsteroid;
    private float score;
    /**
     * Counts down from 1 second after lives reach zero; the exact starting value 1f marks the
     * first game-over frame.
     */
    private float gameOverDelay;
    private int deflectedCount;
    private int partitionCount;
    private int explosionCount;
    /**
     * True while the zoom-out runs; update does nothing else during that time.
     */
    private boolean shouldAnimate;

    private Game game;
    private WorldRenderer worldRenderer;

    private Player player;
    private PlanetDecoration planet;

    /**
     * Final play sizes and the shrink rate in world units per second; zooming from diameter 4 to
     * 2.4 takes 1.6 / 2.5 = 0.64 s.
     */
    private final float MAP_DIAMETER = 2.4f;
    private final float PLANET_DIAMETER = 1.6f;
    private final float ZOOM_OUT_VEL = 2.5f;

    private Label scoreLbl;

    public AsteroidsMode(Game g, WorldRenderer wr, boolean rainbowEffect) {
        game = g;
        worldRenderer = wr;
        this.rainbowEffect = rainbowEffect;
        player = new Player(backgroundCircle.origin.x);
        // 2.6666667 is 4 / 1.5, the planet size that matches a background circle of 4 under the
        // planet = circle / 1.5 ratio used during the zoom.
        planet = new PlanetDecoration(2.6666667f, 0f, 0f);
        initGame();
    }

    private void initGame() {
        gameOverDelay = 1f;
        score = 0;
        lives = 1;
        // The first spawn comes 1 to 2.5 s after start; later intervals use the score-based
        // formula in update.
        timeToAsteroid = MathUtils.random(1f, 2.5f);
        partitionCount = 0;
        explosionCount = 0;
        friendlyAsteroids = new LinkedList<Asteroid>();
        enemyAsteroids = new LinkedList<Asteroid>();

        gameModeHasBall = false;

        // The renderer draws in insertion order, so the player is drawn over the circle, which is
        // drawn over the planet.
        worldRenderer.addObjectToRender(planet);
        worldRenderer.addObjectToRender(backgroundCircle);

        worldRenderer.addObjectToRender(player);
        shouldAnimate = true;
        addToInputNotification(player);
    }

    private void restartGame() {
        // Clearing both shared lists wholesale drops every old asteroid, and initGame then re-adds
        // the planet, circle and player and creates fresh asteroid lists.
        worldRenderer.clearRenderList();
        clearInputNotificationList();
        player.resetTransRotation();
        initGame();
    }

    @Override
    public void update(float dt) {
        if (shouldAnimate) {
            float diam = backgroundCircle.getDimension();
            if (diam > MAP_DIAMETER) {
                scoreLbl.setFontScale(
                        (Constants.VIEWPORT_GUI_HEIGHT / 480f)
                                * (diam / 4f));
                // Each frame shrinks the circle by 2.5 * dt, and the planet follows at circle /
                // 1.5. The font scale is diam / 4, so it falls from 1 at diameter 4 toward 0.6 at
                // 2.4, the value the else branch fixes.
                float planetDiam = diam / 1.5f - (ZOOM_OUT_VEL * dt);
                planet.setDimension(planetDiam, planetDiam);
                float circleDiam = diam - (ZOOM_OUT_VEL * dt);
                backgroundCircle.setDimension(circleDiam, circleDiam);
                player.setDistFromCenter(circleDiam / 2f);
                //nothing else happens until the zoom out is finished
                return;
            } else {
                scoreLbl.setFontScale(
                        (Constants.VIEWPORT_GUI_HEIGHT / 480f)
                                * 0.6f);
                // The last shrink step can overshoot below 2.4, so the exact play sizes are set
                // once.
                planet.setDimension(PLANET_DIAMETER, PLANET_DIAMETER);
                backgroundCircle.setDimension(MAP_DIAMETER, MAP_DIAMETER);
                player.setDistFromCenter(MAP_DIAMETER / 2f);
                shouldAnimate = false;
            }
        }

        planet.update(dt);
        super.update(dt);
        if (timeToAsteroid > 0) {
            timeToAsteroid -= dt;
        }
        if (timeToAsteroid <= 0) {
            // The interval is random 0.5 to 1.5 s plus 1.5 - score / 200; at score 0 that is 2.0
            // to 3.0 s, and at score 200 it is 1.0 to 2.0 s.
            timeToAsteroid = MathUtils.random(0.5f, 1.5f) + (1.5f - score / 200f);
            // The argument is the same one the split code fills from a parent's velocity; here it
            // is 1 at score 0, 2 at score 200, and capped at 3 from score 400.
            Asteroid asteroid = new Asteroid(Math.min(3f, (score / 200f) + 1f));
            enemyAsteroids.add(asteroid);
            worldRenderer.addObjectToRender(asteroid);
            addToInputNotification(asteroid);
        }

        //We'll need to iterate backwards when removing objects from a list
        for (int i = enemyAsteroids.size() - 1; i >= 0; i--) {
            Asteroid a = enemyAsteroids.get(i);
            a.update(dt);
            // Asteroids flagged for removal or farther than 7 units from the center leave the
            // list, the renderer and the input list together.
            if (a.shouldRemove() || a.distanceTo(0, 0) > 7) {
                enemyAsteroids.remove(i);
                worldRenderer.removeObjectFromRender(a);
                removeFromInputNotification(a);
            } else {
                //an enemy asteroid hit by the player becomes a friendly one
                if (a.playerCollision(player)) {
                    // Only the list changes here; the asteroid stays rendered and registered for
                    // input.
                    enemyAsteroids.remove(i);
                    friendlyAsteroids.add(a);
                    if (rainbowEffect) {
                        // Constants.theColor is shared and used as the tint in
                        // WorldRenderer.render and for the score label, so recolouring affects the
                        // whole scene.
                        Constants.theColor.r = MathUtils.random(0.2f, 1f);
                        Constants.theColor.g = MathUtils.random(0.2f, 1f);
                        Constants.theColor.b = MathUtils.random(0.2f, 1f);
                    }
                } else if (!a.isExploding() && a.asteroidCollision(0, 0, 0.8f)) {
                    lives--;
                    a.explode();
                    if (lives <= 0) {
                        BackDecorations.disappear(a.position.x, a.position.y);
                    }
                } else if (!a.isExploding()) {
                    for (int j = friendlyAsteroids.size() - 1; j >= 0; j--) {
                        Asteroid a2 = friendlyAsteroids.get(j);
                        if (!a2.isExploding() && a.asteroidCollision(a2.position.x, a2.position.y, a2.origin.x)) {
                            // The size ratio picks the outcome; for an enemy of size 1, a friendly
                            // of 1.5 explodes only the enemy, one of 1.0 explodes both, and one of
                            // 0.5 splits the enemy.
                            if (a2.getSize() > a.getSize() * 1.25f) {
                                a.explode();
                                explosionCount++;
                                score += EXPLOSION_SCORE_VALUE;
                            } else if (a2.getSize() > a.getSize() * 0.65) {
                                a.explode();
                                a2.explode();
                                explosionCount++;
                                score += EXPLOSION_SCORE_VALUE;
                            } else {
                                //just split asteroid in twain, with two new asteroids under the same velocity of the 'parent' asteroid but will diverge
                                enemyAsteroids.remove(i);
                                worldRenderer.removeObjectFromRender(a);
                                removeFromInputNotification(a);
                                // Each child keeps 0.8 of the parent's velocity and gets 0.4 to
                                // 0.6 of its size.
                                Asteroid e1 = new Asteroid(a.getVelocity() * 0.8f);//enemy asteroid
                                Asteroid e2 = new Asteroid(a.getVelocity() * 0.8f);
                                e1.setSize(a.getSize() * (0.5f + MathUtils.random(-0.1f, 0.1f)));
                                e2.setSize(a.getSize() * (0.5f + MathUtils.random(-0.1f, 0.1f)));

                                // 2a - a2 reflects the friendly's rotation about the enemy's, and
                                // the extra -180 turns it around; the children fan out about 30
                                // degrees either side, plus or minus 5. For a = 90 and a2 = 270
                                // this gives -270, so the children get about -240 and -300.
                                float columnRotation = a.getRotation() * 2f - a2.getRotation() - 180f;
                                e1.setRotation(columnRotation + 30f + MathUtils.random(-5f, 5f));
                                e2.setRotation(columnRotation - 30f + MathUtils.random(-5f, 5f));

                                e1.setPosition(a.getPosition());
                                e2.setPosition(a.getPosition());
                                // The children are appended past index i, and the loop counts
                                // down, so they are not processed until the next frame.
                                enemyAsteroids.add(e1);
                                enemyAsteroids.add(e2);
                                worldRenderer.addObjectToRender(e1);
                                worldRenderer.addObjectToRender(e2);
                                addToInputNotification(e1);
                                addToInputNotification(e2);
                                a2.explode();
                                partitionCount++;
                                score += PARTITION_SCORE_VALUE;
                                // The enemy has left the list, so no other friendly tests it.
                                break;
                            }
                        }
                    }
                }
            }
        }

        for (int i = friendlyAsteroids.size() - 1; i >= 0; i--) {
            Asteroid a = friendlyAsteroids.get(i);
            // Distance is taken before the update so that crossing the 1.8000001 radius outward is
            // seen as one inside-then-outside change, which scores a deflection only once per
            // crossing.
            float dist = a.distanceTo(0, 0);
            a.update(dt);
            //counts as deflected once it crosses this distance from the center
            if (dist <= 1.8000001f && a.distanceTo(0, 0) > 1.8000001f) {
                deflectedCount++;
                score += DEFLECTED_SCORE_VALUE;
            }
            if (a.shouldRemove() || dist > 7) {
                friendlyAsteroids.remove(i);
                worldRenderer.removeObjectFromRender(a);
                removeFromInputNotification(a);
            } else if (a.playerCollision(player)) {
                if (rainbowEffect) {
                    Constants.theColor.r = MathUtils.random(0.2f, 1f);
                    Constants.theColor.g = MathUtils.random(0.2f, 1f);
                    Constants.theColor.b = MathUtils.random(0.2f, 1f);
                }
            } else if (a.asteroidCollision(0, 0, 0.8f)) {
                lives--;
                a.explode();
                if (lives <= 0) {
                    BackDecorations.disappear(a.position.x, a.position.y);
                }
            }
        }

        if (lives <= 0) {
            // Only on the first game-over frame, while the delay is still exactly 1, every
            // remaining asteroid is exploded.
            if (gameOverDelay == 1f) {
                for (Asteroid a : enemyAsteroids){
                    a.explode();
                }
                for(Asteroid a : friendlyAsteroids){
                    a.explode();
                }
            }
            gameOverDelay -= dt;
            if (gameOverDelay <= 0) {
                if (inTutorial) {
                    restartGame();
                } else {
                    isGameOver = true;
                    // The pot is read before saveStats changes it, so the stats screen can compare
                    // the old and new pot.
                    int lastPot = (int) GamePreferences.instance.pot;
                    prepareStatsScreen(saveStats(), lastPot);
                }
            }
        }
    }

    /**
     * To be called on show, basically to animate the earth from the map's center when the player switches from the stat screen.
     */
    public void reAnimate() {
        try {
            // scoreLbl is null until buildGameModeUI runs, so a show before the UI exists lands
            // here, and refreshing the stage sets the label later.
            scoreLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 480f);
        }catch(Exception e){
            System.out.println("reAnimate on show hasn't declared label, will be handled on rebuildStage() method");
        }

        // These are the zoom-in starting sizes, a circle of 4 with the player at radius 2, which
        // update then shrinks to the play sizes.
        planet.setDimension(2.6666667f, 2.6666667f);
        backgroundCircle.setDimension(4f, 4f);
        player.setDistFromCenter(2f);
        shouldAnimate = true;
    }

    private boolean saveStats() {
        boolean isNewRecord = false;
        GamePreferences prefs = GamePreferences.instance;
        prefs.allGamesAsteroids += 1;
        prefs.asteroidPartitions += partitionCount;
        prefs.asteroidExplosions += explosionCount;
        prefs.asteroidsDeflected += deflectedCount;
        // For example, 4 deflections, 1 split and 2 explosions give 12 + 5 + 16 = 33, which adds 4
        // gems and 5 to the pot.
        int gemRelatedScore =
                DEFLECTED_SCORE_VALUE * deflectedCount + PARTITION_SCORE_VALUE * partitionCount
                        + EXPLOSION_SCORE_VALUE * explosionCount;
        prefs.gemCount += gemRelatedScore / 7;
        prefs.pot += gemRelatedScore % 7;
        prefs.scoreSumAsteroids += gemRelatedScore;

        // On a new record the whole pot is cashed in: pot / 7 becomes gems and the remainder
        // stays.
        if (gemRelatedScore > prefs.asteroidsRecord) {
            prefs.asteroidsRecord = gemRelatedScore;
            prefs.gemCount += (int) (prefs.pot / 7);
            prefs.pot %= 7;
            isNewRecord = true;
        }
        prefs.save();
        return isNewRecord;
    }

    private void prepareStatsScreen(boolean isNewRecord, int lastPot) {
        // The labels and points are parallel lists, one entry per row; the record row carries 0
        // points.
        LinkedList<String> statStrings = new LinkedList();
        LinkedList<Integer> scores = new LinkedList();

        statStrings.add("ASTEROIDS DEFLECTED   " + deflectedCount);
        scores.add(DEFLECTED_SCORE_VALUE * deflectedCount);

        statStrings.add("ASTEROIDS SPLITTED   " + partitionCount);
        scores.add(PARTITION_SCORE_VALUE * partitionCount);

        statStrings.add("ASTEROIDS DESTROYED   " + explosionCount);
        scores.add(EXPLOSION_SCORE_VALUE * explosionCount);

        float newPot =
                (DEFLECTED_SCORE_VALUE * deflectedCount + PARTITION_SCORE_VALUE * partitionCount
                        + EXPLOSION_SCORE_VALUE * explosionCount);
        if (isNewRecord) {
            statStrings.add("NEW RECORD   " + (int) (newPot));
            scores.add(0);
        } else {
            statStrings.add("RECORD   " + GamePreferences.instance.asteroidsRecord);
            scores.add(0);
        }
        // The cast binds before the division, so the gems shown are the integer part of newPot /
        // 7, for example 33 gives 4.
        game.setScreen(new StatsScreen(game, statStrings, scores, (int) newPot / 7,
                potGemsGained(lastPot, newPot), isNewRecord, lastPot));
    }

    @Override
    public int getScore() {
        return (int) score;
    }

    @Override
    public void onShow() {
        reAnimate();
    }

    /**
     * Returning a stack because, this way we can more easily adjust, and append it onto another stage.
     *
     * @param mainSkin - the skin used for the UI elements
     * @return A stack, which has our own UI built from this mode's specific properties (score and what not)
     */
    @Override
    public Stack buildGameModeUI(Skin mainSkin) {
        // The score layer is built first, so scoreLbl exists before any later update or refreshUI
        // uses it; it is then stacked over the inherited UI, which is sized to the full GUI
        // viewport.
        Table table = buildScoreLayer(mainSkin);
        Stack result = super.buildGameModeUI(mainSkin);
        result.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        result.add(table);
        return result;
    }

    private Table buildScoreLayer(Skin mainSkin) {
        Table layer = new Table();
        layer.center().center();
        scoreLbl = new Label("0", mainSkin);
        // Font sizes are relative to a 480-unit GUI height, so the label scales with
        // VIEWPORT_GUI_HEIGHT.
        scoreLbl.setFontScale(
                (Constants.VIEWPORT_GUI_HEIGHT / 480f) * 1.0f);
        scoreLbl.setColor(Constants.theColor);
        layer.add(scoreLbl);
        return layer;
    }

    /**
     * Dedicated method to refresh/reset our UI Elements to match this class values
     */
    @Override
    public void refreshUI() {
        super.refreshUI();
        // The text and colour are set on each refresh, so rainbow recolours and score changes
        // reach the label.
        scoreLbl.setText("" + ((int) score));
        scoreLbl.setColor(Constants.theColor);
    }

}
