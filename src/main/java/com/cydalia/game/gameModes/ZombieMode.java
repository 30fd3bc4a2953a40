/*
 * A zombie-survival game mode, run one frame at a time through update. Timers spawn zombies, coins
 * and random power-ups. Zombies chase zombieTarget, which is the ball's position or the position
 * of a placed trap. A zombie is killed by an equipped saw or a trap, and otherwise costs a life
 * when it touches the ball. Pickables the ball touches become active power-ups. Score raises
 * zombie speed and shortens spawn gaps, and once lives reach zero a short delay runs before the
 * tutorial restarts or stats are saved and the stats screen is shown.
 */
package com.cydalia.game.gameModes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.cydalia.game.Assets;
import com.cydalia.game.WorldController;
import com.cydalia.game.WorldRenderer;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.game.objects.Ball;
import com.cydalia.game.objects.Player;
import com.cydalia.game.objects.Zombie;
import com.cydalia.game.objects.powerup.Coin;
import com.cydalia.game.objects.powerup.Life;
import com.cydalia.game.objects.powerup.PowerUp;
import com.cydalia.game.objects.powerup.Saw;
import com.cydalia.game.objects.powerup.ZombieTrap;
import com.cydalia.screens.StatsScreen;
import com.cydalia.util.AudioManager;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

import java.util.LinkedList;

public class ZombieMode extends WorldController{

    private Ball ball;
    private Player player;

    /**
     * Power-ups already picked up or activated; they keep updating and rendering until
     * shouldRemove, except the equipped saw, which is released separately.
     */
    LinkedList<PowerUp> activePowerUps;
    LinkedList<Zombie> zombies;
    /**
     * Power-ups and coins lying on the field waiting for the ball to touch them.
     */
    LinkedList<PowerUp> pickables;

    private float timeToZombie;
    /**
     * Countdown to the next coin; -1 means a coin is on the field, which stops the countdown until
     * that coin is collected.
     */
    private float timeToCoin;
    private float timeToPower;
    private float timeImmune;

    /**
     * Starts at 1, so it equals 1 only on the first game-over frame; that frame runs the one-time
     * zombie kill and ball fade.
     */
    private float gameOverDelay;
    private float score;
    private int lives;
    /**
     * Count of Life pickups spawned but not yet collected, so lives plus pending lives never
     * exceed 3.
     */
    private int potentialLives;
    private boolean immune;

    private boolean sawEqiped;
    /**
     * May stay in activePowerUps after it expires; it is released only when the ball next touches
     * the player.
     */
    private Saw currentSaw;

    private int coins;
    private int trapsPlaced;

    private int zombieElims;
    private int sawElims;
    private int trapElims;
    private int equipedSaws;

    /**
     * Holds a reference to either ball.position or a trap's position; the retarget logic compares
     * these by identity with ==, not by value.
     */
    private Vector2 zombieTarget;
    private final int ZOMBIE_KILL_SCORE = 5;
    private float zombieVelocity;

    /**
     * Filled in reverse, so index 0 is life3 (the rightmost heart) and index 2 is life1 (the
     * leftmost); hearts fade out from the left as lives drop.
     */
    private final Image lifeIndicator[] = new Image[3];

    private Game game;
    private WorldRenderer worldRenderer;

    private Image life1;
    private Image life2;
    private Image life3;

    public ZombieMode(Game game, WorldRenderer worldRenderer, boolean theEffect){

        this.game = game;
        this.worldRenderer = worldRenderer;

        this.rainbowEffect = theEffect;

        life1 = new Image(Assets.instance.power.heart);
        life1.setColor(Constants.theColor);
        lifeIndicator[2] = life1;
        life2 = new Image(Assets.instance.power.heart);
        life2.setColor(Constants.theColor);
        lifeIndicator[1] = life2;
        life3 = new Image(Assets.instance.power.heart);
        life3.setColor(Constants.theColor);
        lifeIndicator[0] = life3;

        initGame();
    }

