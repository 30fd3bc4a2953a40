/*
 * Shows a gem shop screen with a header (return button and an animated gem total), a scrolling row
 * of four gem-pack buttons plus a recover button, and two modal windows for restore results and
 * for an interrupted purchase. Purchases and restores go through CircularMain.purchaseManager, and
 * their results arrive later through the public static fields recContent, readyToProcess and
 * readyToCheckError, which render polls every frame. A pack click records its gem amount in
 * ownedErrorCheck and persists purchaseInProgress before calling purchase, so processOwnedError
 * can credit that amount later. show must run before render, because it creates the stage and
 * rebuildStage creates every widget that render touches.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.game.CircularMain;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

import java.util.LinkedList;

public class ShopScreen extends AbstractGameScreen {
	
	private static final String TAG = com.cydalia.screens.ShopScreen.class.getName();
	
	private Stage stage;
	private Skin skinCircular;
	private Label totalGem, loading;
	private Button btnOutOfRecover;
	private Window winRecover, winErrorWarning;
	/**
	 * gemCount mirrors the stored gem total; visualGems is the value on screen, which render moves
	 * toward gemCount a step per frame.
	 */
	private float gemCount, visualGems;
	/**
	 * Gem amount of the last pack clicked; zero means nothing is pending. processOwnedError adds
	 * it to the saved totals and then resets it.
	 */
	private float ownedErrorCheck = 0;
	/**
	 * Set when BACK closes a window, so that a key still held on later frames does not also leave
	 * the screen; cleared once the key is released.
	 */
	private boolean windowChanging = false;
	private Label recoveredLbl;
	/**
	 * Product ids returned by a restore, filled outside this class and read by
	 * processRecoveredItems; rebuildStage replaces it with an empty list.
	 */
	public static LinkedList<String> recContent;
	/**
	 * readyToCheckError asks render to credit ownedErrorCheck; readyToProcess asks render to show
	 * recContent while the recover window is open.
	 */
	public static boolean readyToCheckError = false;
	public static boolean readyToProcess = false;

	// FOR DEBUGGING
	private float debugRebuildStage;
	private final float DEBUG_REBUILD_INTERVAL = 5.0f;
	private boolean debugEnabled = false;

	/**
	 * Catching the back key keeps Android from handling it, so render can read Keys.BACK itself.
	 */
	public ShopScreen (Game game) {
		super(game);
		// receive back button
		Gdx.input.setCatchBackKey(true);
	}

	/**
	 * Builds all five layers before stage.clear, because the builders assign the fields (windows,
	 * catcher button, labels) that the listeners use. The three full-screen layers go into a Stack
	 * sized to the viewport; the two windows are added to the stage directly so their own size and
	 * centred position are kept, and being added last they draw above the stack.
	 */
	private void rebuildStage () {
		skinCircular = new Skin(
				Gdx.files.internal("assets-raw/images/circular-ui.json"),
				new TextureAtlas("assets-raw/images/circular-ui.pack"));
		
		// Labels here are drawn with setFontScale, so linear filtering smooths the scaled font
		// texture.
		skinCircular.getFont("default-font").getRegion().getTexture()
			.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Clears any pending restore or owned-error state, so a rebuild starts with nothing to
		// process.
		recContent = new LinkedList<String>();
		readyToCheckError = false;
		ownedErrorCheck = 0;
		loadSettings();
		// Build all layers
		Table layerUI = buildUILayer();
		Table layerButtons = buildButtonsLayer();
		Table layerOutOfWindow = buildOutOfWindowLayer();
		Table layerRecover = buildRecoverLayer();
		Table layerErrorWarning = buildWarningLayer();
		// Assemble stage
		stage.clear();
		Stack stack = new Stack();
		stage.addActor(stack);
		stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		stack.add(layerUI);
		stack.add(layerButtons);
		stack.add(layerOutOfWindow);
		stage.addActor(layerRecover);
		stage.addActor(layerErrorWarning);
	}
	
	private Table buildUILayer () {
		Table layer = new Table();
		layer.center().top();
		
		// Right gem
		Table gemLayer = new Table();
		
		// Return button
		Button btnReturn = new Button(skinCircular, "return");
		btnReturn.setColor(1, 1, 1, 1);
		// expandX lets the return button's cell take the spare width, pushing the gem image and
		// count to the right edge.
		layer.add(btnReturn)
			.center().left()
			.width(Constants.VIEWPORT_GUI_HEIGHT/4.5f)
			.height(Constants.VIEWPORT_GUI_HEIGHT/9.6f)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/26.6f).padTop(Constants.VIEWPORT_GUI_HEIGHT/16f)
			.expandX();
		btnReturn.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				onBackClicked();
			}
		});

		// Gem image
		Image imageGem = new Image(skinCircular, "gem");
		imageGem.setColor(1, 1, 1, 1);
		layer.add(imageGem)
			.center().right()
			.width(Constants.VIEWPORT_GUI_HEIGHT/14.96f)
			.height(Constants.VIEWPORT_GUI_HEIGHT/9.6f)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/26.6f)
			.padTop(Constants.VIEWPORT_GUI_HEIGHT/16f);
		
		// Gem count
		totalGem = new Label("" + (int)(visualGems), skinCircular);
		// Scale is proportional to GUI height: at a height of 480 it is 1, at 960 it is 2.
		totalGem.setFontScale((Constants.VIEWPORT_GUI_HEIGHT/480f));
		gemLayer.add(totalGem).expandY();
		layer.add(gemLayer).center().right().padRight(Constants.VIEWPORT_GUI_WIDTH/26.6f).padLeft(Constants.VIEWPORT_GUI_WIDTH/80f)
			.padTop(Constants.VIEWPORT_GUI_HEIGHT/16f);

		return layer;
	}
	
	/**
	 * Lays out one column per product (button above price label) in priceLayer, which sits in a
	 * ScrollPane so the five columns can scroll sideways.
	 */
	private Table buildButtonsLayer () {
		Table layer = new Table();
		layer.center().center();
		
		// Price Layer
		Table priceLayer = new Table();

		// Buttons size
		float buttonHeight = Constants.VIEWPORT_GUI_HEIGHT/2f;
		// Sizes derive from GUI height only; for a height of 480 each button is 240 high and about
		// 184.6 wide.
		float buttonWidth = Constants.VIEWPORT_GUI_HEIGHT/2.6f;
		
		// Bunch button
		Table bunchLayer = new Table();
		Button btnBunch = new Button(skinCircular, "bunch");
		btnBunch.setColor(1, 1, 1, 1);
		bunchLayer.add(btnBunch)
			.bottom().width(buttonWidth)
			.height(buttonHeight)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/20).padRight(Constants.VIEWPORT_GUI_WIDTH/20)
			.padBottom(Constants.VIEWPORT_GUI_HEIGHT/35)
			.row();
		btnBunch.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Amount and product id must match the pack; the flag is saved before purchase
				// starts so that it survives if the app closes mid-purchase and the recover button
				// can see it.
				ownedErrorCheck = 200f;
				GamePreferences.instance.purchaseInProgress = true;
				GamePreferences.instance.save();
				CircularMain.purchaseManager.purchase("circular_bunch_gems_200");
			}
		});
		
		// Price text is read once when the stage is built.
		Label labelBunch = new Label(getProductPrice("circular_bunch_gems_200"), skinCircular);
		labelBunch.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/800f);
		bunchLayer.add(labelBunch).center().center();

		priceLayer.add(bunchLayer).top();
		
		// Bag button
		Table bagLayer = new Table();
		Button btnBag = new Button(skinCircular, "bag");
		btnBag.setColor(1, 1, 1, 1);
		bagLayer.add(btnBag)
			.bottom().width(buttonWidth)
			.height(buttonHeight)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/20).padRight(Constants.VIEWPORT_GUI_WIDTH/20)
			.padBottom(Constants.VIEWPORT_GUI_HEIGHT/35)
			.row();
		btnBag.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				ownedErrorCheck = 500f;
				GamePreferences.instance.purchaseInProgress = true;
				GamePreferences.instance.save();
				CircularMain.purchaseManager.purchase("circular_bag_gems_500");
			}
		});
		
		Label labelBag = new Label(getProductPrice("circular_bag_gems_500"), skinCircular);
		labelBag.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/800f);
		bagLayer.add(labelBag).center().center();
		
		priceLayer.add(bagLayer).top();
		
		// Barrel button
		Table barrelLayer = new Table();
		Button btnBarrel = new Button(skinCircular, "barrel");
		btnBarrel.setColor(1, 1, 1, 1);
		barrelLayer.add(btnBarrel)
			.bottom().width(buttonWidth)
			.height(buttonHeight)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/20).padRight(Constants.VIEWPORT_GUI_WIDTH/20)
			.padBottom(Constants.VIEWPORT_GUI_HEIGHT/35)
			.row();
		btnBarrel.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				ownedErrorCheck = 2750f;
				GamePreferences.instance.purchaseInProgress = true;
				GamePreferences.instance.save();
				CircularMain.purchaseManager.purchase("circular_barrel_gems_2750");
			}
		});
		
		Label labelBarrel = new Label(getProductPrice("circular_barrel_gems_2750"), skinCircular);
		labelBarrel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/800f);
		barrelLayer.add(labelBarrel).center().center();
		
		priceLayer.add(barrelLayer).top();
		
		// Chest button
		Table chestLayer = new Table();
		Button btnChest = new Button(skinCircular, "chest");
		btnChest.setColor(1, 1, 1, 1);
		chestLayer.add(btnChest)
			.bottom().width(buttonWidth)
			.height(buttonHeight)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/20).padRight(Constants.VIEWPORT_GUI_WIDTH/20)
			.padBottom(Constants.VIEWPORT_GUI_HEIGHT/35)
			.row();
		btnChest.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				ownedErrorCheck = 6000f;
				GamePreferences.instance.purchaseInProgress = true;
				GamePreferences.instance.save();
				CircularMain.purchaseManager.purchase("circular_chest_gems_6000");
			}
		});
		Label labelChest = new Label(getProductPrice("circular_chest_gems_6000"), skinCircular);
		labelChest.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/800f);		
		chestLayer.add(labelChest).center().center();
		
		priceLayer.add(chestLayer).top();
		
		// Recover button
		Table recoverLayer = new Table();
		Button btnRecover = new Button(skinCircular, "recover");
		btnRecover.setColor(1, 1, 1, 1);
		recoverLayer.add(btnRecover)
			.bottom().width(buttonWidth)
			.height(buttonHeight)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/20).padRight(Constants.VIEWPORT_GUI_WIDTH/20)
			.padBottom(Constants.VIEWPORT_GUI_HEIGHT/35)
			.row();
		btnRecover.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Reloads preferences so the check sees the persisted flag. If a purchase was left
				// in progress, the warning window opens instead of a restore.
				GamePreferences.instance.load();
				if (GamePreferences.instance.purchaseInProgress) {
					winErrorWarning.setVisible(true);
					btnOutOfRecover.setVisible(true);
				}
				else {
					// Cleared before purchaseRestore so only a response arriving after this
					// request is processed.
					readyToProcess = false;
					winRecover.setVisible(true);
					btnOutOfRecover.setVisible(true);
					CircularMain.purchaseManager.purchaseRestore();
					loading.setText("LOADING...");
				}
			}
		});
		priceLayer.add(recoverLayer).top();

		// Scrollpane
		ScrollPane scroll = new ScrollPane(priceLayer);
		scroll.layout();

		// Add price layer to layer
		layer.add(scroll).top().expandX()
			.height(buttonHeight*1.3f)
			.padTop(Constants.VIEWPORT_GUI_HEIGHT/5f).padLeft(Constants.VIEWPORT_GUI_WIDTH/80f);

		if (debugEnabled) {
			// Show debug grids
			layer.debug();
		}

		return layer;
	}

	/**
	 * A full-screen button with alpha 0, hidden until a window opens; taps that land outside the
	 * windows hit it and close both windows.
	 */
	private Table buildOutOfWindowLayer () {
		Table layer = new Table();
		layer.center().center();

		btnOutOfRecover = new Button(skinCircular, "color");
		btnOutOfRecover.setColor(0, 0, 0, 0);
		btnOutOfRecover.setVisible(false);
		btnOutOfRecover.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				onOutOfRecover();
			}
		});
		layer.add(btnOutOfRecover)
			.width(Constants.VIEWPORT_GUI_WIDTH)
			.height(Constants.VIEWPORT_GUI_HEIGHT);

		return layer;
	}

	private void onOutOfRecover () {
		winRecover.setVisible(false);
		winErrorWarning.setVisible(false);
		btnOutOfRecover.setVisible(false);
	}

	/**
	 * Builds the restore window: two fixed explanations, the recovered-items list and a status
	 * label that goes from LOADING... to DONE.
	 */
	private Table buildRecoverLayer () {
		winRecover = new Window("", skinCircular);
		winRecover.center().top();

		Label lblText1 = new Label("IF YOU ARE USING A NEW DEVICE OR HAVE\nRE-INSTALLED CIRCULAR, THERE ARE ONE TIME\nPURCHASES THAT CAN BE RECOVERED FROM YOUR\nGOOGLE ACCOUNT (GEM PACKS NOT INCLUDED).", skinCircular);
		lblText1.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1400f);
		Label lblText2 = new Label("THE FOLLOWING ARE REGISTERED IN YOUR ACCOUNT\nAS PURCHASED AND HAVE BEEN RECOVERED:", skinCircular);
		lblText2.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1400f);
		winRecover.add(lblText1).left().padTop(Constants.VIEWPORT_GUI_HEIGHT/16f).row();
		winRecover.add(lblText2).padTop(Constants.VIEWPORT_GUI_HEIGHT/32f).row();
		winRecover.add(buildRecoveredItems()).left().padTop(Constants.VIEWPORT_GUI_HEIGHT/32f).row();
		loading = new Label("LOADING...", skinCircular);
		loading.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1400f);
		winRecover.add(loading).bottom().padBottom(Constants.VIEWPORT_GUI_HEIGHT/32f);

		// Hide window by default
		winRecover.setVisible(false);

		if (debugEnabled) {
			winRecover.debug();
		}
		winRecover.pack();
		// pack lays out the children, then setSize overrides the packed size; the position centres
		// it, x = width/2 - window width/2.
		winRecover.setSize(Constants.VIEWPORT_GUI_HEIGHT/0.79f, Constants.VIEWPORT_GUI_HEIGHT*3f/4f);
		winRecover.setPosition(Constants.VIEWPORT_GUI_WIDTH/2 - winRecover.getWidth()/2,
			Constants.VIEWPORT_GUI_HEIGHT/2 - winRecover.getHeight()/2);

		return winRecover;
	}

	/**
	 * Wraps recoveredLbl in a pane that scrolls only vertically, so a long list stays inside the
	 * window.
	 */
	private Table buildRecoveredItems () {
		Table layer = new Table();
		layer.left();

		recoveredLbl = new Label("", skinCircular);
		recoveredLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1400f);
		ScrollPane scroll = new ScrollPane(recoveredLbl);
		scroll.setScrollingDisabled(true, false);
		
		layer.add(scroll);

		return layer;
	}

	/**
	 * Maps known product ids to flags, so duplicate ids count once and unknown ids are ignored; an
	 * empty list yields empty text. For ids xmas and custom colors the label reads "- CUSTOM
	 * COLORS", "- SKINS:" and "X-MAS SPECIAL" on separate lines. Without custom colors the text
	 * starts with a newline.
	 */
	private void processRecoveredItems () {

		boolean blCustomColors = false, blSkins = false, blXmas = false, blValentine = false, blEaster = false, blHalloween = false;
		for (String content : recContent) {
			if (content.equals("circular_custom_colors")) {
				blCustomColors = true;
			} else if (content.equals("circular_xmas_special_skin")) {
				blSkins = true;
				blXmas = true;
			} else if (content.equals("circular_val_special_skin")) {
				blSkins = true;
				blValentine = true;
			} else if (content.equals("circular_east_special_skin")) {
				blSkins = true;
				blEaster = true;
			} else if (content.equals("circular_hallo_special_skin")) {
				blSkins = true;
				blHalloween = true;
			}
		}
		String recTemp = "";
		if (blCustomColors) recTemp = "- CUSTOM COLORS";
		if (blSkins) recTemp = recTemp + "\n- SKINS:";
		if (blXmas) recTemp = recTemp + "\n    X-MAS SPECIAL";
		if (blValentine) recTemp = recTemp + "\n    St.VALENTINE SPECIAL";
		if (blEaster) recTemp = recTemp + "\n    EASTER SPECIAL";
		if (blHalloween) recTemp = recTemp + "\n    HALLOWEEN SPECIAL";

		recoveredLbl.setText(recTemp);
		loading.setText("DONE");
	}

	/**
	 * Builds the interrupted-purchase window with Cancel, which just closes the windows, and
	 * Proceed, which starts a restore without the purchaseInProgress check.
	 */
	private Table buildWarningLayer () {
		winErrorWarning = new Window("", skinCircular);
		winErrorWarning.center().top();

		Label lblText1 = new Label("WE HAVE DETECTED THAT CIRCULAR MIGHT\nHAVE BEEN UNEXPECTEDLY CLOSED IN THE\nMIDDLE OF A PURCHASE.\nIF YOU WERE BUYING A GEM PACK AND YOU\nHAVEN'T RECEIVED WHAT YOU PURCHASED\nPLEASE TRY CLICKING ON THE SAME ITEM AGAIN\nBEFORE PROCEEDING WITH A FULL RECOVERY.", skinCircular);
		lblText1.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1400f);
		Label lblText2 = new Label("IF YOU WANT TO PROCEED ANYWAY\nNOTE THAT GEM PACKS WILL NOT BE RECOVERED!", skinCircular);
		lblText2.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1400f);
		winErrorWarning.add(lblText1).left().padTop(Constants.VIEWPORT_GUI_HEIGHT/16f).row();
		winErrorWarning.add(lblText2).left().padTop(Constants.VIEWPORT_GUI_HEIGHT/32f).row();

		Table layerButtons = new Table();
		layerButtons.center().center();
		// + Cancel button
		TextButton btnCancelRec = new TextButton("CANCEL RECOVERY", skinCircular);
		btnCancelRec.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				onOutOfRecover();
			}
		});
		btnCancelRec.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1700f);
		layerButtons.add(btnCancelRec)
			.width(Constants.VIEWPORT_GUI_HEIGHT/2.14f)
			.height(Constants.VIEWPORT_GUI_HEIGHT/16f);
		// + Proceed button
		TextButton btnProceedRec = new TextButton("PROCEED ANYWAY", skinCircular);
		btnProceedRec.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				// Same steps as the recover button's normal path; purchaseInProgress is left as
				// saved.
				winErrorWarning.setVisible(false);
				readyToProcess = false;
				winRecover.setVisible(true);
				btnOutOfRecover.setVisible(true);
				CircularMain.purchaseManager.purchaseRestore();
				loading.setText("LOADING...");
			}
		});
		btnProceedRec.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1700f);
		layerButtons.add(btnProceedRec)
			.width(Constants.VIEWPORT_GUI_HEIGHT/2.14f)
			.height(Constants.VIEWPORT_GUI_HEIGHT/16f)
			.padLeft(Constants.VIEWPORT_GUI_WIDTH/18f);
		winErrorWarning.add(layerButtons).padTop(Constants.VIEWPORT_GUI_HEIGHT/32f);

		// Hide window by default
		winErrorWarning.setVisible(false);

		if (debugEnabled) {
			winErrorWarning.debug();
		}
		winErrorWarning.pack();
		winErrorWarning.setSize(Constants.VIEWPORT_GUI_HEIGHT/0.79f, Constants.VIEWPORT_GUI_HEIGHT*3f/4f);
		winErrorWarning.setPosition(Constants.VIEWPORT_GUI_WIDTH/2 - winErrorWarning.getWidth()/2,
			Constants.VIEWPORT_GUI_HEIGHT/2 - winErrorWarning.getHeight()/2);

		return winErrorWarning;
	}
	
	/**
	 * Loads preferences first so the pending amount is added to the persisted totals rather than
	 * to in-memory values; for 500 pending and 120 stored, gemCount becomes 620 and purchasedGems
	 * rises by 500. With nothing pending it adds zero and still saves.
	 */
	private void processOwnedError () {
		// reload saved preferences
		GamePreferences.instance.load();
		// add gems
		GamePreferences.instance.gemCount += ownedErrorCheck;
		// make sure purchased gems count too
		GamePreferences.instance.purchasedGems += ownedErrorCheck;
		// reset ownedErrorCheck
		ownedErrorCheck = 0;
		// reset readyToCheckError
		readyToCheckError = false;
		// save preferences
		GamePreferences.instance.save();
	}

	private void onBackClicked () {
		// The new screen replaces this one; hide then disposes this screen's stage and skin.
		game.setScreen(new MenuScreen(game));
	}

	@Override
	public void render (float deltaTime) {
		// Set Screen clear background
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if (debugEnabled) {
			debugRebuildStage -= deltaTime;
			if (debugRebuildStage <= 0) {
				debugRebuildStage = DEBUG_REBUILD_INTERVAL;
				rebuildStage();
			}
		}

		// Re-read each frame, so gems credited elsewhere, such as by processOwnedError, show up
		// without a rebuild.
		gemCount = GamePreferences.instance.gemCount;
		
		// visualGems increase 
		if (visualGems < gemCount) {
			// Step size shrinks as the gap closes: a gap of 1250 goes 1250, 1139, 1028, 917 with
			// steps of 111, then steps of 11 down to 100 or less, then 1. The count only moves up;
			// a lower gemCount leaves the label where it is.
			if (gemCount - visualGems > 1000) {
				visualGems += 111;
			}
			else if (gemCount - visualGems > 100) {
				visualGems += 11;
			} else {
				visualGems++;
			}
			totalGem.setText("" + (int)visualGems);
		}

		// if recover window is visible and the restore response is ready, process it
		if (winRecover.isVisible() && readyToProcess) {
			// Cleared before processing so the response is shown once. If the window is closed
			// when it arrives, the flag stays set until the next restore clears it.
			readyToProcess = false;
			processRecoveredItems();
		}
		// if an owned-item error was reported, credit the pending gems
		if (readyToCheckError) {
			processOwnedError();
		}

		// Render all
		stage.act(deltaTime);
		stage.draw();

		// check back button
		if (Gdx.input.isKeyPressed(Keys.BACK) && !windowChanging) {
			// BACK leaves the screen only when no window is open; otherwise it just closes the
			// windows.
			if (!winRecover.isVisible() && !winErrorWarning.isVisible()) onBackClicked();
			else {
				onOutOfRecover();
				windowChanging = true;
			}
		}
		
		// Re-arms BACK handling once the key is released after closing a window.
		if (windowChanging && !Gdx.input.isKeyPressed(Keys.BACK)) {
			windowChanging = false;
		}
	}

	@Override
	public void resize (int width, int height) {
		// Passing true recentres the camera on the fixed GUI size.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void show () {
		// The stretch viewport maps the fixed GUI size onto the whole window, ignoring aspect
		// ratio, which is why all sizes above are fractions of the GUI constants.
		stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT));
		Gdx.input.setInputProcessor(stage);
		rebuildStage();
	}

	@Override
	public void hide () {
		// show creates a new stage and skin, so each show is paired with this disposal.
		stage.dispose();
		skinCircular.dispose();
	}

	/**
	 * Sets the global Constants.theColor from saved RGB and starts visualGems equal to gemCount,
	 * so the counter does not animate on entry.
	 */
	private void loadSettings () {
		GamePreferences prefs = GamePreferences.instance;
		prefs.load();
		Constants.theColor = new Color(prefs.r, prefs.g, prefs.b, 1);
		// Load gem count
		gemCount = prefs.gemCount;
		visualGems = gemCount;
		Gdx.app.log("", "Saved gem count (from shop screen) is : " + gemCount);
	}
	
	/**
	 * Returns the localized price, or "unavailable" when the manager has no information or reports
	 * Information.UNAVAILABLE.
	 */
	private String getProductPrice (String productID) {
		Information labelText = CircularMain.purchaseManager.getInformation(productID);
		if (labelText == null || labelText.equals(Information.UNAVAILABLE)) {
			return "unavailable";
		} else {
			return labelText.getLocalPricing();
		}
	}
	
}
