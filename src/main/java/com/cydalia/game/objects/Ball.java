package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class Ball extends AbstractGameObject {
	
	private boolean colliding;
	private boolean reverseFading;
	private boolean fading;
	private boolean appearing;
	private boolean blinking;
	
	private Vector2 velocity;
	private float totalVel;
	private Color ballColor;
	
	private TextureRegion regBall;
	
	private Vector2 fadePosition;
	private Vector2 fadeDimension;
	private Vector2 fadeVelPos;
	private Vector2 fadeVelSize;
	private float fadeVelAlpha;
	private float effectTime;
	
	public boolean inControl;
	public int hitsToControl;
	public float timeOnControls;
	public boolean notifyEndedControl;
	
	private float score;
	
	
	private float previousTranslationInput = 0;
	private float previousRotationInput = 0;
	private boolean movingLeft = false;
	private boolean movingRight = false;
	
	public Ball(){
		// hitsToControl is set here and reset to 20 when contact ends.
		totalVel = 1;
		colliding = false;
		hitsToControl = 20;
		init();
	}
	
	private void init(){
		regBall = Assets.instance.ball.ball;
		dimension.set(0.33f,0.33f);
		position.set(0,0);
		origin.set(dimension.x/2,dimension.y/2);
		velocity = new Vector2(0,-1);
		rotation = 270;
		
		inControl = false;
		notifyEndedControl = false;
		ballColor = new Color(Constants.theColor);
		reverseFading = false;
		fading = false;
		blinking = false;
		appearing = false;
		score = 0;
	}
	
	/**
	 * appear (with a fade in effect)
	 */
	public void appear(){
		appearing = true;
		// Flies in from the centre, shrinking from 4×4 to the current size while alpha goes to 1
		// over 0.5 s.
		setFadeEffect(new Vector2(0,0), position, new Vector2(4,4), dimension, 1, 0.5f);	
	}
	
	/**
	 * sets the score. Affects ball velocity
	 * @param theScore the new score
	 */
	public void setScore(float theScore){
		score = theScore;
	}
	
	public boolean collidesPlayer(Player player){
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
			// Leaving contact resets the counter. notifyEndedControl is raised only if control was
			// actually held.
			if(info.isFarAway){
				colliding = false;
				hitsToControl = 20;
				if(inControl){
					inControl = false;
					notifyEndedControl = true;
				}
			}
			else{
				// Control comes after 20 frames of sustained contact.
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
	public void update(float deltaTime) {	
		if(!fading){
			if(blinking){
				// sin² is rounded to 0 or 1, then 0.2 is added. Alpha therefore switches between
				// 0.2 and 1 (1.2 clamped) every 0.25 s.
				ballColor.a = (float)Math.round(Math.pow(MathUtils.sin(effectTime * 2 * MathUtils.PI),2))+ 0.2f;
				if(ballColor.a > 1)
					ballColor.a = 1;
				effectTime -= deltaTime;
				if(effectTime < 0)
					blinking = false;
			}
			
			// timeOnControls only accumulates; nothing in this class resets it.
			if(inControl)
				timeOnControls += deltaTime;
			
			// Speed rises with score: score 200 gives 2, and it caps at 3 from score 400.
			totalVel = score/200f + 1;
			if(totalVel > 3){
				totalVel = 3;
			}
			// Velocity is rebuilt from rotation every frame, so heading changes apply at once.
			velocity.x = totalVel*(float)Math.cos(Math.toRadians(rotation));
			velocity.y = totalVel*(float)Math.sin(Math.toRadians(rotation));
			
			position.x += velocity.x * deltaTime;
			position.y += velocity.y * deltaTime;
		}
		else{
			fadePosition.x += fadeVelPos.x * deltaTime;
			fadePosition.y += fadeVelPos.y * deltaTime;
			fadeDimension.x += fadeVelSize.x * deltaTime;
			fadeDimension.y += fadeVelSize.y * deltaTime;
			ballColor.a += fadeVelAlpha * deltaTime;
		
			effectTime -= deltaTime;		
			if(effectTime < 0){
				// When the appear effect ends, size returns to 0.33 even if the fade target
				// differed.
				if(appearing){
					appearing = false;
					dimension.x = 0.33f;
					dimension.y = 0.33f;
					origin.x = origin.y = dimension.x/2;
				}
				fading = false;
			}
		}
	}
	
	/**
	 * Sets a fade effect on ball: Ball disappears or appear (according to target values) during <code>_effectTime</code> time
	 * @param target_fadePosition the target position of ball center
	 * @param target_fadeDimension the target dimension of ball
	 * @param target_fadeAlpha the target alpha value of ball color
	 * @param _effectTime the total time of effect
	 */
	public void setFadeEffect(Vector2 target_fadePosition, Vector2 target_fadeDimension, float target_fadeAlpha, float _effectTime){
		// Starts the effect from the ball's current position and size.
		setFadeEffect(position, target_fadePosition, dimension, target_fadeDimension, target_fadeAlpha, _effectTime);
		
	}
	
	/**
	 * Sets a fade effect on ball: Ball disappears or appear (according to target values) during <code>_effectTime</code> time
	 * @param current_fadePosition the current position of ball center. Effect will start from these initial values
	 * @param target_fadePosition the target position of ball center
	 * @param current_fadeDimension the current dimension of ball. Effect will start from these initial values
	 * @param target_fadeDimension the target dimension of ball
	 * @param target_fadeAlpha the target alpha value of ball color
	 * @param _effectTime the total time of effect
	 */
	public void setFadeEffect(Vector2 current_fadePosition, Vector2 target_fadePosition, Vector2 current_fadeDimension, Vector2 target_fadeDimension, float target_fadeAlpha, float _effectTime){
		// Copies are taken so later changes to position or dimension do not move the effect's
		// start.
		fadePosition = new Vector2(current_fadePosition);
		fadeDimension  = new Vector2(current_fadeDimension);
		
		// Linear rates per second. For example, moving from (0,0) to (1,0) over 0.5 s gives 2
		// units/s. A zero _effectTime divides by zero.
		fadeVelPos = new Vector2((target_fadePosition.x - current_fadePosition.x)/_effectTime, (target_fadePosition.y - current_fadePosition.y)/_effectTime);
		fadeVelSize = new Vector2((target_fadeDimension.x - current_fadeDimension.x)/_effectTime, (target_fadeDimension.y - current_fadeDimension.y)/_effectTime);
		// The alpha rate starts from the colour's present alpha, not from any passed value.
		fadeVelAlpha = (target_fadeAlpha - ballColor.a)/_effectTime;
		
		effectTime = _effectTime;
		
		fading = true;
	}
	
	public boolean isAppearing(){
		return appearing;
	}
	
	public void setBlinking(float _effectTime){
		this.effectTime = _effectTime;
		blinking = true;
	}
	
	public void stopBlinking(){
		blinking = false;
	}
	
	@Override
	public void render(SpriteBatch spriteBatch) {
		TextureRegion region = Assets.instance.ball.ball;
		spriteBatch.setColor(ballColor);
		if(!fading)
			spriteBatch.draw(region.getTexture(), position.x - origin.x, position.y - origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, 0, region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), false, false);
		else{
			spriteBatch.draw(region.getTexture(), fadePosition.x - fadeDimension.x/2, fadePosition.y - fadeDimension.y/2, fadeDimension.x/2, fadeDimension.y/2, fadeDimension.x, fadeDimension.y, scale.x, scale.y, 0, region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), false, false);
		}
	}
	
	/**
	 * Handles ball transparency
	 * 
	 * @param backgroundCircle the background circle of this level
	 */
	public void updateColor(BackgroundCircle backgroundCircle){
		float newAlpha;
		
		// During fade or blink, update owns alpha; only the RGB is refreshed.
		if(fading || blinking){
			ballColor.set(Constants.theColor.r,Constants.theColor.g,Constants.theColor.b, ballColor.a);
			
			return;
		}
		
		if(reverseFading){
			if(isColliding(backgroundCircle.position.x, backgroundCircle.position.y, backgroundCircle.origin.x)){
				// Reverse mode: alpha drops as the ball goes deeper inside. Distance is measured
				// from the world origin, not the circle's position. With radius 2 and ball
				// half-size 0.165, alpha reaches 0 at distance 1.635.
				newAlpha = 1 - 5f*(float)(backgroundCircle.origin.x - origin.x - Math.sqrt(position.x * position.x + position.y * position.y));
				if(newAlpha < 0)
					newAlpha = 0;
			}
			else{
				newAlpha = 1;
			}
		}
		else{
			if(!isColliding(backgroundCircle.position.x, backgroundCircle.position.y, backgroundCircle.origin.x)){
				// Normal mode: alpha drops beyond touching distance and reaches 0 at 0.2 past it.
				// For example, 2 + 0.165 + 0.2 = 2.365.
				newAlpha = 1 - 5f*(float)(Math.sqrt(position.x * position.x + position.y * position.y) - (backgroundCircle.origin.x + origin.x));
				if(newAlpha < 0)
					newAlpha = 0;
			}
			else{
				newAlpha = 1;
			}
		}
		// Inside the overlap band the formulas give values above 1, so they are clamped.
		if(newAlpha >=1)
			newAlpha = 1;
		ballColor.set(Constants.theColor.r,Constants.theColor.g,Constants.theColor.b, newAlpha);
	}
	
	/**
	 * sets the fade effect type
	 * @param theFadeType true: method <code>updateColor()</code> will fade the ball out while it is inside the background circle <br>
	 * 		false: [default value] method <code>updateColor()</code> will fade the ball out while it is outside the background circle
	 */
	public void setReverseFading(boolean theFadeType){
		reverseFading = theFadeType;
	}
	
	/**
	 * Two circles overlap when the centre distance is below the given radius plus the ball's
	 * half-size.
	 */
	public boolean isColliding(float X, float Y, float distance){
		double theDistance = Math.sqrt((X - position.x)*(X - position.x) + (Y-position.y)*(Y-position.y));
		return theDistance < distance + origin.x;
	}
	
	public boolean getControl(){
		return inControl;
	}
	
	public void setControl(boolean newControl){
		inControl = newControl;
	}
	
	@Override
	public void inputPanelsListener(float currentTranslationInput, float currentRotationInput){
		
		// Same input rule as Asteroid: direction is latched from the change in translation input.
		if(currentTranslationInput < previousTranslationInput){
			movingLeft = true;
			movingRight = false;
		}
		else if(currentTranslationInput > previousTranslationInput){
			movingLeft = false;
			movingRight = true;
		}
		
		if(inControl){
			rotation += currentTranslationInput;
			rotation %= 360;
			if(rotation < 0){
				rotation += 360;
			}
			
			// Rotation input applies only when it moves against the latched direction.
			if(movingLeft && currentRotationInput > previousRotationInput 
				|| movingRight && currentRotationInput < previousRotationInput){
				rotation -= currentRotationInput;	
				rotation %= 360;
				if(rotation < 0){
					rotation += 360;
				}
			}
		}
		
		
		previousTranslationInput = currentTranslationInput;
		previousRotationInput = currentRotationInput;
		
	}
	
	
	
	
}