    /**
     * Resets all per-game state, builds a fresh ball and player, and registers them for input and
     * rendering; restartGame clears both lists first so nothing is registered twice.
     */
    private void initGame(){

        gameOverDelay = 1;

        score = 0;
        lives = 3;
        potentialLives = 0;
        immune = false;
        sawEqiped = false;
        currentSaw = null;

        zombieElims = 0;
        coins = 0;
        equipedSaws = 0;
        trapsPlaced = 0;
        sawElims = 0;
        trapElims = 0;

        zombieVelocity = 0.5f;

        player = new Player(backgroundCircle.origin.x);

        ball = new Ball();
        addToInputNotification(ball);
        gameModeHasBall = true;

        worldRenderer.addObjectToRender(backgroundCircle);
        worldRenderer.addObjectToRender(ball);
        worldRenderer.addObjectToRender(player);

        zombies = new LinkedList<Zombie>();
        pickables = new LinkedList<PowerUp>();
        activePowerUps = new LinkedList<PowerUp>();

        // Zombies chase the ball until a trap takes over this target.
        zombieTarget = ball.position;

        timeToZombie = MathUtils.random(4.5f, 7.5f);
        timeToCoin = MathUtils.random(1.5f, 3f);
        timeToPower = MathUtils.random(30f, 45f);

        addToInputNotification(player);
    }

    private void restartGame(){

        worldRenderer.clearRenderList();
        clearInputNotificationList();

        initGame();
    }

    /**
     * MathUtils.random(0, 100) is inclusive, giving 101 outcomes. With room for another life, 0–44
     * gives a Life (45/101), 81–100 a Saw (20/101) and 45–80 a trap (36/101). At the life cap,
     * 0–34 gives a Saw and 35–100 a trap.
     */
    private void spawnPowerUp(){

        PowerUp powerUp;
        int random = MathUtils.random(0, 100);

        if(potentialLives + lives < 3){

            if(random < 45){
                powerUp = new Life(2.5f, 2.3f);
                potentialLives++;
                pickables.add(powerUp);
                worldRenderer.addObjectToRender(powerUp);
            }
            else if(random > 80){
                powerUp = new Saw(ball);
                pickables.add(powerUp);
                worldRenderer.addObjectToRender(powerUp);
            }
            else{
                powerUp = new ZombieTrap();
                pickables.add(powerUp);
                worldRenderer.addObjectToRender(powerUp);
            }
        }
        else{

            if(random < 35){
                powerUp = new Saw(ball);
                pickables.add(powerUp);
                worldRenderer.addObjectToRender(powerUp);
            }
            else{
                powerUp = new ZombieTrap();
                pickables.add(powerUp);
                worldRenderer.addObjectToRender(powerUp);
            }
        }
    }

    /**
     * Unlike a field pickup, the tutorial life is activated at once and added straight to lives,
     * leaving potentialLives untouched.
     */
    public void spawnTutorialLife(){

        if(!inTutorial)
            return;

        PowerUp powerUp;

        if(potentialLives + lives < 3){
            powerUp = new Life(2.5f, 2.3f, ball.position);
            lives++;
            powerUp.activate();
            activePowerUps.add(powerUp);
            worldRenderer.addObjectToRender(powerUp);
        }
    }

    /**
     * Equips a saw directly when none is equipped; it is not counted in equipedSaws.
     */
    public void spawnTutorialSaw(){

        if(!inTutorial || sawEqiped) return;

        PowerUp powerUp;

        powerUp = new Saw(ball);
        sawEqiped = true;
        currentSaw = (Saw) powerUp;
        powerUp.activate();
        activePowerUps.add(currentSaw);
        worldRenderer.addObjectToRender(powerUp);


    }

    /**
     * The cap of 5 counts all active power-ups, not just traps, and the new trap takes over as the
     * zombie target immediately.
     */
    public void spawnTutorialTrap(){

        if(!inTutorial) return;

        PowerUp powerUp;

        if(activePowerUps.size() < 5){
            powerUp = new ZombieTrap();
            powerUp.activate();
            zombieTarget = powerUp.position;
            activePowerUps.add(powerUp);
            worldRenderer.addObjectToRender(powerUp);
        }
    }

