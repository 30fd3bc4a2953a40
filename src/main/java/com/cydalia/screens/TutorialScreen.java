/*
 * Runs the tutorial as a series of pages. Pages 0 to 5 each build a world controller for one game
 * mode, with a description, a SKIP button and previous/next buttons. The last page has no
 * controller and explains gems instead. show() loads the control preferences and creates the
 * renderer, the controller and the stage. resize() then loads the skin and fills the stage with a
 * game stack and a pause stack, and the paused flag picks which one is visible. render() updates
 * the world only when running and after a short start delay, and treats BACK as pause or exit.
 * Changing page swaps the controller, rebuilds the game stack and records the mode pages seen in
 * GamePreferences.
 */
package com.cydalia.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.cydalia.game.Assets;
import com.cydalia.game.WorldController;
import com.cydalia.game.WorldRenderer;
import com.cydalia.game.gameModes.AsteroidsMode;
import com.cydalia.game.gameModes.BlocksMode;
import com.cydalia.game.gameModes.BombsMode;
import com.cydalia.game.gameModes.ClassicMode;
import com.cydalia.game.gameModes.TutorialMode;
import com.cydalia.game.gameModes.ZombieMode;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.util.AudioManager;
import com.cydalia.util.Constants;
import com.cydalia.util.GamePreferences;

public class TutorialScreen extends AbstractGameScreen {

    private static final String TAG = TutorialScreen.class.getName();

    private Stage stage;
    /**
     * GameStack holds the current page's mode UI, text and navigation, and PauseStack holds the
     * pause menu; rebuildStage, pauseGame and resumeGame set their visibility from the paused
     * flag.
     */
    private Stack GameStack, PauseStack;
    /**
     * Loaded in rebuildStage and passed to every UI builder; it is disposed in hide() and on each
     * rebuild.
     */
    private Skin skinCircular;
    private WorldController worldController;
    private WorldRenderer worldRenderer;
    /**
     * Seconds left before the world starts updating; show() resets it to 0.5 and render() lowers
     * it by the frame time.
     */
    private float countDown = 1;

    /**
     * Page indices in display order. pageNum stays within TUT_PAGE..LST_PAGE, and the prev/next
     * buttons step through the pages one at a time.
     */
    public static final int TUT_PAGE = 0;
    public static final int CLS_PAGE = 1;
    public static final int BMB_PAGE = 2;
    public static final int ZMB_PAGE = 3;
    public static final int AST_PAGE = 4;
    public static final int BLK_PAGE = 5;
    public static final int LST_PAGE = 6;

    /**
     * Read by show(), updatePageSelection and the UI builders to choose the controller and the
     * description.
     */
    private int pageNum = TUT_PAGE;

    // tracking which tutorial pages have been seen
    private boolean shownCLS_PAGE = false;
    /**
     * Each flag is set once its page is reached with the prev/next buttons. The flags live on this
     * instance only, and savePagesShown turns them into preference changes.
     */
    private boolean shownBMB_PAGE = false;
    private boolean shownZMB_PAGE = false;
    private boolean shownAST_PAGE = false;
    private boolean shownBLK_PAGE = false;

    /**
     * Control settings, copied from GamePreferences in show() or set through setPanels(). Each new
     * controller receives them, and they are handed back to the menu screen on exit.
     */
    public boolean leftMoves, upMovesClock, upRotatesClock;
    public float moveSens, rotateSens;

    /**
     * Records whether BACK was down on the previous frame, so that holding the key triggers its
     * action only once rather than on every frame.
     */
    private boolean backKeyPressed;

    public boolean paused;

    public TutorialScreen(Game game) {
        super(game);
    }

    /**
     * Rebuilds only the game stack for the current page and keeps the existing PauseStack. The
     * stage is cleared and both stacks are added again in the same order, so the pause stack stays
     * above. It needs rebuildStage to have run once, because it reuses skinCircular and
     * PauseStack.
     */
    private void refreshStageStack() {
        stage.clear();
        GameStack = buildGameModeUI();
        if (paused)
            GameStack.setVisible(false);
        stage.addActor(GameStack);
        stage.addActor(PauseStack);
    }

