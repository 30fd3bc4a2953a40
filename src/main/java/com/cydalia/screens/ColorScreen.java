package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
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
import com.cydalia.game.Assets;
import com.cydalia.game.CircularMain;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;
import com.cydalia.util.SkinOffer;
import com.cydalia.util.StepScroll;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * Screen where the player can change the color theme of the game, by selecting
 * one of the offered colors or buying a new color with gems.
 * Also this screen is used for changing slides in the background, which can
 * be unlocked with gems as well.
 * Also this screen is where the player can purchase all available skins.
 */

public class ColorScreen extends AbstractGameScreen {

	private static final String TAG = "com.cydalia.screens.ColorScreen";
	
	public static boolean refresh;
	
	private Skin skinCircular;
	private Skin skinObjects;
	private Skin skinBackground;
	private Stage stage;
	
	private LinkedList<Button> btnColors;
	private LinkedList<Button> btnBack;
	
	private float gemCount;
	private float visualGems;
	/**
	 * Id of the color or background awaiting purchase; 0 when none.
	 */
	private int boughtID = 0;
	private Table labelPremium;
	
	private Stack ColorStack;
	private Stack BackStack;
	private Stack SkinStack;
	private Window winPurchase;
	private Window skinPurchase;
	private Stack UIStack;
	private Label totalGem;
	private TextButton btnWinPurConfirm;
	private TextButton btnPurOptCancel;
	private Image itemPurchase;
	private Label skinPurName;
	private Button btnPremiumColor;
	private Button btnOutOfPurchase;
	
	/**
	 * Index of the item to scroll to, set while the layers are built.
	 */
	float scrollTo;
	
	private LinkedList<Boolean> unlockedColors;
	private LinkedList<Boolean> unlockedBacks;
	private boolean unlockedPremium;
	private boolean unlockedXmas;
	private boolean unlockedVal;
	private boolean unlockedEast;
	private boolean unlockedHalloween;
	
	private int selectedBackground;
	
	private int colorPrice = 100;
	private int backPrice = 200;
	
	private String skinPrfx = "";
	private int skinPrice = 5000;
	Calendar calendar;
	private LinkedList<SkinOffer> allOffers;
	// Flag used for input catching
	private boolean windowChanging = false;

	/**
	 * Colors 1 to 24, with one rgb component per array at index id-1.
	 */
	private float[] redArray = {0.94f, 0.88f, 0.76f, 0.78f, 0.61f, 0.41f, 0.10f, 0.10f, 0.03f, 0.42f, 0.44f, 0.02f, 0.07f, 0.26f, 0.57f, 0.90f, 0.85f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 0.85f, 0.99f};
	private float[] greenArray = {0.52f, 0.18f, 0.08f, 0.03f, 0.19f, 0.16f, 0.16f, 0.55f, 0.71f, 0.93f, 0.91f, 0.97f, 0.77f, 0.54f, 0.47f, 0.70f, 0.89f, 1.00f, 0.78f, 0.50f, 0.27f, 0.00f, 0.04f, 0.28f};
	private float[] blueArray = {0.64f, 0.37f, 0.38f, 0.80f, 0.85f, 0.88f, 0.94f, 0.94f, 0.76f, 0.86f, 0.71f, 0.57f, 0.06f, 0.00f, 0.01f, 0.00f, 0.16f, 0.20f, 0.27f, 0.15f, 0.06f, 0.00f, 0.17f, 0.28f};

	private Color selectedColor;
	
	private boolean colorMenu;
	private boolean backMenu;
	private boolean skinMenu;


	/**
	 * Constructor of the ColorScreen class
	 * @param game the game this screen belongs to
	 */
	public ColorScreen(Game game) {
		super(game);
		// Lets the Android back key reach render() instead of closing the app.
		Gdx.input.setCatchBackKey(true);
		refresh = false;
		selectedColor = Constants.theColor;
		colorMenu = true;
		backMenu = false;
		skinMenu = false;
		loadSettings();
	}
	
	
	/**
	 * Creates the skins and every layer from scratch. It is called on resize, after a purchase and
	 * on refresh.
	 */
	public void rebuildStage() {
		calendar = new GregorianCalendar();
		allOffers = new LinkedList<SkinOffer>();
		
		// The skins of an earlier rebuild are released with their atlases.
		if (skinCircular != null) { skinCircular.dispose(); skinObjects.dispose(); skinBackground.dispose(); }
		skinCircular = new Skin(Gdx.files.internal(
				"assets-raw/images/circular-ui.json"),
				new TextureAtlas("assets-raw/images/circular-ui.pack"));
		
		// Linear filtering keeps the font smooth when scaled by setFontScale, which is used
		// throughout.
		skinCircular.getFont("default-font").getRegion().getTexture().
		setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		skinObjects = new Skin(Gdx.files.internal(
				"assets-raw/images/circular.json"),
				new TextureAtlas("assets-raw/images/circular.pack"));
		
		skinBackground = new Skin(Gdx.files.internal(
				"assets-raw/images/background.json"),
				new TextureAtlas("assets-raw/images/background.pack"));
		
		// Needs the stage from show(); libGDX's Game.setScreen calls show() before resize(), which
		// calls this.
		stage.clear();
		// A skin forces the skin menu, and the color and background stacks are neither rebuilt nor
		// added to the stage.
		if(!Constants.skinPrfx.equals("")){
			colorMenu = false;
			skinMenu = true;
		}else{
			ColorStack = new Stack();
			ColorStack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
			ColorStack.add(buildColorItemsLayer());
			if(!colorMenu){
				ColorStack.setVisible(false);
			}
			BackStack = new Stack();
			BackStack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
			BackStack.add(buildBackItemsLayer());
			if(!backMenu){
				BackStack.setVisible(false);
			}
			stage.addActor(ColorStack);
			stage.addActor(BackStack);
		}
		
		SkinStack = new Stack();
		SkinStack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		SkinStack.add(buildSkinSelectionLayer());
		if(!skinMenu){
			SkinStack.setVisible(false);
		}

		UIStack = new Stack();
		UIStack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		UIStack.add(buildUILayer());
		UIStack.add(buildMenusLayer());
		// Added last in the stack so the invisible full-screen button covers the header and tabs
		// while shown.
		UIStack.add(buildOutOfWindowLayer());

		// Actors added later are drawn over earlier ones and receive touches first. The UI stack,
		// with the full-screen catcher, sits above the item lists, and the purchase windows sit
		// above everything.
		stage.addActor(SkinStack);
		stage.addActor(UIStack);
		stage.addActor(buildPurchaseWindowLayer());
		stage.addActor(buildSkinPurWinLayer());
	}
	