    @Override
    public void update(float deltaTime) {

        // While the ball is still appearing, only the ball animates; timers, spawns and collisions
        // are all frozen.
        if(ball.isAppearing()) {

            ball.update(deltaTime);
            return;
        }

        ball.setScore(score);

        updateLivesIndicator(deltaTime);

        if(lives > 0){
            ball.update(deltaTime);

            if(ball.getControl())
                super.setBallInControl(ball);

        }

        super.update(deltaTime);

        // Each timer ticks only while positive, so it can end just below zero, and the parked coin
        // value -1 is never decremented.
        if(timeToZombie > 0)
            timeToZombie -= deltaTime;
        if(timeToCoin > 0)
            timeToCoin -= deltaTime;
        if(timeToPower > 0)
            timeToPower -= deltaTime;
        if(timeImmune > 0)
            timeImmune -= deltaTime;

        // Strictly below zero, so a timer that lands exactly on 0 fires one frame later.
        if(timeToPower < 0){

            spawnPowerUp();

            timeToPower = MathUtils.random(30f, 45f);
        }

        if(timeToCoin < 0 && timeToCoin != -1){

            timeToCoin = -1;
            Coin coin = new Coin(5);
            pickables.add(coin);
            worldRenderer.addObjectToRender(coin);
        }

        if(timeToZombie <= 0){

            // The spawn gap shrinks as score rises. At score 0 it is 4 to 7.5 s; from score 300 on
            // it is 1 to 4.5 s.
            timeToZombie = MathUtils.random(1f, 4.5f) + Math.max(0f, 3f - score/100);
            Zombie zombie = new Zombie();
            zombies.add(zombie);
            worldRenderer.addObjectToRender(zombie);
        }

        // Iterates backwards so that zombies.remove(i) never shifts an element that has not been
        // visited yet.
        for(int i = zombies.size()-1; i >= 0; i--){

            Zombie zombie = zombies.get(i);
            zombie.update(deltaTime, zombieTarget, zombieVelocity);

            // A touching zombie is always killed, but it costs a life only when the ball is not
            // immune and the zombie is not already dying. With a saw equipped, the same contact
            // scores a kill instead.
            if(zombie.collidesWithBall(ball)){

                if(!immune && !zombie.isDying()) {

                    if(!sawEqiped) {
                        lives--;
                        immune = true;
                        // Immunity ends only in the ball-player collision check below, at the
                        // first collision after these 5 seconds have run out.
                        timeImmune = 5;
                        ball.setBlinking(20f);

                        if(lives <= 0){
                            BackDecorations.disappear(ball.position.x, ball.position.y);
                        }

                    }
                    else{

                        zombieElims++;
                        sawElims++;
                        score+= ZOMBIE_KILL_SCORE;
                        updateZombieVelocity();
                    }
                }

                zombie.kill();
            }

            // A zombie that is already dying neither sets off a trap nor scores again.
            for(PowerUp p: activePowerUps){

                if(p instanceof ZombieTrap){
                    if(p.isColliding(zombie.position.x, zombie.position.y, zombie.origin.x)){

                        if(!zombie.isDying()) {

                            ((ZombieTrap) p).explode();
                            zombieElims++;
                            trapElims++;
                            score += ZOMBIE_KILL_SCORE;
                            updateZombieVelocity();
                            zombie.kill();
                        }
                    }
                }
            }

            if(zombie.shouldRemove()){
                worldRenderer.removeObjectFromRender(zombie);
                zombies.remove(i);
            }

        }

        // Stops as soon as lives drop to zero, even partway through the list.
        for(int i = pickables.size()-1; lives > 0 && i >= 0; i--){

            PowerUp powerUp = pickables.get(i);

            powerUp.update(deltaTime);

            if(powerUp.isColliding(ball.position.x, ball.position.y, ball.origin.x)){

                // Picking up a second saw discards the equipped one from both lists before the new
                // one takes its place.
                if(powerUp instanceof Saw){

                    if(sawEqiped){

                        activePowerUps.remove(currentSaw);
                        worldRenderer.removeObjectFromRender(currentSaw);
                    }

                    sawEqiped = true;
                    currentSaw = (Saw) powerUp;
                    equipedSaws++;
                }
                else if(powerUp instanceof ZombieTrap){

                    // The trap's position becomes the chase target, pulling zombies away from the
                    // ball.
                    zombieTarget = powerUp.position;
                    trapsPlaced++;
                }
                else if(powerUp instanceof Life && !powerUp.beenTriggered()){
                    lives++;
                    potentialLives--;
                }
                else if(powerUp instanceof Coin && !powerUp.beenTriggered()){
                    score += ((Coin) powerUp).getValue();
                    coins++;
                    AudioManager.instance.play(Assets.instance.sounds.coinSound);
                    // Collecting the coin re-arms the coin countdown that was parked at -1.
                    timeToCoin = MathUtils.random(1.5f, 3f);
                    updateZombieVelocity();
                }

                powerUp.activate();
                pickables.remove(i);
                activePowerUps.add(powerUp);
            }
        }

        // Backwards iteration lets removal happen safely. The equipped saw is skipped here and
        // left to the ball-player check.
        for(int i = activePowerUps.size()-1; i >= 0; i--){

            PowerUp powerUp = activePowerUps.get(i);
            powerUp.update(deltaTime);

            if(powerUp.shouldRemove()){

                if (powerUp != currentSaw) {
                    activePowerUps.remove(i);
                    worldRenderer.removeObjectFromRender(powerUp);
                }

                // An expiring trap that was the target hands the target back to the ball. Any
                // remaining trap visited later in this loop can then claim it again.
                if(zombieTarget == powerUp.position)
                    zombieTarget = ball.position;
            }
            else if(powerUp instanceof ZombieTrap){

                // While zombies chase the ball, any still-active trap claims the target. Because
                // iteration runs from the end, the trap added most recently wins.
                if(zombieTarget == ball.position){

                    zombieTarget = powerUp.position;
                }
            }
        }

        ball.updateColor(super.getBackgroundCircle());

        // Immunity and an expired saw are cleared only when the ball touches the player, not on a
        // timer alone.
        if(super.ballCollidesPlayer(ball, player)){

            if(immune){
                if(timeImmune <= 0) {
                    immune = false;
                    ball.stopBlinking();
                }
            }

            if(sawEqiped)
            if(currentSaw.shouldRemove()){

                activePowerUps.remove(currentSaw);
                worldRenderer.removeObjectFromRender(currentSaw);
                sawEqiped = false;
                currentSaw = null;
            }

        }

        double distance = super.getBackgroundCircle().distToCenter(ball.position.x, ball.position.y);
        // Example: with circle origin.y 3 and ball origin.y 0.2, the ball is lost once it is more
        // than 3.5 from the centre.
        double threshold = super.getBackgroundCircle().origin.y + ball.origin.y * 2.5;

        if(distance > threshold){

            // Lives never exceed 3, so subtracting 3 always ends the game.
            lives -= 3;
            BackDecorations.disappear(ball.position.x, ball.position.y);
        }

        if(lives <= 0){

            if(gameOverDelay == 1){

                for(Zombie zombie: zombies)
                    zombie.kill();

                ball.setFadeEffect(ball.position, new Vector2(0.7f, 0.7f), 0f, 1f);
            }

            gameOverDelay -= deltaTime;

            if(gameOverDelay <= 0){

                if(inTutorial)
                    restartGame();
                else{
                    isGameOver = true;
                    // Read before saveStats changes pot, so the stats screen can show the pot as
                    // it was before this game.
                    int prevPot = (int) GamePreferences.instance.pot;
                    boolean newRecord = saveStats();
                    prepareStatsScreen(newRecord, prevPot);
                }
            }
        }
    }

