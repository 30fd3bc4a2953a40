/*
 * Drives one zombie from spawn to removal: it spawns on a ring around the origin, fades and grows
 * in, then on each update turns toward a target at a limited rate and walks forward along its
 * heading. Once killed, it expands and fades until it is flagged for removal. The appearing and
 * dying flags pick the phase in update(), with appearing checked first. The caller must call
 * update() every frame with the target and speed, and poll shouldRemove() to discard the zombie.
 * An out-of-screen indicator follows its position until the indicator reports it is no longer
 * needed, after which it is neither updated nor drawn.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class Zombie extends AbstractGameObject {

    private TextureRegion regZombie;

    private boolean remove;
    private boolean dying;
    private boolean appearing;
    private float alpha;

    private OutOfScreenIndicator indicator;
    private boolean needsIndicator;

    public Zombie() {
        regZombie = Assets.instance.zombie.zombie;
        dimension = new Vector2(0f,0f);
        origin = new Vector2(0f,0f);
        alpha = 0f;

        // The angle is uniform over a full turn and the radius lies between 2 and 3.8, so zombies
        // spawn on a ring outside the 1.8 radius that the power-ups use.
        float rand = MathUtils.random(0, 2f * (float)Math.PI);
        float radius = MathUtils.random(0, 1.8f) + 2f;
        position = new Vector2( radius * (float) Math.cos(rand), radius * (float) Math.sin(rand));

        rotation = (float) Math.toDegrees(rand + (float) Math.PI ) % 360f; // + Math.PI so the spawning zombies face the centre

        appearing = true;
        dying = false;
        remove = false;
        // The horizontal half-range is 2.5 scaled by the GUI aspect ratio: an 800x480 GUI gives a
        // width of 8.33, so x bounds of ±4.17 against y bounds of ±2.5.
        float indicatorWidth = (Constants.VIEWPORT_GUI_WIDTH * 5f) / Constants.VIEWPORT_GUI_HEIGHT;
        indicator = new OutOfScreenIndicator(regZombie, -indicatorWidth / 2f, indicatorWidth / 2f, -2.5f, 2.5f, dimension);
        needsIndicator = true;
    }

    public void update (float deltaTime, Vector2 centerPos, float moveSpeed) {
        // A kill() that arrives while the zombie is still appearing only takes effect after the
        // appearance ends, because appearing is checked first.
        if (appearing) {
            appearence(deltaTime);
        } else if (dying) {
            desintegrate(deltaTime);
        } else {
            //rotoSpeed = RotoSpeed / sec
            float rotoSpeed = 120f * moveSpeed;

            //deltaAngle = angle from the zombie to the target, in degrees
            float deltaAngle = (float) Math.toDegrees(Math.atan((centerPos.y - position.y) / (centerPos.x - position.x)));

            // atan only returns -90° to 90°, so a target to the left must be shifted by 180°. When
            // the x values are equal, the division gives ±infinity and atan yields ±90°, which is
            // still the right direction.
            if (centerPos.x < position.x) { deltaAngle += 180f;}

            // Maps any angle into [0, 360); for example -45 becomes 315.
            deltaAngle = ((deltaAngle % 360f) + 360f) % 360f;

            float delta = rotoSpeed * deltaTime;

            // The branches pick the shorter turning direction and snap to the target when the
            // remaining gap is smaller than this frame's step, so the zombie never overshoots.
            // Example: rotation 10 with target 350 fails the ACW test because 350 > 190, so it
            // turns clockwise.
            if (rotation < 180f) {

                if ((deltaAngle > rotation) && (deltaAngle < rotation + 180f)) { //turn ACW
                    if (deltaAngle - rotation < delta) {
                        rotation = deltaAngle;
                    } else {
                        rotation += delta;
                    }

                } else if ((deltaAngle > rotation) && (deltaAngle > rotation + 180f)) { //turn CW
                    if (rotation + 360f - deltaAngle < delta) {
                        rotation = deltaAngle;
                    } else {
                        rotation -= delta;
                    }

                } else if ((deltaAngle < rotation) && (deltaAngle < rotation + 180f)) { //turn CW
                    if (rotation - deltaAngle < delta) {
                        rotation = deltaAngle;
                    } else {
                        rotation -= delta;
                    }
                }

            } else {

                if ((deltaAngle < rotation) && (deltaAngle > rotation - 180f)) { //CW
                    if (rotation - deltaAngle < delta) {
                        rotation = deltaAngle;
                    } else {
                        rotation -= delta;
                    }

                } else if ((deltaAngle < rotation) && (deltaAngle < rotation - 180f)) { //ACW
                    if (deltaAngle + 360f - rotation < delta) {
                        rotation = deltaAngle;
                    } else {
                        rotation += delta;
                    }

                } else if ((deltaAngle > rotation) && (deltaAngle > rotation - 180f)) { //ACW
                    if (deltaAngle - rotation < delta) {
                        rotation = deltaAngle;
                    } else {
                        rotation += delta;
                    }
                }
            }

            rotation %= 360f;

            // Moves forward along the current heading at moveSpeed units per second.
            position.x += moveSpeed * (float) Math.cos(Math.toRadians(rotation)) * deltaTime;
            position.y += moveSpeed * (float) Math.sin(Math.toRadians(rotation)) * deltaTime;
        }

        // Once the indicator says it is not needed, this stays false for good, even if the zombie
        // later leaves the screen.
        if (needsIndicator) {
            indicator.updateParentPosition(position.x, position.y);
            if (!indicator.getShouldIndicate()) {
                needsIndicator = false;
            }
        }
    }

    /**
     * Size grows by 0.15 per second and alpha by 0.5 per second, so both reach their caps (0.3 and
     * 1) after about 2 s. The clamp then fixes the exact final values.
     */
    private void appearence(float deltaTime) {
        float growth = 0.3f;

        dimension.x += (deltaTime * growth) / 2f;
        dimension.y += (deltaTime * growth ) / 2f;

        origin.x = dimension.x / 2f;
        origin.y = dimension.y / 2f;


        alpha += (deltaTime / 2f);

        if (dimension.x > 0.3 || alpha > 1f) {
            dimension.x = 0.3f;
            dimension.y = 0.3f;
            origin.x = dimension.x / 2f;
            origin.y = dimension.y / 2f;
            alpha = 1f;
            appearing = false;
        }
    }

    /**
     * Size grows by 0.6 per second while alpha falls by 2 per second, so from alpha 1 the zombie
     * is flagged after about 0.5 s at a size near 0.6.
     */
    private void desintegrate(float deltaTime) {
        float disRate = 2f;
        float growth = 0.3f;

        dimension.x += (deltaTime * growth * disRate);
        dimension.y += (deltaTime * growth * disRate);

        origin.x = dimension.x / 2f;
        origin.y = dimension.y / 2f;

        alpha -= deltaTime * disRate;

        if (alpha < 0f) {
            remove = true;
        }
    }

    @Override
    public void render (SpriteBatch batch) {
        TextureRegion reg = Assets.instance.zombie.zombie;
        batch.setColor(Constants.theColor.r, Constants.theColor.g, Constants.theColor.b, alpha);
        // The draw is offset by origin so that position is the sprite's centre, and rotation
        // pivots about that centre.
        batch.draw(reg.getTexture(), position.x - origin.x, position.y - origin.y,
                origin.x, origin.y, dimension.x, dimension.y, 1f, 1f,
                rotation + 90f, reg.getRegionX(), reg.getRegionY(), reg.getRegionWidth(),
                reg.getRegionHeight(), false, false);

        if (needsIndicator) {
            indicator.render(batch, reg);
        }

    }

    public boolean collidesWithBall (Ball ball) {
        // Half the zombie's width serves as its collision radius.
        return ball.isColliding(position.x, position.y, origin.x);
    }

    public void kill() {
        dying = true;
    }

    public boolean isDying() {
        return dying;
    }

    public boolean shouldRemove() {
        return remove;
    }

}
