/*
 * Manages a static pool of faint background sprites. resetDecorations must run before anything
 * else, since the constructor appends to the list it creates. setWorldController must run before
 * renderAll. updateAll drops sprites that are off screen or faded, adds one new sprite per second
 * while fewer than ten exist, then advances each sprite through fade-in, a hold and fade-out.
 * disappear pulls every sprite toward one point and delays the next spawn.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.game.WorldController;
import com.cydalia.util.Constants;

import java.util.LinkedList;

@SuppressWarnings("unused")
public class BackDecorations {
	
	/**
	 * Shared by all instances; null until resetDecorations is called.
	 */
	private static LinkedList<BackDecorations> allDecorations;
	private static final int MAX_DECS = 10;
	
	private static WorldController worldController;
	
	/**
	 * Seconds collected toward the next spawn; only advances while the pool is below MAX_DECS.
	 */
	private static float timeToNewDec;
	
	private static TextureRegion regDec;
	private static TextureRegion regHide;
	
	private Vector2 dimension;
	private Vector2 origin;
	private Vector2 position;
	
	private float rotation;
	private float rotationVel;
	private float Xvel;
	private float Yvel;
	
	private float timeBeenShowing;
	private float showTime;
	private float alpha;
	private float fadeVel;
	
	private Vector2 disappearPos;
	private boolean disappearing;
	
	/**
	 * Private; instances come only from updateAll, and each one registers itself in
	 * allDecorations.
	 */
	private BackDecorations(){
		float dimensionRate = MathUtils.random(0.5f, 2.5f);
		dimension = new Vector2(dimensionRate,dimensionRate);
		if(Constants.selectedBackground == 2)
			dimension.x = dimensionRate * 512f / 461f;
		origin = new Vector2(dimension.x/2, dimension.y/2);
		
		position = new Vector2(MathUtils.random(-7f,7f),MathUtils.random(-4f,4f));
		
		rotation = MathUtils.random(0, 360);
		rotationVel = MathUtils.random(-10, 10);
		
		Xvel = MathUtils.random(-0.3f,0.3f);
		Yvel = MathUtils.random(-0.3f,0.3f);
		
		timeBeenShowing = 0;
		// Seconds a sprite holds at full visibility before fading out.
		showTime = MathUtils.random(12f,12f);
		alpha = .05f;
		fadeVel = MathUtils.random(0.05f, 0.1f);
		
		disappearPos = new Vector2(0,0);
		disappearing = false;
		
		allDecorations.add(this);
	}
	
	public static void setWorldController(WorldController worldController){
		BackDecorations.worldController = worldController;
	}
	
	public static void updateAll(float deltaTime){
		// Walks backward so that removing an element never shifts an index not yet visited.
		for(int i = allDecorations.size(); i > 0; i--){
			if((allDecorations.get(i-1)).checkInScreen() == false || allDecorations.get(i-1).alpha < 0.01f){
				allDecorations.remove(i-1);
			}
		}
		if(allDecorations.size() < MAX_DECS)
			timeToNewDec += deltaTime;
		// Spawning resets the timer to zero, so at most one sprite is added per call.
		if(timeToNewDec >= 1){
			timeToNewDec = 0f;
			new BackDecorations(); // the constructor lists it
		}
		for(BackDecorations aDecoration : allDecorations){
			aDecoration.update(deltaTime);
		}
	}
	
	private void update(float deltaTime){
		// Per frame, not per second: alpha drops 0.01, spin grows by half, and velocity is reset
		// to cover the remaining gap in 1.5 seconds, so the approach slows as it nears. The origin
		// is subtracted because position is the lower-left corner.
		if(disappearing){
			alpha -= 0.01f;
			rotationVel = (float) (rotationVel * 1.5);
			Xvel = (disappearPos.x - position.x - origin.x) / 1.5f;
			Yvel = (disappearPos.y - position.y - origin.y) / 1.5f;
		}
		
		position.x += Xvel * deltaTime;
		position.y += Yvel * deltaTime;
		rotation += rotationVel * deltaTime;
		
		// Fades in until alpha reaches 0.2, then counts hold time. With fadeVel 0.1, alpha climbs
		// from 0.05 to 0.2 in 1.5 seconds; after the hold it fades out and is clamped at 0, and
		// updateAll removes it below 0.01.
		if(alpha < .2f && timeBeenShowing < showTime){
			alpha += fadeVel * deltaTime;
		}
		else{
			if(timeBeenShowing < showTime)
				timeBeenShowing += deltaTime;
		}
		if(timeBeenShowing > showTime){
			alpha -= fadeVel * deltaTime;
		}
		if(alpha < 0)
			alpha = 0;
		
		
	}
	
	public static void renderAll(SpriteBatch spriteBatch){
		for(BackDecorations aDecoration : allDecorations){
			aDecoration.render(spriteBatch);
		}
		// Opaque black hide sprite drawn over the background circle's area after the decorations,
		// covering any that lie behind the circle.
		spriteBatch.setColor(0,0,0,1);
		TextureRegion region = Assets.instance.dec.hide;
		spriteBatch.draw(region.getTexture(), worldController.backgroundCircle.position.x - worldController.backgroundCircle.origin.x,
														worldController.backgroundCircle.position.y - worldController.backgroundCircle.origin.y,
														worldController.backgroundCircle.origin.x,
														worldController.backgroundCircle.origin.y,
														worldController.backgroundCircle.dimension.x,
														worldController.backgroundCircle.dimension.y,
														1, 1, 0, region.getRegionX(), region.getRegionY(),
														region.getRegionWidth(), region.getRegionHeight(), false, false);
		
	}
	
	private void render(SpriteBatch spriteBatch){
		TextureRegion region = Assets.instance.dec.dec;
		
		spriteBatch.setColor(Constants.theColor.r,Constants.theColor.g,Constants.theColor.b, alpha);
		// Unlike the other objects, drawn with position as the lower-left corner rather than the
		// centre.
		spriteBatch.draw(region.getTexture(), position.x, position.y, origin.x, origin.y, dimension.x, dimension.y, 1, 1, rotation, region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), false, false);
	}
	
	private boolean checkInScreen(){
		// False once the sprite is more than its own size outside the box x in [-4.5, 4.5], y in
		// [-2.5, 2.5].
		if(position.x - dimension.x > 4.5f || position.x + dimension.x < -4.5f)
			return false;
		if(position.y - dimension.y > 2.5f || position.y + dimension.y < -2.5f)
			return false;
		return true;
	}
	
	public static void disappear(float X, float Y){
		for(BackDecorations aDecoration : allDecorations){
			aDecoration.disappearPos.set(X,Y);
			aDecoration.disappearing = true;
		}
		// Starting at -1, two seconds must pass before the next spawn.
		timeToNewDec = -1;
	}
	
	public static void resetDecorations(){
		// Drops every existing decoration and restarts the spawn timer.
		allDecorations = new LinkedList<BackDecorations>();
		timeToNewDec = 0f;
		
		regDec = Assets.instance.dec.dec;
		regHide = Assets.instance.dec.hide;
	}

}
