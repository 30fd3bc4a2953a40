/*
 * A trap pickup that appears at a random point. Once triggered, it pulses until explode() is
 * called, then grows and fades until its size passes 0.65, when it turns itself off. explode() has
 * no visible effect until activation, because lifeCycle only runs after that.
 */
package com.cydalia.game.objects.powerup;

import com.badlogic.gdx.math.MathUtils;
import com.cydalia.game.Assets;

public class ZombieTrap extends PowerUp {

    private boolean exploding;
    private float blinkTimer;

    public ZombieTrap () {

        textureRegion = Assets.instance.power.trap;

        float rand = MathUtils.random(0, 2f * (float)Math.PI);
        float radius = MathUtils.random(0, 1.8f);
        position.x = radius * (float) Math.cos(rand);
        position.y = radius * (float) Math.sin(rand);

        dimension.x = 0.35f;
        dimension.y = 0.35f;

        origin.x = dimension.x / 2f;
        origin.y = dimension.y / 2f;

        exploding = false;
        blinkTimer = 0f;

    }

    @Override
    protected void setTextureRegion() {
        textureRegion = Assets.instance.power.trap;
    }

    @Override
    public void lifeCycle(float deltaTime) {
        if (!exploding) {
            blinkTimer += deltaTime * (2f * (float) Math.PI);
            blinkTimer %= 2f * (float) Math.PI;

            // The sin² pulse repeats twice per second, with scale between 1 and 1.4.
            scale.x = scale.y = ((float) Math.pow(MathUtils.sin(blinkTimer), 2) * 0.4f) + 1f;
        } else {
            // At 0.9 per second, growing from 0.35 takes about 0.33 s. Alpha only falls by about
            // 0.47 in that time, so removal is triggered by size, not by fading out.
            if (dimension.x < 0.65f) {
                increaseAlpha(-deltaTime * 1.4f);
                float newSize = 0.5f;
                dimension.x += deltaTime * newSize * 1.8f;
                dimension.y += deltaTime * newSize * 1.8f;

                origin.x = dimension.x / 2f;
                origin.y = dimension.y / 2f;

            } else {
                turnOff();
            }
        }



    }

    public void explode() {
        exploding = true;
    }
}
