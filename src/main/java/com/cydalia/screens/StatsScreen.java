/*
 * Shows an end-of-round results screen that replays score, gem and pot gains as timed counting
 * animations. show builds a Stage and calls rebuildStage, which reads GamePreferences into the
 * displayed counters and stacks five table layers; this must happen before render, which uses the
 * stage and labels. Before each statsUpdate step, render waits eventDelay seconds, counted only
 * once the score count has caught up. Each step moves a target value (toMatchScore, potValue or
 * gemsEarned), which render then chases by one unit per frame. The menu button and the back key
 * lead to the menu, the restart button starts a new game, and hide disposes the stage and both
 * skins.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.util.AudioManager;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;
import com.cydalia.util.StepScroll;

import java.util.LinkedList;

public class StatsScreen extends AbstractGameScreen {

	private static final String TAG = "com.cydalia.screens.StatsScreen";
	
    private Stage stage;
	private Skin skinCircular, skinObjects;
	
	//Events
	private float eventDelay=1.5f;
	
	//Debug
	private final float DEBUG_REBUILD_INTERVAL = 25.0f;
	private boolean debugEnabled = false;
	/**
	 * Seconds left until the next debug rebuild. It starts at 0, so with debugEnabled the first
	 * render rebuilds at once and later renders rebuild every DEBUG_REBUILD_INTERVAL seconds.
	 */
	private float debugRebuildStage;
    
	//Score data
	private LinkedList<String> atributes; 
	/**
	 * Points added to the score, one per statsUpdate step, in list order. Its size sets how many
	 * score steps run before the gem and pot steps.
	 */
	private LinkedList<Integer> scoreAddingValues;    		
	private int gemsToAdd = 0;
	private int potToAdd = 0;
	
	//Game variables
	private boolean newRecord;
    /**
     * potValue and gemsEarned are the targets that render counts visualPot and visualGems toward,
     * one unit per frame.
     */
    private float potValue;
    private float gemsEarned;
	
	//Widgets
	private Table gemEffectTbl;
	private Label gemsLabel;
	private Label scoreShown;
	private Label potLabel;
    private Button btnMenu, btnRestart;
    
    //Scroller
    private StepScroll statsScroller;
    
    /**
     * score is the number shown and rises by one per frame until it equals toMatchScore, which
     * statsUpdate raises.
     */
    private int score;
    private int toMatchScore;
    /**
     * Index of the last statsUpdate step; -1 means no step has run yet.
     */
    private int updateNum;
    private float visualGems;
    private float visualPot;
    
	public StatsScreen(Game game, LinkedList<String> atributes, LinkedList<Integer> scoreAddingValues, int gemsToAdd, int potToAdd, boolean newRecord, int potTotal) {
		super(game);
		this.atributes=atributes;
		this.scoreAddingValues=scoreAddingValues;
		this.gemsToAdd=gemsToAdd;
		this.potToAdd=potToAdd;
		this.newRecord=newRecord;
		// potTotal/7 is integer division before the float store, so a total of 50 gives 7, not
		// 7.14. In a new-record round prepareVisualCounters keeps this value as the starting pot.
		this.visualPot = potTotal/7;
	}

	
	
	 /**
	  * Recreates skins, counters and all widgets. It calls stage.clear, so show must have created
	  * the stage first. It also restarts the sequence, since updateNum returns to -1 and
	  * buildScoreLayer zeroes both scores.
	  */
	 private void rebuildStage(){
		 
	    	//Skins
	    	skinCircular = new Skin(Gdx.files.internal("assets-raw/images/circular-ui.json"),
		    		      new TextureAtlas("assets-raw/images/circular-ui.pack"));
	    	
	    	// Linear filtering on the font texture smooths label text when setFontScale enlarges
	    	// or shrinks it.
	    	skinCircular.getFont("default-font").getRegion().getTexture().
	    	setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    	
	    	skinObjects = new Skin(Gdx.files.internal("assets-raw/images/circular.json"),
		    		      new TextureAtlas("assets-raw/images/circular.pack"));
	    	
	    	// Runs before the layers are built because they read visualGems, visualPot and
	    	// Constants.theColor, which it sets.
	    	prepareVisualCounters();
	    	
	    	updateNum=-1;
	    	
	        //Build Stage Layers
	    	Table layerBackGlobal = buildGemCountLayer();
	    	Table layerForeGlobal = buildGemPlusLayer();
	    	Table layerBackObjects = buildObjectsLayer();
	    	Table layerForeScore = buildScoreLayer();
	        Table layerControlsScreen = buildControlsLayer();
	        
	    	//Stage
	        stage.clear();
	        // Stack sizes every layer to the full GUI viewport and draws them in the order added,
	        // so the controls layer added last lies on top.
	        Stack stack = new Stack();
	        stage.addActor(stack);
	        stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
	        stack.add(layerBackGlobal);
	        stack.add(layerForeGlobal);
	        stack.add(layerBackObjects);
	        stack.add(layerForeScore);
	        stack.add(layerControlsScreen);
	    }

    private Table buildGemCountLayer() {
    	
        Table layer = new Table();
        layer.right().top();
        
        // Viewport width/height divided by 1.7777778, the 16:9 ratio; icon sizes, paddings and
        // font scale in this layer are multiplied by it.
        float ratioAdj = Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT / 1.7777778f;
     
        // + gems
        Table tblGems = new Table();
        tblGems.right().top();
      
	        Image imgGems = new Image(skinCircular, "gem");
	        imgGems.setColor(Constants.theColor);
	        // The gem icon is 0.64 times as wide as it is tall, while the pot icon below is
	        // square.
	        tblGems.add(imgGems).width(Constants.VIEWPORT_GUI_HEIGHT / 12f * ratioAdj * 0.64f)
	        					.height(Constants.VIEWPORT_GUI_HEIGHT / 12f * ratioAdj)
	        					.padRight(Constants.VIEWPORT_GUI_WIDTH / 80f * ratioAdj).right();
	        
	        // Starts at the pre-bonus count from prepareVisualCounters; render updates the text as
	        // visualGems climbs.
	        gemsLabel = new Label(""+(int)(visualGems), skinCircular);
	        gemsLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 600f * ratioAdj);
	        gemsLabel.setColor(Constants.theColor);
	        
	        tblGems.add(gemsLabel).padRight(Constants.VIEWPORT_GUI_WIDTH / 22.9f).right();
        
        layer.add(tblGems).padTop(Constants.VIEWPORT_GUI_HEIGHT / 13.7f).right().row();
        
        // + pot
        Table tblPots = new Table();
        tblPots.right().top();
      
	        Image imgPot = new Image(skinCircular, "pig-pot");
	        imgPot.setColor(Constants.theColor);
	        tblPots.add(imgPot).width(Constants.VIEWPORT_GUI_HEIGHT / 12f * ratioAdj)
	        					.height(Constants.VIEWPORT_GUI_HEIGHT / 12f * ratioAdj)
	        					.padRight(Constants.VIEWPORT_GUI_WIDTH / 80f * ratioAdj).right();
	        
	        potLabel = new Label(""+(int)(visualPot), skinCircular);
	        potLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 600f * ratioAdj);
	        potLabel.setColor(Constants.theColor);
	        
	        tblPots.add(potLabel).padRight(Constants.VIEWPORT_GUI_WIDTH / 22.9f).right();
        
        layer.add(tblPots).right();
        
        // debug
        if(debugEnabled) layer.debug();

        return layer;
    }
    
    private Table buildGemPlusLayer() {
        Table layer = new Table();
        layer.center().center();
         
        float ratioAdj = Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT / 1.7777778f;
      
        // + plus
        gemEffectTbl = new Table();
        gemEffectTbl.center().center();
        
	        Label gemSum = new Label("+"+gemsToAdd, skinCircular);
	        gemSum.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 600f);
	        gemSum.setColor(Constants.theColor);
	        gemEffectTbl.add(gemSum).padRight(Constants.VIEWPORT_GUI_WIDTH / 80f).center().bottom();
	      
		    Image imgGemSum = new Image(skinCircular, "gem");
		    imgGemSum.setColor(Constants.theColor);
		    gemEffectTbl.add(imgGemSum).width(Constants.VIEWPORT_GUI_HEIGHT / 12f * ratioAdj * 0.64f)
		    					.height(Constants.VIEWPORT_GUI_HEIGHT / 12f * ratioAdj).left().center();
		    
		    //Make it invisible for now.
		    gemEffectTbl.setVisible(false);
		    
		// The top padding of HEIGHT/2.7 pushes the badge below the screen centre.
		layer.add(gemEffectTbl).height(Constants.VIEWPORT_GUI_HEIGHT / 12f)
							.padTop(Constants.VIEWPORT_GUI_HEIGHT / 2.7f);
        
        // debug
        if(debugEnabled) layer.debug();

        return layer;
    }

    private Table buildObjectsLayer() {
        Table layer = new Table();
        layer.center().center();
        
        // The region name is Constants.skinPrfx joined to "backgroundCircle". It is sized to 4/5
        // of the viewport height both ways, matching the score table.
        Image imgBg = new Image(skinObjects, Constants.skinPrfx+"backgroundCircle");
        imgBg.setColor(Constants.theColor);
        
        layer.add(imgBg).width(Constants.VIEWPORT_GUI_HEIGHT / 5f * 4f)
        					.height(Constants.VIEWPORT_GUI_HEIGHT / 5f * 4f).expandX();
        layer.row().expandY().expandX();
        
        return layer;
    }
    
    private Table buildScoreLayer() {
    	
        Table layer = new Table();
        layer.center().center();
        
	        Table tblScore = new Table();
	        tblScore.center().center();
		        
		    	// Both scores restart at zero on every rebuild, so the score animation replays
		    	// from the start.
		    	score = 0;
		    	toMatchScore = 0;
		        scoreShown = new Label("SCORE  "+score, skinCircular);
		        scoreShown.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 600f);
		        scoreShown.setColor(Constants.theColor);
		        tblScore.add(scoreShown);
		        tblScore.row();
		     
		        float divAdj = 1600f;
		        
		        StepScroll scrollTable = new StepScroll(false);
		        scrollTable.setFlingTime(0.1f);
		        scrollTable.setPageSpacing(Constants.VIEWPORT_GUI_HEIGHT / 48f);
		        scrollTable.setWidth(Constants.VIEWPORT_GUI_HEIGHT / 5f * 4f);
		        scrollTable.setHeight(Constants.VIEWPORT_GUI_HEIGHT * 5f / 96f);
		        scrollTable.setForcedScroll(false);
		        
		        //One page per attribute
		        for(int i=0;i<atributes.size();i++) {
		        	String Attribute = atributes.get(i);
		        	
		        	Label atributeLabel = new Label(Attribute, skinCircular);
		        	atributeLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / divAdj);
		        	atributeLabel.setColor(Constants.theColor);
		        	
		        	Table atributeTable = new Table();
		        	atributeTable.center().center();
		        	atributeTable.add(atributeLabel);
		        	scrollTable.addPage(atributeTable);
		        }
		        
		        statsScroller = scrollTable;
		        statsScroller.layout();
		        // Starts on the last page. statsUpdate then steps backwards, showing page N-1-k on
		        // step k, so with 3 score values steps 1 and 2 show pages 1 and 0.
		        statsScroller.scrollToPageNum(atributes.size()-1);
		        
			    tblScore.add(statsScroller).width(Constants.VIEWPORT_GUI_HEIGHT / 5f * 4f)
			    				   .height(Constants.VIEWPORT_GUI_HEIGHT * 5f / 96f).center();
		    
	    layer.add(tblScore).width(Constants.VIEWPORT_GUI_HEIGHT / 5f * 4f)
	    				   .height(Constants.VIEWPORT_GUI_HEIGHT / 5f * 4f).expand();

        return layer;
    }

    private Table buildControlsLayer() {
    	
        Table layer = new Table();
        layer.center().bottom();
        
    	// Base button size is a sixth of the viewport height. The menu button is HEIGHT/48 smaller
    	// each way, and the restart button is WIDTH/80 narrower.
    	float btnWH = Constants.VIEWPORT_GUI_HEIGHT / 6f;
    		
        //Home
        btnMenu = new Button(skinCircular,"menu");
        btnMenu.setColor(Constants.theColor);
        // The large right padding (HEIGHT/5*3.7) sets the menu button far to the left of the
        // restart button in the same row.
        layer.add(btnMenu).bottom().width(btnWH-Constants.VIEWPORT_GUI_HEIGHT/48f).height(btnWH-Constants.VIEWPORT_GUI_HEIGHT/48f)
                                    .padRight(Constants.VIEWPORT_GUI_HEIGHT / 5f *3.7f).padBottom(Constants.VIEWPORT_GUI_HEIGHT/10f);
        btnMenu.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                onMenuClicked();
            }
        });

        //Restart
        btnRestart = new Button(skinCircular,"restart");
        btnRestart.setColor(Constants.theColor);
        layer.add(btnRestart).bottom().width(btnWH-Constants.VIEWPORT_GUI_WIDTH/80f).height(btnWH)
                                    .padBottom(Constants.VIEWPORT_GUI_HEIGHT/10f);
        btnRestart.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
            	onRestartClicked();
            }
        });
        
        return layer;
    }
    
    /**
     * Derives the values shown before any bonus. Example with no record: gemCount 120, gemsToAdd
     * 20, pot 70 and potToAdd 3 give visualGems 100 and visualPot 70/7 - 3 = 7. With a record, the
     * pot kept from the constructor plus potToAdd is also taken off the gems, since statsUpdate
     * adds the pot to them at the end. Targets start equal to the shown values, so nothing counts
     * yet.
     */
    public void prepareVisualCounters() {
    	
    	GamePreferences prefs = GamePreferences.instance;
    		
    	visualGems = prefs.gemCount - gemsToAdd;    	//Makes the added gems not to be displayed.
    	
    	if(!newRecord) {
    		visualPot = (int)(prefs.pot/7.0f)  - potToAdd;      //Makes the added pot money not to be displayed.
    	}
    	else {
    		visualGems = visualGems - (visualPot + potToAdd);   //The pot turned into gems is not displayed yet.	
    	}
    	
    	gemsEarned = visualGems;
    	potValue = visualPot;
    	
    	// Sets the shared tint that every widget reads from Constants.theColor, at full opacity.
    	Constants.theColor = new Color(prefs.r,prefs.g,prefs.b,1.0f);
    }

    
    private void onMenuClicked() {
        game.setScreen(new MenuScreen(game));
    }

    private void onRestartClicked() {
        game.setScreen(new GameScreen(game));
    }
    
    /**
     * Advances the results sequence by one step. Steps 0 to N-1 (N = scoreAddingValues size) each
     * add one value to toMatchScore and turn the scroller. Later steps act by offset from N: 0
     * shows the gem badge, 1 sets the pot target to visualPot + potToAdd, and 2 sets the gem
     * target to visualGems + gemsToAdd. Step 3 acts only in a new-record round, moving the whole
     * pot target into the gem target and emptying the pot. Higher offsets change nothing.
     */
    private void statsUpdate() {
    	updateNum++;
    
    	int AttributeNum = scoreAddingValues.size();
    	
    	if(updateNum>0 && updateNum<AttributeNum)
    		statsScroller.scrollToPageNum(AttributeNum-1-updateNum);
    	
    	if(updateNum<AttributeNum)
    		toMatchScore += scoreAddingValues.get(updateNum);
    	else {
    		switch(updateNum-AttributeNum) {
    			case 0:
    				gemEffectTbl.setVisible(true);
    				break;
    			case 1:
    				potValue = visualPot + potToAdd;
    				break;
    			case 2:
    				gemsEarned = visualGems + gemsToAdd;
    				break;
    			case 3:
    				if(newRecord) {
    					gemsEarned +=potValue;
    					potValue = 0;
    				}
    				break;
    		}
    	}
    }

    @Override
    public void render(float deltaTime) {
    	
    	//Clears the screen.
    	Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(debugEnabled) {
			debugRebuildStage -= deltaTime;
			if (debugRebuildStage <= 0) {
				debugRebuildStage = DEBUG_REBUILD_INTERVAL;
				rebuildStage();
			}
		}
		
		//Delayed event. Just waits.
		if(eventDelay<0 && updateNum<=scoreAddingValues.size()+3) {
			statsUpdate();
			eventDelay = 1.5f;
		}
		else if(toMatchScore==score)
			eventDelay -= deltaTime;
		
		//A score animation that counts 1 per frame.
		if(toMatchScore>score) {
			score++;
			scoreShown.setText("SCORE  "+score);
		}
		
		//Visual points adding.
		if(gemsEarned>visualGems) {
			visualGems++;
			gemsLabel.setText(""+(int)visualGems);
		}
		
		//Visual pot adding. Counts back when the pot is turned into gems.
		if(potValue>visualPot) {
			visualPot++;
			potLabel.setText(""+(int)visualPot);
		}
		else if(visualPot>potValue) {
			visualPot--;
			potLabel.setText(""+(int)visualPot);
		}
		
		//Disappearance
		if(gemEffectTbl.isVisible()) {
			// The badge fades only once updateNum reaches 8, whatever N is. Alpha drops by 0.1 per
			// frame, so the badge is hidden after about ten frames.
			if(updateNum>=8) {
				gemEffectTbl.setColor(gemEffectTbl.getColor().r, gemEffectTbl.getColor().g, 
									  gemEffectTbl.getColor().b, gemEffectTbl.getColor().a-0.1f);
				if(gemEffectTbl.getColor().a<=0) {
					gemEffectTbl.setVisible(false);
				}
			}
		}
		
		//Actors
		stage.act(deltaTime);
        stage.draw();
        
        //Back key screen change.
    	if(Gdx.input.isKeyPressed(Keys.BACK)){
            game.setScreen(new MenuScreen(game));
    	}
	}

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera, so the StretchViewport maps the fixed GUI size onto the
        // new window.
        stage.getViewport().update(width, height, true);
    }

	@Override
	public void show() {
		
		 //Stage and register as input processor
         stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT));
         // Registering the stage lets its buttons receive touches and clicks.
         Gdx.input.setInputProcessor(stage);
         
         //Sounds
         AudioManager.instance.stopMusic();
         
         rebuildStage();
	}
	
	@Override
    public void hide() {
        // Frees the stage and both skins; show must run again, which rebuilds them, before the
        // screen can render.
        stage.dispose();
        skinCircular.dispose();
        skinObjects.dispose();
    }

    @Override
    public void pause() {
    	// Replaces the gem target with gemsToAdd alone. Since render only counts visualGems
    	// upward, the shown count moves only if that value is above it.
    	gemsEarned = gemsToAdd;
    	super.pause();
    	
    }
    
    

}
