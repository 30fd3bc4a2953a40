/*
 * A 4 by 4 circle centred on the world origin, drawn with the shared theme colour. Its origin is
 * kept at half its size, so drawing at position minus origin centres it. distToCenter gives the
 * straight-line distance from a point to its centre.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class BackgroundCircle extends AbstractGameObject {
	
	private TextureRegion regBackgroundCircle;
	
	public BackgroundCircle(){
		init();
	}
	
	private void init(){
		regBackgroundCircle = Assets.instance.backgroundCircle.backgroundCircle;
		dimension.set(4, 4);
		origin.set(dimension.x/2,dimension.y/2);
		
		position.set(0,0);
		rotation = 0;
	}
	
	public float distToCenter(float playerX, float playerY){
		return (float) Math.sqrt((playerX - position.x)*(playerX - position.x) + (playerY - position.y)*(playerY - position.y));
	}
	
	@Override
	public void render(SpriteBatch spriteBatch){
		TextureRegion region = Assets.instance.backgroundCircle.backgroundCircle;

		spriteBatch.setColor(Constants.theColor);
		spriteBatch.draw(region.getTexture(), position.x - origin.x, position.y - origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, rotation, region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), false, false);
	}
	
	public float getDimension(){
		return dimension.x;
	}
	
	/**
	 * Origin follows the new size so the circle stays centred on position.
	 */
	public void setDimension(float width, float height){
		dimension.set(width,height);
		origin.set(width/2,height/2);
	}
}
