/*
 * Base type for the game's drawable objects, holding their position, size, origin, scale and
 * rotation. Subclasses must draw themselves and may override the per-frame update and the input
 * hook, which do nothing here.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public abstract class AbstractGameObject {
	
	public Vector2 position;
	public Vector2 dimension;
	public Vector2 origin;
	public Vector2 scale;
	public float rotation;
	
	public AbstractGameObject(){
		position = new Vector2();
		dimension = new Vector2(1,1);
		origin = new Vector2();
		scale = new Vector2(1,1);
		rotation = 0;
	}
	
	public void update(float deltaTime){
		
	}
	
	public abstract void render(SpriteBatch spriteBatch);
	
	public void inputPanelsListener(float currentTranslationInput, float currentRotationInput){
		
	}
}
