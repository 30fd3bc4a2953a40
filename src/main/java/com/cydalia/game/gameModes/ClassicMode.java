/*
 * Runs the scored one-ball mode. Each frame it advances the ball and lets the superclass handle
 * shared control logic. It then checks coin pickups and ball–player hits to grow the score and the
 * streak and multiple counters, and each collected coin is replaced by a new one. When the ball
 * has stayed outside the circle for one second, the mode either restarts (when inTutorial is set)
 * or saves totals to GamePreferences and opens the stats screen. buildGameModeUI must run before
 * refreshUI, because it creates the labels that refreshUI writes to.
 */
package com.cydalia.game.gameModes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.cydalia.game.Assets;
import com.cydalia.game.WorldController;
import com.cydalia.game.WorldRenderer;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.game.objects.Ball;
import com.cydalia.game.objects.Player;
import com.cydalia.game.objects.powerup.Coin;
import com.cydalia.screens.StatsScreen;
import com.cydalia.util.AudioManager;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

import java.util.LinkedList;

public class ClassicMode extends WorldController {

	private Game game;
	private WorldRenderer worldRenderer;

	private LinkedList<Coin> coinList;
	/**
	 * Points per coin; also used as the coin term in the saved score and the stats bonus.
	 */
	private int coinValue=5;
	private Player player;
	private Ball ball;

	/**
	 * Streak increments since the current streak began; the on-screen streak label shows this plus
	 * one.
	 */
	public int thisStreak = 0;
	public int thisMult = 0;

	/**
	 * Seconds the ball may stay off screen before the round ends; reset to one in initGame.
	 */
	private float gameOverDelay;

	private float score;
	private int coins;
	private int streaks;
	private int multiples;
	/**
	 * onStreak: a coin was taken in an earlier gap between player hits. onMultiple: a coin was
	 * taken since the last player hit.
	 */
	private boolean onStreak;
	private boolean onMultiple;
	private int totalStreaks;
	private int totalMultiples;

	public ClassicMode(Game game, WorldRenderer worldRenderer, boolean rainbow)
	{
		super();
		this.game = game;
		this.worldRenderer = worldRenderer;
		rainbowEffect=rainbow;		
	 	// Builds the starting world here, so the mode is ready to update as soon as it is
	 	// constructed.
	 	initGame();
	}

	private void initGame()										//initialize world
	{
		score = 0;

		coinList = new LinkedList<Coin>();
		Coin coin = new Coin(coinValue);
		coinList.add(coin);
		coins=0;
		
		streaks = 0;
		totalStreaks = 0;
		onStreak = false;
		thisStreak = 0;
		multiples = 0;
		totalMultiples = 0;
		onMultiple = false;
		thisMult = 0;

		player = new Player(backgroundCircle.origin.x);
		
	  	ball = new Ball();
	  	addToInputNotification(ball);
	  	gameModeHasBall = true;

	  	worldRenderer.addObjectToRender(backgroundCircle);
	  	worldRenderer.addObjectToRender(coin);
	  	worldRenderer.addObjectToRender(ball);
	  	worldRenderer.addObjectToRender(player);

	  	// One second of grace once the ball leaves the circle.
	  	gameOverDelay=1f;
	  	
	  	addToInputNotification(player);
	}

	private void restartGame() {
		// Render and input lists are cleared first so initGame does not add duplicates of the old
		// objects.
		worldRenderer.clearRenderList();
		clearInputNotificationList();
		initGame();
	}

