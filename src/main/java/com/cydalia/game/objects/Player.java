/*
 * Models a rectangular bar that orbits the world origin and bounces round objects off its surface.
 * Its centre sits at angle translation on a circle of radius distFromCenter minus a quarter of its
 * height, while rotation is its own draw angle. Input moves it along that circle and tilts it;
 * focusA and focusB track two points on its long axis that serve as centres of its rounded ends.
 * bounceOnCollision tests a circle against the straight middle first and the end caps second,
 * writing the outcome into the CollisionInfo it is given. Every mutator recomputes position and
 * foci because they go stale whenever rotation, translation or size changes.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class Player extends AbstractGameObject {

    private TextureRegion regPlayer;
    
    /**
     * Size at the last scale step; setDistFromCenter scales from it and then overwrites it with
     * the new size.
     */
    private Vector2 ogDimension;
    private float distFromCenter;
    /**
     * Offsets from position, not world points: dimension.y along the long axis toward rotation and
     * rotation + 180. At the start size of 0.75 by 0.25 they are (0.25, 0) and (-0.25, 0), centres
     * of end circles of radius origin.y = 0.125.
     */
    public Vector2 focusA, focusB;
    
    // used for rotation about a unit circle
    private float translation; 

    public Player (float playerDist) {
        init (playerDist);
    }

    private void init (float playerDist) {

        regPlayer = Assets.instance.player.player;

        dimension.set (0.75f, 0.25f);
        ogDimension = new Vector2 (dimension.x, dimension.y);
        
        origin.set (dimension.x /2, dimension.y / 2);
        
        // Angle 270 with rotation 0 puts the bar below the origin, lying flat: cos 270 = 0 and sin
        // 270 = -1 give a centre at (0, -(playerDist - 0.0625)).
        translation = 270;
        
        this.distFromCenter = playerDist;
        
        float x = (float)Math.cos (Math.toRadians(translation)) * (distFromCenter - dimension.y / 4);
        float y = (float)Math.sin (Math.toRadians(translation)) * (distFromCenter - dimension.y / 4);
        this.position.set (x, y);
        
        rotation = 0;
        
        focusA = new Vector2 (dimension.y * (float)Math.cos(Math.toRadians (rotation)), dimension.y * (float)Math.sin (Math.toRadians(rotation)));
        focusB = new Vector2 (dimension.y * (float)Math.cos(Math.toRadians (rotation + 180)), dimension.y * (float)Math.sin(Math.toRadians(rotation + 180)));

    }
    
    
    @Override
    public void inputPanelsListener(float xAvg, float yAvg) {
        // xAvg slides the bar along its orbit and yAvg tilts it in place; the slide is applied
        // first.
        updateTranslation (xAvg);
        updateRotation (yAvg);        
    }

    private void updateTranslation (float input) {
        
        // Java's % keeps the sign of the dividend, so the second step maps negatives into [0,
        // 360): 250 + (-280) = -30, -30 % 360 = -30, and (-30 + 360) % 360 = 330.
        translation = (translation + input) % 360;
        translation = (translation + 360) % 360;
        
        // Rotation turns by the same amount as the orbit angle, so the bar keeps the same attitude
        // relative to the centre as it moves.
        rotation = (rotation + input) % 360;
        rotation = (rotation + 360) % 360;
        
        focusA.set (dimension.y * (float)Math.cos(Math.toRadians (rotation)), dimension.y * (float)Math.sin (Math.toRadians(rotation)));
        focusB.set (dimension.y * (float)Math.cos(Math.toRadians (rotation + 180)), dimension.y * (float)Math.sin(Math.toRadians(rotation + 180)));
        
        float x = (float)Math.cos (Math.toRadians(translation)) * (distFromCenter - dimension.y / 4);
        float y = (float)Math.sin (Math.toRadians(translation)) * (distFromCenter - dimension.y / 4);
        this.position.set (x, y);
        
    }
    
    private void updateRotation (float input) {
    
        // Tilt is subtracted, so a given input turns the bar the opposite way to the direction the
        // same input moves it along the orbit.
        rotation = (rotation - input) % 360;
        rotation = (rotation + 360) % 360;
        
        focusA.set (dimension.y * (float)Math.cos(Math.toRadians (rotation)), dimension.y * (float)Math.sin (Math.toRadians(rotation)));
        focusB.set (dimension.y * (float)Math.cos(Math.toRadians (rotation + 180)), dimension.y * (float)Math.sin(Math.toRadians(rotation + 180)));
    }
    
    /**
     * Returns the bar to the starting pose from init without changing its size or distance.
     */
    public void resetTransRotation () {
        translation = 270;
        rotation = 0;     
        
        float x = (float)Math.cos (Math.toRadians(translation)) * (distFromCenter - dimension.y / 4);
        float y = (float)Math.sin (Math.toRadians(translation)) * (distFromCenter - dimension.y / 4);
        this.position.set (x, y);
        
        focusA.set (dimension.y * (float)Math.cos(Math.toRadians (rotation)), dimension.y * (float)Math.sin (Math.toRadians(rotation)));
        focusB.set (dimension.y * (float)Math.cos(Math.toRadians (rotation + 180)), dimension.y * (float)Math.sin(Math.toRadians(rotation + 180)));
    }
    
    public void setDistFromCenter (float dist) {
        
        if (this.distFromCenter != dist) {
            // Scales both sides by the ratio of new to old distance: going from 2 to 3 turns 0.75
            // by 0.25 into 1.125 by 0.375. The position uses dist because the field still holds
            // the old value until the end.
            dimension.set (ogDimension.x * dist / (this.distFromCenter), ogDimension.y * dist / (this.distFromCenter));
            origin.set (dimension.x /2, dimension.y / 2);
            ogDimension.set (dimension.x, dimension.y);
        
            float x = (float)Math.cos (Math.toRadians(translation)) * (dist - dimension.y / 4);
            float y = (float)Math.sin (Math.toRadians(translation)) * (dist - dimension.y / 4);
            this.position.set (x, y);
            // A turn of 0 moves the end-cap foci out to the new size.
            updateRotation (0);
        }
        this.distFromCenter = dist;
    }
    
    /**
     * The caller sets preRotation (the object's heading in degrees) and shouldRotate beforehand.
     * The outputs are reset first, so on a miss postPosition equals the object's centre and
     * postRotation equals its heading. The end caps are tried only when the straight middle is not
     * hit.
     */
    public void bounceOnCollision (float objX, float objY, float objRadius, CollisionInfo collisionInfo) {
        
        
        collisionInfo.collided = false;
        collisionInfo.isFarAway = false;
        
        collisionInfo.postPosition = new Vector2 (objX, objY);
        collisionInfo.postRotation = collisionInfo.preRotation;
        
        middleCollision (objX, objY, objRadius, collisionInfo);
        if (!collisionInfo.collided) {
            sideCollision (objX, objY, objRadius, collisionInfo);
        }
        
    
    }
    
    private void middleCollision (float objX, float objY, float objRadius, CollisionInfo collisionInfo) {
        // Angle from the bar's centre to the object, with π added on the left half because atan
        // covers only -π/2..π/2. If objX equals position.x, the float division yields an infinity
        // and atan gives ±π/2. Subtracting rotation then expresses the object in the bar's own
        // frame.
        double radianToCollisionPoint = Math.atan ((objY - position.y) / (objX - position.x));
        radianToCollisionPoint += (objX < position.x) ? Math.PI : 0;
        radianToCollisionPoint = (((radianToCollisionPoint - Math.toRadians(rotation)) % (Math.PI * 2)) + (Math.PI * 2)) % (Math.PI * 2);
        
        float distToCollisionPoint = getDistance (objX, objY, position.x, position.y);
        // The object turned into the bar's frame around position, so x runs along the long axis
        // and y across it; at rotation 0 it equals the object's own position.
        float xCollisionPoint = position.x + ((float)Math.cos (radianToCollisionPoint) * distToCollisionPoint);
        float yCollisionPoint = position.y + ((float)Math.sin (radianToCollisionPoint) * distToCollisionPoint);
        
        // Only the band within ±dimension.x / 3 of the centre along the axis counts as the middle;
        // beyond it the caps take over.
        if (xCollisionPoint > position.x - dimension.x / 3 && xCollisionPoint < position.x + dimension.x / 3) {   
            if (yCollisionPoint < position.y) {
                // Tests the object's edge nearest the bar, one radius toward it, against the bar's
                // rectangle.
                collisionInfo.collided = pointInsideMiddleRect (xCollisionPoint, yCollisionPoint + objRadius);
                
                if (collisionInfo.collided) {
                    
                    // A relative heading in [0, 180] means the object below is moving toward the
                    // bar, so its heading is mirrored about the long axis. At rotation 0, a
                    // heading of 90 becomes (0 - 90 + 360) % 360 = 270.
                    if ((((collisionInfo.preRotation - rotation) % 360) + 360) % 360 <= 180 && (((collisionInfo.preRotation - rotation) % 360) + 360) % 360 >= 0) {
                        collisionInfo.postRotation = ((((rotation * 2 - collisionInfo.preRotation  ) % 360) + 360) % 360);
                        // Pushes the object out along the underside normal by the overlap: the
                        // needed gap origin.y + objRadius minus the current gap position.y -
                        // yCollisionPoint.
                        collisionInfo.postPosition.set (objX + ((origin.y + objRadius) - (position.y - yCollisionPoint)) * (float)Math.cos(Math.toRadians(rotation - 90)), objY + ((objRadius + origin.y) - (position.y - yCollisionPoint)) * (float)Math.sin(Math.toRadians(rotation - 90)));
                    }
                    
                    else {
                        // Already moving away, so the heading is kept. The object is still pushed
                        // out: subtracting the rotation + 90 direction equals adding the rotation
                        // - 90 one.
                        if (collisionInfo.shouldRotate) {
                            collisionInfo.postRotation = collisionInfo.preRotation;
                        }
                        collisionInfo.postPosition.set (objX - ((origin.y + objRadius) - (position.y - yCollisionPoint)) * (float)Math.cos(Math.toRadians(rotation + 90)), objY - ((objRadius + origin.y) - (position.y - yCollisionPoint)) * (float)Math.sin(Math.toRadians(rotation + 90)));
                    }
                    
                }
                
                else if (yCollisionPoint < position.y - (origin.y * 1.5) - (objRadius * 1.5)) {         
                    // A miss by more than 1.5 times the sum of half-height and radius marks the
                    // object as far from the middle.
                    collisionInfo.isFarAway = true;
                }
            }
            else {
                
                collisionInfo.collided = pointInsideMiddleRect (xCollisionPoint, yCollisionPoint - objRadius);
                
                if (collisionInfo.collided) {
                    
                    // Mirror of the branch above for objects on the top side, where a relative
                    // heading in [180, 360) means the object is moving toward the bar.
                    if ((((((collisionInfo.preRotation - rotation) % 360) + 360) % 360 < 360) && (((((collisionInfo.preRotation - rotation) % 360) + 360) % 360 >= 180)))) {
                        collisionInfo.postRotation = ((((rotation * 2 - collisionInfo.preRotation  ) % 360) + 360) % 360);
                        collisionInfo.postPosition.set (objX + ((origin.y + objRadius) - (yCollisionPoint - position.y)) * (float)Math.cos(Math.toRadians(rotation + 90)), objY + ((objRadius + origin.y) - (yCollisionPoint - position.y)) * (float)Math.sin(Math.toRadians(rotation + 90)));
                    }
                    
                    else {
                        if (collisionInfo.shouldRotate) {
                            collisionInfo.postRotation = collisionInfo.preRotation;
                        }
                        collisionInfo.postPosition.set (objX - ((origin.y + objRadius) - (yCollisionPoint - position.y)) * (float)Math.cos(Math.toRadians(rotation - 90)), objY - ((objRadius + origin.y) - (yCollisionPoint - position.y)) * (float)Math.sin(Math.toRadians(rotation - 90)));
                    }
                }
                
                else if (yCollisionPoint > position.y + (origin.y * 1.5) + (objRadius * 1.5)) {
                    collisionInfo.isFarAway = true;
                }
            }
        }
        
    }
    
    private boolean pointInsideMiddleRect (float x, float y) {
        return (x > position.x - dimension.x / 3 && x < position.x + dimension.x / 3 && y > position.y - origin.y && y < position.y + origin.y);
    }
    
    private void sideCollision (float objX, float objY, float objRadius, CollisionInfo collisionInfo) {
        // Each end is a circle of radius origin.y centred at position plus a focus. A is tested
        // first, so an object overlapping both caps bounces only off A.
        float distToFocusA = getDistance (position.x + focusA.x, position.y + focusA.y, objX, objY);
        float distToFocusB = getDistance (position.x + focusB.x, position.y + focusB.y, objX, objY);
        
        if (distToFocusA < objRadius + origin.y) {
            collisionInfo.collided = true;
            // With the object as centre, getAngle returns the direction from the focus to the
            // object plus 90 degrees, which is the tangent there. An object straight left of the
            // focus gives 270, and 270 - 90 = 180 points left.
            float angleFromFocusAtoPoint = getAngle (objX, objY, position.x + focusA.x, position.y + focusA.y);
            // Places the object just outside the cap along that direction, with a margin of 10
            // percent of its radius.
            collisionInfo.postPosition.set (position.x + focusA.x + (float)Math.cos(Math.toRadians(angleFromFocusAtoPoint - 90)) * (origin.y + objRadius*1.1f), position.y + focusA.y + (float)Math.sin(Math.toRadians(angleFromFocusAtoPoint - 90)) * (origin.y +  objRadius*1.1f));
            collisionInfo.isFarAway = false;
            
            // Turns only when shouldRotate is set, or when a 0.02 step along the heading brings
            // the object closer to the focus, meaning it is moving in.
            if (collisionInfo.shouldRotate || (getDistance(objX, objY, position.x + focusA.x, position.y + focusA.y) > getDistance(objX + (float)Math.cos(Math.toRadians (collisionInfo.preRotation)) * 0.02f, objY + (float)Math.sin(Math.toRadians (collisionInfo.preRotation)) * 0.02f, position.x + focusA.x, position.y + focusA.y))) {
                // Reflects the heading about the tangent as 2 × angle - preRotation, wrapped into
                // [0, 360).
                collisionInfo.postRotation = ((angleFromFocusAtoPoint + (angleFromFocusAtoPoint -  collisionInfo.preRotation)) % 360 + 360) % 360;
            }
        }
        else if (distToFocusB < objRadius + origin.y) {
            collisionInfo.collided = true;
            float angleFromFocusBtoPoint = getAngle (objX, objY, position.x + focusB.x, position.y + focusB.y);
            collisionInfo.postPosition.set (position.x + focusB.x + (float)Math.cos(Math.toRadians(angleFromFocusBtoPoint - 90)) * (origin.y + objRadius*1.1f), position.y + focusB.y + (float)Math.sin(Math.toRadians(angleFromFocusBtoPoint - 90)) * (origin.y +  objRadius*1.1f));
            collisionInfo.isFarAway = false;
            if (collisionInfo.shouldRotate || (getDistance(objX, objY, position.x + focusB.x, position.y + focusB.y) > getDistance(objX + (float)Math.cos(Math.toRadians (collisionInfo.preRotation)) * 0.02f, objY + (float)Math.sin(Math.toRadians (collisionInfo.preRotation)) * 0.02f, position.x + focusB.x, position.y + focusB.y))) {
                collisionInfo.postRotation = ((angleFromFocusBtoPoint + (angleFromFocusBtoPoint -  collisionInfo.preRotation)) % 360 + 360) % 360;
            }
        }
        else {
            // On a cap miss, isFarAway is raised only when both caps are beyond 1.5 times the
            // combined radii; otherwise the flag stays as the middle test left it.
            if (getDistance (position.x + focusA.x, position.y + focusA.y, objX, objY) > origin.y * 1.5f + 1.5f * objRadius && getDistance (position.x + focusB.x, position.y + focusB.y, objX, objY) > objRadius * 1.5f + origin.y * 1.5f) {
                collisionInfo.isFarAway = true;
            }
        }
    }
    
    private float getDistance (float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt (((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2))); 
    }
    
    public float getAngle (float xCenter, float yCenter, float xPoint, float yPoint) {
        // atan covers only half the plane, so 270 or 90 is added depending on the side. The result
        // is 180..360 when the point lies right of the centre and 0..180 otherwise.
        return (xPoint > xCenter) ? (float)Math.toDegrees (Math.atan((yCenter - yPoint) / (xCenter - xPoint))) + 270 : (float)Math.toDegrees (Math.atan((yCenter - yPoint) / (xCenter - xPoint))) + 90;
    }
      
    @Override
    public void render (SpriteBatch batch) {

        TextureRegion reg = Assets.instance.player.player;
        // The texture's filter is set to linear on every draw so the scaled bar is smoothed.
        reg.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        batch.setColor(Constants.theColor);
        batch.draw (reg.getTexture(), position.x - origin.x, position.y - origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, rotation, reg.getRegionX(), reg.getRegionY(), reg.getRegionWidth(), reg.getRegionHeight(), false, false);

    }

}
