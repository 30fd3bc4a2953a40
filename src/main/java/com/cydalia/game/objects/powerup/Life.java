/*
 * A heart pickup placed either at a random point within radius 1.8 or at a given position. Once
 * triggered, it flies at constant velocity toward (x, y), first swelling and then shrinking while
 * it fades. It turns itself off when alpha drops below 0.
 */
package com.cydalia.game.objects.powerup;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;

public class Life extends PowerUp {

    private float xVel;
    private float yVel;

    public Life(float x, float y) {

        float rand = MathUtils.random(0, 2f * (float)Math.PI);
        float radius = MathUtils.random(0, 1.8f);
        position.x = radius * (float) Math.cos(rand);
        position.y = radius * (float) Math.sin(rand);

        initCommon(x, y);

    }

    public Life(float x, float y, Vector2 position) {
        this.position.set(position);
        initCommon(x, y);
    }

    private void initCommon(float x, float y) {
        textureRegion = Assets.instance.power.heart;
        dimension.x = 0.3f;
        dimension.y = 0.3f;

        origin.x = dimension.x / 2f;
        origin.y = dimension.y / 2f;

        // Half the offset per second means the heart covers the full distance in 2 s; for example,
        // from (0,0) toward (1,-2) the velocity is (0.5,-1).
        xVel = (x - this.position.x) / 2f;
        yVel = (y - this.position.y) / 2f;
    }

    @Override
    protected void setTextureRegion() {
        textureRegion = Assets.instance.power.heart;
    }

    @Override
    public void lifeCycle(float deltaTime) {
        position.x += xVel * deltaTime;
        position.y += yVel * deltaTime;

        // Scale grows from 1 at 2 per second and reaches 1.4 after 0.2 s. From then on alpha is
        // below 1, so this branch keeps being chosen: it fades over 1.25 s and ends at a scale of
        // about 0.4.
        if (getAlpha() < 1f || scale.x >= 1.4f) {
            increaseAlpha(-deltaTime * 0.8f);
            scale.x = scale.y -= deltaTime * 0.8f;
        } else {
            scale.x = scale.y += deltaTime * 2;
        }

        if (getAlpha() < 0f) {turnOff();}
    }


}
