/*
 * A collectible coin that appears at a random point within radius 1.8 of the origin. Once
 * triggered, its horizontal scale oscillates like a spin, it drifts upward and fades, and it turns
 * itself off when alpha reaches 0. Its value is only stored for the caller to read.
 */
package com.cydalia.game.objects.powerup;

import com.badlogic.gdx.math.MathUtils;
import com.cydalia.game.Assets;

public class Coin extends PowerUp{

    private float fadeOut;
    private int value;

    public Coin(int value) {

        textureRegion = Assets.instance.coin.coin;

        this.value = value;

        fadeOut = (float) Math.PI;

        float rand = MathUtils.random(0, 2f * (float)Math.PI);
        float radius = MathUtils.random(0, 1.8f);
        position.x = radius * (float) Math.cos(rand);
        position.y = radius * (float) Math.sin(rand);

        dimension.x = 0.3f;
        dimension.y = 0.3f;

        origin.x = dimension.x / 2f;
        origin.y = dimension.y / 2f;



    }

    @Override
    protected void setTextureRegion() {
        textureRegion = Assets.instance.coin.coin;
    }

    @Override
    public void lifeCycle(float deltaTime) {
        fadeOut += deltaTime;

        // This gives 1.25 oscillations per second. Negative scale mirrors the sprite horizontally,
        // which produces a coin-flip effect.
        scale.x = MathUtils.sin(2f * (float)Math.PI * fadeOut * 1.25f);

        // Starting from alpha 1, fading at 1.5 per second empties it in about 0.67 s.
        increaseAlpha(-deltaTime * 1.5f);

        position.y += deltaTime * 0.2f;

        if (getAlpha() <= 0f) {
            turnOff();
        }
    }



    public int getValue() {return value;}
}
