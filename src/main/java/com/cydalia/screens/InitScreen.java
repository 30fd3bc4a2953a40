/*
 * Plays a timed splash sequence on a scene2d stage: a studio logo fades in and holds, then
 * cross-fades into the game logo, which holds and fades out before the game switches to
 * MenuScreen. show() creates the stage and the two overlaid logo tables, and resize() rebuilds
 * them for the new size. render() advances three shared timers each frame and turns them into the
 * alpha of each table. hide() releases the stage and skin, so render must not use them after the
 * screen change.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.util.Constants;

public class InitScreen extends AbstractGameScreen {

    private static final String TAG = InitScreen.class.getName();

    private Stage stage;
    private Skin skinCircular;

    /**
     * Counts down the two-second hold of the studio logo, then, after the cross-fade, counts back
     * up from about zero to time the 1.5-second hold of the game logo.
     */
    private float timeShowing = 2.0f;
    /**
     * introAlpha rises just past 1 for the fade-in and later falls below 0 for the fade-out; alpha
     * falls from 1 to 0 during the cross-fade, where the studio logo takes alpha and the game logo
     * 1 - alpha.
     */
    private float introAlpha = 0.0f, alpha = 1.0f;
    private Table compLogo, gameLogo;

    /**
     * Starts at zero, so with debugEnabled the first frame rebuilds the stage, then every five
     * seconds after that.
     */
    private float debugRebuildStage;
    private final float DEBUG_REBUILD_INTERVAL = 5.0f;
    private boolean debugEnabled = false;

    public InitScreen(Game game) {
        super(game);
    }

    private void rebuildStage() {
        // The skin of an earlier rebuild is released with its atlas.
        if (skinCircular != null) skinCircular.dispose();
        skinCircular = new Skin(Gdx.files.internal("assets-raw/images/circular-ui.json"),
                new TextureAtlas("assets-raw/images/circular-ui.pack"));

        // Linear filtering keeps the skin font smooth when the labels scale it with setFontScale.
        skinCircular.getFont("default-font").getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        Table layerCompLogo = buildCompLogoLayer();
        Table layerGameLogo = buildGameLogoLayer();
        // Clearing first drops the actors of the previous build; the Stack gives both tables the
        // full GUI area, so the game logo layer, added second, lies over the studio layer.
        stage.clear();
        Stack stack = new Stack();
        stage.addActor(stack);
        stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        stack.add(layerCompLogo);
        stack.add(layerGameLogo);
    }

    private Table buildCompLogoLayer() {
        compLogo = new Table();
        compLogo.center().center();
        Image imgLogo = new Image(skinCircular, "logo");
        compLogo.setColor(1, 1, 1, 1);
        compLogo.add(imgLogo).width(Constants.VIEWPORT_GUI_HEIGHT * 2.f / 5.f)
                .height(Constants.VIEWPORT_GUI_HEIGHT * 2.f / 5.f)
                .padTop(Constants.VIEWPORT_GUI_HEIGHT / 20).row();
        Label labelComp = new Label("H O L L Y    S T U D I O", skinCircular);
        // Scales with the GUI height: a height of 800 gives 1, and 400 gives 0.5.
        labelComp.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 800.f);
        compLogo.add(labelComp).center().padTop(Constants.VIEWPORT_GUI_HEIGHT / 60).row();
        Label labelPres = new Label("presents...", skinCircular);
        labelPres.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1200.f);
        compLogo.add(labelPres).center();

        return compLogo;
    }

    private Table buildGameLogoLayer() {
        gameLogo = new Table();
        gameLogo.center().center();
        Image imgLogo = new Image(skinCircular, "circular-logo");
        // Starts fully transparent; render raises it only after the fade-in is over.
        gameLogo.setColor(1, 1, 1, 0);
        gameLogo.add(imgLogo).width(Constants.VIEWPORT_GUI_HEIGHT * 2.f / 5.f)
                .height(Constants.VIEWPORT_GUI_HEIGHT * 2.f / 5.f)
                .padTop(Constants.VIEWPORT_GUI_HEIGHT / 20).row();
        Label labelGame = new Label("C I R C U L A R", skinCircular);
        labelGame.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 800.f);
        gameLogo.add(labelGame).center().padTop(Constants.VIEWPORT_GUI_HEIGHT / 60).row();
        // A blank row at the same scale as the "presents..." line gives both layers equal row
        // heights, so the two logos line up when stacked.
        Label labelGap = new Label(" ", skinCircular);
        labelGap.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1200.f);
        gameLogo.add(labelGap).center();

        return gameLogo;
    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (debugEnabled) {
            debugRebuildStage -= deltaTime;
            if (debugRebuildStage <= 0) {
                debugRebuildStage = DEBUG_REBUILD_INTERVAL;
                rebuildStage();
            }
        }

        // Fade in the studio logo, hold it, cross-fade to the game logo,
        // hold again, then fade out and move on to the menu.
        if (introAlpha < 1.0f && alpha > 0.0f) {
            introAlpha += deltaTime;
        }

        // Needs introAlpha strictly above 1, so the hold begins only once the fade-in has
        // overshot.
        if (alpha > 0.0f && introAlpha > 1.0f) {
            timeShowing -= deltaTime;
        }

        if (timeShowing <= 0.0f && alpha > 0.0f) {
            // At twice the frame time, the cross-fade lasts half a second.
            alpha -= deltaTime * 2.0f;
        }

        // timeShowing is at or just below zero here, so it now measures the time since the
        // cross-fade ended.
        if (alpha <= 0.0f) {
            timeShowing += deltaTime;
        }

        if (alpha <= 0.0f && timeShowing > 1.5f) {
            introAlpha -= deltaTime * 2.0f;
        }

        // At 60 fps this gives about 1 s of fade-in, 2 s of hold, 0.5 s of cross-fade, 1.5 s of
        // hold and 0.5 s of fade-out.
        if (introAlpha < 1.0f && alpha > 0.0f) {
            compLogo.setColor(1, 1, 1, introAlpha);
        } else {
            compLogo.setColor(1, 1, 1, alpha);
        }
        // During the fade-out the game logo stays at 1 - alpha until introAlpha drops below 1,
        // then follows introAlpha down to zero.
        if (introAlpha >= 1.0f) {
            gameLogo.setColor(1, 1, 1, 1.0f - alpha);
        } else if (alpha <= 0.0f) {
            gameLogo.setColor(1, 1, 1, introAlpha);
        }

        if (introAlpha < 0.0f) {
            game.setScreen(new MenuScreen(game));
            // hide() has disposed the stage, so the frame ends here.
            return;
        }

        stage.act(deltaTime);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Centring the camera keeps the fixed GUI area filling the window before the actors are
        // rebuilt.
        stage.getViewport().update(width, height, true);
        rebuildStage();
    }

    @Override
    public void show() {
        // The stage must exist before rebuildStage, which clears it and adds the stack.
        stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT));
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        rebuildStage();
    }

    @Override
    public void hide() {
        stage.dispose();
        skinCircular.dispose();
    }

}
