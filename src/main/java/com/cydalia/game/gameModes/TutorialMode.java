/*
 * Runs a practice round with no scoring. The ball and player move and collide as in play, while
 * pulsing images and labels mark the screen areas for pause, movement and rotation. Losing the
 * ball off the circle never ends the game; after a one-second delay the world is rebuilt from
 * scratch. buildGameModeUI must run before the first update after the appear animation, because
 * updateTut recolours the images and labels it creates.
 */
package com.cydalia.game.gameModes;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.cydalia.game.WorldController;
import com.cydalia.game.WorldRenderer;
import com.cydalia.game.objects.BackDecorations;
import com.cydalia.game.objects.Ball;
import com.cydalia.game.objects.Player;
import com.cydalia.util.Constants;

public class TutorialMode extends WorldController{

	private Game game;
	private WorldRenderer worldRenderer;
	
	private Player player;
	private Ball ball;

	private Image pauseImg;
	private Image swipeImgL;
	private Image swipeImgR;
	private Label pauseLbl;
	private Label moveLbl;
	private Label rotateLbl;

	/**
	 * Phase of the pulse that drives the shared alpha of the tutorial images and labels.
	 */
	private float fadeFX;
	/**
	 * True while the labels show the default left MOVEMENT and right ROTATION layout; set in
	 * buildTutLblLayer.
	 */
	private boolean moveOnLeft;

	private float gameOverDelay;

	public TutorialMode(Game game, WorldRenderer worldRenderer, boolean rainbow) //constructor
	{
		super();
		this.game = game;
		this.worldRenderer = worldRenderer;	
		rainbowEffect = rainbow;
	 	initGame();
	}

	private void initGame() //initialize world
	{
		// Clears any ball the superclass still holds as controlled before a new ball is made.
		super.setBallInControl(null);
	  	player = new Player(backgroundCircle.origin.x);
		ball = new Ball();
	  	gameModeHasBall = true;

	  	worldRenderer.addObjectToRender(backgroundCircle);
	  	worldRenderer.addObjectToRender(player);
	  	worldRenderer.addObjectToRender(ball);

	  	gameOverDelay = 1f;
	  	
	  	addToInputNotification(player);
	  	addToInputNotification(ball);
	}
	
	private void restartGame() {
		// Render and input lists are emptied first so the rebuilt world does not double up
		// objects.
		worldRenderer.clearRenderList();
		clearInputNotificationList();
		initGame();
	}

	@Override
	public void update (float deltaTime) {	//update world

		if(ball.isAppearing()){
			ball.update(deltaTime);
			return;
		}
		
		ball.updateColor(super.getBackgroundCircle());
		ball.update(deltaTime);
		if(ball.getControl())
			super.setBallInControl(ball);
		super.update(deltaTime);

		updateTut(deltaTime);

		double distToBall = super.getBackgroundCircle().distToCenter(ball.position.x, ball.position.y);

		if (distToBall > super.getBackgroundCircle().origin.y + 2.5*ball.origin.y) //ball off screen
		{
			// gameOverDelay is still exactly 1f only on the first off-screen frame, so particles
			// spawn once per loss.
			if (gameOverDelay == 1f) {
				BackDecorations.disappear(ball.position.x,ball.position.y); //spawn off-screen ball particles
			}
			gameOverDelay -= deltaTime;
			if (gameOverDelay <= 0) {
				// A lost ball always rebuilds the world, which also resets gameOverDelay to 1.
				restartGame();
			}
		}
	}

	private void updateTut(float deltaTime) {
		// fadeFX grows one unit every three seconds. Because the wrap point of 10 is a whole
		// number, the sine stays continuous across the wrap.
		fadeFX += deltaTime/3f;
		fadeFX %= 10;
		Color temp=Color.CLEAR;
		// The alpha is |sin(fadeFX·π)|, so it peaks every three seconds. For example, after 1.5 s
		// fadeFX is 0.5 and the alpha is 1.
		temp = new Color(com.cydalia.util.Constants.theColor.r,com.cydalia.util.Constants.theColor.g,com.cydalia.util.Constants.theColor.b,(float) Math.abs(Math.sin(fadeFX*Math.PI)));
		pauseImg.setColor(temp);
		swipeImgL.setColor(temp);
		swipeImgR.setColor(temp);
		moveLbl.setColor(temp);
		rotateLbl.setColor(temp);
		pauseLbl.setColor(temp);

		// The swap happens at most once, because moveOnLeft is never set back to true here. The
		// labels are not swapped back if leftMoves becomes true again.
		if (!leftMoves && moveOnLeft) { //controls swapped: swap the labels
			moveLbl.setText("ROTATION");
			rotateLbl.setText("MOVEMENT");
			moveOnLeft = false;
		}

		// The collision result is ignored; the call is made only for the effects that
		// ballCollidesPlayer has.
		super.ballCollidesPlayer(ball,player);	//collision
	}

