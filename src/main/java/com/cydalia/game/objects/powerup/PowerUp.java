/*
 * Base for pickups that start invisible at zero scale. update() runs the appearance animation
 * first, then does nothing until activate() is called. After that, the subclass lifeCycle() runs
 * on every update until it calls turnOff(), and the caller polls shouldRemove(). render()
 * refreshes the subclass texture each frame and tints it with the shared alpha.
 */
package com.cydalia.game.objects.powerup;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.cydalia.game.objects.AbstractGameObject;
import com.cydalia.util.Constants;

public abstract class PowerUp extends AbstractGameObject {

    private float alpha = 0f;
    private boolean appearing = true;
    private boolean triggered = false;
    private boolean toRemove = false;
    protected TextureRegion textureRegion;

    public PowerUp() {
        scale.x = 0f;
        scale.y = 0f;
    }

    /**
     * Alpha and scale rise together until alpha reaches 1, which takes 1 s and leaves scale near
     * 1.2. Scale then shrinks back until it is at or below 1, and the final branch snaps
     * everything to exactly 1.
     */
    private void appearence(float deltaTime) {
        if (alpha < 1f) {
            alpha += deltaTime;
            scale.x += deltaTime * 1.2f;
            scale.y += deltaTime * 1.2f;
        } else if (scale.x > 1f) {
            scale.x -= deltaTime * 1.2f;
            scale.y -= deltaTime * 1.2f;
        } else {
            alpha = 1f;
            scale.x = 1f;
            scale.y = 1f;
            appearing = false;
        }

    }

    @Override
    public void update (float deltaTime) {
        // lifeCycle only runs after the appearance finishes or activate() has cut it short.
        if (appearing) {
            appearence(deltaTime);
        } else if (triggered){
            lifeCycle(deltaTime);
        }
    }

    @Override
    public void render (SpriteBatch batch) {
        setTextureRegion();
        batch.setColor(Constants.theColor.r, Constants.theColor.g, Constants.theColor.b, alpha);
        batch.draw(textureRegion.getTexture(), position.x - origin.x, position.y - origin.y,
                origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y,
                rotation, textureRegion.getRegionX(), textureRegion.getRegionY(), textureRegion.getRegionWidth(),
                textureRegion.getRegionHeight(), false, false);

    }

    protected abstract void setTextureRegion();

    public abstract void lifeCycle(float deltaTime);

    public boolean isColliding(float x, float y, float radius) {
        // Circle overlap test that uses half this item's width as its own radius.
        return Math.sqrt(Math.pow(x - position.x, 2) + Math.pow(y - position.y, 2)) < radius + origin.x;
    }

    public void activate() {
        // Triggering mid-appearance skips the rest of the animation by snapping to full alpha and
        // scale.
        if (appearing) {
            alpha = 1f;
            rotation = 0f;
            scale.set(1f, 1f);
            appearing = false;
        }
        triggered = true;
    }

    public void turnOff() {
        toRemove = true;
    }

    protected float getAlpha() {return alpha;}
    /**
     * Alpha is not clamped, so subclasses can drive it below 0; their lifeCycle checks for that.
     */
    protected void increaseAlpha(float increase) {alpha += increase;}

    public boolean beenTriggered() {return triggered;}

    public boolean shouldRemove() {
        return toRemove;
    }

}
