/*
 * Shows the player's lifetime statistics as a scrolling list of five game-mode sections under a
 * general summary, with a return button in the top-left corner. The constructor copies every
 * counter from GamePreferences into fields once, so the numbers stay fixed while the screen
 * exists. show creates the stage and builds it, resize rebuilds it, and render draws it and goes
 * back to the menu on the back key. buildCategoriesLayer fills two parallel lists of labels and
 * values, and buildCategory turns them into one section; the lists are cleared between sections.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

import java.util.LinkedList;

public class AllTimeStatsScreen extends AbstractGameScreen {
	@SuppressWarnings("unused")
	private static final String TAG = AllTimeStatsScreen.class.getName();

	/**
	 * Created in show; render, resize and hide all use it, so they rely on show having run first.
	 */
	private Stage stage;
	/**
	 * Replaced on every rebuild and disposed in hide.
	 */
	private Skin skinCircular;
	
	/**
	 * Filled by loadSettings in the constructor and never reloaded, so later games show up only
	 * after a new instance of this screen is made.
	 */
	private int games = 0;
	private int bombGames = 0;
	private int zombieGames = 0;
	private int asteroidGames = 0;
	private int blocksGames = 0;
	private int hits = 0;
	private int bombHits = 0;
	private int zombieHits = 0;
	private int scoreRecord = 0;
	private int bombsRecord = 0;
	private int zombieRecord = 0;
	private int asteroidRecord = 0;
	private int blocksRecord = 0;
	private int allScores = 0;
	private int allScoresBombs = 0;
	private int allScoresZombie = 0;
	private int allScoresAsteroid = 0;
	private int allScoresBlocks = 0;
	private int controls = 0;
	/**
	 * Shown with a " sec" suffix, so it is treated as seconds.
	 */
	private float timeControl = 0.0f;
	private int coins = 0;
	private int streaks = 0;
	private int totalStreaks = 0;
	private int multiples = 0;
	private int totalMult = 0;
	private int avoidedBombs = 0;
	private int coinsZombie = 0;
	private int zTrapElims = 0;
	private int placedTraps = 0;
	private int sawElims = 0;
	private int equipedSaws = 0;
	private int deflectedAsteroids = 0;
	private int splitAsteroids = 0;
	private int explodedAsteroids = 0;
	private int blocksCleared = 0;
	private int rowsCleared = 0;
	private int mapCleared = 0;
	private int specialCleared = 0;
	
	/**
	 * Counts down by deltaTime while debugEnabled is set; starting at 0 makes the first such frame
	 * rebuild at once, then again every 25 seconds.
	 */
	private float debugRebuildStage;
	private final float DEBUG_REBUILD_INTERVAL = 25.0f;
	private boolean debugEnabled = false;

	/**
	 * Parallel lists: entry i of statsLbls is the caption for entry i of statsNums.
	 */
	private LinkedList<String> statsLbls = new LinkedList<>();
	private LinkedList<String> statsNums = new LinkedList<>();

	public AllTimeStatsScreen(Game game) {
		super(game);
		loadSettings();
	}

	private void rebuildStage() {
		// The skin must exist before the layers are built, because every Label and Button below
		// reads skinCircular.
		// The skin of an earlier rebuild is released with its atlas.
		if (skinCircular != null) skinCircular.dispose();
		skinCircular = new Skin(Gdx.files.internal("assets-raw/images/circular-ui.json"),
				new TextureAtlas("assets-raw/images/circular-ui.pack"));

		// Linear filtering on the font texture keeps text smooth when labels are scaled with
		// setFontScale.
		skinCircular.getFont("default-font")
				.getRegion()
				.getTexture()
				.setFilter(TextureFilter.Linear,
						TextureFilter.Linear);

		Table categories = buildCategoriesLayer();
		Table controls = buildControlsLayer();

		// Removes the previous stack so repeated rebuilds don't pile actors on top of each other.
		stage.clear();
		// The stack lays both layers over the full GUI area; controls is added last, so it is
		// drawn on top and gets hits first.
		Stack stack = new Stack();
		stage.addActor(stack);
		stack.setSize(Constants.VIEWPORT_GUI_WIDTH,
				Constants.VIEWPORT_GUI_HEIGHT);
		stack.add(categories);
		stack.add(controls);

	}

	/**
	 * Builds the overlay holding only the return button; its size and padding are fractions of the
	 * GUI constants, so it scales with them.
	 */
	private Table buildControlsLayer() {
		Table layer = new Table();
		layer.top().left();
		
		Button buttonStats = new Button(skinCircular, "return");
		buttonStats.setColor(Constants.theColor);
		layer.add(buttonStats)
		.top()
		.left()
		.width(Constants.VIEWPORT_GUI_HEIGHT / 5.625f)
		.height(Constants.VIEWPORT_GUI_HEIGHT / 12f)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 26.6f)
		.padTop(Constants.VIEWPORT_GUI_HEIGHT / 16f)
		.expandX();
		buttonStats.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onMenuClicked();
			}
		});

		return layer;
	}

	/**
	 * Each section follows the same cycle: clear the lists, call addToStats per row, then pass the
	 * lists to buildCategory, which reads them at that moment.
	 */
	private Table buildCategoriesLayer() {
		Table layer = new Table();
		layer.center().center();

		Table stats = new Table();
		
		// The lists are fields that outlive a rebuild, so leftovers from the previous build must
		// go first.
		statsLbls.clear();
		statsNums.clear();
		
		// Only positive per-mode counts are added; for example games 10, bombGames -1 and
		// zombieGames 5 give 15.
		int totalGames = 0;
		if (games > 0) {
			totalGames += games;
		}
		
		if (bombGames > 0)
			totalGames += bombGames;
		
		if (zombieGames > 0)
			totalGames += zombieGames;
		
		if (asteroidGames > 0)
			totalGames += asteroidGames;
		
		if (blocksGames > 0)
			totalGames += blocksGames;
		
		addToStats("TOTAL OF GAMES", "" + totalGames);
		// With every record below 0, getMax returns -1.
		int[] allRecords = { scoreRecord, bombsRecord, zombieRecord, asteroidRecord, blocksRecord };
		addToStats("ALL TIME RECORD", "" + getMax(allRecords));
		addToStats("TOTAL OF HITS", "" + (hits + bombHits + zombieHits));
		// Hit counts come from only three modes, so asteroid and blocks games leave the divisor;
		// Math.max mirrors the positive-only sum above. Example: 20 games, 4 asteroid, 6 blocks,
		// 35 hits gives 35 / 10 = 3.5.
		addToStats("HITS/GAME RATE", 
				ratioStr(hits + bombHits + zombieHits, (totalGames - Math.max(asteroidGames, 0) - Math.max(blocksGames, 0))));
		addToStats("TOTAL OF CONTROLS", "" + controls);
		addToStats("CONTROLS/GAME RATE", ratioStr(controls, (totalGames - Math.max(asteroidGames, 0) - Math.max(blocksGames, 0))));
		addToStats("TIME CONTROLLING", Constants.getDecimalFloat(1.0, timeControl) + " sec");
		// timeControl is a float, so this resolves to the float overload, with controls widened.
		addToStats("SEC/CONTROL RATE", ratioStr(timeControl, controls) + " sec");
		
		// The negative top pad cancels the height/12 top pad buildCategory puts on every title, so
		// the first section sits higher.
		stats.add(buildCategory("GENERAL")).padTop(-(Constants.VIEWPORT_GUI_HEIGHT / 12f)).expandX().row();
		
		statsLbls.clear();
		statsNums.clear();
		
		// Non-positive counts show as "0"; the other rows of the section use the raw values.
		String gms = (games <= 0) ? "0" : "" + games;
		addToStats("GAMES", gms);
		addToStats("RECORD", "" + scoreRecord);
		addToStats("SCORE/GAME RATE", ratioStr(allScores, games));
		addToStats("TOTAL OF COINS", "" + coins);
		addToStats("TOTAL OF STREAKS", "" + totalStreaks);
		addToStats("TOTAL OF MULTIPLES", "" + totalMult);
		addToStats("COINS/GAME RATE", ratioStr(coins, games));
		addToStats("STREAKS/GAME RATE", ratioStr(totalStreaks, games));
		addToStats("MULTIPLES/GAME RATE", ratioStr(totalMult, games));
		addToStats("HITS/COIN RATE", ratioStr(hits, coins));
		addToStats("COINS IN STREAKS", "" + streaks);
		addToStats("COINS IN MULTIPLES", "" + multiples);
		addToStats("COINS/STREAK RATE", ratioStr(streaks, totalStreaks));
		addToStats("COINS/MULTIPLE RATE", ratioStr(multiples, totalMult));
		
		stats.add(buildCategory("CLASSIC MODE")).expandX().row();
		
		statsLbls.clear();
		statsNums.clear();
		
		gms = (bombGames <= 0) ? "0" : "" + bombGames; 
		addToStats("GAMES", gms);
		addToStats("RECORD", "" + bombsRecord);
		addToStats("SCORE/GAME RATE", ratioStr(allScoresBombs, bombGames));
		addToStats("BOMBS AVOIDED", "" + avoidedBombs);
		
		stats.add(buildCategory("BOMBS MODE")).expandX().row();
		
		statsLbls.clear();
		statsNums.clear();
		
		gms = (zombieGames <= 0) ? "0" : "" + zombieGames; 
		addToStats("GAMES", gms);
		addToStats("RECORD", "" + zombieRecord);
		addToStats("SCORE/GAME RATE", ratioStr(allScoresZombie, zombieGames));
		addToStats("TOTAL OF COINS", "" + coinsZombie);
		addToStats("COINS/GAME RATE", ratioStr(coinsZombie, zombieGames));
		addToStats("ZOMBIE ELIMINATIONS", "" + (zTrapElims + sawElims));
		addToStats("TRAPS PLACED", "" + placedTraps);
		addToStats("ELIMINATIONS/TRAP RATE", ratioStr(zTrapElims, placedTraps));
		addToStats("SAWS USED", "" + equipedSaws);
		addToStats("ELIMINATIONS/SAW RATE", ratioStr(sawElims, equipedSaws));
		
		stats.add(buildCategory("ZOMBIES MODE")).expandX().row();
		
		statsLbls.clear();
		statsNums.clear();
		
		gms = (asteroidGames <= 0) ? "0" : "" + asteroidGames; 
		addToStats("GAMES", gms);
		addToStats("RECORD", "" + asteroidRecord);
		addToStats("SCORE/GAME RATE", ratioStr(allScoresAsteroid, asteroidGames));
		addToStats("TOTAL DEFLECTED ASTEROIDS", "" + deflectedAsteroids);
		addToStats("DEFLECTED ASTEROIDS/GAME RATE", ratioStr(deflectedAsteroids, asteroidGames));
		addToStats("TOTAL SPLIT ASTEROIDS", "" + splitAsteroids);
		addToStats("SPLIT ASTEROIDS/GAME RATE", ratioStr(splitAsteroids, asteroidGames));
		addToStats("TOTAL EXPLODED ASTEROIDS", "" + explodedAsteroids);
		addToStats("EXPLODED ASTEROIDS/GAME RATE", ratioStr(explodedAsteroids, asteroidGames));
		
		stats.add(buildCategory("ASTEROIDS MODE")).expandX().row();
		
		statsLbls.clear();
		statsNums.clear();
		
		gms = (blocksGames <= 0) ? "0" : "" + blocksGames; 
		addToStats("GAMES", gms);
		addToStats("RECORD", "" + blocksRecord);
		addToStats("SCORE/GAME RATE", ratioStr(allScoresBlocks, blocksGames));
		addToStats("TOTAL BLOCKS CLEARED", "" + blocksCleared);
		addToStats("BLOCKS CLEARED/GAME RATE", ratioStr(blocksCleared, blocksGames));
		addToStats("TOTAL ROWS CLEARED", "" + rowsCleared);
		addToStats("ROWS CLEARED/GAME RATE", ratioStr(rowsCleared, blocksGames));
		addToStats("TOTAL SPECIAL PIECES CLEARED", "" + specialCleared);
		addToStats("SPECIAL PIECES CLEARED/GAME RATE", ratioStr(specialCleared, blocksGames));
		addToStats("TIMES THE WHOLE BOARD\nWAS CLEARED", "" + mapCleared);
		
		stats.add(buildCategory("BLOCKS MODE")).expandX().row();
		
		// Leaves both lists empty once all sections are built.
		statsLbls.clear();
		statsNums.clear();
		
		// The scroll pane lets the sections run taller than the viewport; the top pad of height/5
		// keeps them below the return button.
		ScrollPane backPane = new ScrollPane(stats);
		layer.add(backPane).padTop(Constants.VIEWPORT_GUI_HEIGHT / 5f).padBottom(Constants.VIEWPORT_GUI_HEIGHT / 16f).width(Constants.VIEWPORT_GUI_WIDTH).expandX().expandY();
		return layer;
	}

	/**
	 * Appends to both lists together, which keeps them the same length.
	 */
	private void addToStats(String one, String two) {
		statsLbls.add(one);
		statsNums.add(two);
	}		
	
	/**
	 * Widening to float avoids integer division: 7 and 2 give 3.5, not 3.
	 */
	private String ratioStr(int a, int b) {
		return ratioStr(a, (float) b);
	}

	private String ratioStr(float a, float b) {
		// Zero or negative divisors give "0.0" instead of a division by zero or a negative rate.
		if (b <= 0) {
			return "0.0";
		}

		return ""
				+ Constants.getDecimalFloat(1.0, a / b);
	}
		
	/**
	 * Starts at -1, so an empty array, or one whose values are all -1 or lower, returns -1; {3, 7,
	 * 0, -2, 5} returns 7.
	 */
	private int getMax(int[] inputArray) {
		int maxValue = -1;
		for (int i : inputArray) {
			if (i > maxValue) {
				maxValue = i;
			}
		}
		return maxValue;
	}

	/**
	 * Builds one section: a title row, then a two-column table with the caption left-aligned and
	 * the value right-aligned on each row.
	 */
	private Table buildCategory(String title) {
		Table table = new Table();
		table.center().center();
		
		Table content = new Table();
		content.center().center();
		
		// Font scale relative to a 960-unit GUI height; titles use 1.5 times this.
		float size = Constants.VIEWPORT_GUI_HEIGHT / 960f;
		
		Label skillName = new Label("  " + title, skinCircular);
		skillName.setFontScale(size * 1.5f);
		skillName.setColor(Constants.theColor);

		table.add(skillName).padBottom(Constants.VIEWPORT_GUI_HEIGHT / 48f).padTop(Constants.VIEWPORT_GUI_HEIGHT / 12f).left()
				.row();

		
		// Stops at the shorter list, so an unmatched entry is dropped instead of throwing.
		for (int i = 0; i < Math.min(statsLbls.size(), statsNums.size()); i++) {
			String one = statsLbls.get(i);
			String two = statsNums.get(i);
			
			Label skillLbl = new Label(one, skinCircular);
			skillLbl.setFontScale(size);
			skillLbl.setColor(Constants.theColor);

			content.add(skillLbl).padBottom(Constants.VIEWPORT_GUI_HEIGHT / 48f).expandX().left();

			Label skillValLbl = new Label(two, skinCircular);
			skillValLbl.setFontScale(size);
			skillValLbl.setColor(Constants.theColor);

			content.add(skillValLbl).padBottom(Constants.VIEWPORT_GUI_HEIGHT / 48f).expandX().right().row();
		}

		// The rows take 80% of the GUI width, with the leftover space acting as margins.
		table.add(content).width(Constants.VIEWPORT_GUI_WIDTH * 0.8f).expandX();

		return table;
	}

	/**
	 * Shared by the return button; render does the same on the back key.
	 */
	private void onMenuClicked() {
		game.setScreen(new MenuScreen(game));
	}

	private void loadSettings() {
		GamePreferences prefs = GamePreferences.instance;
		// load refreshes the singleton before its fields are copied.
		prefs.load();
		
		games = prefs.allGames;
		bombGames = prefs.allGamesBombs;
		zombieGames = prefs.allGamesZombies;
		asteroidGames = prefs.allGamesAsteroids;
		blocksGames = prefs.allGamesBlocks;
		hits = prefs.allHits;
		bombHits = prefs.allHitsBombs;
		zombieHits = prefs.allHitsZombies;
		scoreRecord = prefs.scoreRecord;
		bombsRecord = prefs.bombsRecord;
		zombieRecord = prefs.zombiesRecord;
		asteroidRecord = prefs.asteroidsRecord;
		blocksRecord = prefs.blocksRecord;
		allScores = prefs.scoreSum;
		allScoresBombs = prefs.scoreSumBombs;
		allScoresZombie = prefs.scoreSumZombies;
		allScoresAsteroid = prefs.scoreSumAsteroids;
		allScoresBlocks = prefs.scoreSumBlocks;
		controls = prefs.allControls;
		timeControl = prefs.allTimeControl;
		coins = prefs.allCoins;
		streaks = prefs.allStreaks;
		totalStreaks = prefs.allTotalStreaks;
		multiples = prefs.allMultiples;
		totalMult = prefs.allTotalMultiples;
		avoidedBombs = prefs.avoidedBombs;
		coinsZombie = prefs.allCoinsZombies;
		zTrapElims = prefs.zTrapElims;
		placedTraps = prefs.placedTraps;
		sawElims = prefs.sawElims;
		equipedSaws = prefs.equipedSaws;
		deflectedAsteroids = prefs.asteroidsDeflected;
		splitAsteroids = prefs.asteroidPartitions;
		explodedAsteroids = prefs.asteroidExplosions;
		blocksCleared = prefs.blocksCleared;
		rowsCleared = prefs.rowsCleared;
		mapCleared = prefs.mapCleared;
		specialCleared = prefs.specialCleared;
		
		// Constants.theColor is global: every button and label built afterwards, here and on other
		// screens, uses this colour.
		Constants.theColor = new Color(prefs.r, prefs.g, prefs.b, 1f);
	}

	@Override
	public void render (float deltaTime) {
		Gdx.gl.glClearColor (0, 0, 0, 1);
		Gdx.gl.glClear (GL20.GL_COLOR_BUFFER_BIT);
		// Periodic rebuilds run only when debugEnabled is set.
		if(debugEnabled) {
			debugRebuildStage -= deltaTime;
			if (debugRebuildStage <= 0) {
				debugRebuildStage = DEBUG_REBUILD_INTERVAL;
				rebuildStage();
			}
		}
		
		// act runs before draw so the frame shows actor updates.
		stage.act(deltaTime);
		stage.draw();

		// Polled every frame, so holding the key triggers it for as long as it stays pressed.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			game.setScreen(new MenuScreen(game));
		}
	}

	@Override
	public void resize(int width, int height) {
		// The true argument recentres the camera; the stage is then rebuilt for the new size.
		stage.getViewport().update(width, height, true);
		rebuildStage();
	}

	@Override
	public void show() {
		// StretchViewport maps the fixed GUI size to the whole window without keeping the aspect
		// ratio.
		stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH,
				Constants.VIEWPORT_GUI_HEIGHT));
		// Without this the return button gets no touch or click input.
		Gdx.input.setInputProcessor(stage);
		rebuildStage();
	}

	@Override
	public void hide() {
		// Releases the stage from show and the skin from the last rebuild.
		stage.dispose();
		skinCircular.dispose();
	}
}
