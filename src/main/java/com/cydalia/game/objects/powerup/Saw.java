/*
 * A saw pickup that appears at a random point. Once triggered, it sticks to the given ball's
 * position for 10 s and spins clockwise one turn per second. During its last 2 s it also pulses in
 * size.
 */
package com.cydalia.game.objects.powerup;

import com.badlogic.gdx.math.MathUtils;
import com.cydalia.game.Assets;
import com.cydalia.game.objects.Ball;

public class Saw extends PowerUp {

    private float timer;
    private float blinkTimer;
    private Ball following;

    public Saw(Ball ball) {
        textureRegion = Assets.instance.power.saw;

        float rand = MathUtils.random(0, 2f * (float)Math.PI);
        float radius = MathUtils.random(0, 1.8f);
        position.x = radius * (float) Math.cos(rand);
        position.y = radius * (float) Math.sin(rand);

        dimension.x = 0.4f;
        dimension.y = 0.4f;

        origin.x = dimension.x / 2f;
        origin.y = dimension.y / 2f;

        following = ball;

        timer = 10f;
    }

    @Override
    protected void setTextureRegion() {
        textureRegion = Assets.instance.power.saw;
    }

    @Override
    public void lifeCycle(float deltaTime) {
        timer -= deltaTime;

        // turnOff() only sets a flag, so the rest of this frame's movement still runs.
        if (timer < 0f) {turnOff();}

        position.x = following.position.x;
        position.y = following.position.y;

        // Subtracting 360° per second turns the saw clockwise once per second.
        rotation -= deltaTime * 360f;
        rotation %= 360f;

        if (timer < 2f) {
            // The phase cycles once per second. Because sin² has period π, scale pulses between 1
            // and 1.2 twice per second.
            blinkTimer += deltaTime * (2f * (float) Math.PI);
            blinkTimer %= 2f * (float) Math.PI;

            scale.x = scale.y = ((float) Math.pow(MathUtils.sin(blinkTimer), 2) * 0.2f) + 1f;
        }
    }
}