	/**
	 * Switches tabs: keeps the item stacks, shows only the active one, and rebuilds the header,
	 * the tabs and the item purchase window.
	 */
	private void rebuildUi() {
		ColorStack.setVisible(colorMenu);
		BackStack.setVisible(backMenu);
		SkinStack.setVisible(skinMenu);
		UIStack = new Stack();
		UIStack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		UIStack.add(buildUILayer());
		UIStack.add(buildMenusLayer());
		UIStack.add(buildOutOfWindowLayer());
		stage.clear();
		stage.addActor(ColorStack);
		stage.addActor(BackStack);
		stage.addActor(SkinStack);
		stage.addActor(UIStack);
		// The item purchase window is rebuilt on each tab switch because its price label depends
		// on backMenu; the skin window is reused as is.
		stage.addActor(buildPurchaseWindowLayer());
		stage.addActor(skinPurchase);
	}
	
	
	/**
	 * This method builds the UI layer
	 * @return		Table - containing the UI stage
	 */
	private Table buildUILayer() {
		Table layerUI = new Table();
		
		// Content is horizontally centered and aligned to the top
		layerUI.center().top();
		
		Table tableGems = new Table();
		
		// Left button
		Button btnMenu = new Button(skinCircular,"return");
		btnMenu.setColor(1f, 1f, 1f, 1.0f);
		
		layerUI.add(btnMenu)
		.center()
		.left()
		.width(Constants.VIEWPORT_GUI_HEIGHT / 4.5f)
		.height(Constants.VIEWPORT_GUI_HEIGHT / 9.6f)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 26.6f)
		.padTop(Constants.VIEWPORT_GUI_HEIGHT / 16f)
		.expandX();
		
