/*
 * Shows a fixed information page with a button that opens PremiumColorScreen and a menu button
 * back to MenuScreen. show() creates the stage, makes it the input processor and builds the
 * layout. Game.setScreen then calls resize(), which rebuilds it, so the page is built twice on
 * entry and the first skin is disposed. render() draws the stage and polls the back key. When
 * debugEnabled is set, the layout is also rebuilt periodically.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.util.Constants;

public class InfoScreen extends AbstractGameScreen
{
    private static final String TAG = InfoScreen.class.getName();
    /**
     * Seconds between forced rebuilds, used only when debugEnabled is true.
     */
    private final float DEBUG_REBUILD_INTERVAL = 25.0f;
    private boolean debugEnabled = false;
    /**
     * Starts at 0, so with debugging enabled the first frame rebuilds at once, then every 25
     * seconds.
     */
    private float debugRebuildStage;

    private Skin skinCircular;
    private Stage stage;


    public InfoScreen(Game game)
    {
        super(game);
    }

    /**
     * Requires the stage from show(); a new skin and atlas are loaded on each rebuild.
     */
    private void rebuildStage()
    {
        // The skin of an earlier rebuild is released with its atlas.
        if (skinCircular != null) skinCircular.dispose();
        skinCircular = new Skin(Gdx.files.internal("assets-raw/images/circular-ui.json"),
                new TextureAtlas("assets-raw/images/circular-ui.pack"));
        skinCircular.getFont("default-font").getRegion()
                .getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        Table layerInfo = buildInfoLayer();


        // assemble stage
        stage.clear();
        Stack stack = new Stack();
        stage.addActor(stack);
        stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        stack.add(layerInfo);
    }


    private Table buildInfoLayer()
    {
        Table layerInfo = new Table();
        layerInfo.center().center();


        // Font scale grows with the GUI height: a height of 1200 gives scale 1, and the other
        // labels use fractions of it.
        float desSize = Constants.VIEWPORT_GUI_HEIGHT/1200f;


        Label label  = new Label("FINALLY HAVE SPACE ON YOUR PHONE?! :)", skinCircular);
        label.setFontScale(desSize * 1.25f);
        label.setColor(Constants.theColor);
        layerInfo.add(label).left().row();

        label = new Label("SINCE YOU DIDN'T HAVE SPACE BEFORE\n" +
                "AND I'M AN AWESOME PERSON, I'M GIFTING\n" +
                "YOU THE CUSTOM COLORS FEATURE SO\n" +
                "YOU CAN ENJOY YOUR QUARANTINE ;) <3", skinCircular);
        label.setFontScale(desSize);
        label.setColor(Constants.theColor);
        layerInfo.add(label).padTop(Constants.VIEWPORT_GUI_HEIGHT/24).row();


        // Holds the feature list on the left and the premium button with its caption on the right.
        Table tblFeature = new Table();
        tblFeature.center();
        label = new Label("IT CONTAINS:\n" +
                "   > 4 CUSTOM COLOR SLOTS.\n" +
                "   > MULTICOLOR OPTION FOR\n" +
                "      IN GAME EFFECT.", skinCircular);
        label.setFontScale(0.75f*desSize);
        label.setColor(Constants.theColor);
        tblFeature.add(label);


        Table tblPremium = new Table();
        tblPremium.center().center();

        Button btnPremium = new Button(skinCircular, "premium");
        btnPremium.setColor(1,1,1,1);
        // Square premium button a quarter of the GUI height on each side, with its caption in the
        // row below.
        tblPremium.add(btnPremium).width(Constants.VIEWPORT_GUI_HEIGHT/4)
                .height(Constants.VIEWPORT_GUI_HEIGHT/4).padBottom(5f).row();
        btnPremium.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                game.setScreen(new PremiumColorScreen(game));
            }
        });
        label = new Label("CLICK TO TRY IT!", skinCircular);
        label.setFontScale(desSize*0.55f);
        label.setColor(Constants.theColor);
        tblPremium.add(label);


        // Left padding of H/12 separates the premium block from the feature text.
        tblFeature.add(tblPremium).padLeft(Constants.VIEWPORT_GUI_HEIGHT/12);



        layerInfo.add(tblFeature).padTop(Constants.VIEWPORT_GUI_HEIGHT/24).row();


        Button btnMenu = new Button(skinCircular, "menu");
        btnMenu.setColor(Constants.theColor);
        // Menu button sits in the last row below the feature block.
        layerInfo.add(btnMenu).bottom().width(Constants.VIEWPORT_GUI_HEIGHT/10)
                .height(Constants.VIEWPORT_GUI_HEIGHT/12).padTop(Constants.VIEWPORT_GUI_HEIGHT/24);
        btnMenu.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                onBackClicked();
            }
        });

        return layerInfo;
    }

    @Override
    public void render(float deltaTime)
    {
        // clear the screen
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (debugEnabled)
        {
            debugRebuildStage -= deltaTime;
            if (debugRebuildStage <= 0)
            {
                debugRebuildStage = DEBUG_REBUILD_INTERVAL;
                rebuildStage();
            }
        }


        // don't forget to call act and draw on the stage
        stage.act(deltaTime);
        stage.draw();
        // No edge detection here: the first frame the back key is held switches to the menu.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK))
            onBackClicked();


    }

    @Override
    public void resize(int width, int height)
    {
        stage.getViewport().update(width, height, true);

        rebuildStage();
    }

    @Override
    public void show()
    {
        stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH,
                Constants.VIEWPORT_GUI_HEIGHT));

        // The stage takes input from the moment the screen is shown.
        Gdx.input.setInputProcessor(stage);

        rebuildStage();
    }

    @Override
    public void hide()
    {
        // Releases the stage and the skin from the latest rebuild; a return to this page builds
        // them again in show().
        stage.dispose();
        skinCircular.dispose();
    }

    private void onBackClicked()
    {
        game.setScreen(new MenuScreen(game));
    }



}
