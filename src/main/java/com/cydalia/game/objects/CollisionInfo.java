/*
 * Holds one collision test's result, plus the rotation before it and the position and rotation
 * after it.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.math.Vector2;

class CollisionInfo
{
	boolean collided;
	boolean isFarAway;
	boolean shouldRotate;
	float preRotation;
	Vector2 postPosition;
	float postRotation;
	
	public CollisionInfo (boolean shouldRotate, float preRotation)
	{
		this.shouldRotate = shouldRotate;
		this.preRotation = preRotation;
	}
}