	@Override
	public Ball getBall(){
		return ball;
	}

  	@Override
	public void onShow(){
		ball.appear();
	}
	
	@Override
	public Stack buildGameModeUI (Skin skin) {
		Table controlsLayer = buildControlsTut(skin);
		Table tutLblLayer = buildTutLblLayer(skin);
		// A fresh Stack is used instead of the superclass UI, so only the tutorial layers are
		// shown.
		Stack UI = new Stack();
		UI.setSize(Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		UI.add(controlsLayer);
		UI.add(tutLblLayer);
		return UI;
	}
	
	private Table buildControlsTut (Skin skin) {
		Table controlsLayer = new Table();
		controlsLayer.center().center();
		pauseImg = new Image(skin,"pauseTut");
		pauseImg.setColor(com.cydalia.util.Constants.theColor);
		swipeImgL = new Image(skin,"swipePan");
		swipeImgL.setColor(com.cydalia.util.Constants.theColor);
		swipeImgR = new Image(skin,"swipePan");
		swipeImgR.setColor(com.cydalia.util.Constants.theColor);
		
		// Each side image is (width − 4·height/5) / 2.2 wide, the space left beside the central
		// pause area, split between the two sides with some slack.
		controlsLayer.add(swipeImgL).width((Constants.VIEWPORT_GUI_WIDTH - 4*Constants.VIEWPORT_GUI_HEIGHT / 5.f)/2.2f).height((3.8f*Constants.VIEWPORT_GUI_HEIGHT / 5.f)).padRight(Constants.VIEWPORT_GUI_HEIGHT/5.f*0.25f).padTop(Constants.VIEWPORT_GUI_HEIGHT / 6f);
		controlsLayer.add(pauseImg).width(Constants.VIEWPORT_GUI_HEIGHT/5.f*3.5f).height(Constants.VIEWPORT_GUI_HEIGHT/5.f*3.5f);
		controlsLayer.add(swipeImgR).width((Constants.VIEWPORT_GUI_WIDTH - 4*Constants.VIEWPORT_GUI_HEIGHT / 5.f)/2.2f).height((3.8f*Constants.VIEWPORT_GUI_HEIGHT / 5.f)).padLeft(Constants.VIEWPORT_GUI_HEIGHT/5.f*0.25f).padTop(Constants.VIEWPORT_GUI_HEIGHT / 6f);
		fadeFX = 0f;
		return controlsLayer;
	}

	private Table buildTutLblLayer (Skin skin) {
		Table tutLblLayer = new Table();
		tutLblLayer.center().center();
		// aspectRatio is 1 at 16:9, so label fonts scale down on narrower screens and up on wider
		// ones.
		float aspectRatio = Constants.VIEWPORT_GUI_WIDTH/Constants.VIEWPORT_GUI_HEIGHT;
		aspectRatio /= (16f/9f);
		Table pauseLblTable = new Table();
		pauseLblTable.center().center();
		pauseLbl = new Label("CLICK  TO\n   PAUSE", skin);
		pauseLbl.setFontScale (Constants.VIEWPORT_GUI_HEIGHT / 960.0f * aspectRatio);
		pauseLbl.setColor(com.cydalia.util.Constants.theColor);
		Table moveLblTable = new Table();
		moveLblTable.center().center();
		moveLbl = new Label("MOVEMENT", skin);
		moveLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1200.0f * aspectRatio);
		moveLbl.setColor(com.cydalia.util.Constants.theColor);
		Table rotateLblTable = new Table();
		rotateLblTable.center().center();
		rotateLbl = new Label("ROTATION", skin);
		rotateLbl.setFontScale(Constants.VIEWPORT_GUI_HEIGHT / 1200.0f * aspectRatio);
		rotateLbl.setColor(com.cydalia.util.Constants.theColor);
		
		moveLblTable.add(moveLbl);
		pauseLblTable.add(pauseLbl);
		rotateLblTable.add(rotateLbl);
		// The label columns use the same widths and top padding as the images, so each label lines
		// up over its image.
		tutLblLayer.add(moveLblTable).width((Constants.VIEWPORT_GUI_WIDTH - 4*Constants.VIEWPORT_GUI_HEIGHT / 5.f)/2.2f).padTop(Constants.VIEWPORT_GUI_HEIGHT / 6f);
		tutLblLayer.add(pauseLblTable).width(4*Constants.VIEWPORT_GUI_HEIGHT/5.f);
		tutLblLayer.add(rotateLblTable).width((Constants.VIEWPORT_GUI_WIDTH - 4*Constants.VIEWPORT_GUI_HEIGHT / 5.f)/2.2f).padTop(Constants.VIEWPORT_GUI_HEIGHT / 6f);
		
		moveOnLeft = true;
		return tutLblLayer;
	}

	/**
	 * This mode keeps no score, so there is nothing to refresh. The superclass refresh is also not
	 * called.
	 */
	@Override
	public void refreshUI() {} //No changing needed for this game-mode
}
