/*
 * Keeps a small arrow pinned to the edge of a rectangular screen area while a tracked object lies
 * outside it. The owner passes the bounds at construction, or later through declareScreenBounds,
 * then calls updateParentPosition each frame with the tracked object's centre. That call clamps
 * the arrow inside the bounds, picks its angle from the edge or corner it lands on, and sets
 * shouldIndicate. render with a region draws nothing when shouldIndicate is false; otherwise it
 * draws the arrow plus a half-size copy of the given region at the arrow's centre.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class OutOfScreenIndicator extends AbstractGameObject{

    private TextureRegion regIndicator;
    private TextureRegion regParent;
    
    private float minScreenX, maxScreenX, minScreenY, maxScreenY;
    private Vector2 parentDimension;
    
    private boolean shouldIndicate;
    
    public OutOfScreenIndicator (TextureRegion regParent, float minScreenX, float maxScreenX, float minScreenY, float maxScreenY, Vector2 parentDimension) {
        regIndicator = Assets.instance.indicator.indicator;
        this.regParent = regParent;
        
        shouldIndicate = true;
        
        declareScreenBounds (minScreenX, maxScreenX, minScreenY, maxScreenY);
        // Copied, so later changes to the caller's vector do not alter the visibility test.
        this.parentDimension = new Vector2 (parentDimension);
        
        // The arrow is 0.5 by 0.5 world units with its pivot at its centre, so origin is 0.25 on
        // each axis and the clamped position keeps the whole arrow inside the bounds.
        dimension.set (0.5f, 0.5f);
        origin.set (dimension.x /2, dimension.y / 2);

    }
    
    public void declareScreenBounds (float minScreenX, float maxScreenX, float minScreenY, float maxScreenY) {
        this.minScreenX = minScreenX;
        this.maxScreenX = maxScreenX;
        this.minScreenY = minScreenY;
        this.maxScreenY = maxScreenY;
    }
    
    public void updateParentPosition (float parentX, float parentY) {
    	// Clamps the centre to the bounds shrunk by half the arrow. With bounds -4..4 and a parent
    	// at x = 10, min(3.75, 10) = 3.75 and max(-3.75, 3.75) = 3.75, so the arrow sits on the
    	// right edge.
    	position.x = Math.max (minScreenX + origin.x, Math.min (maxScreenX - origin.x, parentX));
    	position.y = Math.max (minScreenY + origin.y, Math.min (maxScreenY - origin.y, parentY));
    		
        // Exact float comparison works because a clamped coordinate is assigned from the very
        // expression it is compared to. Corners are tested before plain edges so each corner gets
        // its own angle. If the parent is inside on both axes, no branch matches and rotation
        // keeps its last value.
        if (position.x == (maxScreenX - origin.x)) {
            if (position.y == (maxScreenY - origin.y)) {
                rotation = 135;
                
            }
            else if (position.y == minScreenY + origin.y) {
                rotation = 45;
            }
            else {
                rotation = 90;
            }
        }
        else if (position.x == (minScreenX + origin.x)) {
            if (position.y == (maxScreenY - origin.y)) {
                rotation = 225;
                
            }
            else if (position.y == minScreenY + origin.y) {
                rotation = 315;
            }
            else {
                rotation = 270;
            }
        }
        else if (position.y == (maxScreenY - origin.y)) {
            rotation = 180;
        }
        else if (position.y == minScreenY + origin.y) {
            rotation = 0;
        }
        shouldIndicate = true;
        // Hidden while the parent's centre lies within the bounds widened by half the parent's
        // size, so the arrow disappears as soon as part of the parent can overlap the area. The
        // tests are strict, so a parent exactly on the widened edge still shows the arrow.
        if (parentX < maxScreenX + parentDimension.x / 2 && parentX > minScreenX - parentDimension.x / 2 &&
                parentY < maxScreenY + parentDimension.y / 2 && parentY > minScreenY - parentDimension.y / 2) {
            shouldIndicate = false;
        }
    }
    public void render (SpriteBatch batch, TextureRegion regParent) {

        if (!shouldIndicate) return;

        TextureRegion reg = Assets.instance.indicator.indicator;
        batch.setColor(Constants.theColor);
        batch.draw(reg.getTexture(), position.x - origin.x, position.y- origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, rotation, reg.getRegionX(), reg.getRegionY(), reg.getRegionWidth(), reg.getRegionHeight(), false, false);
        
        // The parent's image is drawn at half the arrow's size, centred on the same point and
        // unrotated.
        batch.draw(regParent.getTexture(), position.x - origin.x/2, position.y - origin.y/2, origin.x/2, origin.y/2, dimension.x/2, dimension.y/2, scale.x, scale.y, 0, regParent.getRegionX(), regParent.getRegionY(), regParent.getRegionWidth(), regParent.getRegionHeight(), false, false);
    }

    @Override
    public void render(SpriteBatch batch) {
        TextureRegion reg = Assets.instance.indicator.indicator;
        batch.setColor(Constants.theColor);
        batch.draw(reg.getTexture(), position.x - origin.x, position.y- origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, rotation, reg.getRegionX(), reg.getRegionY(), reg.getRegionWidth(), reg.getRegionHeight(), false, false);
        
    }
    
    public boolean getShouldIndicate() {
        return shouldIndicate;
    }
    
}