    private void updateZombieVelocity(){

        // Example: score 150 gives speed 1.0. The cap of 2 is reached at score 450.
        zombieVelocity = score / 300f + 0.5f;

        if(zombieVelocity > 2f)
            zombieVelocity = 2f;
    }

    private boolean saveStats(){

        boolean newRecord = true;
        GamePreferences prefs = GamePreferences.instance;

        System.out.println(prefs.pot+"");

        prefs.allGamesZombies++;
        prefs.allHitsZombies += hits;
        prefs.allCoinsZombies += coins;
        prefs.allControls += controls;
        prefs.allTimeControl += timeOnControls;
        prefs.zTrapElims += trapElims;
        prefs.placedTraps += trapsPlaced;
        prefs.sawElims += sawElims;
        prefs.equipedSaws += equipedSaws;

        // Recomputed from the counters, not taken from score. Example: 6 coins and 2 kills give
        // 40, which adds 5 gems and puts 5 into pot.
        int gameScore = coins * 5 + zombieElims * ZOMBIE_KILL_SCORE;

        prefs.gemCount += gameScore/7;
        prefs.pot += gameScore%7;
        prefs.scoreSumZombies += gameScore;

        if(gameScore > prefs.zombiesRecord){

            prefs.zombiesRecord = gameScore;

            // A new record also converts the accumulated pot into gems. For example, a pot of 12
            // yields 1 gem and leaves 5.
            prefs.gemCount += ((int)(prefs.pot /7));
            prefs.pot %= 7;
        }
        else{

            newRecord = false;
        }

        prefs.save();

        return newRecord;
    }

    private void prepareStatsScreen(boolean newRecord, int prevPot){

        // Parallel lists, one bonus entry per stats row, so every add to stats is paired with an
        // add to bonuses.
        LinkedList<String> stats = new LinkedList<String>();
        LinkedList<Integer> bonuses = new LinkedList<Integer>();

        stats.add("HITS"+"   " + hits);
        bonuses.add(0);
        stats.add("CONTROLS"+"   " + controls);
        bonuses.add(0);
        stats.add("COINS"+"   " + coins);
        bonuses.add(5 * coins);
        stats.add("ZOMBIES KILLED"+"   " + zombieElims);
        bonuses.add(ZOMBIE_KILL_SCORE * zombieElims);

        // Shadows the score field and uses the same formula as gameScore in saveStats.
        float score = 5 * coins + ZOMBIE_KILL_SCORE * zombieElims;

        if(newRecord){

            stats.add("NEW RECORD"+"   " + (5 * coins + ZOMBIE_KILL_SCORE * zombieElims));
            bonuses.add(0);
        }
        else{

            stats.add("RECORD"+"   " + GamePreferences.instance.zombiesRecord);
            bonuses.add(0);
        }

        // Gems earned directly from this game's score; the second value comes from the pot through
        // potGemsGained.
        int prevGemInt = (int)(score/7);
        int gemInt = potGemsGained(prevPot, score);

        game.setScreen(new StatsScreen(game, stats, bonuses, prevGemInt, gemInt, newRecord, prevPot));
    }