	@Override
	public void update (float deltaTime)							//update world
	{
		// While the ball plays its appear animation, only the ball advances; scoring and
		// collisions wait.
		if(ball.isAppearing()){
			ball.update(deltaTime);
			return;
		}
		ball.setScore(score);
		ball.updateColor(super.getBackgroundCircle());
		ball.update(deltaTime);
		if(ball.getControl())
		  	super.setBallInControl(ball);
		super.update(deltaTime);

		//update coins
		for (int i = coinList.size() - 1; i >= 0; i--) 
		{
  			// The loop runs from the end so that removing index i never skips a coin; coins added
  			// during the loop sit past i and are first checked next frame.
  			Coin coin = coinList.get(i);
  			coin.update(deltaTime);

  			// The beenTriggered check stops a coin that is still overlapping during its removal
  			// effect from scoring twice.
  			if (coin.isColliding(ball.position.x, ball.position.y, ball.origin.x) && !coin.beenTriggered()) 
  			{
  				coin.activate();

  				score += coin.getValue();
  				coins++;
  				AudioManager.instance.play(Assets.instance.sounds.coinSound);

  				// A streak step counts on the first coin of a later gap between hits. For example:
  				// hit, coin (onStreak set), hit, coin: streaks becomes 1 and thisStreak becomes 1.
  				if (onStreak == false) {
		    		onStreak = true;
		    	}
		    	else if(onMultiple == false){
		    		streaks++;
		    		thisStreak++;
		    	}
		  		// The second and later coins taken before the next player hit each count as a
		  		// multiple.
		  		if(onMultiple == false){
		    		onMultiple = true;
		    	}
		    	else{
		    		multiples++;
		    		thisMult++;
		    	}

  				Coin newCoin = new Coin(coinValue);
		  	    coinList.add(newCoin);
		  	    worldRenderer.addObjectToRender(newCoin);
  			}

  			// Runs for every coin each frame, so a triggered coin is dropped from both the list
  			// and the renderer once it reports that it is finished.
  			if (coin.shouldRemove())					//remove called
  			{
		    	coinList.remove(i);
	    		worldRenderer.removeObjectFromRender(coin);
  			}

  		}

  		// A gap with no coin ends the streak, and a finished streak adds to totalStreaks only if
  		// it had at least one step. Any multiple run in progress is closed as well.
  		if(super.ballCollidesPlayer(ball,player)){			//collision
  			if (onMultiple == false) {			
	    		if(onStreak && thisStreak > 0){
	    			totalStreaks += 1;
	    			thisStreak = 0;
	    		}
	    		onStreak = false;
	    	}
	    	if(onMultiple && thisMult > 0){
	    		totalMultiples += 1;
	    	}
	  		onMultiple = false;
	  		thisMult = 0;	    		
	    }

		double distToBall = super.getBackgroundCircle().distToCenter(ball.position.x, ball.position.y);

		// The ball counts as lost once its distance from the circle centre exceeds the circle's
		// origin.y plus 2.5 times the ball's origin.y.
		if (distToBall > super.getBackgroundCircle().origin.y + 2.5*ball.origin.y)  	//ball off screen
		{
			// Called on every frame that the ball is off screen, not only the first.
			BackDecorations.disappear(ball.position.x,ball.position.y); //spawn off-screen ball particles
			gameOverDelay -= deltaTime;
			if (gameOverDelay <= 0) {
				worldRenderer.clearRenderList();
				if(inTutorial){ //restart tut!
					restartGame();
				}
				else
				{
					isGameOver = true;
					int previousPot = (int) GamePreferences.instance.pot;
					// The pot value is read before saveStats changes it, so the stats screen can
					// show what was gained.
					prepareStatsScreen(saveStats(),previousPot);
				}
			}
		}
	}

	private boolean saveStats() {
		boolean newRecord = true;
		GamePreferences prefs = GamePreferences.instance;
		System.out.println(""+prefs.pot);
		prefs.allGames += 1;
		prefs.allTimeControl += timeOnControls;
		prefs.allTotalStreaks += totalStreaks;
		prefs.allTotalMultiples += totalMultiples;
		prefs.allHits += hits;
		prefs.allControls += controls;
		prefs.allCoins += coins;
		prefs.allStreaks += streaks;
		prefs.allMultiples += multiples;
		// Example: 3 coins, 1 streak and 2 multiples give 15 + 2 + 2 = 19, which adds 2 gems and 5
		// to the pot.
		int temp = coins*coinValue + streaks*2+multiples;
		prefs.gemCount += temp/7;
		prefs.pot += temp%7;
		prefs.scoreSum+=temp;
		// Only a new record turns whole sevens of the pot into gems. For example, a pot of 9
		// becomes 1 gem with 2 left.
		if (temp>prefs.scoreRecord)
		{
			prefs.scoreRecord = temp;
			prefs.gemCount+= (int) (prefs.pot/7f);
			prefs.pot = prefs.pot%7f;
		}
		else
		{
			newRecord = false;
		}
		prefs.save();
		return newRecord;
	}

