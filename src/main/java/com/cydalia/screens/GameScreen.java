/*
 * Runs one round of the game mode named by the static gameMode, drawing the world behind a scene2d
 * GUI stage. show() creates the mode's WorldController, its renderer and the stage. It also loads
 * the matching stored record. Game.setScreen then calls resize(), which builds the GUI through
 * rebuildStage(), so show must come first. render() holds the world still for a half-second
 * countdown, then updates and draws it and handles the back key. Two stacks swap visibility
 * between play and pause. A warning window holds back menu or restart while the score is close to
 * or above the record.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.game.Assets;
import com.cydalia.game.WorldController;
import com.cydalia.game.WorldRenderer;
import com.cydalia.game.gameModes.AsteroidsMode;
import com.cydalia.game.gameModes.BlocksMode;
import com.cydalia.game.gameModes.BombsMode;
import com.cydalia.game.gameModes.ClassicMode;
import com.cydalia.game.gameModes.ZombieMode;
import com.cydalia.util.AudioManager;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

public class GameScreen extends AbstractGameScreen
{
    private static final String TAG = GameScreen.class.getName();
    public enum GAME_MODE
    {
        CLASSIC, BOMBS, ZOMBIE, ASTEROID, BLOCKS
    }
    /**
     * Read only by show() to pick the mode class and its record; restart keeps it, so a new
     * GameScreen plays the same mode.
     */
    public static GAME_MODE gameMode;
    /**
     * Action that PROCEED in the warning window carries out: 1 goes to the menu, 2 restarts,
     * anything else only hides the window. pauseGame() resets it to 0.
     */
    private int actionButton;
    private int currentRecord;
    /**
     * Recomputed by calculateWarning() on each pause; CANCEL clears it, so later menu or restart
     * clicks in the same pause act at once.
     */
    private boolean shouldShowWarning;
    private Stack GameStack, PauseStack;
    private WorldController worldController;
    private WorldRenderer worldRenderer;
    private Stage stage;
    private boolean rainbowEffect;
    private Button btnOutOfOptions;


    /**
     * Seconds left before the world starts updating; show() resets it to 0.5 for each new round.
     */
    private float countDown = 0.5f;

    public boolean paused = false;
    /**
     * Edge detection for the back key: an action runs once per press, not on every frame the key
     * is held.
     */
    private boolean backKeyPressed = false;

    public GameScreen(Game game)
    {
        super(game);
    }

    private Skin skinCircular;

    /**
     * Needs stage and worldController from show(). The exit window is added last, so it draws
     * above both stacks and starts hidden again after a rebuild.
     */
    private void rebuildStage()
    {
        // The skin of an earlier rebuild is released with its atlas.
        if (skinCircular != null) skinCircular.dispose();
        skinCircular = new Skin(Gdx.files.internal("assets-raw/images/circular-ui.json"),
                new TextureAtlas("assets-raw/images/circular-ui.pack"));
        skinCircular.getFont("default-font").getRegion()
                .getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);







        // build all layers
        stage.clear();
        // The mode builds its own in-game UI, and this stack becomes the visible layer while
        // playing.
        GameStack = worldController.buildGameModeUI(skinCircular);

        // A transparent full-height button over the mode UI, so a tap in the central area pauses
        // the game.
        GameStack.add(buildPauseLayer(skinCircular));
        PauseStack = new Stack();
        PauseStack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        PauseStack.add(buildPauseBtnLayer());
        PauseStack.add(buildControlsLayer());
        // Added last so this full-screen overlay lies above the menu and restart buttons and takes
        // every click while the warning is open.
        PauseStack.add(buildOutOfWindowLayer());

        // Visibility follows paused, so a resize during a pause rebuilds straight into the pause
        // layout.
        if(paused)
            GameStack.setVisible(false);
        else PauseStack.setVisible(false);

        stage.addActor(GameStack);
        stage.addActor(PauseStack);
        stage.addActor(buildExitWindowLayer());

    }

    private Table buildPauseLayer(Skin skin)
    {
        Table layer = new Table();
        layer.center();
        layer.center();

        Button btnMenu = new Button(skin, "play");
        btnMenu.setColor(0,0,0,0);
        // With GUI height H, the button is 4H/5 square with H/10 padding above and below, so the
        // cell spans the full height H.
        layer.add(btnMenu).width(Constants.VIEWPORT_GUI_HEIGHT/5*4).height(Constants.VIEWPORT_GUI_HEIGHT/5*4)
                .padTop(Constants.VIEWPORT_GUI_HEIGHT/10).padBottom(Constants.VIEWPORT_GUI_HEIGHT/10)
                .expandX().expandY();
        btnMenu.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                pauseGame();
            }
        });

        return layer;
    }
    private Table buildPauseBtnLayer()
    {
        Table layer = new Table();
        layer.center();
        layer.center();

        // Same size and place as the pause trigger in buildPauseLayer, so tapping the same spot
        // again resumes.
        Button btnMenu = new Button(skinCircular, "pause");
        btnMenu.setColor(Constants.theColor);
        layer.add(btnMenu).width(Constants.VIEWPORT_GUI_HEIGHT/5*4).height(Constants.VIEWPORT_GUI_HEIGHT/5*4)
                .padTop(Constants.VIEWPORT_GUI_HEIGHT/10).padBottom(Constants.VIEWPORT_GUI_HEIGHT/10)
                .expandX().expandY();
        btnMenu.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                resumeGame();
            }
        });

        return layer;
    }
    private Table buildControlsLayer()
    {
        Table layer = new Table();
        layer.center();
        layer.bottom();

        // Control buttons are sized from a sixth of the GUI height.
        float imgSize = Constants.VIEWPORT_GUI_HEIGHT/6;

        Button btnMenu = new Button(skinCircular, "menu");
        btnMenu.setColor(Constants.theColor);
        // The large right padding pushes the menu button far left of the restart button in the
        // same bottom row.
        layer.add(btnMenu).bottom().width(imgSize- Constants.VIEWPORT_GUI_HEIGHT/48).height(imgSize- Constants.VIEWPORT_GUI_HEIGHT/48)
                .padRight(Constants.VIEWPORT_GUI_HEIGHT/5*3.7f).padBottom(Constants.VIEWPORT_GUI_HEIGHT/10);
        btnMenu.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                // When the round is worth keeping, the menu click is only remembered as action 1
                // and the warning opens; otherwise it leaves immediately.
                if(shouldShowWarning)
                {
                    actionButton = 1;
                    winExit.setVisible(true);
                    btnOutOfOptions.setVisible(true);
                }
                else onMenuClicked();
            }
        });

        Button btnRestart = new Button(skinCircular, "restart");
        btnRestart.setColor(Constants.theColor);
        layer.add(btnRestart).bottom().width(imgSize-Constants.VIEWPORT_GUI_WIDTH/80).height(imgSize)
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT/10);
        btnRestart.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                // Same gate as the menu button, but it stores action 2 so PROCEED restarts.
                if(shouldShowWarning)
                {
                    actionButton = 2;
                    winExit.setVisible(true);
                    btnOutOfOptions.setVisible(true);
                }
                else onRestartClicked();
            }
        });

        return layer;
    }

    private Table buildOutOfWindowLayer()
    {
        Table layer = new Table();
        layer.center();
        layer.center();

        // Invisible full-screen button shown only with the warning window; a click outside the
        // window closes it but keeps shouldShowWarning, unlike CANCEL.
        btnOutOfOptions = new Button(skinCircular, "color");
        btnOutOfOptions.setColor(0,0,0,0);
        btnOutOfOptions.setVisible(false);
        btnOutOfOptions.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                winExit.setVisible(false);
                btnOutOfOptions.setVisible(false);
            }
        });
        layer.add(btnOutOfOptions).width(Constants.VIEWPORT_GUI_WIDTH).height(Constants.VIEWPORT_GUI_HEIGHT);

        return layer;
    }

    private Window winExit;
    private Label warningLbl;

    /**
     * The message text starts empty, and a rebuild keeps the one shown before. calculateWarning
     * fills it on each pause.
     */
    private Table buildExitWindowLayer()
    {

        winExit = new Window("", skinCircular);
        // Built once per rebuild and kept in winExit so the control listeners and render() can
        // toggle it.
        winExit.center().center();

        winExit.setColor(Constants.theColor);

        Label title = new Label("WARNING", skinCircular);
        title.setColor(Constants.theColor);
        title.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1000f);
        winExit.add(title).padTop(Constants.VIEWPORT_GUI_HEIGHT/64).row();

        warningLbl = new Label(warningLbl == null ? "" : warningLbl.getText(), skinCircular);
        warningLbl.setColor(Constants.theColor);
        warningLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1400f);
        winExit.add(warningLbl).padTop(Constants.VIEWPORT_GUI_HEIGHT/64).row();

        Table tblButtons = new Table();
        tblButtons.center().center();

        TextButton btnMenu = new TextButton("PROCEED", skinCircular);
        btnMenu.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                // Runs the action remembered by the button that opened the window.
                if(actionButton == 1)
                {
                    onMenuClicked();
                }
                else if(actionButton == 2)
                {
                    onRestartClicked();
                }
                else
                    winExit.setVisible(false);
            }
        });
        btnMenu.setColor(Constants.theColor);
        btnMenu.getLabel().setColor(Constants.theColor);
        btnMenu.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1060f);

        tblButtons.add(btnMenu).padRight(Constants.VIEWPORT_GUI_HEIGHT/30)
                .width(Constants.VIEWPORT_GUI_HEIGHT/2.25f)
                .height(Constants.VIEWPORT_GUI_HEIGHT/12f);

        btnMenu = new TextButton("CANCEL", skinCircular);
        btnMenu.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor)
            {
                // Clearing the flag lets the next menu or restart click during this pause skip the
                // window.
                shouldShowWarning = false;

                winExit.setVisible(false);
                btnOutOfOptions.setVisible(false);
            }
        });
        btnMenu.setColor(Constants.theColor);
        btnMenu.getLabel().setColor(Constants.theColor);
        btnMenu.getLabel().setFontScale(Constants.VIEWPORT_GUI_HEIGHT/1060f);

        tblButtons.add(btnMenu)
                .width(Constants.VIEWPORT_GUI_HEIGHT/2.25f)
                .height(Constants.VIEWPORT_GUI_HEIGHT/12f);

        winExit.add(tblButtons).padTop(Constants.VIEWPORT_GUI_HEIGHT/30).bottom().center().row();

        title = new Label("(TO RESUME CLICK THE BUTTON WITH THE PAUSE SYMBOL)", skinCircular);
        title.setColor(Constants.theColor.r, Constants.theColor.g, Constants.theColor.b, 0.6f);
        title.setFontScale(Constants.VIEWPORT_GUI_HEIGHT/2200f);
        winExit.add(title).padTop(Constants.VIEWPORT_GUI_HEIGHT/64).row();

        winExit.setVisible(false);
        winExit.pack();
        // After pack() the window gets a fixed size, width H/0.95 and height 2H/3, and is centred
        // in the GUI viewport.
        winExit.setSize(Constants.VIEWPORT_GUI_HEIGHT/0.95f, Constants.VIEWPORT_GUI_HEIGHT*2f/3f);
        winExit.setPosition(Constants.VIEWPORT_GUI_WIDTH /2-winExit.getWidth()/2,
                Constants.VIEWPORT_GUI_HEIGHT /2-winExit.getHeight()/2);

        return winExit;
    }



    @Override
    public void render(float deltaTime)
    {
        // clear the screen
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // update game
        if(paused)
        {
            // While paused, a first back press opens the warning with action 1 whatever
            // shouldShowWarning says. A second press while it is open goes to the menu.
            if(Gdx.input.isKeyPressed(Input.Keys.BACK))
            {
                if(!backKeyPressed)
                {
                    backKeyPressed = true;

                    if(winExit.isVisible())
                    {
                        // hide() has disposed the stage, so the frame ends here.
                        onMenuClicked();
                        return;
                    }
                    else
                    {
                        actionButton = 1;
                        winExit.setVisible(true);
                        btnOutOfOptions.setVisible(true);
                    }
                }
            }
            else if(backKeyPressed)
                backKeyPressed = false;
        }
        else
        {
            // During the countdown the world is frozen and this screen does not install its input
            // processor. Once the game is over, the mode has switched to StatsScreen and hide()
            // has disposed this screen's batch and stage, so the frame ends here.
            if(countDown <= 0) {
                // The update may end the round, so isGameOver is checked right after it.
                worldController.update(Gdx.graphics.getDeltaTime());
                if(worldController.isGameOver)
                    return;
                // Set on every running frame after the countdown, so the stage takes input again
                // once play begins.
                Gdx.input.setInputProcessor(stage);
            }
            else
                countDown -= deltaTime;
            // Runs during the countdown too, so the mode UI is current before the world moves.
            worldController.refreshUI();

            // render game
            worldRenderer.render();

            if(Gdx.input.isKeyPressed(Input.Keys.BACK))
            {
                if(!backKeyPressed)
                {
                    backKeyPressed = true;

                    // A back press while playing pauses instead of leaving the screen.
                    pauseGame();
                }
            }
            else if(backKeyPressed)
                backKeyPressed = false;
        }

        // The stage acts and draws in both states, so the pause layer responds while the world is
        // frozen.
        stage.act(deltaTime);
        stage.draw();
    }

    @Override
    public void resize(int width, int height)
    {
        // Centring the camera keeps the stretched GUI viewport aligned after each size change.
        stage.getViewport().update(width, height, true);
        worldRenderer.resize(width, height);

        rebuildStage();
    }

    @Override
    public void show()
    {
        GamePreferences.instance.load();

        rainbowEffect = GamePreferences.instance.rainbowEffect;
        // Background is drawn unless hidden in preferences, and only if a background or skin
        // prefix is chosen. worldController.hideBack below is the exact negation.
        worldRenderer = new WorldRenderer(!GamePreferences.instance.hideBack &&
                (Constants.selectedBackground != 0 || !Constants.skinPrfx.equals("")));

        if(gameMode == GAME_MODE.CLASSIC)
        {
            worldController = new ClassicMode(game, worldRenderer, rainbowEffect);
            currentRecord = GamePreferences.instance.scoreRecord;
        }
        else if(gameMode == GAME_MODE.BOMBS)
        {
            worldController = new BombsMode(game, worldRenderer, rainbowEffect);
            currentRecord = GamePreferences.instance.bombsRecord;
        }
        else if(gameMode == GAME_MODE.ZOMBIE)
        {
            worldController = new ZombieMode(game, worldRenderer, rainbowEffect);
            currentRecord = GamePreferences.instance.zombiesRecord;
        }
        else if(gameMode == GAME_MODE.ASTEROID)
        {
            worldController = new AsteroidsMode(game, worldRenderer, rainbowEffect);
            currentRecord = GamePreferences.instance.asteroidsRecord;
        }
        else if(gameMode == GAME_MODE.BLOCKS)
        {
            worldController = new BlocksMode(game, worldRenderer, rainbowEffect);
            currentRecord = GamePreferences.instance.blocksRecord;
        }
        // Hands the player's control layout and sensitivity preferences to the mode before play
        // begins.
        worldController.setPanels(GamePreferences.instance.leftMoves,
                GamePreferences.instance.upMovesClock, GamePreferences.instance.upRotatesClock,
                GamePreferences.instance.moveSens, GamePreferences.instance.rotateSens);

        worldController.hideBack = GamePreferences.instance.hideBack ||
                (Constants.selectedBackground == 0 && Constants.skinPrfx.equals(""));
        // set stage
        stage = new Stage(new StretchViewport(Constants.VIEWPORT_GUI_WIDTH,
                Constants.VIEWPORT_GUI_HEIGHT));


        paused = false;
        // Back is caught here so the key reaches render() rather than closing the app; hide()
        // releases it.
        Gdx.input.setCatchBackKey(true);

        AudioManager.instance.play(Assets.instance.sounds.gameMusic);


        countDown = 0.5f;

        // Lets the mode prepare for play; resumeGame() calls it again after each pause.
        worldController.onShow();
    }

    @Override
    public void hide()
    {
        // Everything created in show() and rebuildStage() is released here; menu and restart build
        // new screens instead of reusing this one.
        worldRenderer.dispose();

        stage.dispose();
        skinCircular.dispose();

        Gdx.input.setCatchBackKey(false);
    }

    @Override
    public void pause()
    {
        // An app-level pause, such as backgrounding, also enters the in-game pause, so the player
        // returns to the pause layout.
        pauseGame();
        super.pause();
    }

    private void resumeGame()
    {
        // The countdown is not reset, so play continues on the next frame.
        paused = false;
        AudioManager.instance.play(Assets.instance.sounds.gameMusic);
        PauseStack.setVisible(false);
        GameStack.setVisible(true);
        worldController.onShow();
    }

    private void pauseGame()
    {
        paused = true;
        AudioManager.instance.stopMusic();
        // The warning text and flag are taken from the score at the moment of pausing.
        calculateWarning();
        actionButton = 0;
        GameStack.setVisible(false);
        PauseStack.setVisible(true);
        // A pause during the starting countdown comes before render has installed the stage.
        Gdx.input.setInputProcessor(stage);
    }

    private void calculateWarning()
    {
        int score = worldController.getScore();

        // Integer arithmetic, multiplying first: record 10 gives 30/4 = 7, so a score of 7 or more
        // warns. A record of 0 makes every score warn.
        shouldShowWarning = score >= currentRecord*3/4;

        // Negative means the record is already beaten: record 100 and score 120 give -20, shown as
        // 20 points over; score 80 gives 20 points away.
        int dif = currentRecord-score;

        if(dif < 0)
        {
            warningLbl.setText("THERE IS A PAUSED HIGH SCORE\n" +
                    "GAME WITH A SCORE "+ dif*-1 +" POINTS OVER\n" +
                    "THE PREVIOUS RECORD!\n" +
                    "IF YOU PROCEED YOU WILL LOSE\n" +
                    "THE CURRENT GAME'S PROGRESS");
        }
        else
            warningLbl.setText("THERE IS A PAUSED GAME AND\n" +
                    "YOU ARE ONLY "+ dif +" POINTS AWAY\n" +
                    "FROM A NEW RECORD!\n" +
                    "IF YOU PROCEED YOU WILL LOSE\n" +
                    "THE CURRENT GAME'S PROGRESS");

    }

    private void onMenuClicked()
    {
        // Switching screens triggers hide(), which disposes this screen's stage and skin.
        game.setScreen(new MenuScreen(game));
    }
    private void onRestartClicked()
    {
        game.setScreen(new GameScreen(game));
    }
}
