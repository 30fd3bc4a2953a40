/*
 * An asteroid that spawns on a ring around the world centre, heads straight toward it and moves on
 * each update. An edge indicator tracks it until it first comes into view. Contact with the player
 * is resolved through a CollisionInfo filled by Player.bounceOnCollision. After enough consecutive
 * contact updates the asteroid becomes steerable through inputPanelsListener. explode() starts a
 * grow-and-fade animation, and shouldRemove() turns true once alpha falls below zero.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class Asteroid extends AbstractGameObject {
	
	private TextureRegion regAsteroid;
	private float velocity;
	private float alpha;
	private OutOfScreenIndicator indicator;
	/**
	 * Cleared for good once the asteroid enters the view, starts exploding or turnOffIndicator is
	 * called; nothing sets it back to true.
	 */
	private boolean needsIndicator;
	
	private boolean exploding;
	private boolean remove;
	
	/**
	 * Drawing angle only, fixed at spawn; movement uses rotation, the heading in degrees kept in
	 * [0, 360).
	 */
	private float displayRotation;
	
	public boolean inControl;
	/**
	 * Counts down on each playerCollision call while the asteroid stays in contact; reaching zero
	 * sets inControl.
	 */
	public int hitsToControl;
	private boolean colliding;
	
	/**
	 * Inputs from the previous inputPanelsListener call, used to tell which way each input is
	 * changing.
	 */
	private float previousTranslationInput = 0;
	private float previousRotationInput = 0;
	private boolean movingLeft = false;
	private boolean movingRight = false;
	
	
	public Asteroid(){
		
		init(1f);
	}
	
	public Asteroid(float _velocity){
		init(_velocity);
	}
	
	private void init(float _velocity){
		regAsteroid = Assets.instance.asteroid.asteroid;
		
		// Square side between 0.25 and 0.6 world units; origin is half of it, so origin.x also
		// serves as the collision radius.
		float dim = MathUtils.random(0.25f, 0.6f); 
		dimension = new Vector2(dim, dim);
		
		origin = new Vector2(dim/2,dim/2);
		
		alpha = 1f;
		
		//random position on a ring around the center
		float newPosition = MathUtils.random(0, 2*MathUtils.PI);
		// Spawn distance from the centre is 5 to 6.5 world units.
		float newPositionRadius = 5f + MathUtils.random(0,1.5f);
		position = new Vector2((float)Math.cos(newPosition)*newPositionRadius, (float)Math.sin(newPosition)*newPositionRadius);
		
		//rotation towards the center
		rotation = (float)Math.toDegrees(newPosition+MathUtils.PI);
		rotation %= 360;
		if(rotation < 0){
			rotation += 360;
		}
		
		velocity = _velocity;
		
		displayRotation = MathUtils.random(0f, 359.9f);
		
		hitsToControl = 40;
		inControl = false;
		colliding = false;
		
		exploding = false;
		remove = false;
		
		// World height is 5 units, so the width is 5 scaled by the GUI aspect ratio; the
		// indicator's bounds are this box centred on the origin.
		float viewportWidth = Constants.VIEWPORT_GUI_WIDTH * 5f / Constants.VIEWPORT_GUI_HEIGHT;
		indicator = new OutOfScreenIndicator(regAsteroid, -viewportWidth/2, viewportWidth/2, -2.5f, 2.5f, dimension);
		needsIndicator = true;
		
	}
	
	@Override
	public void update(float deltaTime) {
		if(exploding){
			needsIndicator = false;
			desintegrate(deltaTime);
		}
		else{	
			// Moves velocity world units per second along the heading.
			position.x += (float)Math.cos(Math.toRadians(rotation))*velocity*deltaTime;
			position.y += (float)Math.sin(Math.toRadians(rotation))*velocity*deltaTime;	
			
			if(needsIndicator){
				indicator.updateParentPosition(position.x, position.y);
				// Once the asteroid is on screen the indicator is never checked again.
				if(!indicator.getShouldIndicate())
					needsIndicator = false;
			}
		}
	}
	
	private void desintegrate(float deltaTime){
		// Grows 0.6 units per second and loses 2 alpha per second, so from full alpha removal
		// comes just over half a second later; origin is recomputed to keep the sprite centred.
		dimension.x += 0.3f * deltaTime * 2;
		dimension.y += 0.3f * deltaTime * 2;
		origin.x = dimension.x/2;
		origin.y = dimension.y/2;
		alpha -= deltaTime * 2;
		if(alpha < 0){
			remove = true;
		}
	}
	
	@Override
	public void render(SpriteBatch spriteBatch) {
		TextureRegion region = Assets.instance.asteroid.asteroid;
		
		spriteBatch.setColor(Constants.theColor.r,Constants.theColor.g,Constants.theColor.b, alpha);
		// Drawn centred on position, tinted with the shared theme colour and the asteroid's own
		// alpha.
		spriteBatch.draw(region.getTexture(), position.x - origin.x, position.y - origin.y, origin.x, origin.y, dimension.x, dimension.y, 1, 1, displayRotation, region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), false, false);
		
		if(needsIndicator){
			indicator.render(spriteBatch, region);
		}
	}

	public float getSize(){
		return dimension.x;
	}
	
	/**
	 * Keeps origin at half the size so position stays the centre and origin.x stays the radius.
	 */
	public void setSize(float theSize){
		dimension.set(theSize, theSize);
		origin.set(theSize/2, theSize/2);
	}
	
	public float getRotation(){
		return rotation;
	}
	
	/**
	 * Same wrap as elsewhere: -30 % 360 is -30 in Java, so 360 is added to give 330.
	 */
	public void setRotation(float theRotation){
		rotation = theRotation % 360;
		if(rotation < 0){
			rotation += 360;
		}
	}
	
	public Vector2 getPosition(){
		return position;
	}
	
	public void setPosition(Vector2 newPosition){
		position.set(newPosition.x, newPosition.y);
	}
	
	public float getVelocity(){
		return velocity;
	}
	
	public void turnOffIndicator(){
		needsIndicator = false;
	}
	
	public void explode(){
		exploding = true;
	}
	
	public boolean isExploding(){
		return exploding;
	}
	
	public boolean shouldRemove(){
		return remove;
	}
	
	public float distanceTo(float X, float Y){
		return (float)Math.sqrt((X-position.x)*(X-position.x) + (Y - position.y)*(Y-position.y));
	}
	
	public boolean asteroidCollision(float X, float Y, float distance){
		// Hit when the point is closer than the given distance plus this asteroid's radius;
		// exploding asteroids never hit.
		if(!exploding && distanceTo(X, Y) < distance + origin.x){
			return true;
		}
		return false;
	}
	
	public boolean playerCollision(Player player){
		if(exploding)
			return false;
		
		// Returns true only for the first contact. Later calls keep applying the bounce, count
		// toward control, and reset everything once the player reports the asteroid as far away.
		CollisionInfo info = new CollisionInfo(!colliding, rotation);
		player.bounceOnCollision(position.x, position.y, origin.x, info);
		
		if(!colliding){
			if(info.collided){
				position.set(info.postPosition.x, info.postPosition.y);
				rotation = info.postRotation;
				colliding = true;
				return true;
			}
		}
		else{
			if(info.collided){
				if(info.preRotation != info.postRotation){
					rotation = info.postRotation;	
				}
				position.set(info.postPosition.x, info.postPosition.y);
			}
			if(info.isFarAway){
				colliding = false;
				inControl = false;
				hitsToControl = 40;
			}
			else{
				if(!inControl){
					hitsToControl--;
					if(hitsToControl <= 0)
						inControl = true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void inputPanelsListener(float currentTranslationInput, float currentRotationInput){
		
		// Records the direction of the last change in translation input; an unchanged input keeps
		// the previous direction.
		if(currentTranslationInput < previousTranslationInput){
			movingLeft = true;
			movingRight = false;
		}
		else if(currentTranslationInput > previousTranslationInput){
			movingLeft = false;
			movingRight = true;
		}
		
		if(inControl){
			// Translation input is added to the heading directly, then wrapped: 350 + 20 gives 10.
			rotation += currentTranslationInput;
			rotation %= 360;
			if(rotation < 0){
				rotation += 360;
			}
			
			// Rotation input is applied only when it moves against the current translation
			// direction.
			if(movingLeft && currentRotationInput > previousRotationInput 
				|| movingRight && currentRotationInput < previousRotationInput){
				rotation -= currentRotationInput;	
				rotation %= 360;
				if(rotation < 0){
					rotation += 360;
				}
			}
		}
		
		
		// Must run on every call, even without control, so the next comparison uses this frame's
		// inputs.
		previousTranslationInput = currentTranslationInput;
		previousRotationInput = currentRotationInput;
		
	}

}
