/*
 * Provides an editor where the player tunes four preset colors with red, green and blue sliders,
 * picks one of them as the active color, toggles a rainbow option, then saves and returns to
 * ColorScreen. show creates the stage and calls rebuildStage, which reloads GamePreferences and
 * stacks three layers: sliders with preset swatches, a return button, and a hidden undo button.
 * Every frame render calls updateAll, which copies the slider values into whichever swatch
 * selectedButton names and reveals undo once that swatch changes. Undo, resize and the debug timer
 * all rebuild from the stored preferences, so they drop unsaved edits. Saving writes the selected
 * swatch into Constants.theColor and every preset into the preferences.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

public class PremiumColorScreen extends AbstractGameScreen
{
	@SuppressWarnings("unused")
	private static final String TAG = PremiumColorScreen.class
			.getName();
	
	/**
	 * Shared preferences instance; rebuildStage reloads it from storage and saveSettings writes it
	 * back.
	 */
	GamePreferences prefs;
	
	private Stage stage;
    /**
     * Recreated on every rebuildStage and disposed there and in hide, so each rebuild holds only
     * one skin.
     */
    private Skin skinCircular;
    
    /**
     * The sliders have no change listeners; updateAll polls their values each frame and pushes
     * them into the selected swatch.
     */
    private Slider sldRed;
    private Slider sldGreen;
    private Slider sldBlue;
    
    /**
     * The four preset swatches; their actor colors hold the edited values until saveSettings
     * copies them into the preferences.
     */
    private Button extraColor_1;
    private Button extraColor_2;
    private Button extraColor_3;
    private Button extraColor_4;
    
    private Button rainbowEffect;
    
    private TextButton randomColor;
    
    private Button btnUndo;
    
    /**
     * Ranges from 1 to 4 and names the swatch the sliders edit, which also becomes the active
     * color on save.
     */
    private int selectedButton;
    
    /**
     * Countdown in seconds that starts at 0, so with debug on the first frame rebuilds at once,
     * then every DEBUG_REBUILD_INTERVAL seconds.
     */
    private float debugRebuildStage;
    
    private final float DEBUG_REBUILD_INTERVAL=20.0f;
    
    private boolean debugEnabled = false;
    
    public PremiumColorScreen (Game game)
    {
    	super(game);
    	
    	prefs = GamePreferences.instance;
    }
	
	private void rebuildStage()
	{
		// Loading first makes every rebuild start from the stored values, which is how undo and
		// resize discard unsaved edits.
		loadSettings();
		
		// The skin of an earlier rebuild is released with its atlas.
		if (skinCircular != null) skinCircular.dispose();
		skinCircular = new Skin(
				Gdx.files.internal("assets-raw/images/circular-ui.json"), 
				new TextureAtlas("assets-raw/images/circular-ui.pack"));
		
		// Linear filtering keeps the font smooth when labels are scaled with setFontScale below.
		skinCircular.getFont("default-font").getRegion().getTexture().setFilter(
				Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		Table layerControls = buildControlsLayer();
		Table layerSaveExit = buildSaveExitLayer();
		Table layerUndo = buildUndoLayer();
		
		// Removes the previous rebuild's actors so the layers are not stacked on top of an old
		// copy.
		stage.clear();
		Stack stack = new Stack();
		stage.addActor(stack);
		stack.setSize(
				Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		stack.add(layerControls);
		stack.add(layerSaveExit);
		stack.add(layerUndo);
	}
	
	private Table buildControlsLayer()
	{
		Table layer = new Table();
		layer.center();
		
		float Ypad_Top = Constants.VIEWPORT_GUI_HEIGHT;
		// Conversion is always 1 because Ypad_Top equals the GUI height; Dpi_Scale then divides
		// the computed width-to-height ratio by 16/9, so all sizes below shrink on narrower
		// viewports and grow on wider ones.
		float Conversion = (Ypad_Top/Constants.VIEWPORT_GUI_HEIGHT);
		float Dpi_Scale=(Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT/(16f/9f))*Conversion;
		
		Table activeTable = new Table();
		activeTable.center();
		
		Table sliderTable = new Table();
		sliderTable.left();
		
		Table row_1 = new Table();
		// A 0 to 1 range matches a color component; seeding from preset 1 is corrected further
		// down when another preset holds the selection.
		sldRed = new Slider(0f, 1f, 0.01f, false, skinCircular);
		sldRed.setValue(prefs.extra_1_r);
		Container<Slider> containerSldRed = new Container<Slider>(sldRed);
		containerSldRed.setTransform(true);
		containerSldRed.size(Constants.VIEWPORT_GUI_WIDTH/2.8f*Dpi_Scale, Constants.VIEWPORT_GUI_HEIGHT/9.6f*Dpi_Scale);
		containerSldRed.setOrigin(containerSldRed.getWidth() / 2.0f, containerSldRed.getHeight() / 2.0f);
		containerSldRed.setPosition(Constants.VIEWPORT_GUI_WIDTH/8f, Constants.VIEWPORT_GUI_HEIGHT/2.4f);
		row_1.add(containerSldRed).padRight(Constants.VIEWPORT_GUI_HEIGHT/24.0f);
		// Small swatch beside the slider, tinted with the channel that slider controls.
		Image rRed = new Image(skinCircular, "color-up");
		rRed.setColor(1f, 0f, 0f, 1f);
		row_1.add(rRed).width(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale).height(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale);
		sliderTable.add(row_1);
		sliderTable.row();
		
		Table row_2 = new Table();
		sldGreen = new Slider(0f, 1f, 0.01f, false, skinCircular);
		sldGreen.setValue(prefs.extra_1_g);
		Container<Slider> containerSldGreen = new Container<Slider>(sldGreen);
		containerSldGreen.setTransform(true);
		containerSldGreen.size(Constants.VIEWPORT_GUI_WIDTH/2.8f*Dpi_Scale, Constants.VIEWPORT_GUI_HEIGHT/9.6f*Dpi_Scale);
		containerSldGreen.setOrigin(containerSldGreen.getWidth() / 2.0f, containerSldGreen.getHeight() / 2.0f);
		containerSldGreen.setPosition(Constants.VIEWPORT_GUI_WIDTH/8f, Constants.VIEWPORT_GUI_HEIGHT/2.4f);
		row_2.add(containerSldGreen).padRight(Constants.VIEWPORT_GUI_HEIGHT/24.0f);
		Image rGreen = new Image(skinCircular, "color-up");
		rGreen.setColor(0f, 1f, 0f, 1f);
		row_2.add(rGreen).width(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale).height(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale);
		sliderTable.add(row_2);
		sliderTable.row();
		
		Table row_3 = new Table();
		sldBlue = new Slider(0f, 1f, 0.01f, false, skinCircular);
		sldBlue.setValue(prefs.extra_1_b);
		Container<Slider> containerSldBlue = new Container<Slider>(sldBlue);
		containerSldBlue.setTransform(true);
		containerSldBlue.size(Constants.VIEWPORT_GUI_WIDTH/2.8f*Dpi_Scale, Constants.VIEWPORT_GUI_HEIGHT/9.6f*Dpi_Scale);
		containerSldBlue.setOrigin(containerSldBlue.getWidth() / 2.0f, containerSldBlue.getHeight() / 2.0f);
		containerSldBlue.setPosition(Constants.VIEWPORT_GUI_WIDTH/8f, Constants.VIEWPORT_GUI_HEIGHT/2.4f);
		row_3.add(containerSldBlue).padRight(Constants.VIEWPORT_GUI_HEIGHT/24.0f);
		Image rBlue = new Image(skinCircular, "color-up");
		rBlue.setColor(0f, 0f, 1f, 1f);
		row_3.add(rBlue).width(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale).height(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale);
		sliderTable.add(row_3);
		sliderTable.row();
		
		randomColor = new TextButton("RANDOM COLOR", skinCircular);
		sliderTable.add(randomColor).width(Constants.VIEWPORT_GUI_WIDTH/2.5f*Dpi_Scale).height(Constants.VIEWPORT_GUI_HEIGHT/12f*Dpi_Scale);
		randomColor.setColor(1f, 1f, 1f, 1f);
		randomColor.getLabel().setColor(1f, 1f, 1f, 1f);
		// Only moves the sliders; the next updateAll copies the random values into the selected
		// swatch and reveals undo if they differ.
		randomColor.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				sldRed.setValue(MathUtils.random(0f, 1f));
				sldGreen.setValue(MathUtils.random(0f, 1f));
				sldBlue.setValue(MathUtils.random(0f, 1f));
			}
		});
		randomColor.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1060f*Dpi_Scale);
		
		activeTable.add(sliderTable).padLeft(Constants.VIEWPORT_GUI_WIDTH/16f*Dpi_Scale).padRight(Constants.VIEWPORT_GUI_WIDTH/10.6f*Dpi_Scale).left();
		
		Table colorSelectTable = new Table();
		colorSelectTable.left();
		
		float size=Constants.VIEWPORT_GUI_HEIGHT/5.3f*Dpi_Scale;
		
		// Preset 1 is the fallback selection; it is never compared with Constants.theColor and
		// stays selected unless a later preset matches.
		extraColor_1 = new Button(skinCircular, "color");
		selectedButton=1;
		extraColor_1.setChecked(true);
		extraColor_1.setColor(prefs.extra_1_r, prefs.extra_1_g, prefs.extra_1_b, 1f);
		colorSelectTable.add(extraColor_1).width(size).height(size).padRight(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale).padBottom(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale);
		extraColor_1.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				// Loading the sliders from this swatch means the next updateAll writes its own
				// values back rather than copying the previously selected preset into it; onChange
				// reveals undo even when only the selection changed.
				selectedButton=1;
				sldRed.setValue(extraColor_1.getColor().r);
				sldGreen.setValue(extraColor_1.getColor().g);
				sldBlue.setValue(extraColor_1.getColor().b);
				extraColor_1.setChecked(true);
				extraColor_2.setChecked(false);
				extraColor_3.setChecked(false);
				extraColor_4.setChecked(false);
				onChange();
			}
		});
		
		extraColor_2 = new Button(skinCircular, "color");
		extraColor_2.setColor(prefs.extra_2_r, prefs.extra_2_g, prefs.extra_2_b, 1f);
		// A preset equal to the active color takes over the selection; if several presets match,
		// the last one compared ends up in selectedButton.
		if(Constants.theColor.equals(extraColor_2.getColor()))
		{
			selectedButton=2;
			extraColor_2.setChecked(true);
			extraColor_1.setChecked(false);
		}
		colorSelectTable.add(extraColor_2).width(size).height(size).padBottom(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale);
		extraColor_2.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				selectedButton=2;
				sldRed.setValue(extraColor_2.getColor().r);
				sldGreen.setValue(extraColor_2.getColor().g);
				sldBlue.setValue(extraColor_2.getColor().b);
				extraColor_1.setChecked(false);
				extraColor_2.setChecked(true);
				extraColor_3.setChecked(false);
				extraColor_4.setChecked(false);
				onChange();
			}
		});
		
		colorSelectTable.row();
		
		extraColor_3 = new Button(skinCircular, "color");
		extraColor_3.setColor(prefs.extra_3_r, prefs.extra_3_g, prefs.extra_3_b, 1f);
		if(Constants.theColor.equals(extraColor_3.getColor()))
		{
			selectedButton=3;
			extraColor_3.setChecked(true);
			extraColor_1.setChecked(false);
		}
		colorSelectTable.add(extraColor_3).width(size).height(size).padRight(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale);
		extraColor_3.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				selectedButton=3;
				sldRed.setValue(extraColor_3.getColor().r);
				sldGreen.setValue(extraColor_3.getColor().g);
				sldBlue.setValue(extraColor_3.getColor().b);
				extraColor_1.setChecked(false);
				extraColor_2.setChecked(false);
				extraColor_3.setChecked(true);
				extraColor_4.setChecked(false);
				onChange();
			}
		});
		
		extraColor_4 = new Button(skinCircular, "color");
		extraColor_4.setColor(prefs.extra_4_r, prefs.extra_4_g, prefs.extra_4_b, 1f);
		if(Constants.theColor.equals(extraColor_4.getColor()))
		{
			selectedButton=4;
			extraColor_4.setChecked(true);
			extraColor_1.setChecked(false);
		}
		colorSelectTable.add(extraColor_4).width(size).height(size);
		extraColor_4.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				selectedButton=4;
				sldRed.setValue(extraColor_4.getColor().r);
				sldGreen.setValue(extraColor_4.getColor().g);
				sldBlue.setValue(extraColor_4.getColor().b);
				extraColor_1.setChecked(false);
				extraColor_2.setChecked(false);
				extraColor_3.setChecked(false);
				extraColor_4.setChecked(true);
				onChange();
			}
		});
		
		// For any selection other than preset 1 the sliders are reset to the active color, which
		// equals that preset's color, so the first updateAll does not overwrite it with preset 1's
		// values.
		if(selectedButton!=1)
		{
			sldRed.setValue(Constants.theColor.r);
			sldGreen.setValue(Constants.theColor.g);
			sldBlue.setValue(Constants.theColor.b);
		}
		
		activeTable.add(colorSelectTable).padRight(Constants.VIEWPORT_GUI_HEIGHT/24.0f*Dpi_Scale);
		
		rainbowEffect = new Button(skinCircular, "rainbow");
		// Restores the saved toggle; a click only reveals undo, and the checked state is read back
		// in saveSettings.
		if(prefs.rainbowEffect)
			rainbowEffect.setChecked(true);
		// Two swatch heights plus a gap, so the button spans both rows of presets.
		activeTable.add(rainbowEffect).width(size).height(2f*size+Constants.VIEWPORT_GUI_HEIGHT/24.0f).padRight(Constants.VIEWPORT_GUI_WIDTH/16f*Dpi_Scale);
		rainbowEffect.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				onChange();
			}
		});
		
		layer.add(activeTable).center().expand();
		
		// debug
		if (debugEnabled)
			layer.debug();
		
		return layer;
	}
	
	private Table buildSaveExitLayer()
	{
		Table layer = new Table();
		layer.center().top();
		
		Table saveExitTable = new Table();
		// Saves and leaves; a ChangeListener fires on each click because clicking a Button toggles
		// its checked state.
		Button buttonSaveExit = new Button(skinCircular, "return");
		buttonSaveExit.setColor(1f, 1f, 1f, 1f);
		layer.add(buttonSaveExit).center().left().width(Constants.VIEWPORT_GUI_HEIGHT/4.5f)
				.height(Constants.VIEWPORT_GUI_HEIGHT/9.6f).
				padLeft(Constants.VIEWPORT_GUI_WIDTH/26.6f).padTop(Constants.VIEWPORT_GUI_HEIGHT/16f).expandX();
		buttonSaveExit.addListener(new ChangeListener(){
			@Override
			public void changed (ChangeEvent event, Actor actor)
			{
				onSaveClicked();
			}
		});
		
		// Empty label that only fills the right-hand cell of the top bar.
		Label label = new Label("", skinCircular);
		label.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/480f);
		saveExitTable.add(label).expandY();
		layer.add(saveExitTable).center().right().padTop(Constants.VIEWPORT_GUI_HEIGHT/16f);
		
		return layer;
	}

	private Table buildUndoLayer()
	{
		Table layer = new Table();
		layer.center().bottom().padBottom(Constants.VIEWPORT_GUI_HEIGHT/14.0f);
		
		// Same scale as in buildControlsLayer; Conversion divides the GUI height by itself and is
		// therefore 1.
		float Conversion = (Constants.VIEWPORT_GUI_HEIGHT/Constants.VIEWPORT_GUI_HEIGHT);
		float Dpi_Scale=(Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT/(16f/9f))*Conversion;
		
		// Two thirds of a preset swatch's size, with the width trimmed by a hundredth of the GUI
		// height.
		float size=Constants.VIEWPORT_GUI_HEIGHT/5.3f*Dpi_Scale*(2f/3f);
		btnUndo = new Button(skinCircular, "restart");
		layer.add(btnUndo).width(size-Constants.VIEWPORT_GUI_HEIGHT/100f).height(size);
		btnUndo.addListener(new ChangeListener(){
			@Override
			public void changed (ChangeEvent event, Actor actor)
			{
				onUndoClicked();
			}
		});
		// Stays hidden and disabled until onChange; each rebuild creates a fresh hidden button, so
		// undo disappears again after use.
		btnUndo.setVisible(false);
		btnUndo.setDisabled(true);
		
		return layer;
	}
	
	// Events
	
	private void onSaveClicked ()
	{
		saveSettings();
		// Saving happens before the switch because libGDX calls hide on this screen during
		// setScreen, which disposes the stage and skin.
		game.setScreen(new ColorScreen(game));
	}
	
	private void onCancelClicked ()
	{
		// Leaves without saveSettings, so unsaved slider, selection and rainbow changes are lost.
		game.setScreen(new ColorScreen(game));
	}
	
	private void onUndoClicked ()
	{
		// Rebuilds from reloaded preferences, restoring every preset, the selection and the
		// rainbow toggle to their stored state.
		rebuildStage();
	}
	
	private void onChange()
	{
		// Only enables the undo button; nothing is stored until saveSettings.
		btnUndo.setVisible(true);
		btnUndo.setDisabled(false);
	}
	
	// Rendering
	
	@Override
	public void render (float deltaTime)
	{
		// (1) Clear screen
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// With debug on, the stage is rebuilt periodically from the stored preferences, which also
		// discards unsaved edits.
		if (debugEnabled)
		{
			debugRebuildStage -= deltaTime;
			if (debugRebuildStage <= 0)
			{
				debugRebuildStage = DEBUG_REBUILD_INTERVAL;
				
				rebuildStage();
			}
		}
		
		// Runs before act and draw so the selected swatch shows the sliders' current values in the
		// same frame.
		updateAll();
		
		// (2) Update objects
		stage.act(deltaTime);
		// (3) Render scene
		stage.draw();
		
		// Process back button
		if (Gdx.input.isKeyPressed(Keys.BACK))
			onCancelClicked();
	}
	
	@Override
	public void resize (int width, int height)
	{
		// Resize stage
		stage.getViewport().update(width, height, true);
		
		// Rebuilding after the viewport update lays out against the new size; it reloads
		// preferences too, so a resize drops unsaved edits.
		rebuildStage();
	}
	
	@Override
	public void show ()
	{
		// The stretch viewport keeps the GUI coordinate size fixed at the constants and scales it
		// to the window, so the layout math uses those constants directly.
		stage = new Stage(new StretchViewport(
				Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT));
		// The stage must receive input for the sliders and buttons to respond.
		Gdx.input.setInputProcessor(stage);
		
		rebuildStage();
	}
	
	@Override
	public void hide ()
	{
		stage.dispose();
		// Both are recreated in show and rebuildStage, so the screen can be shown again after
		// this.
		skinCircular.dispose();
	}
	
	private void loadSettings()
	{
		// Overwrites any unsaved values held in the shared instance with the stored ones.
		prefs.load();
	}
    
	private void updateAll()
	{
		// For example, with sliders at 0.5, 0.2 and 0.9 and selectedButton 3, preset 3 becomes
		// (0.5, 0.2, 0.9, 1); because any component that differs exactly from its old value calls
		// onChange, undo appears.
		switch(selectedButton)
		{
			case 1:
				float oldR1=extraColor_1.getColor().r;
				float oldG1=extraColor_1.getColor().g;
				float oldB1=extraColor_1.getColor().b;
				
				extraColor_1.setColor(sldRed.getValue(), sldGreen.getValue(), sldBlue.getValue(), 1f);
				
				if(oldR1!=extraColor_1.getColor().r || oldG1!=extraColor_1.getColor().g || oldB1!=extraColor_1.getColor().b)
					onChange();
			break;
			case 2:
				float oldR2=extraColor_2.getColor().r;
				float oldG2=extraColor_2.getColor().g;
				float oldB2=extraColor_2.getColor().b;
				
				extraColor_2.setColor(sldRed.getValue(), sldGreen.getValue(), sldBlue.getValue(), 1f);
				
				if(oldR2!=extraColor_2.getColor().r || oldG2!=extraColor_2.getColor().g || oldB2!=extraColor_2.getColor().b)
					onChange();
			break;
			case 3:
				float oldR3=extraColor_3.getColor().r;
				float oldG3=extraColor_3.getColor().g;
				float oldB3=extraColor_3.getColor().b;
				
				extraColor_3.setColor(sldRed.getValue(), sldGreen.getValue(), sldBlue.getValue(), 1f);
				
				if(oldR3!=extraColor_3.getColor().r || oldG3!=extraColor_3.getColor().g || oldB3!=extraColor_3.getColor().b)
					onChange();
			break;
			case 4:
				float oldR4=extraColor_4.getColor().r;
				float oldG4=extraColor_4.getColor().g;
				float oldB4=extraColor_4.getColor().b;
				
				extraColor_4.setColor(sldRed.getValue(), sldGreen.getValue(), sldBlue.getValue(), 1f);
				
				if(oldR4!=extraColor_4.getColor().r || oldG4!=extraColor_4.getColor().g || oldB4!=extraColor_4.getColor().b)
					onChange();
			break;
		}
	}
	
	private void saveSettings()
	{
		switch(selectedButton)
		{
			case 1:
				// The active color comes from the selected swatch; buildControlsLayer always
				// leaves selectedButton between 1 and 4, so one case matches.
				Constants.theColor=extraColor_1.getColor();
			break;
			case 2:
				Constants.theColor=extraColor_2.getColor();
			break;
			case 3:
				Constants.theColor=extraColor_3.getColor();
			break;
			case 4:
				Constants.theColor=extraColor_4.getColor();
			break;
		}
		
		// The active color's components are stored separately from the presets.
		prefs.r=Constants.theColor.r;
		prefs.g=Constants.theColor.g;
		prefs.b=Constants.theColor.b;
		
		// All four presets are written, not only the selected one, so edits made before switching
		// presets are kept too.
		prefs.extra_1_r=extraColor_1.getColor().r;
		prefs.extra_1_g=extraColor_1.getColor().g;
		prefs.extra_1_b=extraColor_1.getColor().b;
		
		prefs.extra_2_r=extraColor_2.getColor().r;
		prefs.extra_2_g=extraColor_2.getColor().g;
		prefs.extra_2_b=extraColor_2.getColor().b;
		
		prefs.extra_3_r=extraColor_3.getColor().r;
		prefs.extra_3_g=extraColor_3.getColor().g;
		prefs.extra_3_b=extraColor_3.getColor().b;
		
		prefs.extra_4_r=extraColor_4.getColor().r;
		prefs.extra_4_g=extraColor_4.getColor().g;
		prefs.extra_4_b=extraColor_4.getColor().b;
		
		prefs.rainbowEffect=rainbowEffect.isChecked();
		
		// Persists everything written above; before this call the changes exist only in memory.
		prefs.save();
	}
}