    @Override
    public int getScore() {

        // Truncates the fractional score for callers.
        return (int) score;
    }

    @Override
    public Ball getBall() {

        return ball;
    }

    @Override
    public void onShow() {

        // Starts the appearing phase that update waits on before running any game logic.
        ball.appear();

        TextureRegionDrawable drawable = new TextureRegionDrawable(Assets.instance.power.heart);
        life1.setDrawable(drawable);
        life2.setDrawable(drawable);
        life3.setDrawable(drawable);
    }

    /**
     * Created by buildScoreLayer, so buildGameModeUI must run before refreshUI uses it.
     */
    private Label scoreLbl;

    @Override
    public Stack buildGameModeUI(Skin skin) {

        Table scoreLayer = buildScoreLayer(skin);
        Table livesLayer = buildLivesLayer();
        // The score and lives layers are added on top of the base stack, so they draw over it.
        Stack stack = super.buildGameModeUI(skin);
        stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        stack.add(scoreLayer);
        stack.add(livesLayer);
        return stack;
    }

    private Table buildScoreLayer(Skin skin){

        Table layer = new Table();
        layer.center().center();
        scoreLbl = new Label("0", skin);
        // Scales the font to the GUI height, relative to a 480-unit reference height.
        scoreLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/480f);
        scoreLbl.setColor(Constants.theColor);
        layer.add(scoreLbl);

        return layer;
    }

    private Table buildLivesLayer(){

        Table layer = new Table();
        layer.top().right();
        // Sizes and padding are fractions of the GUI height. Only the last heart gets the larger
        // right padding, which sets it further from the edge.
        layer.add(life1).width(Constants.VIEWPORT_GUI_HEIGHT/15f).height(Constants.VIEWPORT_GUI_HEIGHT/15f).padTop(Constants.VIEWPORT_GUI_HEIGHT/20f).padRight(Constants.VIEWPORT_GUI_HEIGHT/40f);
        layer.add(life2).width(Constants.VIEWPORT_GUI_HEIGHT/15f).height(Constants.VIEWPORT_GUI_HEIGHT/15f).padTop(Constants.VIEWPORT_GUI_HEIGHT/20f).padRight(Constants.VIEWPORT_GUI_HEIGHT/40f);
        layer.add(life3).width(Constants.VIEWPORT_GUI_HEIGHT/15f).height(Constants.VIEWPORT_GUI_HEIGHT/15f).padTop(Constants.VIEWPORT_GUI_HEIGHT/20f).padRight(Constants.VIEWPORT_GUI_HEIGHT/20f);
        return layer;
    }

    @Override
    public void refreshUI(){

        super.refreshUI();
        // Shows the truncated score and picks up any theme color change.
        scoreLbl.setText((int)score+"");
        scoreLbl.setColor(Constants.theColor);
    }

    /**
     * The first `lives` hearts fade in at 1.5 alpha per second, reaching full in about 0.67 s, and
     * the rest fade out at the same rate. Example: with 2 lives, indices 0 and 1 stay lit while
     * index 2 fades.
     */
    private void updateLivesIndicator(float deltaTime){

        int realLives = 0;
        for(int i = 0; i < lives; i++){

            realLives++;
            Image image = lifeIndicator[i];
            if(image.getColor().a < 1){
                image.setColor(Constants.theColor.r, Constants.theColor.g, Constants.theColor.b, image.getColor().a + 1.5f * deltaTime);
            }
            else{
                // Once alpha reaches 1, the exact theme color is applied again, which also wipes
                // out any overshoot past 1.
                image.setColor(Constants.theColor);
            }
        }
        // Counts down from the last heart to the first one not covered by lives. If lives is zero
        // or negative, all three fade.
        for(int i = 2; i >= realLives; i--){

            Image image = lifeIndicator[i];
            if(image.getColor().a > 0){
                image.setColor(Constants.theColor.r, Constants.theColor.g, Constants.theColor.b, image.getColor().a - deltaTime * 1.5f);
            }
        }
    }
}