	/**
	 * Builds parallel lists: each row in arr pairs with the bonus at the same index in bonus.
	 */
	private void prepareStatsScreen(boolean isRecord, int previousPot) {
	    LinkedList<String> arr = new LinkedList<String>();
	    LinkedList<Integer> bonus = new LinkedList<Integer>();
	    
	    arr.add("HITS   "+hits);	bonus.add(0);
	    arr.add("CONTROLS   "+controls);	bonus.add(0); 

	    arr.add("COINS   "+coins);	bonus.add(coins*coinValue); 
	    arr.add("STREAKS   "+streaks);	bonus.add(streaks*2); 
	    arr.add("MULTIPLES   "+multiples);	bonus.add(multiples*1); 
	    
	    // This is the same total as in saveStats; (int)temp/7 casts first, so gem count uses
	    // integer division.
	    float temp = coins*coinValue + streaks*2+multiples;
	    if(isRecord){
	    	arr.add("NEW RECORD   "+(int)temp);
	    	bonus.add(0);
	    }
	    else{
	    	arr.add("RECORD   "+GamePreferences.instance.scoreRecord);
	    	bonus.add(0);
	    }
	    game.setScreen(new StatsScreen(game, arr, bonus,(int) temp/7, potGemsGained(previousPot, temp), isRecord,previousPot ));
	}

  	@Override
	public int getScore(){
		return (int)score;
	}

	@Override
	public Ball getBall(){
			return ball;
	}

	@Override
	public void onShow(){
		ball.appear();
	}

	Label scoreLbl;
	Label onStreakLbl;

	@Override
	public Stack buildGameModeUI (Skin skin) {
		Table scoreLayer = buildScoreLayer(skin);
		Table onStreakLayer = buildOnStreakLayer(skin);
		Stack UI = super.buildGameModeUI(skin);
		UI.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		UI.add(scoreLayer);
		UI.add(onStreakLayer);
		return UI;
	}

	private Table buildScoreLayer (Skin skin) {
		Table scoreLayer = new Table();
		scoreLayer.center().center();
		scoreLbl = new Label("0", skin);
		// The font scale is 1 at a GUI height of 480 and grows in proportion above that.
		scoreLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 480.0f);
		scoreLbl.setColor(com.cydalia.util.Constants.theColor);
		scoreLayer.add(scoreLbl);
		return scoreLayer;
	}

	private Table buildOnStreakLayer (Skin skin) {
		Table onStreakLayer = new Table();
		onStreakLayer.center().center();
		onStreakLbl = new Label("ON A STREAK OF 0", skin);
		onStreakLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600.0f);
		onStreakLbl.setColor(com.cydalia.util.Constants.theColor);
		onStreakLbl.setVisible(false);
		onStreakLayer.add(onStreakLbl).padTop(Constants.VIEWPORT_GUI_HEIGHT / 5.6f);
		return onStreakLayer;
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		
		scoreLbl.setText("" + (int)score);
		scoreLbl.setColor(com.cydalia.util.Constants.theColor);
		// The streak label shows only after at least one streak step, so a single gap with coins
		// never shows it.
		if (onStreak && thisStreak > 0) {
			onStreakLbl.setVisible(true);
			onStreakLbl.setText("ON A STREAK OF " + (thisStreak+1) + "");
			onStreakLbl.setColor(com.cydalia.util.Constants.theColor);
			// Prepends two line breaks to the time-on-control label so its text sits lower while
			// the streak label is shown.
			timeOnControlLbl.setText("\n\n" + timeOnControlLbl.getText());
		}
		else {
			onStreakLbl.setVisible(false);
		}
	}

}
