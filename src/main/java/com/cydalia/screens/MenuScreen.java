/*
 * A libGDX main-menu screen that builds a scene2d stage holding a swipeable carousel of game-mode
 * buttons, a row of shortcut buttons, and four hidden windows for options, audio, controls and
 * exit. Every build fills the widget fields that the listeners, render and the settings methods
 * read later, so rebuildStage must run before anything touches them. Settings flow from
 * GamePreferences into the widgets through loadSettings and back through saveSettings. While a
 * window is open, a transparent full-screen button catches outside taps and the main buttons are
 * disabled. render also polls the Back key and keeps the speaker toggles in step with the volume
 * sliders.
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;
import com.cydalia.util.StepScroll;

public class MenuScreen extends AbstractGameScreen{

	private static final String TAG = MenuScreen.class.getName();
	
	/**
	 * Debounce flag for the polled Back key: set when a Back press has been handled, cleared only
	 * once the key is released, so one held press is acted on once.
	 */
	boolean windowChanging = false;
	
	private Stage stage;
	private Skin skinCircular;
	
	private Button btnMenuPlay;
	private Button btnMenuZombies;
	private Button btnMenuBomb;
	private Button btnMenuAsteroids;
	private Button btnMenuBlocks;
	private Button btnMenuStore;
	private Button btnMenuOptions;
	private Button btnMenuStats;
	private Button btnMenuColor;
	private Button audioOpt;
	private Button controlOpt;
	private Button btnOutOfOptions;
	private Window winOptions;
	private Window winAudio;
	private Window winControl;
	private Window winExit;
	private Slider sldSound;
	private Slider sldMusic;
	private Slider moveSens;
	private Label moveSensLbl;
	private Slider rotateSens;
	private Label rotateSensLbl;
	private Button chkSound;
	private Button chkMusic;
	private CheckBox moveOnLeft;
	private CheckBox moveOnRight;
	private CheckBox moveClockways;
	private CheckBox moveCounter;
	private CheckBox rotateClockways;
	private CheckBox rotateCounter;
	private CheckBox hideBackChk;
	/**
	 * Last volume heard while the matching speaker button was unchecked; render refreshes it each
	 * frame, and unmuting restores the slider to it.
	 */
	private float soundValue;
	private float musicValue;
	/**
	 * Countdown in seconds to the next debug rebuild; it starts at 0, so with debug on the first
	 * frame rebuilds at once.
	 */
	private float debugRebuildStage;
	private final float DEBUG_REBUILD_INTERVAL = 5.0f;
	private boolean debugEnabled = false;
	
	public MenuScreen(Game game) {
		super(game);
	}

	/**
	 * Recreates the whole UI from scratch: it reloads the skin, builds every layer into fresh
	 * widget fields, replaces the stage's actors and then reapplies saved preferences, so any
	 * unsaved edits in the windows are lost on each call.
	 */
	private void rebuildStage() {
		// A new skin is loaded on every rebuild, including each resize.
		// The skin of an earlier rebuild is released with its atlas.
		if (skinCircular != null) skinCircular.dispose();
		skinCircular = new Skin(Gdx.files.internal("assets-raw/images/circular-ui.json"),
				new TextureAtlas("assets-raw/images/circular-ui.pack"));
		
		// Linear filtering keeps the skin font smooth when labels are drawn with setFontScale at
		// sizes other than its native one.
		skinCircular.getFont("default-font").getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// build all layers
		Table layerPlayBtn = buildPlayBtnLayer();
		Table layerControls = buildControlsLayer();
		Table layerOutOfWindow = buildOutOfWindowLayer();
		Table layerOptionsWindow = buildOptionsWindowLayer();
		Table layerAudioWindow = buildAudioWindowLayer();
		Table layerControlWindow = buildControlWindowLayer();
		Table layerExitWindow = buildExitWindowLayer();
		
		// assemble stage for menu screen
		stage.clear();

		// The Stack sizes its three children to the full GUI area and draws them in add order, so
		// the outside-tap catcher added last sits above the carousel and shortcut buttons.
		Stack stack = new Stack();
		stage.addActor(stack);
		stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		stack.add(layerPlayBtn);
		stack.add(layerControls);
		stack.add(layerOutOfWindow);
		// Windows go straight onto the stage after the stack, so they draw above the catcher and
		// receive touches before it.
		stage.addActor(layerOptionsWindow);
		stage.addActor(layerAudioWindow);
		stage.addActor(layerControlWindow);
		stage.addActor(layerExitWindow);
		
		// Must come after all the builders, because it writes to widgets created by the audio,
		// control and options builders; it also reloads Constants.theColor, which the next rebuild
		// will use.
		loadSettings();
		
	}

	/**
	 * Builds the mode carousel: each mode button is one StepScroll page, and the listeners use the
	 * scroll's selected page to decide between centring a page and starting its mode.
	 */
	private Table buildPlayBtnLayer(){
		Table layer = new Table();
		layer.center().center();

		final StepScroll scroll = new StepScroll(true);
		
		btnMenuPlay = new Button(skinCircular, "play");
		btnMenuPlay.setColor(Constants.theColor);
		btnMenuPlay.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// A tap on a page that isn't centred only scrolls to it; a second tap, once it is
				// the selected page, starts the mode. For example, tapping the bomb button while
				// page 0 is selected scrolls to page 1 without starting a game.
				if(scroll.getSelectedPageNum() != 0)
					scroll.scrollToPageNum(0);
				else
					onPlayClicked();
			}
		});

		btnMenuBomb = new Button(skinCircular, "playbomb");
		btnMenuBomb.setColor(Constants.theColor);
		btnMenuBomb.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(scroll.getSelectedPageNum() != 1)
					scroll.scrollToPageNum(1);
				else
					onBombClicked();
			}
		});

		btnMenuZombies = new Button(skinCircular, "playzombie");
		btnMenuZombies.setColor(Constants.theColor);
		btnMenuZombies.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(scroll.getSelectedPageNum() != 2)
					scroll.scrollToPageNum(2);
				else
					onZombieClicked();
			}
		});

		btnMenuAsteroids = new Button(skinCircular, "playasteroid");
		btnMenuAsteroids.setColor(Constants.theColor);
		btnMenuAsteroids.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(scroll.getSelectedPageNum() != 3)
					scroll.scrollToPageNum(3);
				else
					onAsteroidClicked();
			}
		});

		btnMenuBlocks = new Button(skinCircular, "playblocks");
		btnMenuBlocks.setColor(Constants.theColor);
		btnMenuBlocks.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(scroll.getSelectedPageNum() != 4)
					scroll.scrollToPageNum(4);
				else
					onBlocksClicked();
			}
		});

		scroll.setFlingTime(.1f);
		scroll.setPageSpacing(50);
		
		// Page numbers follow this add order (0 play, 1 bomb, 2 zombies, 3 asteroids, 4 blocks)
		// and must match the numbers tested in the listeners above.
		scroll.addPage(btnMenuPlay);
		scroll.addPage(btnMenuBomb);
		scroll.addPage(btnMenuZombies);
		scroll.addPage(btnMenuAsteroids);
		scroll.addPage(btnMenuBlocks);
		
		// The scroll is square at four fifths of the GUI height; with a height of 900 it would be
		// 720 by 720.
		scroll.setWidth(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4);
		scroll.setHeight(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4);
		scroll.top();
		

		scroll.turnOnZoom(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4, Constants.VIEWPORT_GUI_HEIGHT / 15 * 4);
		
		scroll.setupOverscroll(Constants.VIEWPORT_GUI_WIDTH, 0, 0);
		
		// The cell's height of four fifths plus one tenth of padding above and one tenth below
		// fills the whole GUI height.
		layer.add(scroll)
		.width(Constants.VIEWPORT_GUI_WIDTH).height(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4)
		.padTop(Constants.VIEWPORT_GUI_HEIGHT / 10)
		.padBottom(Constants.VIEWPORT_GUI_HEIGHT / 10).expandX().expandY();
		
		if(debugEnabled)
			layer.debug();

		return layer;
	}
	
	/**
	 * Builds two bottom-aligned rows, options and store on the first and stats and color on the
	 * second, each pair held apart by a large right pad on its left button.
	 */
	private Table buildControlsLayer(){
		Table layer = new Table();
		float iconSize;
		layer.center().bottom();
		iconSize	= Constants.VIEWPORT_GUI_HEIGHT / 6;
		
		Table bot = new Table();
		bot.center().bottom();
		
		btnMenuOptions = new Button(skinCircular, "options");
		btnMenuOptions.setColor(Constants.theColor);
		// The options cell is slightly taller than its width by a 48th of the GUI height, and its
		// right pad of 0.88 of the height pushes the store button toward the far side.
		bot.add(btnMenuOptions)
		.bottom()
		.width(iconSize).height(iconSize + Constants.VIEWPORT_GUI_HEIGHT / 48)
		.padRight(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4.4f);
		btnMenuOptions.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onOptionsClicked();
			}
		});
		
		btnMenuStore = new Button(skinCircular, "store");
		btnMenuStore.setColor(Constants.theColor);
		bot.add(btnMenuStore)
		.bottom()
		.width(iconSize).height(iconSize + Constants.VIEWPORT_GUI_HEIGHT / 48);
		btnMenuStore.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onStoreClicked();
			}
		});
		layer.add(bot)
		.padTop(Constants.VIEWPORT_GUI_HEIGHT/10)
		.padBottom(Constants.VIEWPORT_GUI_HEIGHT/16)
		.bottom()
		.expandX().expandY();
		
		layer.row();
		
		Table bottom = new Table();
		bottom.center().bottom();

		btnMenuStats = new Button(skinCircular, "stats");
		btnMenuStats.setColor(Constants.theColor);
		bottom.add(btnMenuStats).bottom().width(iconSize).height(iconSize)
		.padRight(Constants.VIEWPORT_GUI_HEIGHT / 5 * 3.7f);
		btnMenuStats.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Opens the stats screen directly; no other handler here routes through a helper
				// for this.
				game.setScreen(new AllTimeStatsScreen(game));
			}
		});
		
		btnMenuColor = new Button(skinCircular, "color_icon");
		btnMenuColor.setColor(Constants.theColor);
		bottom.add(btnMenuColor).bottom().width(iconSize).height(iconSize);
		btnMenuColor.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onColorClicked();
			}
		});
		
		layer.add(bottom)
		.bottom()
		.padBottom(Constants.VIEWPORT_GUI_HEIGHT/10);
		
		if(debugEnabled)
			layer.debug();

		return layer;
	}
	
	/**
	 * Builds the outside-tap catcher: one button covering the whole GUI that stays hidden until a
	 * window opens, and closes every window when tapped.
	 */
	private Table buildOutOfWindowLayer() {
		Table layer = new Table();
		layer.center().center();

		btnOutOfOptions = new Button(skinCircular, "color");
		// Alpha zero makes the button invisible while it still takes hits whenever it is set
		// visible.
		btnOutOfOptions.setColor(0, 0, 0, 0);
		btnOutOfOptions.setVisible(false);
		btnOutOfOptions.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onCancelClicked();
			}
		});
		layer.add(btnOutOfOptions).width(Constants.VIEWPORT_GUI_WIDTH).height(Constants.VIEWPORT_GUI_HEIGHT);

		return layer;
		
	}
	
	/**
	 * Starts classic mode, but first routes to a tutorial: the general one while showTutorial is
	 * set, then on the first play of this mode that mode's own page.
	 */
	private void onPlayClicked() {
		if (GamePreferences.instance.showTutorial) {
			showTutorial(TutorialScreen.TUT_PAGE);
		} else if (GamePreferences.instance.allGames == -1){
			GamePreferences.instance.allGames = 0;
			GamePreferences.instance.save();
			showTutorial(TutorialScreen.CLS_PAGE);
		}
		else {
			// The mode travels through the static GameScreen.gameMode, so it is set before the
			// GameScreen is constructed.
			GameScreen.gameMode = GameScreen.GAME_MODE.CLASSIC;
			game.setScreen(new GameScreen(game));
		}
	}
	
	/**
	 * Same flow as onPlayClicked, using the bombs counter, page and mode.
	 */
	private void onBombClicked() {
		if (GamePreferences.instance.showTutorial) {
			showTutorial(TutorialScreen.TUT_PAGE);
		} else if (GamePreferences.instance.allGamesBombs == -1){
			GamePreferences.instance.allGamesBombs = 0;
			GamePreferences.instance.save();
			showTutorial(TutorialScreen.BMB_PAGE);
		}
		else {
			GameScreen.gameMode = GameScreen.GAME_MODE.BOMBS;
			game.setScreen(new GameScreen(game));
		}
	}
	
	/**
	 * Same flow as onPlayClicked, using the zombies counter, page and mode.
	 */
	private void onZombieClicked() {
		if (GamePreferences.instance.showTutorial) {
			showTutorial(TutorialScreen.TUT_PAGE);
		} else if (GamePreferences.instance.allGamesZombies == -1){
			GamePreferences.instance.allGamesZombies = 0;
			GamePreferences.instance.save();
			showTutorial(TutorialScreen.ZMB_PAGE);
		}
		else {
			GameScreen.gameMode = GameScreen.GAME_MODE.ZOMBIE;
			game.setScreen(new GameScreen(game));
		}
	}
	
	/**
	 * Same flow as onPlayClicked, using the asteroids counter, page and mode.
	 */
	private void onAsteroidClicked() {
		if (GamePreferences.instance.showTutorial) {
			showTutorial(TutorialScreen.TUT_PAGE);
		} else if (GamePreferences.instance.allGamesAsteroids == -1){
			GamePreferences.instance.allGamesAsteroids = 0;
			GamePreferences.instance.save();
			showTutorial(TutorialScreen.AST_PAGE);
		}
		else {
			GameScreen.gameMode = GameScreen.GAME_MODE.ASTEROID;
			game.setScreen(new GameScreen(game));
		}
	}
	
	/**
	 * Same flow as onPlayClicked, using the blocks counter, page and mode.
	 */
	private void onBlocksClicked() {
		if (GamePreferences.instance.showTutorial) {
			showTutorial(TutorialScreen.TUT_PAGE);
		} else if (GamePreferences.instance.allGamesBlocks == -1){
			GamePreferences.instance.allGamesBlocks = 0;
			GamePreferences.instance.save();
			showTutorial(TutorialScreen.BLK_PAGE);
		}
		else {
			GameScreen.gameMode = GameScreen.GAME_MODE.BLOCKS;
			game.setScreen(new GameScreen(game));
		}
	}

	/**
	 * Opens the tutorial at the given page, clearing and saving showTutorial first, so the general
	 * tutorial opens by itself only once.
	 */
	private void showTutorial(int page){
		if(GamePreferences.instance.showTutorial){
			GamePreferences.instance.showTutorial = false;
			GamePreferences.instance.save();
		}
		// Game.setScreen hides this screen, which disposes the stage and skin. The control
		// checkbox and slider objects are still held in fields, so their values can still be read
		// afterwards.
		TutorialScreen screen = new TutorialScreen(game);
		game.setScreen(screen);
		// Passes the widgets' current values rather than saved preferences, so the tutorial test
		// from the control window uses unsaved choices.
		screen.setPanels(moveOnLeft.isChecked(), moveClockways.isChecked(), rotateClockways.isChecked(), moveSens.getValue(), rotateSens.getValue());
		screen.goToTutorialPageNum(page);
	}

	private void onStoreClicked() {
		game.setScreen(new ShopScreen(game));
	}

	private void onColorClicked() {
		game.setScreen(new ColorScreen(game));
	}
	
	/**
	 * Reloads preferences first, so the windows show saved values and any edits left after a
	 * cancel are discarded.
	 */
	private void onOptionsClicked() {
		loadSettings();
		openingWindow();
		winOptions.setVisible(true);
	}
	
	private void onAudioClicked() {
		// Button toggles itself on every click; resetting it keeps the audio icon from staying in
		// its checked look the next time options opens.
		audioOpt.setChecked(false);
		
		openingWindow();
		winAudio.setVisible(true);
		winOptions.setVisible(false);
	}
	
	/**
	 * Swaps the options window for the control window; the catcher and disabled buttons set
	 * earlier stay in place.
	 */
	public void onControlClicked() {
		
		openingWindow();
		winControl.setVisible(true);
		winOptions.setVisible(false);

	}
	
	/**
	 * Sets the control widgets from the given values in the same way loadSettings does, without
	 * reading or writing preferences.
	 */
	public void setControls(boolean leftMoves, boolean moveClockWise, boolean rotateClockWise, float moveSensDef, float rotateSensDef){
		moveOnLeft.setChecked(leftMoves);
		moveOnRight.setChecked(!leftMoves);
		moveClockways.setChecked(moveClockWise);
		moveCounter.setChecked(!moveClockWise);
		rotateClockways.setChecked(rotateClockWise);
		rotateCounter.setChecked(!rotateClockWise);
		moveSens.setValue(moveSensDef);
		rotateSens.setValue(rotateSensDef);
	}
	
	/**
	 * Locks the main menu while a window is open: it disables the shortcut buttons and the play
	 * button, and shows the outside-tap catcher.
	 */
	private void openingWindow() {
		btnMenuPlay.setDisabled(true);
		btnMenuOptions.setDisabled(true);
		btnMenuColor.setDisabled(true);
		btnMenuStats.setDisabled(true);
		btnMenuStore.setDisabled(true);
		btnOutOfOptions.setVisible(true);
	}
	
	/**
	 * Builds the exit confirmation window: CONFIRM ends the app, CANCEL closes every window
	 * through onCancelClicked.
	 */
	private Table buildExitWindowLayer() {
		winExit = new Window("", skinCircular);
		winExit.center().center();
		winExit.setColor(Constants.theColor);

		Label txtExit = new Label("ARE YOU SURE YOU\n  WANT TO LEAVE?", skinCircular);
		txtExit.setColor(Constants.theColor);
		txtExit.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 720f);
		
		winExit.add(txtExit).padTop(Constants.VIEWPORT_GUI_HEIGHT / 16).row();
		
		Table bot = new Table();
		bot.center().center();
		
		TextButton chckExit = new TextButton("CONFIRM", skinCircular);
		chckExit.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Gdx.app.exit();
			}
		});
		chckExit.setColor(Constants.theColor);
		chckExit.getLabel().setColor(Constants.theColor);
		chckExit.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1060f);
		
		bot.add(chckExit)
		.padRight(Constants.VIEWPORT_GUI_HEIGHT / 30)
		.width(Constants.VIEWPORT_GUI_HEIGHT / 2.25f).height(Constants.VIEWPORT_GUI_HEIGHT/12);
		
		TextButton noExit = new TextButton("CANCEL", skinCircular);
		noExit.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onCancelClicked();
			}
		});
		noExit.setColor(Constants.theColor);
		noExit.getLabel().setColor(Constants.theColor);
		noExit.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1060f);
		
		bot.add(noExit).width(Constants.VIEWPORT_GUI_HEIGHT / 2.25f).height(Constants.VIEWPORT_GUI_HEIGHT/12);
		
		winExit.add(bot).padTop(Constants.VIEWPORT_GUI_HEIGHT/12).bottom().center();
		
		winExit.setVisible(false);

		// pack lays out the children, setSize then fixes the size shared by all four windows, and
		// the position is computed last from that final size, centring it as W/2 - w/2 and H/2 -
		// h/2.
		winExit.pack();
		winExit.setSize(Constants.VIEWPORT_GUI_HEIGHT / 0.95f, Constants.VIEWPORT_GUI_HEIGHT * 2/3);
		winExit.setPosition(Constants.VIEWPORT_GUI_WIDTH / 2
				- winExit.getWidth() / 2,
				Constants.VIEWPORT_GUI_HEIGHT / 2
				- winExit.getHeight() / 2);
		
		
		return winExit;
	}
	
	/**
	 * Builds the audio window from the sliders-and-speakers table above the cancel and save row,
	 * sized and centred like the other windows.
	 */
	private Table buildAudioWindowLayer() {
		winAudio = new Window("", skinCircular);
		winAudio.center().center();
		
		winAudio.add(buildOptWinAudioSettings()).row();
		winAudio.add(buildOptWinButtons()).pad(Constants.VIEWPORT_GUI_HEIGHT / 54, 0, 0, 0);
		
		winAudio.setColor(Constants.theColor);
		winAudio.setVisible(false);

		if (debugEnabled)
			winOptions.debug();

		winAudio.pack();
		winAudio.setSize(Constants.VIEWPORT_GUI_HEIGHT / 0.95f,
				Constants.VIEWPORT_GUI_HEIGHT * 2/3);
		winAudio.setPosition(Constants.VIEWPORT_GUI_WIDTH / 2
				- winAudio.getWidth() / 2,
				Constants.VIEWPORT_GUI_HEIGHT / 2
				- winAudio.getHeight() / 2);

		
		return winAudio;
	}
	
	/**
	 * Builds one row per channel, each holding a volume slider and a speaker button. A checked
	 * speaker means muted, which loadSettings and saveSettings invert to and from the sound and
	 * music flags.
	 */
	private Table buildOptWinAudioSettings(){
		Table tbl = new Table();
		Label lbl;
		
		lbl = new Label("Sound volume", skinCircular);
		lbl.setColor(Constants.theColor);
		lbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 700f);
		tbl.add(lbl).row();
		
		Table sldRowTb = new Table();
		// Volume runs from 0 to 1 in steps of 0.01.
		sldSound = new Slider(0f, 1f, 0.01f, false, skinCircular);
		sldSound.setColor(Constants.theColor);
		Container<Slider> sldTb = new Container<Slider>(sldSound);
		sldTb.setTransform(true);
		sldTb.size(Constants.VIEWPORT_GUI_WIDTH / 4, Constants.VIEWPORT_GUI_HEIGHT / 13.7f);
        sldTb.setOrigin(sldTb.getWidth() / 2, sldTb.getHeight() / 2);
        sldRowTb.add(sldTb);

		chkSound = new Button(skinCircular, "speaker");
		// Button's own click listener is added in its constructor and runs first, so isChecked is
		// already the new state here. Muting drops the slider to 0; unmuting restores soundValue,
		// or 0.3 when that is 0. For example, dragging the slider to 0 sets soundValue to 0, so
		// unmuting gives 0.3.
		chkSound.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (chkSound.isChecked())
					sldSound.setValue(0);
				else
					if(soundValue == 0)
						sldSound.setValue(0.3f);
					else
						sldSound.setValue(soundValue);
			}
		});
		chkSound.setColor(Constants.theColor);
		sldRowTb.add(chkSound).padLeft(Constants.VIEWPORT_GUI_WIDTH / 128).width(Constants.VIEWPORT_GUI_HEIGHT / 10)
		.height(Constants.VIEWPORT_GUI_HEIGHT / 10);
		tbl.add(sldRowTb);

		tbl.row();
		
		lbl = new Label("Music volume", skinCircular);
		lbl.setColor(Constants.theColor);
		lbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 700f);
		tbl.add(lbl).row();

		Table musicRowTb = new Table();
		sldMusic = new Slider(0f, 1f, 0.01f, false, skinCircular);
		sldMusic.setColor(Constants.theColor);
		Container<Slider> sldMusicTb = new Container<Slider>(sldMusic);
		sldMusicTb.setTransform(true);
		sldMusicTb.size(Constants.VIEWPORT_GUI_WIDTH / 4, Constants.VIEWPORT_GUI_HEIGHT / 13.7f);
        sldMusicTb.setOrigin(sldMusicTb.getWidth() / 2, sldMusicTb.getHeight() / 2);
		musicRowTb.add(sldMusicTb);
		
		chkMusic = new Button(skinCircular, "speaker");
		// Same mute and restore logic as the sound speaker, using musicValue and the music slider.
		chkMusic.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (chkMusic.isChecked())
					sldMusic.setValue(0);
				else
					if(musicValue == 0)
						sldMusic.setValue(0.3f);
					else
						sldMusic.setValue(musicValue);
			}
		});
		chkMusic.setColor(Constants.theColor);
		musicRowTb.add(chkMusic).padLeft(Constants.VIEWPORT_GUI_WIDTH / 128).width(Constants.VIEWPORT_GUI_HEIGHT / 10)
		.height(Constants.VIEWPORT_GUI_HEIGHT / 10);
		
		tbl.add(musicRowTb);

		tbl.row();
		
		return tbl;
	}
	
	/**
	 * Builds the cancel and save row for the audio window; save stores all settings before
	 * closing, and cancel only closes.
	 */
	private Table buildOptWinButtons() {		
		Table tbl = new Table();
		float iconSize = Constants.VIEWPORT_GUI_HEIGHT / 9;
		Button btnWinCancel;
		Button btnWinOptSave;
		
		btnWinCancel = new Button(skinCircular, "cancel");
		btnWinCancel.setColor(Constants.theColor);
		tbl.add(btnWinCancel).padRight(Constants.VIEWPORT_GUI_HEIGHT / 10).width(iconSize * 3 / 4).height(iconSize);
		btnWinCancel.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onCancelClicked();
			}
		});
		
		btnWinOptSave = new Button(skinCircular, "save");
		btnWinOptSave.setColor(Constants.theColor);
		tbl.add(btnWinOptSave).width(iconSize * 8 / 9).height(iconSize * 8 / 9).bottom();
		btnWinOptSave.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onSaveClicked();
			}
		});
		return tbl;
	}
	
	/**
	 * Builds the options window: the audio and control icons that open their own windows, plus the
	 * hide-backgrounds checkbox.
	 */
	private Table buildOptionsWindowLayer() {
		winOptions = new Window("", skinCircular);
		winOptions.center().center();
		
		winOptions.add(buildOptionsIcons()).row();
		Table bott = new Table();
		bott.center().center();
		Label hideBackTxt = new Label("HIDE  ALL  BACKGROUNDS", skinCircular);
		hideBackTxt.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1400f);
		hideBackTxt.setColor(Constants.theColor);
		bott.add(hideBackTxt).padRight(Constants.VIEWPORT_GUI_WIDTH / 64);
		
		// This checkbox is not written by saveSettings; onCancelClicked persists it whenever any
		// window closes.
		hideBackChk = new CheckBox("", skinCircular);
		hideBackChk.getImage().setColor(Constants.theColor);
		bott.add(hideBackChk).width(Constants.VIEWPORT_GUI_HEIGHT / 11.25f).height(Constants.VIEWPORT_GUI_HEIGHT / 11.25f);
		winOptions.add(bott).padTop(Constants.VIEWPORT_GUI_WIDTH / 64);
		
		winOptions.setColor(Constants.theColor);
		winOptions.setVisible(false);

		if (debugEnabled)
			winOptions.debug();

		winOptions.pack();
		winOptions.setSize(Constants.VIEWPORT_GUI_HEIGHT / 0.95f,
				Constants.VIEWPORT_GUI_HEIGHT * 2/3);
		winOptions.setPosition(Constants.VIEWPORT_GUI_WIDTH / 2
				- winOptions.getWidth() / 2, Constants.VIEWPORT_GUI_HEIGHT / 2
				- winOptions.getHeight() / 2);

		
		return winOptions;
	}
	
	/**
	 * Builds the two icon-and-caption columns; the audio icon is drawn at 0.8 of the controls icon
	 * size, with the difference taken up as padding.
	 */
	private Table buildOptionsIcons(){
		Table iconsTb = new Table();
		iconsTb.center().center();

		
		float iconSize	= Constants.VIEWPORT_GUI_HEIGHT / 4;
		
		Table tbAudio =  new Table();
		audioOpt = new Button(skinCircular, "speaker");
		audioOpt.setColor(Constants.theColor);
		tbAudio.add(audioOpt).width(iconSize * 0.8f).height(iconSize * 0.8f).pad(iconSize * 0.1f, 0,iconSize * 0.1f, 0);
		audioOpt.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onAudioClicked();
			}
		});
		tbAudio.row();
		Label audioTex  = new Label("AUDIO", skinCircular);
		audioTex.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f);
		audioTex.setColor(Constants.theColor);
		tbAudio.add(audioTex);
		
		Table tbControl =  new Table();
		controlOpt = new Button(skinCircular, "controller");
		controlOpt.setColor(Constants.theColor);
		tbControl.add(controlOpt).width(iconSize).height(iconSize);
		controlOpt.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onControlClicked();
			}
		});
		tbControl.row();
		Label controlTex  = new Label("CONTROLS", skinCircular);
		controlTex.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1600f);
		controlTex.setColor(Constants.theColor);
		tbControl.add(controlTex);
		
		iconsTb.add(tbAudio).height(iconSize * 1.3f).padRight(iconSize / 2);
		iconsTb.add(tbControl).height(iconSize * 1.3f);

		return iconsTb;
	}
	
	/**
	 * Builds the control window from three stacked tables: the panel layout choice, the swipe
	 * directions and sensitivities, and the cancel, tutorial and save row.
	 */
	private Table buildControlWindowLayer() {
		winControl = new Window("", skinCircular);
		winControl.center().center();
		
		winControl.add(buildTopControl()).row();
		winControl.add(buildMidControl()).padTop(Constants.VIEWPORT_GUI_WIDTH / 64).row();
		winControl.add(buildLowControl()).padTop(Constants.VIEWPORT_GUI_WIDTH / 128);
		winControl.setColor(Constants.theColor);
		winControl.setVisible(false);

		if (debugEnabled)
			winControl.debug();

		winControl.pack();
		winControl.setSize(Constants.VIEWPORT_GUI_HEIGHT / 0.95f,
				Constants.VIEWPORT_GUI_HEIGHT * 2/3);
		winControl.setPosition(Constants.VIEWPORT_GUI_WIDTH / 2
				- winControl.getWidth() / 2, Constants.VIEWPORT_GUI_HEIGHT / 2
				- winControl.getHeight() / 2);

		
		return winControl;
	
	}
	
	/**
	 * Builds the panel-layout choice as a pair of checkboxes kept exclusive by their listeners;
	 * moveOnLeft checked means the left panel moves.
	 */
	private Table buildTopControl() {		
		Table tbl = new Table();
		tbl.center().center();

		Label upGameplay;
		Label downGameplay;
		
		upGameplay = new Label("LEFT PANEL: MOVEMENT, RIGHT PANEL: ROTATION", skinCircular);
		downGameplay = new Label("LEFT PANEL: ROTATION, RIGHT PANEL: MOVEMENT", skinCircular);
		upGameplay.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		downGameplay.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		
		moveOnLeft = new CheckBox("", skinCircular);
		moveOnRight = new CheckBox("", skinCircular);
		// The box's own toggle runs first, then this forces the pair's state, so tapping an
		// already checked box leaves it checked: the toggle clears it and this sets it again.
		moveOnRight.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				moveOnRight.setChecked(true);
				moveOnLeft.setChecked(false);
			}
		});
		moveOnLeft.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				moveOnRight.setChecked(false);
				moveOnLeft.setChecked(true);
			}
		});
		
		upGameplay.setColor(Constants.theColor);
		downGameplay.setColor(Constants.theColor);
		moveOnLeft.getImage().setColor(Constants.theColor);
		moveOnRight.getImage().setColor(Constants.theColor);
		
		tbl.add(upGameplay).padRight(Constants.VIEWPORT_GUI_HEIGHT / 72);
		tbl.add(moveOnLeft).width(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).height(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).row();
		tbl.add(downGameplay).padRight(Constants.VIEWPORT_GUI_HEIGHT / 72);
		tbl.add(moveOnRight).width(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).height(Constants.VIEWPORT_GUI_HEIGHT / 14.6f);
		
		return tbl;
	}
	
	/**
	 * Builds the swipe-direction pairs for movement and rotation, which use the same
	 * exclusive-pair listeners as the panel choice, followed by a row with the two sensitivity
	 * sliders and their value labels.
	 */
	private Table buildMidControl() {		
		Table tbl = new Table();
		tbl.center().center();
		
		Table tblMov = new Table();
		tblMov.center().center();
		Label moveClock;
		Label moveCount;
		Label lblMoveSens;
		moveClock = new Label("SWIPE UP MOVES\nCLOCKWISE", skinCircular);
		moveCount = new Label("SWIPE DOWN MOVES\nCLOCKWISE", skinCircular);
		lblMoveSens = new Label("MOVEMENT SENS.", skinCircular);
		moveClock.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		moveCount.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		lblMoveSens.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		
		moveClockways = new CheckBox("", skinCircular);
		moveCounter = new CheckBox("", skinCircular);
		moveClockways.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				moveClockways.setChecked(true);
				moveCounter.setChecked(false);
				
			}
		});
		moveCounter.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				moveClockways.setChecked(false);
				moveCounter.setChecked(true);
				
			}
		});

		// Sensitivity runs from 0.1 to 2 in steps of 0.1.
		moveSens = new Slider(0.1f, 2f, 0.1f, false, skinCircular);
		Container<Slider> sldMoveSens = new Container<Slider>(moveSens);
		sldMoveSens.setTransform(true);
		sldMoveSens.size(Constants.VIEWPORT_GUI_WIDTH / 5, Constants.VIEWPORT_GUI_HEIGHT / 13.7f);
        sldMoveSens.setOrigin(sldMoveSens.getWidth() / 2, sldMoveSens.getHeight() / 2);
		// Starts as the slider's initial minimum, before loadSettings sets the value; render
		// rewrites it each frame.
		moveSensLbl = new Label(moveSens.getValue()+"", skinCircular);
		moveSensLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		
		moveClock.setColor(Constants.theColor);
		moveCount.setColor(Constants.theColor);
		moveClockways.getImage().setColor(Constants.theColor);
		moveCounter.getImage().setColor(Constants.theColor);
		lblMoveSens.setColor(Constants.theColor);
		moveSens.setColor(Constants.theColor);
		moveSensLbl.setColor(Constants.theColor);
		
		tblMov.add(moveClock).left().padRight(Constants.VIEWPORT_GUI_HEIGHT / 72);
		tblMov.add(moveClockways).width(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).height(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).row();
		tblMov.add(moveCount).padRight(Constants.VIEWPORT_GUI_HEIGHT / 72);
		tblMov.add(moveCounter).width(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).height(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).row();
		tblMov.add(lblMoveSens).padTop(Constants.VIEWPORT_GUI_HEIGHT / 36).left();
		
		
		Table tblRot = new Table();
		tblRot.center().center();
		
		Label rotateClock;
		Label rotateCount;
		Label lblRotateSens;
		rotateClock = new Label("SWIPE UP ROTATES\nCLOCKWISE", skinCircular);
		rotateCount = new Label("SWIPE DOWN ROTATES\nCLOCKWISE", skinCircular);
		lblRotateSens = new Label("ROTATION SENS.", skinCircular);
		rotateClock.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		rotateCount.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		lblRotateSens.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		
		rotateClockways = new CheckBox("", skinCircular);
		rotateCounter = new CheckBox("", skinCircular);
		rotateClockways.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				rotateClockways.setChecked(true);
				rotateCounter.setChecked(false);
				
			}
		});
		rotateCounter.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				rotateClockways.setChecked(false);
				rotateCounter.setChecked(true);
				
			}
		});
		
		rotateSens = new Slider(0.1f, 2f, 0.1f, false, skinCircular);
		Container<Slider> sldRotateSens = new Container<Slider>(rotateSens);
		sldRotateSens.setTransform(true);
		sldRotateSens.size(Constants.VIEWPORT_GUI_WIDTH / 5, Constants.VIEWPORT_GUI_HEIGHT / 13.7f);
        sldRotateSens.setOrigin(sldRotateSens.getWidth() / 2, sldRotateSens.getHeight() / 2);
		rotateSensLbl = new Label(rotateSens.getValue()+"", skinCircular);
		rotateSensLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		
		rotateClock.setColor(Constants.theColor);
		rotateCount.setColor(Constants.theColor);
		rotateClockways.getImage().setColor(Constants.theColor);
		rotateCounter.getImage().setColor(Constants.theColor);
		lblRotateSens.setColor(Constants.theColor);
		rotateSens.setColor(Constants.theColor);
		rotateSensLbl.setColor(Constants.theColor);
		
		tblRot.add(rotateClock).left().padRight(Constants.VIEWPORT_GUI_HEIGHT / 72);
		tblRot.add(rotateClockways).width(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).height(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).row();
		tblRot.add(rotateCount).padRight(Constants.VIEWPORT_GUI_HEIGHT / 72);
		tblRot.add(rotateCounter).width(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).height(Constants.VIEWPORT_GUI_HEIGHT / 14.6f).row();
		tblRot.add(lblRotateSens).padTop(Constants.VIEWPORT_GUI_HEIGHT / 36).left();
		

		tbl.add(tblMov).padRight(Constants.VIEWPORT_GUI_HEIGHT / 36);
		tbl.add(tblRot).row();
		Table lowSld = new Table();
		lowSld.add(sldMoveSens).padRight(Constants.VIEWPORT_GUI_HEIGHT / 36).left();
		lowSld.add(moveSensLbl);
		
		Table lowSldRot = new Table();
		lowSldRot.add(sldRotateSens).padRight(Constants.VIEWPORT_GUI_HEIGHT / 36).left();
		lowSldRot.add(rotateSensLbl);
		
		tbl.add(lowSld).padRight(Constants.VIEWPORT_GUI_HEIGHT / 72).left();
		tbl.add(lowSldRot).padRight(Constants.VIEWPORT_GUI_HEIGHT / 36).left();

		
		return tbl;
	}
	
	/**
	 * Builds the bottom row of the control window; the tutorial button opens the general tutorial
	 * page with the current, possibly unsaved, control values.
	 */
	private Table buildLowControl() {		
		Table tbl = new Table();
		tbl.center().center();
		Button btnWinCancel;
		Button btnWinOptSave;
		
		TextButton btnWinTutorial = new TextButton("TEST IN TUTORIAL MODE", skinCircular);
		btnWinTutorial.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				showTutorial(TutorialScreen.TUT_PAGE);
			}
		});
		btnWinTutorial.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1700f);
		
		btnWinCancel = new Button(skinCircular, "cancel");
		btnWinCancel.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onCancelClicked();
			}
		});
		
		btnWinOptSave = new Button(skinCircular, "save");
		btnWinOptSave.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onSaveClicked();
			}
		});

		btnWinTutorial.setColor(Constants.theColor);
		btnWinTutorial.getLabel().setColor(Constants.theColor);
		btnWinCancel.setColor(Constants.theColor);
		btnWinOptSave.setColor(Constants.theColor);
		
		tbl.add(btnWinCancel).width(Constants.VIEWPORT_GUI_HEIGHT / 21.3f).height(Constants.VIEWPORT_GUI_HEIGHT / 16)
		.padRight(Constants.VIEWPORT_GUI_HEIGHT / 16);
		tbl.add(btnWinTutorial).width(Constants.VIEWPORT_GUI_HEIGHT / 1.9f).height(Constants.VIEWPORT_GUI_HEIGHT / 16);
		tbl.add(btnWinOptSave).width(Constants.VIEWPORT_GUI_HEIGHT / 16).height(Constants.VIEWPORT_GUI_HEIGHT / 16)
		.padLeft(Constants.VIEWPORT_GUI_HEIGHT / 16);
		
		return tbl;
	}

	/**
	 * Reloads preferences from storage and pushes them into every settings widget, then replaces
	 * the global theme color. It needs all window widgets to exist.
	 */
	private void loadSettings() {
		GamePreferences prefs = GamePreferences.instance;
		
		prefs.load();
		
		// The speaker button is checked when muted, so it is set to the inverse of the sound flag.
		chkSound.setChecked(!prefs.sound);
		sldSound.setValue(prefs.volSound);
		// Seeds the value used to restore the slider on unmute.
		soundValue = prefs.volSound;
		
		chkMusic.setChecked(!prefs.music);
		sldMusic.setValue(prefs.volMusic);
		musicValue = prefs.volMusic;
		
		moveOnLeft.setChecked(prefs.leftMoves);
		moveOnRight.setChecked(!prefs.leftMoves);
		moveClockways.setChecked(prefs.upMovesClock);
		moveCounter.setChecked(!prefs.upMovesClock);
		rotateClockways.setChecked(prefs.upRotatesClock);
		rotateCounter.setChecked(!prefs.upRotatesClock);
		moveSens.setValue(prefs.moveSens);
		rotateSens.setValue(prefs.rotateSens);
		hideBackChk.setChecked(prefs.hideBack);
		
		// Replaces the shared color object; widgets already built keep the color they were given
		// and pick up this one on the next rebuild.
		Constants.theColor = new Color(prefs.r, prefs.g, prefs.b, 1);
	}

	/**
	 * Copies widget state and the current theme color into the shared preferences and saves them;
	 * the hide-backgrounds flag is handled in onCancelClicked instead.
	 */
	private void saveSettings() {
		GamePreferences prefs = GamePreferences.instance;
		prefs.sound = !chkSound.isChecked();
		prefs.volSound = sldSound.getValue();
		prefs.music = !chkMusic.isChecked();
		prefs.volMusic = sldMusic.getValue();
		prefs.leftMoves = moveOnLeft.isChecked();
		prefs.upMovesClock = moveClockways.isChecked();
		prefs.upRotatesClock = rotateClockways.isChecked();
		prefs.moveSens = moveSens.getValue();
		prefs.rotateSens = rotateSens.getValue();
		prefs.r = Constants.theColor.r;
		prefs.g = Constants.theColor.g;
		prefs.b = Constants.theColor.b;
		prefs.save();
	}
	
	/**
	 * Save runs first, because closing through onCancelClicked only changes visibility and the
	 * hide-backgrounds flag.
	 */
	private void onSaveClicked() {

		saveSettings();
		onCancelClicked();
	}
	
	/**
	 * Closes every window, hides the catcher and re-enables the main buttons; it serves the cancel
	 * buttons, the catcher, the exit window's CANCEL and Back.
	 */
	private void onCancelClicked() {
		btnMenuPlay.setDisabled(false);
		btnMenuOptions.setDisabled(false);
		btnMenuColor.setDisabled(false);
		btnMenuStats.setDisabled(false);
		btnMenuStore.setDisabled(false);
		btnOutOfOptions.setVisible(false);
		winOptions.setVisible(false);
		winAudio.setVisible(false);
		winControl.setVisible(false);
		winExit.setVisible(false);
		// Saves only when the checkbox differs from the stored flag, so closing without a change
		// writes nothing.
		if(hideBackChk.isChecked() != GamePreferences.instance.hideBack){
			GamePreferences.instance.hideBack = hideBackChk.isChecked();
			GamePreferences.instance.save();
		}
	}

	/**
	 * Each frame it clears the screen, runs the optional debug rebuild, updates and draws the
	 * stage, then syncs the speaker toggles, handles Back and refreshes the sensitivity labels.
	 */
	@Override
	public void render(float deltaTime) {
		// clear screen
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// With debug on, the whole UI is rebuilt every DEBUG_REBUILD_INTERVAL seconds.
		if (debugEnabled) {
			debugRebuildStage -= deltaTime;
			if (debugRebuildStage <= 0) {
				debugRebuildStage = DEBUG_REBUILD_INTERVAL;
				rebuildStage();
			}
		}
		
		stage.act(deltaTime);
		stage.draw();

		// While unmuted, the slider value is tracked as the restore value. While muted, moving the
		// slider off 0 unmutes, and an unmuted slider at 0 is muted. For example, dragging to 0
		// stores 0 in soundValue and then checks the speaker in the same frame.
		if (!chkSound.isChecked())
			soundValue = sldSound.getValue();
		else
			if(sldSound.getValue() != 0)
				chkSound.setChecked(false);
		
		if (!chkSound.isChecked() && sldSound.getValue() == 0)
			chkSound.setChecked(true);
			

		// Same sync for the music speaker and slider.
		if (!chkMusic.isChecked())
			musicValue = sldMusic.getValue();
		else
			if(sldMusic.getValue() != 0)
				chkMusic.setChecked(false);
		
		if (!chkMusic.isChecked() && sldMusic.getValue() == 0)
			chkMusic.setChecked(true);
		
		// Back is polled rather than handled as an event. With no window open, Back shows the exit
		// window; with the exit window open, it ends the app; with another window open, it closes
		// it. windowChanging stops a held key from going on to the next step on later frames.
		if(Gdx.input.isKeyPressed(Keys.BACK) && !windowChanging) {

			if (!btnOutOfOptions.isVisible()) {
				btnOutOfOptions.setVisible(true);
				winExit.setVisible(true);
				windowChanging = true;
			} else if (winExit.isVisible()) {
				Gdx.app.exit();
			} else {
				onCancelClicked();
				windowChanging = true;
			}

		}
		// Clearing only after release means each Back press moves one step.
		if(windowChanging && !Gdx.input.isKeyPressed(Keys.BACK)) {
			windowChanging = false;
		}
		
		// Refreshed every frame so the labels follow the sliders during a drag.
		moveSensLbl.setText("" + Constants.getDecimalFloat(1, moveSens.getValue()));
		rotateSensLbl.setText("" + Constants.getDecimalFloat(1, rotateSens.getValue()));

	}

	/**
	 * The viewport update recentres the camera, then the UI is rebuilt, which drops unsaved edits
	 * and closes any open window. Game.setScreen calls show before resize, so the stage already
	 * exists.
	 */
	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
		rebuildStage();
	}

	@Override
	public void show() {
		// A StretchViewport maps the fixed GUI size onto any screen, so all layout math above
		// works in GUI units.
		stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT));
		Gdx.input.setInputProcessor(stage);
		// Catching Back keeps the platform from handling it, so the polling in render receives the
		// key.
		Gdx.input.setCatchBackKey(true);

		
		// rebuild stage and UI
		rebuildStage();
	}

	/**
	 * Frees the stage and the current skin; show creates a new stage if the screen is shown again.
	 */
	@Override
	public void hide() {
		stage.dispose();
		skinCircular.dispose();
	}
}