		btnMenu.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				onBackClicked();
			}
		});
		
		// Gem image
		Image gem = new Image(skinCircular,"gem");
    	gem.setColor(1f, 1f, 1f, 1.0f);
    	layerUI.add(gem)
    	.center()
    	.right()
    	.width(Constants.VIEWPORT_GUI_HEIGHT / 14.96f)
    	.height(Constants.VIEWPORT_GUI_HEIGHT / 9.6f )
    	.padLeft(Constants.VIEWPORT_GUI_WIDTH / 26.6f )
    	.padTop(Constants.VIEWPORT_GUI_HEIGHT / 16f);
    	
    	// Gems total
    	totalGem = new Label(""+(int) visualGems,skinCircular);
    	// Scale 1 at a GUI height of 480, growing in proportion.
    	totalGem.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/480.f);
    	tableGems.add(totalGem).expandY();
    	
    	layerUI.add(tableGems)
    	.center()
    	.right()
    	.padRight(Constants.VIEWPORT_GUI_WIDTH / 26.6f)
    	.padLeft(Constants.VIEWPORT_GUI_WIDTH / 80.0f)
    	.padTop(Constants.VIEWPORT_GUI_HEIGHT / 16f);
    	
    	return layerUI;
	}
	
	/**
	 * This method will build a table containing the menu buttons
	 * of the screen and checks which one were pushed.
	 * 
	 * @return Table menu_buttons
	 */
	private Table buildMenusLayer() {
		Table menus = new Table();
		menus.center().bottom();
		
		Button btnColorMenu = new Button(skinCircular, "color_opt");
		// The active tab is drawn H/4 wide; the others are square at H/12.
		float colorWidth = Constants.VIEWPORT_GUI_HEIGHT / 12f;
		btnColorMenu.setChecked(false);
		if(colorMenu){
			colorWidth = Constants.VIEWPORT_GUI_HEIGHT / 4f;
			btnColorMenu.setChecked(true);
		}
		btnColorMenu.setColor(1f, 1f, 1f, 1.0f);
		menus.add(btnColorMenu)
		.center()
		.left()
		.width(colorWidth)
		.height(Constants.VIEWPORT_GUI_HEIGHT / 12f)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 26.6f)
		.padBottom(Constants.VIEWPORT_GUI_HEIGHT / 16f);
		
		btnColorMenu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!colorMenu){
					colorMenu = true;
					backMenu = false;
					skinMenu = false;
					rebuildUi();
				}else{
					// The click already toggled the active tab off; this re-checks it so the
					// active tab stays checked.
					btnColorMenu.setChecked(true);
				}
			}
		});
		
		Button btnBackMenu = new Button(skinCircular, "back_opt");
		float backWidth = Constants.VIEWPORT_GUI_HEIGHT / 12f;
		btnBackMenu.setChecked(false);
		if(backMenu){
			backWidth = Constants.VIEWPORT_GUI_HEIGHT / 4f;
			btnBackMenu.setChecked(true);
		}
		btnBackMenu.setColor(1f, 1f, 1f, 1.0f);
		menus.add(btnBackMenu)
		.center()
		.left()
		.width(backWidth)
		.height(Constants.VIEWPORT_GUI_HEIGHT / 12f)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 26.6f)
		.padBottom(Constants.VIEWPORT_GUI_HEIGHT / 16f);
		
		btnBackMenu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!backMenu){
					colorMenu = false;
					backMenu = true;
					skinMenu = false;
					rebuildUi();
				}else{
					btnBackMenu.setChecked(true);
				}
			}
		});
		
		// With a skin active only the skin menu button is shown
		if(!Constants.skinPrfx.equals("")){
			// Drops the color and background tabs, leaving the skin tab below as the only one.
			menus.clear();
		}
		
		Button btnSkinMenu = new Button(skinCircular, "skin_opt");
		float skinWidth = Constants.VIEWPORT_GUI_HEIGHT / 12f;
		btnSkinMenu.setChecked(false);
		if(skinMenu){
			skinWidth = Constants.VIEWPORT_GUI_HEIGHT / 4f;
			btnSkinMenu.setChecked(true);
		}
		btnSkinMenu.setColor(1f, 1f, 1f, 1.0f);
		menus.add(btnSkinMenu)
		.center()
		.left()
		.width(skinWidth)
		.height(Constants.VIEWPORT_GUI_HEIGHT / 12f)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 26.6f)
		.padBottom(Constants.VIEWPORT_GUI_HEIGHT / 16f);
		
		btnSkinMenu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(!skinMenu){
					colorMenu = false;
					backMenu = false;
					skinMenu = true;
					rebuildUi();
				}else{
					btnSkinMenu.setChecked(true);
				}
			}
		});
		return menus;
	}

	/**
	 * This method builds a table, which contains color items
	 * the user can select. The locked colors are displayed
	 * with their gem cost below them.
	 * The available colors can be selected to make it the game color,
	 * locked colors can be bought. The premium item opens the premium
	 * color screen, or starts its purchase if it is not unlocked yet.
	 */
	private Table buildColorItemsLayer() {
		
		Table colorItems = new Table();
		colorItems.center().center();
		
		btnColors = new LinkedList<Button>();
		initColorBtns();
		
		Table table_colors = new Table();
		
		scrollTo = 25f;
		
		float width = Constants.VIEWPORT_GUI_HEIGHT / 3f;
		
		// Basic color
		Table basicColor = new Table();
		btnColors.get(0).setColor(1f, 1f, 1f, 1.0f);
		
		// The basic white color is pre-checked and scrolled to only when the saved theme is white.
		if(btnColors.get(0).getColor().equals(selectedColor)){
			btnColors.get(0).setChecked(true);
			scrollTo = 0;
		}
		basicColor.add(btnColors.get(0))
		.bottom()
		.width(width)
		.height(width)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 20f)
		.padRight(Constants.VIEWPORT_GUI_WIDTH / 20f)
		.padBottom(Constants.VIEWPORT_GUI_HEIGHT / 12.0f + Constants.VIEWPORT_GUI_HEIGHT / 80.f);
		
		btnColors.get(0).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onColorClicked( btnColors.get(0) );
			}
		});
		table_colors.add(basicColor).top();
		
		for(int i = 1; i<=Constants.NUM_OF_COLORS; i++){
			table_colors.add(getColorIcon(i)).top();
		}
		
		
		Table table_premium = new Table();
		
		btnPremiumColor = new Button(skinCircular, "premium");
		btnPremiumColor.setColor(1f, 1f, 1f, 1.0f);

		table_premium.add(btnPremiumColor)
		.top()
		.width(width)
		.height(width)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 20f)
		.padRight(Constants.VIEWPORT_GUI_WIDTH / 20f);
		
		// When unlocked, opens the premium color screen; otherwise starts the store purchase of
		// circular_custom_colors.
		btnPremiumColor.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				if(unlockedPremium){
					game.setScreen(new PremiumColorScreen(game));
				}else{
					CircularMain.purchaseManager.purchase("circular_custom_colors");
				}
			}
		});
		
		// If premium colors are not unlocked, display the price below the item
		if(!unlockedPremium){
			table_premium.row();
			labelPremium = new Table();
			Label colorLabel = new Label(getProductPrice("circular_custom_colors"),skinCircular);
			colorLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/600.f);
			labelPremium.add(colorLabel)
				.center()
				.padRight(Constants.VIEWPORT_GUI_WIDTH/128.f);
			table_premium.add(labelPremium)
				.padTop(Constants.VIEWPORT_GUI_HEIGHT/80.f);
		}
		
		table_colors.add(table_premium).top();
		
		ScrollPane scrollPane = new ScrollPane(table_colors);
		scrollPane.layout();
		// Maps the selected item index to a scroll fraction out of 25 slots, shifted slightly
		// left: index 12 gives 0.43. When no color matched, scrollTo stays 25 and gives 0.95, near
		// the premium item at the end. layout() must run first so the pane knows its scroll range.
		scrollPane.setScrollPercentX(scrollTo/25f-0.05f);
	
		colorItems.add(scrollPane).top().expandX()
		.height(width * 1.5f)
    	.padTop(Constants.VIEWPORT_GUI_HEIGHT / 6.5f);
		
		return colorItems;
	}
	
	/**
	 * @return Table of background changing buttons.
	 * 
	 * Return a table containing background skin selector buttons.
	 * 
	 */
	private Table buildBackItemsLayer() {
		Table backItems = new Table();
		backItems.center().center();
		
		btnBack = new LinkedList<Button>();
		initBackBtns();
		
		Table table_slides = new Table();
		float width = Constants.VIEWPORT_GUI_HEIGHT / 3.f;
		
		if(selectedBackground==0){
			scrollTo = 0f;
		}
		
		for(int i = 1; i<=Constants.NUM_OF_BACKS; i++){
			table_slides.add(getBackIcon(i)).top();
		}
		
		ScrollPane scrollPane = new ScrollPane(table_slides);
		scrollPane.layout();
		// Same mapping over 20 slots: background 10 gives 0.45. scrollTo is set by getBackIcon for
		// the selected background, or zeroed for background 0.
		scrollPane.setScrollPercentX(scrollTo/20f-0.05f);
	
		backItems.add(scrollPane).top().expandX()
		.height(width * 1.5f)
    	.padTop(Constants.VIEWPORT_GUI_HEIGHT / 6.5f);
		
		return backItems;
	}

	/**
	 * @return Table table_skinselection
	 * 
	 * This table handles the skin selection layer
	 */
	private Table buildSkinSelectionLayer() {
		
		Table table_skinselection = new Table();
		table_skinselection.center().center();
		
		StepScroll scroll = new StepScroll((false));
		
		scroll.setForcedScroll(true);
		scroll.setFlingTime(0.1f);
		scroll.setPageSpacing(Constants.VIEWPORT_GUI_HEIGHT/4f);
		scroll.setWidth(Constants.VIEWPORT_GUI_WIDTH);
		scroll.setHeight((Constants.VIEWPORT_GUI_HEIGHT/3f)*1.8f);
		
		SkinOffer normal = new SkinOffer("CLASSIC STYLE", "", 0, 0, 0, 0, true, skinCircular, skinObjects, skinBackground, this, calendar);
		scroll.addPage(normal.buildOffer());
		allOffers.add(normal);
		
		SkinOffer xmas = new SkinOffer("X-MAS SPECIAL", "x-", 11, 20, 11, 27, unlockedXmas, skinCircular, skinObjects, skinBackground, this, calendar);
		scroll.addPage(xmas.buildOffer());
		allOffers.add(xmas);
		
		SkinOffer val = new SkinOffer("St.VALENTINE SPECIAL", "v-", 1, 10, 1, 17, unlockedVal, skinCircular, skinObjects, skinBackground, this, calendar);
		scroll.addPage(val.buildOffer());
		allOffers.add(val);
		
		SkinOffer east = new SkinOffer("EASTER SPECIAL", "e-", 3, 8, 3, 15, unlockedEast, skinCircular, skinObjects, skinBackground, this, calendar);
		scroll.addPage(east.buildOffer());
		allOffers.add(east);
		
		SkinOffer hal = new SkinOffer("HALLOWEEN SPECIAL", "h-", 9, 27, 10, 4, unlockedHalloween, skinCircular, skinObjects, skinBackground, this, calendar);
		scroll.addPage(hal.buildOffer().padBottom(Constants.VIEWPORT_GUI_HEIGHT/54.0f));
		allOffers.add(hal);
		
		scroll.center();
		scroll.layout();
		
		// Page numbers follow the count and order of the offers added above. With five offers, x-
		// opens page 3, v- page 2, e- page 1, h- page 0, and no skin page 4. Adding or reordering
		// offers changes these.
		if(Constants.skinPrfx.equals("x-")){
			scroll.scrollToPageNum(allOffers.size()-2);
		}else if(Constants.skinPrfx.equals("v-")){
			scroll.scrollToPageNum(allOffers.size()-3);
		} else if(Constants.skinPrfx.equals("e-")){
			scroll.scrollToPageNum(allOffers.size()-4);
		} else if(Constants.skinPrfx.equals("h-")){
			scroll.scrollToPageNum(allOffers.size()-5);
		} else{
			scroll.scrollToPageNum(allOffers.size()-1);
		}
		
		table_skinselection.add(scroll).center()
		.width(Constants.VIEWPORT_GUI_WIDTH)
		.height((Constants.VIEWPORT_GUI_HEIGHT/3f)*1.8f)
		.expandY()
		.padTop(Constants.VIEWPORT_GUI_HEIGHT / 20f);
		
		return table_skinselection;
	}	
	
	
	/**
	 * Returns the store's localized price, or "unavailable" when the store has no information for
	 * the key or reports it unavailable.
	 */
	private String getProductPrice(String key) {
        
        Information information = CircularMain
                .purchaseManager.getInformation(key);
        if (information == null || information.equals(Information.UNAVAILABLE)) {
            return "unavailable";
        } else {
            return information.getLocalPricing();
        }
    }

	/**
	 * @return Table - containing the Purchase Window
	 * 
	 * Build the Purchase Window
	 * 
	 */
	private Table buildPurchaseWindowLayer() {
		winPurchase = new Window("", skinCircular);
		
		winPurchase.center().center();

		winPurchase.add(buildPurWinItem()).row();
		winPurchase.add(buildPurWinButtons()).padTop(Constants.VIEWPORT_GUI_HEIGHT/54.0f);
		winPurchase.setColor(Constants.theColor);
		winPurchase.setVisible(false);

		// pack lays out the content first. setSize then fixes the window at H/0.95 by 2H/3, and
		// the position centers it using that final size.
		winPurchase.pack();
		winPurchase.setSize(Constants.VIEWPORT_GUI_HEIGHT / 0.95f, Constants.VIEWPORT_GUI_HEIGHT *2.0f /3.0f);
		winPurchase.setPosition(
				Constants.VIEWPORT_GUI_WIDTH / 2f - winPurchase.getWidth() / 2f,
				Constants.VIEWPORT_GUI_HEIGHT / 2f - winPurchase.getHeight() / 2f);
		return winPurchase;
	}

	/**
	 * @return Table - containing the purchase window item chosen.
	 * 
	 * Get the Item on the Purchase Window
	 */
	private Table buildPurWinItem() {
		Table table = new Table();
		table.center().center();

        itemPurchase = new Image(skinCircular,"space");

		table.add(itemPurchase).width(Constants.VIEWPORT_GUI_HEIGHT/4.0f).height(Constants.VIEWPORT_GUI_HEIGHT/4.0f).row();
		Table costTable = new Table();
        costTable.center().center();
        Label costLabel = new Label(""+colorPrice,skinCircular);
        if(backMenu){
        	costLabel = new Label(""+backPrice,skinCircular);
        }
        costLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/600.f);
        costTable.add(costLabel).padRight(Constants.VIEWPORT_GUI_WIDTH/128.f);
    	Image gem = new Image(skinCircular,"gem");
    	costTable.add(gem).width(Constants.VIEWPORT_GUI_HEIGHT / 19.52f).height(Constants.VIEWPORT_GUI_HEIGHT / 12.f);
    	
		table.add(costTable);
		return table;
	}

	/**
	 * @return Table - containing the button options for the purchase window.
	 * 
	 * Builds the purchase window button
	 */
	private Table buildPurWinButtons() {
		Table table = new Table();
		btnPurOptCancel = new TextButton("CANCEL", skinCircular);
		table.add(btnPurOptCancel)
				.padRight(Constants.VIEWPORT_GUI_HEIGHT/30f)
				.width(Constants.VIEWPORT_GUI_WIDTH / 4f)
				.height(Constants.VIEWPORT_GUI_HEIGHT/12f);
		
		btnPurOptCancel.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				onCancelClicked();
			}
		});
		
		btnPurOptCancel.setColor(Constants.theColor);
		btnPurOptCancel.getLabel().setColor(Constants.theColor);
		btnPurOptCancel.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1060.0f);
		
		btnWinPurConfirm = new TextButton("CONFIRM", skinCircular);
		table.add(btnWinPurConfirm)
				.width(Constants.VIEWPORT_GUI_WIDTH / 4f)
				.height(Constants.VIEWPORT_GUI_HEIGHT/12f);
		
		btnWinPurConfirm.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				onConfirmedClicked();
			}
		});
		
		btnWinPurConfirm.setColor(Constants.theColor);
		btnWinPurConfirm.getLabel().setColor(Constants.theColor);
		btnWinPurConfirm.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1060.0f);
		return table;
	}
	
	/**
	 * This method builds the skin purchase window, showing the
	 * skin name, its gem cost and the cancel and confirm buttons.
	 * @return	Table skinPurWindow
	 */
	private Table buildSkinPurWinLayer() {
		skinPurchase = new Window("", skinCircular);
		skinPurchase.center().center();
		
		skinPurName = new Label("CLASSIC STYLE",skinCircular);
		skinPurName.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/720.f);
		skinPurchase.add(skinPurName)
			.padTop(Constants.VIEWPORT_GUI_HEIGHT / 12.f)
			.row();
		
		
		Table tableCost = new Table();
		Label gemsCostLabel = new Label(""+skinPrice, skinCircular);
		gemsCostLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/800.f);
        tableCost.add(gemsCostLabel);
        Image gem = new Image(skinCircular, "gem");
        tableCost.add(gem)
        .width(Constants.VIEWPORT_GUI_HEIGHT/28.125f)
        .height(Constants.VIEWPORT_GUI_HEIGHT/18.f)
        .padLeft(Constants.VIEWPORT_GUI_WIDTH/128.f);
        
        skinPurchase.add(tableCost).padTop(Constants.VIEWPORT_GUI_HEIGHT / 40.f).row();
		
		Table table = new Table();
		table.center().center();
		
		TextButton btnOptionCancel = new TextButton("CANCEL", skinCircular);
		btnOptionCancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onCancelClicked();
			}
		});
		btnOptionCancel.setColor(1f, 1f, 1f, 1.0f);
		btnOptionCancel.getLabel().setColor(1f, 1f, 1f, 1.0f);
		btnOptionCancel.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1060.0f);
		table.add(btnOptionCancel).padRight(Constants.VIEWPORT_GUI_HEIGHT/30f)
				.width(Constants.VIEWPORT_GUI_WIDTH / 4f)
				.height(Constants.VIEWPORT_GUI_HEIGHT/12f);
		
		TextButton btnOptionConfirm = new TextButton("CONFIRM", skinCircular);
		btnOptionConfirm.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// unlockSkin records the spent gems and saves before gemCount drops here.
				// saveSettings then writes the new count, and rebuildStage redraws the offers as
				// unlocked.
				if(gemCount >= skinPrice){
					unlockSkin(skinPrfx);
					gemCount -= skinPrice;
					saveSettings();
					onCancelClicked();
					rebuildStage();
				}else{
					game.setScreen(new ShopScreen(game));
				}
			}
		});
		btnOptionConfirm.setColor(1f, 1f, 1f, 1.0f);
		btnOptionConfirm.getLabel().setColor(1f, 1f, 1f, 1.0f);
		btnOptionConfirm.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1060.0f);
		table.add(btnOptionConfirm)
				.width(Constants.VIEWPORT_GUI_WIDTH / 4f)
				.height(Constants.VIEWPORT_GUI_HEIGHT/12f);
		skinPurchase.add(table).padTop(Constants.VIEWPORT_GUI_HEIGHT/12.0f).bottom().center();
		
		skinPurchase.setVisible(false);

		skinPurchase.pack();
		skinPurchase.setSize(Constants.VIEWPORT_GUI_HEIGHT / 0.95f, Constants.VIEWPORT_GUI_HEIGHT *2.0f /3.0f);
		skinPurchase.setPosition(
				Constants.VIEWPORT_GUI_WIDTH / 2f - skinPurchase.getWidth() / 2f,
				Constants.VIEWPORT_GUI_HEIGHT / 2f - skinPurchase.getHeight() / 2f);
		
		return skinPurchase;
	}

	
	/**
	 * Buttons handling click of the outside window, to cancel purchase for example.
	 * This button handle all the clicks outside the window in order to catch all the clicks.
	 * @return Table containing the invisible full screen button
	 */
	private Table buildOutOfWindowLayer() {
		Table outWindow = new Table();

		outWindow.center().center();
		btnOutOfPurchase = new Button(skinCircular, "color");
		// Fully transparent, so it catches clicks without being seen while visible.
		btnOutOfPurchase.setColor(0f,0f,0f,0.0f);
		btnOutOfPurchase.setVisible(false);
		
		// Any click outside the window closes it, like CANCEL.
		btnOutOfPurchase.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				onCancelClicked();
			}
		});
		
		outWindow.add(btnOutOfPurchase)
		.width(Constants.VIEWPORT_GUI_WIDTH)
		.height(Constants.VIEWPORT_GUI_HEIGHT);
		
		return outWindow;
	}
	

	
	/**
	 * method to make skins available, if bought.
	 * 
	 * @param skinPrfx_ as a prefix for the available skins. all end with the dash character.
	 */
	private void unlockSkin(String skinPrfx_){
		GamePreferences prefs = GamePreferences.instance;
		// Prefixes other than these four, such as the empty classic one, unlock nothing and only
		// save.
		if(skinPrfx_.equals("x-")){
			prefs.unlockedXmas = true;
			unlockedXmas = true;
			prefs.spentGems += skinPrice;
		}else if(skinPrfx_.equals("v-")){
			prefs.unlockedVal = true;
			unlockedVal = true;
			prefs.spentGems += skinPrice;
		}else if(skinPrfx_.equals("e-")){
			prefs.unlockedEast = true;
			unlockedEast = true;
			prefs.spentGems += skinPrice;
		}else if(skinPrfx_.equals("h-")){
			prefs.unlockedHalloween = true;
			unlockedHalloween = true;
			prefs.spentGems += skinPrice;
		}
		prefs.save();
	}
	
	
	/**
	 * method to open up the skin purchase window to buy or cancel. 
	 * 
	 * @param name_ is the item name required to be set on the screen.
	 * @param skinPrfx_ as a prefix for the available skins. all end with the dash character.
	 */
	public void openPurWin(String name_, String skinPrfx_){
		skinPurName.setText(name_);
		skinPrfx = skinPrfx_;
		skinPurchase.setVisible(true);
		btnOutOfPurchase.setVisible(true);
	}
	

	/**
	 * method to set the selected color icon.
	 * 
	 * @param bullet the clicked color button
	 */
	private void onColorClicked(Button bullet){
		selectedColor = bullet.getColor();
		for(Button btn : btnColors){
			btn.setChecked(false);
		}
		bullet.setChecked(true);
		// Retints the selected background thumbnail with the new color.
		onBackIconClicked(selectedBackground);
	}
	
	
	/**
	 * method to set the selected background effect.
	 *
	 * @param background index of the selected background
	 */
	private void onBackIconClicked(int background){
		selectedBackground = background;
		for(Button btn : btnBack){
			btn.setColor(1f,1f,1f,1f);
		}
		btnBack.get(background).setColor(selectedColor);
		// White matches the unselected thumbnails, so a white selection is shown faded to 0.6
		// alpha instead.
		if(selectedColor.equals(Color.WHITE)){
			btnBack.get(background).setColor(1f,1f,1f,0.6f);
		}

	}
	
	/**
	 * When the 'back' button is clicked on screen.
	 */
	private void onBackClicked(){
		saveSettings();
		game.setScreen(new MenuScreen(game));
	}
	
	/**
	 * Renders the scene2d Stage.
	 * It also checks the total gems available and, if it changed,
	 * visually updates the total.
	 */
	@Override
	public void render(float deltaTime) {
		// Clear gl screen
    	Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    	// Count the displayed gem total down towards the actual count
    	
		if (visualGems > gemCount) {
			if(visualGems - gemCount > 1000){
				visualGems -= 111.0f;
			} else if (visualGems - gemCount > 100){
				visualGems -= 11.0f;
			} else{
				visualGems -= 1.0f;
			}
			totalGem.setText(""+(int)visualGems);
		}
		
		if(skinMenu){
			// While the skin menu is shown, the offers are refreshed every frame with the current
			// date.
			calendar = new GregorianCalendar();
			for(SkinOffer offer : allOffers){
				offer.update(calendar);
			}
		}
		
		// Update and draw the stage
		stage.act(deltaTime);
		stage.draw();

		// BACK is polled as a held state, so one press lasts several frames. windowChanging blocks
		// further handling until the key is released; otherwise a single press could close a
		// purchase window and then leave the screen on the next frame.
		if (Gdx.input.isKeyPressed(Keys.BACK) && !windowChanging) {
			if (winPurchase.isVisible() || skinPurchase.isVisible()) {
				onCancelClicked();
				windowChanging = true;
			} else {
				onBackClicked();
				windowChanging = true;
			}
		}
		
		// Cleared only once BACK is released, which re-arms the handler above.
		if (windowChanging) {
			if (!Gdx.input.isKeyPressed(Keys.BACK)) {
				windowChanging = false;
			}
		}
		// refresh is public and static, so any code can request this. The prefs are reloaded and
		// the whole stage is rebuilt once, on the next frame.
		if(refresh){
			refresh = false;
			loadSettings();
			rebuildStage();
		}
	}

	@Override
	public void resize(int width, int height) {
		// Centers the camera on the new viewport; the stage is then rebuilt so layouts use the new
		// size.
		stage.getViewport().update(width, height, true);
		rebuildStage();
	}

	@Override
	public void show() {
		stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH,
				Constants.VIEWPORT_GUI_HEIGHT));
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void hide() {
		// Releases the stage and skin textures; show() and rebuildStage() create new ones.
		stage.dispose();
		skinCircular.dispose();
		skinBackground.dispose();
		skinObjects.dispose();
	}
	
	
	/**
	 * This method loads the preferred settings of the user.
	 * The saved preference settings are: gems, unlocked colors, backgrounds and skins,
	 * the selected color and background.
	 */
	private void loadSettings(){
		GamePreferences prefs = GamePreferences.instance;
		prefs.load();
		// Alpha is always 1; the prefs keep only r, g and b.
		Constants.theColor = new Color(prefs.r, prefs.g, prefs.b, 1);
		gemCount = prefs.gemCount;
		// Starts the displayed total at the real count, so no countdown runs on entry.
		visualGems = gemCount;
		unlockedColors = prefs.unlockedColors;
		unlockedPremium = prefs.unlockedPremium;
		unlockedBacks = prefs.unlockedBacks;
		selectedBackground = prefs.selectedBackground;
		unlockedXmas = prefs.unlockedXmas;
		unlockedVal = prefs.unlockedVal;
		unlockedEast = prefs.unlockedEast;
		unlockedHalloween = prefs.unlockedHalloween;
	}
	
	
	/**
	 * method to save the current setup of the selected theme.
	 * When no skin is set, this method saves the r,g,b values
	 * of the selected color, otherwise white. The assets are reloaded
	 * when the background or the skin changed.
	 */
	private void saveSettings(){
		GamePreferences prefs = GamePreferences.instance;
		
		boolean reload = false;
		
		// With no skin, the chosen color becomes the theme. With a skin, the theme is white and
		// the rainbow effect is turned off.
		if(Constants.skinPrfx.equals("")){
			Constants.theColor = selectedColor;
		}else{
			Constants.theColor = Color.WHITE;
			prefs.rainbowEffect= false;
		}
		
		prefs.r = Constants.theColor.r;
		prefs.g = Constants.theColor.g;
		prefs.b = Constants.theColor.b;
		prefs.gemCount = gemCount;
		prefs.unlockedColors = unlockedColors;
		prefs.unlockedBacks = unlockedBacks;
		// Compared before the prefs are overwritten; a changed background or skin prefix means the
		// loaded assets no longer match. The prefix is checked against the loaded regions, because
		// a store purchase writes prefs.skinPrfx without reloading them.
		if(!(prefs.selectedBackground==selectedBackground)){ reload = true; }
		Constants.selectedBackground = prefs.selectedBackground = selectedBackground;
		if(!(Assets.instance.player.player.name.equals(Constants.skinPrfx + "player"))){ reload = true; }
		prefs.skinPrfx = Constants.skinPrfx;
		prefs.save();
		
		// Rebuilds Assets from a new AssetManager so the new background or skin textures are
		// loaded.
		if(reload) {
			Assets.instance.dispose();
			Assets.instance.init(new AssetManager());
		}
	}
	
	
	/**
	 * This method creates the color icon with the chosen color
	 * and checks whether it is unlocked or not. If not unlocked,
	 * a price tag in gems is shown for it, otherwise it is selectable.
	 * 
	 * @param id index of the color button
	 * @return Table containing the color icon
	 */
	private Table getColorIcon(final int id){
		float width = Constants.VIEWPORT_GUI_HEIGHT / 3f;
		
		Table singleColor = new Table();
		
		// Index 0 is the white basic color. Ids 1 to 24 take their rgb from slot id-1 of the three
		// arrays, which must each hold at least 24 values.
		btnColors.get(id).setColor(redArray[id-1], greenArray[id-1], blueArray[id-1], 1.0f);
		
		// Only a color equal to the saved theme is pre-checked and becomes the scroll target.
		if(btnColors.get(id).getColor().equals(selectedColor)){
			btnColors.get(id).setChecked(true);
			scrollTo = id;
		}
		
		singleColor.add(btnColors.get(id))
		.bottom()
		.width(width)
		.height(width)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 20f)
		.padRight(Constants.VIEWPORT_GUI_WIDTH / 20f);
		
		btnColors.get(id).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// unlockedColors is indexed id-1, so it needs an entry for each of ids 1 to 24.
				if(unlockedColors.get(id-1)){
					onColorClicked( btnColors.get(id) );
				}else{
					boughtID = id;
					// A click toggles the Button's checked state. A locked color is unchecked
					// again so it does not look selected while the purchase window is open.
					btnColors.get(id).setChecked(false);
					purchase();
				}
			}
		});
		
		
		if(!unlockedColors.get(id-1)){
			singleColor.row();
			Table colorLabelTable = new Table();
			Label colorLabel = new Label(""+colorPrice,skinCircular);
			colorLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/600.f);
			colorLabelTable.add(colorLabel)
				.center()
				.padRight(Constants.VIEWPORT_GUI_WIDTH/128.f);
			colorLabelTable.add(new Image(skinCircular, "gem"))
				.width(Constants.VIEWPORT_GUI_HEIGHT / 19.52f)
				.height(Constants.VIEWPORT_GUI_HEIGHT / 12.f);
			singleColor.add(colorLabelTable)
				.padTop(Constants.VIEWPORT_GUI_HEIGHT/80.f);
		}
		
		return singleColor;
	}
	
	
	/**
	 * This method builds the background slides icon and checks,
	 * whether it is unlocked and available to choose, or not and if
	 * not unlocked, it is shown with the price tag.
	 * 
	 * @param id index of the background button
	 * @return Table containing the background icon
	 */
	private Table getBackIcon(final int id){
		float width = Constants.VIEWPORT_GUI_HEIGHT/3.f;
		
		Table singleIcon = new Table();
		
		if(id==selectedBackground){
			btnBack.get(id).setColor(Constants.theColor);
			// Same fade as in onBackIconClicked, here against the saved theme color.
			if(Constants.theColor.equals(Color.WHITE)){
				btnBack.get(id).setColor(1f,1f,1f,0.6f);
			}
			scrollTo = id;
		}else{
			btnBack.get(id).setColor(1f,1f,1f,1f);
		}
		
		// Background 2 has a wider 512x461 image
		float difference = 0.f;
		if(id==2){
			// Background 2's thumbnail is 512x461, so its cell is widened to keep that ratio at
			// the same height. At width 160 the extra is 512*160/461-160, about 17.7.
			difference = (512*width/461)-width;
		}
		
		singleIcon.add(btnBack.get(id))
		.bottom()
		.width(width+difference)
		.height(width)
		.padLeft(Constants.VIEWPORT_GUI_WIDTH / 20f)
		.padRight(Constants.VIEWPORT_GUI_WIDTH / 20f);
		
		btnBack.get(id).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// unlockedBacks is indexed id-1 and must hold entries for ids 1 to 19.
				if(unlockedBacks.get(id-1)){
					onBackIconClicked(id);
				}else{
					boughtID = id;
					purchase();
				}
			}
		});
		
		
		if(!unlockedBacks.get(id-1)){
			singleIcon.row();
			Table backLabelTable = new Table();
			Label backLabel = new Label(""+backPrice,skinCircular);
			backLabel.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/600.f);
			backLabelTable.add(backLabel)
				.center()
				.padRight(Constants.VIEWPORT_GUI_WIDTH/128.f);
			backLabelTable.add(new Image(skinCircular, "gem"))
				.width(Constants.VIEWPORT_GUI_HEIGHT / 19.52f)
				.height(Constants.VIEWPORT_GUI_HEIGHT / 12.f);
			singleIcon.add(backLabelTable)
				.padTop(Constants.VIEWPORT_GUI_HEIGHT/80.f);
		}
		
		return singleIcon;
	}
	
	
	/**
	 * Initializes the Color Buttons.
	 * For every color button is a new instance of Button created
	 * and added to the btnColors list.
	 */
	private void initColorBtns(){
		// Slot 0 is the white basic color; slots 1 to 24 match the color arrays.
		for(int i = 0; i<=Constants.NUM_OF_COLORS; i++){
			btnColors.add(new Button(skinCircular, "color"));
		}
	}
	
	
	/**
	 * Initializes the Background Buttons.
     * For every background button is a new instance of Button created
     * and added to the btnBack list.
	 */
	private void initBackBtns(){
		for(int i = 0; i<=Constants.NUM_OF_BACKS; i++){
			// Style names run from button0 to button19 in the background skin; index 0 is not put
			// in the scroll table.
			btnBack.add(new Button(skinBackground, "button"+i));
		}
	}
	
	
	/**
	 * When canceling the purchase, every kind of window
	 * is set invisible and the purchase item is set to 0.
	 */
	private void onCancelClicked() {
		// Hide all purchase windows
		winPurchase.setVisible(false);
        btnOutOfPurchase.setVisible(false);
        skinPurchase.setVisible(false);
        // Undoes the tint and width that purchase() set on the preview.
        itemPurchase.setColor(0f, 0f, 0f, 0f);
        itemPurchase.setWidth(Constants.VIEWPORT_GUI_HEIGHT/4.0f);
        // With boughtID at 0, onConfirmedClicked does nothing until another item is picked.
        boughtID = 0;
	}
	
	
	/**
	 * Confirmed click on item checks whether the
	 * player has enough gems and unlocks the item,
	 * otherwise opens the shop. Saves setup as well.
	 */
	private void onConfirmedClicked(){
		// 0 means no pending purchase. onCancelClicked resets boughtID to 0, and item 0 (the basic
		// color) is never sold, since the unlock lists are indexed id-1.
		if(boughtID==0){
    		return;
    	}
		
		// colorMenu and backMenu are never both true, so at most one of the two branches below
		// runs.
		if(colorMenu){
        	if(gemCount >= colorPrice){
        		gemCount -= colorPrice;
        		GamePreferences.instance.spentGems += colorPrice;
        		// Shows the old displayed value; render then counts the label down to the new
        		// gemCount.
        		totalGem.setText(""+(int) visualGems);
        	}else{
        		// Not enough gems: the shop opens and nothing is charged or unlocked.
        		game.setScreen(new ShopScreen(game));
        		onCancelClicked();
        		return;
        	}
        	// unlockedColors is the same list object as prefs.unlockedColors, since loadSettings
        	// assigns the reference. This marks the color unlocked in the prefs before
        	// saveSettings writes them.
        	unlockedColors.set(boughtID-1,true);
        	onColorClicked(btnColors.get(boughtID));
        }
        
        if(backMenu){
        	if(gemCount >= backPrice){
        		gemCount -= backPrice;
        		GamePreferences.instance.spentGems += backPrice;
        		totalGem.setText(""+(int) visualGems);
        	}else{
        		game.setScreen(new ShopScreen(game));
        		onCancelClicked();
        		return;
        	}
        	unlockedBacks.set(boughtID-1,true);
        	onBackIconClicked(boughtID);
        }
        
        saveSettings();
        onCancelClicked();
        rebuildStage();
	}
	
	/**
	 * This method opens the purchase window showing the specific icon 
	 * which was clicked by user.
	 */
	private void purchase(){
		winPurchase.setVisible(true);
        btnOutOfPurchase.setVisible(true);
        
        if(colorMenu){
        	// Shows the color to buy as a tinted swatch.
        	itemPurchase.setColor(redArray[boughtID-1], greenArray[boughtID-1], blueArray[boughtID-1], 1.0f);
        	itemPurchase.setDrawable(skinCircular, "space");
        }
        
        if(backMenu){
        	itemPurchase.setColor(Constants.theColor);
        	// Background previews use the skin region b followed by the id, tinted with the theme
        	// color.
        	itemPurchase.setDrawable(skinBackground, "b"+boughtID);
        	if(boughtID==2){
        		// Widens the preview for the 512x461 image. It scales the current width, so
        		// onCancelClicked restores H/4 before the next preview; otherwise the widths would
        		// compound.
        		itemPurchase.setWidth(512*itemPurchase.getWidth()/461);
        	}
        }
	}
	
}