    /**
     * Builds everything from scratch: a new game stack and a pause stack of three layers (the
     * resume button, the menu/restart controls and their captions). The paused flag picks which
     * stack starts visible, so a resize while paused keeps the pause menu on screen.
     */
    private void rebuildStage() {
        // A new skin is loaded on every call, and resize() calls this. Every table built
        // afterwards uses this skin.
        // The skin of an earlier rebuild is released with its atlas.
        if (skinCircular != null) skinCircular.dispose();
        skinCircular = new Skin(
                Gdx.files.internal("assets-raw/images/circular-ui.json"),
                new TextureAtlas("assets-raw/images/circular-ui.pack")
        );

        // Linear filtering on the default font texture keeps the text smooth when the builders
        // below scale it with setFontScale.
        skinCircular.getFont("default-font").getRegion().getTexture().setFilter(
                Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        stage.clear();
        GameStack = buildGameModeUI();
        PauseStack = new Stack();
        PauseStack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        PauseStack.add(buildPauseBtnLayer());
        PauseStack.add(buildControlsLayer());
        PauseStack.add(buildLabelsLayer());
        if (paused) GameStack.setVisible(false);
        else PauseStack.setVisible(false);
        stage.addActor(GameStack);
        stage.addActor(PauseStack);
    }

    /**
     * Clears to black every frame, then takes one of two branches. While paused, the world is
     * frozen and a new BACK press leaves for the menu. While running, the world updates only once
     * countDown has reached zero. With countDown at 0.5 and frames of about 1/60 s, that is
     * roughly 30 frames of rendering before the first update. The stage acts and draws last in
     * both branches, so its overlay sits over the world.
     */
    @Override
    public void render(float deltaTime) {
        // Do not update game world when paused.
        Gdx.gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
        Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
        if (paused) {
            if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                if (!backKeyPressed) {
                    backKeyPressed = true;
                    // hide() has disposed the stage, so the frame ends here.
                    onMenuClicked();
                    return;
                }
            } else if (backKeyPressed) backKeyPressed = false;
        } else {
            // Update game world by the time that has passed
            // since last rendered frame.
            if (countDown <= 0) {
                // The stage becomes the input processor only here, once the countdown has ended,
                // and this is repeated on every running frame.
                if (worldController != null) {
                    worldController.update(Gdx.graphics.getDeltaTime());
                    Gdx.input.setInputProcessor(stage);
                }
            }
            // The decrement comes after the check, so the first update happens on the frame after
            // the value crosses zero. The value may end slightly negative, which the <= 0 test
            // accepts.
            if (countDown > 0) countDown -= deltaTime;

            // refreshUI and rendering also run during the countdown, so the page is on screen
            // while the world waits. On the last page only the renderer draws.
            if (worldController != null)
                worldController.refreshUI();

            // Render game world to screen
            worldRenderer.render();

            // A new BACK press while running pauses rather than leaves; the next new press,
            // handled in the paused branch, returns to the menu.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                if (!backKeyPressed) {
                    backKeyPressed = true;
                    pauseGame();
                }
            } else if (backKeyPressed) backKeyPressed = false;
        }
        stage.act(deltaTime);
        stage.draw();
    }

    /**
     * Updates the viewport (centring the camera) and the renderer, then rebuilds the stage. libGDX
     * calls resize after show, so this is where the skin and both stacks are first created.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        worldRenderer.resize(width, height);
        rebuildStage();
    }

    @Override
    public void show() {
        // Loaded first, so the background and control values read below are current.
        GamePreferences.instance.load();

        // The background is drawn when a background is selected (non-zero) or a skin prefix is
        // set, unless the player has chosen to hide it.
        boolean showB =
                (Constants.selectedBackground != 0) || !Constants.skinPrfx.equals("");
        if (GamePreferences.instance.hideBack)
            showB = false;
        worldRenderer = new WorldRenderer(showB);
        // The same page-to-controller mapping as updatePageSelection; LST_PAGE gets no controller.
        if (pageNum == TUT_PAGE)
            worldController = new TutorialMode(game, worldRenderer, false);
        else if (pageNum == CLS_PAGE)
            worldController = new ClassicMode(game, worldRenderer, false);
        else if (pageNum == BMB_PAGE)
            worldController = new BombsMode(game, worldRenderer, false);
        else if (pageNum == ZMB_PAGE)
            worldController = new ZombieMode(game, worldRenderer, false);
        else if (pageNum == AST_PAGE)
            worldController = new AsteroidsMode(game, worldRenderer, false);
        else if (pageNum == BLK_PAGE)
            worldController = new BlocksMode(game, worldRenderer, false);
        else if (pageNum == LST_PAGE)
            worldController = null;

        // Keeping copies lets updatePageSelection give every later controller the same settings
        // without reading the preferences again.
        leftMoves = GamePreferences.instance.leftMoves;
        upMovesClock = GamePreferences.instance.upMovesClock;
        upRotatesClock = GamePreferences.instance.upRotatesClock;
        moveSens = GamePreferences.instance.moveSens;
        rotateSens = GamePreferences.instance.rotateSens;

        if (worldController != null) {
            worldController.inTutorial = true;
            worldController.setPanels(
                    leftMoves, upMovesClock, upRotatesClock, moveSens, rotateSens);
            // This equals !showB. For example, with selectedBackground 0, no skin prefix and
            // hideBack false, showB is false and hideBack is true.
            worldController.hideBack = GamePreferences.instance.hideBack ||
                    ((Constants.selectedBackground == 0) && (Constants.skinPrfx.equals("")));
        }
        paused = false;
        // Catching BACK keeps the platform from acting on the key itself, so render() can use it;
        // hide() releases it.
        Gdx.input.setCatchBackKey(true);

        // The stretch viewport has the fixed GUI size, so every layout value in the builders is in
        // GUI units, whatever the screen's aspect ratio.
        stage = new Stage(new StretchViewport(
                Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT));
        AudioManager.instance.play(Assets.instance.sounds.gameMusic);
        // Replaces the field's initial value of 1 with a half-second start delay.
        countDown = 0.5f;
        worldController.onShow();
    }

    /**
     * Releases what show() and rebuildStage created. The game calls it when switching away,
     * including from the menu, SKIP and restart handlers below, which is why render() stops after
     * onMenuClicked.
     */
    @Override
    public void hide() {
        worldRenderer.dispose();
        stage.dispose();
        skinCircular.dispose();
        Gdx.input.setCatchBackKey(false);
    }

    /**
     * libGDX calls this when the application loses focus, so on return the player sees the pause
     * menu rather than a running world.
     */
    @Override
    public void pause() {
        pauseGame();
        super.pause();
    }

    /**
     * Shows the game stack again, restarts the music and calls onShow on the controller. On the
     * last page there is no controller, so only the UI and the music change.
     */
    private void resumeGame() {
        paused = false;
        AudioManager.instance.play(Assets.instance.sounds.gameMusic);
        PauseStack.setVisible(false);
        GameStack.setVisible(true);
        if (worldController != null)
            worldController.onShow();
    }

    /**
     * Only the flag, the music and the visibility change; the world stops because render() skips
     * updates while paused.
     */
    private void pauseGame() {
        paused = true;
        AudioManager.instance.stopMusic();
        GameStack.setVisible(false);
        PauseStack.setVisible(true);
    }

    /**
     * Clamps num into TUT_PAGE..LST_PAGE; for example -3 gives page 0 and 9 gives page 6. The
     * change test uses the unclamped num, so with pageNum at 6 a call with 9 still rebuilds page
     * 6. Unlike the prev/next buttons, this does not record the page as seen.
     */
    public void goToTutorialPageNum(int num) {
        boolean changed = false;
        if (num != pageNum)
            changed = true;
        if (num <= TUT_PAGE)
            pageNum = TUT_PAGE;
        else if (num >= LST_PAGE)
            pageNum = LST_PAGE;
        else
            pageNum = num;
        if (changed)
            updatePageSelection();
    }

    /**
     * Clears the renderer's list before building the next controller, so objects from the previous
     * mode are not drawn on the new page. The settings block repeats the one in show(), so each
     * page's controller gets the tutorial flag, the control settings and the background choice.
     */
    private void updatePageSelection() {
        worldRenderer.clearRenderList();
        if (pageNum == TUT_PAGE)
            worldController = new TutorialMode(game, worldRenderer, false);
        else if (pageNum == CLS_PAGE)
            worldController = new ClassicMode(game, worldRenderer, false);
        else if (pageNum == BMB_PAGE)
            worldController = new BombsMode(game, worldRenderer, false);
        else if (pageNum == ZMB_PAGE)
            worldController = new ZombieMode(game, worldRenderer, false);
        else if (pageNum == AST_PAGE)
            worldController = new AsteroidsMode(game, worldRenderer, false);
        else if (pageNum == BLK_PAGE)
            worldController = new BlocksMode(game, worldRenderer, false);
        else if (pageNum == LST_PAGE) {
            worldController = null;
            BackDecorations.resetDecorations();
        }

        if (worldController != null) {
            worldController.inTutorial = true;
            worldController.setPanels(
                    leftMoves, upMovesClock, upRotatesClock, moveSens, rotateSens);
            worldController.hideBack = GamePreferences.instance.hideBack ||
                    ((Constants.selectedBackground == 0) && (Constants.skinPrfx.equals("")));
        }

        // Only the game stack is rebuilt; PauseStack stays as rebuildStage built it.
        refreshStageStack();
    }

    /**
     * setScreen hides this screen first, disposing its stage and skin, then shows the menu. The
     * menu is then opened on its controls section and given this screen's settings, which may
     * differ from the stored ones if setPanels was called.
     */
    private void onMenuClicked() {
        MenuScreen menuScreen = new MenuScreen(game);
        game.setScreen(menuScreen);
        menuScreen.onControlClicked();
        menuScreen.setControls(
                leftMoves, upMovesClock, upRotatesClock, moveSens, rotateSens);
    }

    /**
     * Starts a new tutorial at page 0, because pageNum begins at TUT_PAGE. setScreen runs the new
     * screen's show(), which loads the stored preferences into its fields. The setPanels call
     * passes those same values back, so the new screen keeps the stored settings rather than this
     * screen's.
     */
    private void onRestartClicked() {
        TutorialScreen tutorialScreen = new TutorialScreen(game);
        game.setScreen(tutorialScreen);
        tutorialScreen.setPanels(
                tutorialScreen.leftMoves,
                tutorialScreen.upMovesClock,
                tutorialScreen.upRotatesClock,
                tutorialScreen.moveSens,
                tutorialScreen.rotateSens
        );
    }

    /**
     * Layers draw in the order they are added, and scene2d tests hits from the last child
     * backwards. So the prev/next buttons added last sit above the description, which sits above
     * the full-screen pause layer and the mode's own UI. On the last page the stack is replaced,
     * which drops the pause layer, and an empty description is added only for its SKIP button.
     */
    public Stack buildGameModeUI() {
        Stack stack;
        if (worldController != null) {
            stack = worldController.buildGameModeUI(skinCircular);
        } else {
            stack = new Stack();
        }

        stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
        stack.add(buildPauseLayer(skinCircular));

        if (pageNum == TUT_PAGE)
            stack.add(buildDescSkip(skinCircular, "BASICS:"));
        else if (pageNum == CLS_PAGE)
            stack.add(buildDescSkip(skinCircular, "OBJECTIVE:\n Collect the coins.\n Keep the ball in\n the circle."));
        else if (pageNum == BMB_PAGE)
            stack.add(buildDescSkip(skinCircular,
                    "OBJECTIVE:\n Avoid the bombs.\n Keep the ball in\n the circle."));
        else if (pageNum == ZMB_PAGE) {
            // The zombie text is wrapped together with the power-up buttons rather than added
            // directly, so the buttons sit below the text.
            Table descTable = buildDescSkip(skinCircular,
                    "OBJECTIVE:\n Collect the coins.\n Keep the ball in\n the circle.\n Avoid the\n zombies or\n eliminate\n them\n with the\n power-ups:");
            stack.add(buildPowerUpInfoZombies(descTable, skinCircular));
        } else if (pageNum == AST_PAGE)
            stack.add(buildDescSkip(skinCircular,
                    "OBJECTIVE:\n Protect the planet.\n Keep the asteroids\n outside the\n circle."));
        else if (pageNum == BLK_PAGE)
            stack.add(buildDescSkip(skinCircular,
                    "OBJECTIVE:\n Don't let the blocks\n pile up over the\n limit.\n Complete a\n ring to\n clear it\n or match\n blocks of\n same color\n to clear\n those in\n contact."));
        else if (pageNum == LST_PAGE) {
            stack = new Stack();
            stack.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
            stack.add(buildGemsInfoLayer(skinCircular));
            stack.add(buildDescSkip(skinCircular, ""));
        }
        stack.add(buildPrevNextBtns(skinCircular));
        return stack;
    }

    /**
     * Builds a top row with the page text on the left and a SKIP button on the right. xSc is the
     * GUI width over height, divided by 16/9, and it scales the pads, the font and the button. The
     * SKIP button's right pad is xSc*H/6 + H/5 + H/20; with xSc at 1 that is 10/60 + 12/60 + 3/60,
     * or 5/12 of the GUI height.
     */
    private Table buildDescSkip(Skin skinCircular, String text) {
        Table table = new Table();
        float xSc = Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT/1.7777778f;
        table.center().top();
        table.padTop(xSc*Constants.VIEWPORT_GUI_HEIGHT/12);
        Label label = new Label(text, skinCircular);
        label.setFontScale(xSc*Constants.VIEWPORT_GUI_HEIGHT/1200);
        label.setColor(Constants.theColor);
        table.add(label).top().left().padLeft(xSc*Constants.VIEWPORT_GUI_HEIGHT/12).expandX();

        float btnSize = xSc * Constants.VIEWPORT_GUI_HEIGHT / 7;

        TextButton button = new TextButton("SKIP", skinCircular);
        // xSc appears twice here, so the SKIP text scales with the square of xSc, while the page
        // text above scales linearly.
        button.getLabel().setFontScale(xSc * Constants.VIEWPORT_GUI_HEIGHT / 1400 * xSc);
        button.getLabel().setColor(Constants.theColor);
        button.setColor(Constants.theColor);
        table.add(button)
                .width(btnSize).height(btnSize/2).top().right().padRight(
                    xSc * Constants.VIEWPORT_GUI_HEIGHT / 6 +
                            Constants.VIEWPORT_GUI_HEIGHT/5 +
                            Constants.VIEWPORT_GUI_HEIGHT/20
        ).expandX();
        // SKIP stops the music, then does what onMenuClicked does: it opens the menu's controls
        // section with the current settings.
        button.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                AudioManager.instance.stopMusic();
                MenuScreen menuScreen = new MenuScreen(game);
                game.setScreen(menuScreen);
                menuScreen.onControlClicked();
                menuScreen.setControls(
                        leftMoves, upMovesClock, upRotatesClock, moveSens, rotateSens);
            }
        });


        return table;
    }

    /**
     * '<<' appears on pages 1 to 6 and '>>' on pages 0 to 5, so the listeners never move pageNum
     * out of range. Each cell has 0.26 H of pad on its inner side. When only one button shows, the
     * table gets extra pad on the other side, equal to that pad plus one button width, which holds
     * the space of the missing button.
     */
    private Table buildPrevNextBtns(Skin skinCircular) {
        Table table = new Table();
        table.center().bottom();
        float xSc = Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT/1.7777778f;
        float btnSize = xSc * Constants.VIEWPORT_GUI_HEIGHT / 8;
        if (pageNum >= 1) {
            TextButton button = new TextButton("<<", skinCircular);
            button.getLabel().setFontScale(xSc * Constants.VIEWPORT_GUI_HEIGHT / 1400);
            button.getLabel().setColor(Constants.theColor);
            button.setColor(Constants.theColor);
            table.add(button)
                    .bottom().width(btnSize).height(btnSize/2)
                    .padRight(Constants.VIEWPORT_GUI_HEIGHT / 10 * 2.6f)
                    .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 10);
            if (pageNum == LST_PAGE)
                table.padRight(Constants.VIEWPORT_GUI_HEIGHT / 10 * 2.6f + btnSize);
            button.addListener(new ChangeListener() {
                public void changed (ChangeEvent event, Actor actor) {
                    // The page is changed first, then rebuilt, then recorded, so savePagesShown
                    // sees the new page.
                    pageNum--;
                    updatePageSelection();
                    savePagesShown();
                }
            });
        }
        if (pageNum <= LST_PAGE - 1) {
            TextButton button = new TextButton(">>", skinCircular);
            button.getLabel().setFontScale(xSc * Constants.VIEWPORT_GUI_HEIGHT / 1400);
            button.getLabel().setColor(Constants.theColor);
            button.setColor(Constants.theColor);
            if (pageNum == TUT_PAGE)
                table.padLeft(Constants.VIEWPORT_GUI_HEIGHT / 10 * 2.6f + btnSize);
            table.add(button)
                    .bottom().width(btnSize).height(btnSize/2)
                    .padLeft(Constants.VIEWPORT_GUI_HEIGHT / 10 * 2.6f)
                    .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 10);
            button.addListener(new ChangeListener() {
                public void changed (ChangeEvent event, Actor actor) {
                    pageNum++;
                    updatePageSelection();
                    savePagesShown();
                }
            });
        }

        return table;
    }

    /**
     * A play-styled button with zero alpha, centred and four fifths of the GUI height square.
     * Tapping the middle of the playing area pauses without any visible button. It has the same
     * size and pads as the button from buildPauseBtnLayer, so tapping the same spot resumes.
     */
    private Table buildPauseLayer(Skin skinCircular) {
        Table table = new Table();
        table.center().center();
        Button buttonPlay = new Button(skinCircular, "play");
        buttonPlay.setColor(0, 0, 0, 0);
        table.add(buttonPlay)
                .width(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4)
                .height(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4)
                .padTop(Constants.VIEWPORT_GUI_HEIGHT / 10)
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 10)
                .expandX().expandY();
        buttonPlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pauseGame();
            }
        });
        return table;
    }

    /**
     * Places the given description above a row of three power-up icons and a faded '(click to
     * try)' hint. Each icon casts worldController to ZombieMode, the controller that show() and
     * updatePageSelection create for ZMB_PAGE, the only page that builds this layer. Each icon is
     * 0.35/5 = 0.07 of the GUI height per side, times xSc.
     */
    private Table buildPowerUpInfoZombies(Table textTable, Skin skinCircular) {
        Table table = new Table();
        table.top();

        float xSc = Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT/1.7777778f;

        Table imagesTable = new Table();
        imagesTable.padTop(Constants.VIEWPORT_GUI_HEIGHT/20*xSc);

        Button buttonSaw = new Button(new TextureRegionDrawable(Assets.instance.power.saw));
        buttonSaw.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((ZombieMode)worldController).spawnTutorialSaw();
            }
        });
        buttonSaw.setColor(Constants.theColor);
        imagesTable.add(buttonSaw)
                .size(Constants.VIEWPORT_GUI_HEIGHT*0.35f/5*xSc, Constants.VIEWPORT_GUI_HEIGHT*0.35f/5*xSc)
                .padLeft(Constants.VIEWPORT_GUI_HEIGHT / 10 * xSc);
        Button buttonTrap = new Button(new TextureRegionDrawable(Assets.instance.power.trap));
        buttonTrap.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((ZombieMode)worldController).spawnTutorialTrap();
            }
        });
        buttonTrap.setColor(Constants.theColor);
        imagesTable.add(buttonTrap)
                .size(Constants.VIEWPORT_GUI_HEIGHT*0.35f/5*xSc, Constants.VIEWPORT_GUI_HEIGHT*0.35f/5*xSc)
                .padLeft(Constants.VIEWPORT_GUI_HEIGHT / 40 * xSc);
        Button buttonLife = new Button(new TextureRegionDrawable(Assets.instance.power.heart));
        buttonLife.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((ZombieMode)worldController).spawnTutorialLife();
            }
        });
        buttonLife.setColor(Constants.theColor);
        imagesTable.add(buttonLife)
                .size(Constants.VIEWPORT_GUI_HEIGHT*0.35f/5*xSc, Constants.VIEWPORT_GUI_HEIGHT*0.35f/5*xSc)
                .padLeft(Constants.VIEWPORT_GUI_HEIGHT / 40 * xSc);

        Table buttonTable = new Table();
        buttonTable.add(imagesTable).row();
        Label desc = new Label(
                "(click to try)", skinCircular);
        desc.setFontScale(xSc * Constants.VIEWPORT_GUI_HEIGHT / 2200);
        // Theme colour at 60% opacity, so the hint reads as secondary to the description.
        desc.setColor(Constants.theColor.r, Constants.theColor.g, Constants.theColor.b, 0.6f);
        buttonTable.add(desc).padLeft(Constants.VIEWPORT_GUI_HEIGHT / 10 * xSc).padTop(Constants.VIEWPORT_GUI_HEIGHT/60*xSc).expandX();
        table.add(textTable).top().center().fillX();
        table.row();
        table.add(buttonTable).left().expandX();

        return table;
    }

    /**
     * The whole content of the last page: three rows, each with text on the left and an icon on
     * the right. The gem image is H/8*xSc tall and 0.64 as wide as it is tall; the other two icons
     * are square.
     */
    private Table buildGemsInfoLayer(Skin skinCircular) {
        Table table = new Table();
        table.center().center();
        float xSc = Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT/1.7777778f;
        table.pad(Constants.VIEWPORT_GUI_HEIGHT/12 * xSc);

        Label desc = new Label("AFTER EACH GAME YOU WILL BE REWARDED WITH GEMS WITH\n" +
                "WHICH YOU CAN BUY NEW COLOR THEMES, BACKGROUNDS AND\n" +
                "ALSO, DURING LIMITED TIME OFFERS, SPECIAL SKINS.", skinCircular);
        desc.setFontScale(Constants.VIEWPORT_GUI_HEIGHT*xSc/1500);
        desc.setColor(Constants.theColor);
        table.add(desc).left().expandX().padBottom(Constants.VIEWPORT_GUI_HEIGHT/18);
        Image theImage = new Image(skinCircular, "gem");
        table.add(theImage)
                .width(Constants.VIEWPORT_GUI_HEIGHT/8*xSc*0.64f).height(Constants.VIEWPORT_GUI_HEIGHT/8*xSc)
                .right().expandX().padBottom(Constants.VIEWPORT_GUI_HEIGHT/18).row();

        desc = new Label("THE POT WILL KEEP INCREASING TOO. IF YOU GET A NEW\n" +
                "HIGH SCORE RECORD IN ANY GAME MODE, YOU WILL RECEIVE\n" +
                "THE AMOUNT OF GEMS IN THE POT AND THE POT WILL BE\n" +
                "RESET TO ZERO.", skinCircular);
        desc.setFontScale(Constants.VIEWPORT_GUI_HEIGHT*xSc/1500);
        desc.setColor(Constants.theColor);
        table.add(desc).left().expandX().padBottom(Constants.VIEWPORT_GUI_HEIGHT/18);
        theImage = new Image(skinCircular, "pig-pot");
        table.add(theImage)
                .width(Constants.VIEWPORT_GUI_HEIGHT/8*xSc).height(Constants.VIEWPORT_GUI_HEIGHT/8*xSc)
                .right().expandX().padBottom(Constants.VIEWPORT_GUI_HEIGHT/18).row();

        desc = new Label("FOR EVEN MORE CUSTOMIZATION AND AN IN-GAME CHANGING\n" +
                "COLOR EFFECT, YOU CAN UNLOCK THE \"CUSTOM COLOR\" OPTION.", skinCircular);
        desc.setFontScale(Constants.VIEWPORT_GUI_HEIGHT*xSc/1500);
        desc.setColor(Constants.theColor);
        table.add(desc).left().expandX();
        Button button = new Button(skinCircular, "premium");
        // Disabled, so the premium icon is only displayed and cannot be pressed.
        button.setDisabled(true);
        table.add(button)
                .width(Constants.VIEWPORT_GUI_HEIGHT/8*xSc).height(Constants.VIEWPORT_GUI_HEIGHT/8*xSc)
                .right().expandX();

        return table;
    }


    /**
     * The visible pause-menu button, with the same size and place as the invisible layer from
     * buildPauseLayer; changing it resumes the game.
     */
    private Table buildPauseBtnLayer() {
        Table table = new Table();

        table.center().center();
        Button buttonPause = new Button(skinCircular, "pause");
        buttonPause.setColor(Constants.theColor);
        table.add(buttonPause)
                .width(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4)
                .height(Constants.VIEWPORT_GUI_HEIGHT / 5 * 4)
                .padTop(Constants.VIEWPORT_GUI_HEIGHT / 10)
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 10)
                .expandX().expandY();
        buttonPause.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                resumeGame();
            }
        });
        return table;
    }

    /**
     * Menu and restart buttons along the bottom. The menu's right pad of 3.7/5 = 0.74 of the
     * height keeps the centre clear between them. Both are based on btnSize = H/6: the menu is
     * trimmed by H/48 on each side, and the restart button's width by W/80.
     */
    private Table buildControlsLayer() {
        Table table = new Table();
        table.center().bottom();

        float btnSize = Constants.VIEWPORT_GUI_HEIGHT / 6;

        Button buttonMenu = new Button(skinCircular, "menu");
        buttonMenu.setColor(Constants.theColor);
        table.add(buttonMenu)
                .bottom().width(btnSize - Constants.VIEWPORT_GUI_HEIGHT / 48).
                height(btnSize - Constants.VIEWPORT_GUI_HEIGHT / 48)
                .padRight(Constants.VIEWPORT_GUI_HEIGHT / 5 * 3.7f)
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 10);
        buttonMenu.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                onMenuClicked();
            }
        });


        Button buttonRestart = new Button(skinCircular, "restart");
        buttonRestart.setColor(Constants.theColor);
        table.add(buttonRestart)
                .bottom().width(btnSize - Constants.VIEWPORT_GUI_WIDTH / 80).height(btnSize)
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 10);
        buttonRestart.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                onRestartClicked();
            }
        });


        return table;
    }

    /**
     * Captions for the pause menu, all at font scale H/1400. Side pads of 1.46/5 = 0.292 of the
     * height put MENU and NEW GAME out to the sides, with RESUME in the centre.
     */
    private Table buildLabelsLayer() {
        Table table = new Table();
        float ySize = Constants.VIEWPORT_GUI_HEIGHT;
        table.center().bottom().row();

        float scale = ySize / 1400;

        Label menulbl = new Label("MENU", skinCircular);
        menulbl.setFontScale(scale);
        menulbl.setColor(Constants.theColor);
        table.add(menulbl)
                .bottom()
                .padRight(Constants.VIEWPORT_GUI_HEIGHT / 5 * 1.46f)
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 3.7f);

        Label pauselbl = new Label("RESUME", skinCircular);
        pauselbl.setFontScale(scale);
        pauselbl.setColor(Color.BLACK);
        table.add(pauselbl)
                .center().bottom()
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 4.2f);
        Label newgamelbl = new Label("  NEW\nGAME", skinCircular);
        newgamelbl.setFontScale(scale);
        newgamelbl.setColor(Constants.theColor);
        table.add(newgamelbl)
                .bottom()
                .padLeft(Constants.VIEWPORT_GUI_HEIGHT / 5 * 1.46f)
                .padBottom(Constants.VIEWPORT_GUI_HEIGHT / 3.64f);

        return table;
    }

    /**
     * Marks the current page as seen; page 0 and the last page mark nothing. Then, for each mode
     * page seen on this instance whose counter in GamePreferences is still -1, it sets the counter
     * to 0. Preferences are written once, and only if a counter changed, so paging back and forth
     * causes no repeated saves.
     */
    private void savePagesShown() {
        boolean saveChanges = false;
        if (pageNum == CLS_PAGE) {
            shownCLS_PAGE = true;
        } else if (pageNum == BMB_PAGE) {
            shownBMB_PAGE = true;
        } else if (pageNum == ZMB_PAGE) {
            shownZMB_PAGE = true;
        } else if (pageNum == AST_PAGE) {
            shownAST_PAGE = true;
        } else if (pageNum == BLK_PAGE) {
            shownBLK_PAGE = true;
        }
        GamePreferences prefs = GamePreferences.instance;
        if (shownCLS_PAGE && (prefs.allGames == -1)) {
            prefs.allGames = 0;
            saveChanges = true;
        }
        if (shownBMB_PAGE && (prefs.allGamesBombs == -1)) {
            prefs.allGamesBombs = 0;
            saveChanges = true;
        }
        if (shownZMB_PAGE && (prefs.allGamesZombies == -1)) {
            prefs.allGamesZombies = 0;
            saveChanges = true;
        }
        if (shownAST_PAGE && (prefs.allGamesAsteroids == -1)) {
            prefs.allGamesAsteroids = 0;
            saveChanges = true;
        }
        if (shownBLK_PAGE && (prefs.allGamesBlocks == -1)) {
            prefs.allGamesBlocks = 0;
            saveChanges = true;
        }

        if (saveChanges) {
            prefs.save();
        }
    }

    /**
     * Stores the settings so that controllers later built by updatePageSelection, and the menu
     * screen, receive them, and forwards them to the current controller if there is one.
     */
    public void setPanels(
            boolean leftMoves, boolean upMovesClock, boolean upRotatesClock, float moveSens, float rotateSens) {
        this.leftMoves = leftMoves;
        this.upMovesClock = upMovesClock;
        this.upRotatesClock = upRotatesClock;

        this.moveSens = moveSens;
        this.rotateSens = rotateSens;

        if (worldController != null)
            worldController.setPanels(leftMoves, upMovesClock, upRotatesClock, moveSens, rotateSens);
    }
}
