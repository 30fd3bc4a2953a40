/*
 * Places a bomb at a random point up to 1.8 units from the centre. It grows and fades in over two
 * seconds and only then becomes active. It stays active for a time set by how many pieces were
 * cleared, then defuses and shrinks away. If a ball hits it first it explodes, grows and fades,
 * and shouldRemove tells the owner to drop it.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class Bomb extends AbstractGameObject{
	
	private TextureRegion regBomb;
	private float alpha;
	private boolean active, defused, exploded;
	private float timeToBeActive;
	public boolean shouldRemove;
	
	public Bomb (float piecesCleared)
	{
		regBomb = Assets.instance.bomb.bomb;
		dimension = new Vector2 (0, 0);
		origin = new Vector2 (0, 0);
		float rot = MathUtils.random(0, (float)Math.PI*2);
		float dist = MathUtils.random(0, 1.8f);
		position = new Vector2 ((float)Math.cos(rot)*dist, (float)Math.sin(rot)*dist);
		rotation = 0;
		alpha = 0;
		active = false;
		defused = false;
		exploded = false;
		
		// Longer with more clears, e.g. 50 pieces give 5 seconds.
		timeToBeActive = 3.0f+piecesCleared/25f;
		
		shouldRemove = false;
	}
	
	@Override
	public void update (float deltaTime)
	{
		// No flags set means the bomb is still appearing.
		if (active == false && defused == false && exploded == false)
		{
			appearance (deltaTime);
		}
		if (active == true)
		{
			timeToBeActive -= deltaTime;
			if (timeToBeActive < 0)
			{
				active = false;
				defused = true;
			}
		}
		if (defused == true)
		{
			disappearance (deltaTime);
		}
		if (exploded == true)
		{
			explosion (deltaTime);
		}
	}
	
	public boolean isActive ()
	{
		return active;
	}
	
	private void appearance (float deltaTime)
	{
		// Alpha reaches 1 and size reaches 0.30 after two seconds; both must hold before it turns
		// active.
		alpha += deltaTime/2;
		
		dimension.x += 0.30f*deltaTime/2;
		dimension.y += 0.30f*deltaTime/2;
		origin.x = dimension.x/2;
		origin.y = dimension.y/2;
		
		rotation += 360*deltaTime/2;
		
		boolean timeCheck = true;
		
		if (dimension.x < 0.30f)
		{
			timeCheck = false;
		}
		else
		{
			dimension.x = 0.30f;
			dimension.y = 0.30f;
		}
		
		if (alpha < 1)
		{
			timeCheck = false;
		}
		else
		{
			alpha = 1;
		}
		
		if (timeCheck == true)
			active = true;
		
	}
	
	public boolean collidesWithBall (Ball b)
	{
		// Half the current size serves as the collision radius.
		if (b.isColliding(position.x, position.y, origin.x))
		{
			exploded = true;
			active = false;
			return true;
		}
		else
			return false;
	}
	
	private void disappearance (float deltaTime)
	{
		// Shrinks at twice the rate it appeared, so alpha goes from 1 to 0 in one second.
		alpha -= deltaTime;
		
		dimension.x -= 0.30f*deltaTime;
		dimension.y -= 0.30f*deltaTime;
		origin.x = dimension.x/2;
		origin.y = dimension.y/2;
		
		rotation -= 360*deltaTime;
		
		if (alpha <= 0)
		{
			shouldRemove = true;
		}
	}
	
	private void explosion (float deltaTime)
	{
		// From alpha 1 the explosion fades out in about 0.67 seconds while growing.
		alpha -= deltaTime*1.5f;
		
		dimension.x += 0.30f*deltaTime*2;
		dimension.y += 0.30f*deltaTime*2;
		origin.x = dimension.x/2;
		origin.y = dimension.y/2;
		
		if (alpha <= 0)
		{
			shouldRemove = true;
		}
	}
	
	public boolean hasExploded ()
	{
		return exploded;
	}
	
	@Override
	public void render (SpriteBatch batch)
    {
    	TextureRegion regImage;
    	
    	regImage = Assets.instance.bomb.bomb;
    	
    	// The shared theme colour tints the sprite, and this bomb's alpha sets its fade.
    	batch.setColor(Constants.theColor.r, Constants.theColor.g,
    			Constants.theColor.b, alpha);

		batch.draw(regImage.getTexture(), position.x-origin.x, position.y-origin.y,
				origin.x, origin.y, dimension.x, dimension.y,
				1, 1, rotation, regImage.getRegionX(),regImage.getRegionY(),
				regImage.getRegionWidth(),regImage.getRegionHeight(), false, false);
    }
}
