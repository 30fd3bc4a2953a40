/*
 * Animates a planet sprite and two ring sprites that wobble back and forth around one fixed
 * centre. update advances three independent phase angles and turns each one into a small sine
 * offset. render then draws the planet, the small ring and finally the big ring on top. Each ring
 * carries a fixed 45 degree tilt plus the offsets of the layers beneath it.
 */
package com.cydalia.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.cydalia.game.Assets;
import com.cydalia.util.Constants;

public class PlanetDecoration extends AbstractGameObject{

    private TextureRegion regPlanet;
    private TextureRegion regBigRing;
    private TextureRegion regSmallRing;
    
    /**
     * Phase angles in radians, kept in [0, 2π).
     */
    private double effectTimePlanet, effectTimeBigRing, effectTimeSmallRing;
    
    private float bigRingRotationOffset, smallRingRotationOffset;
    
    /**
     * Each swing amplitude in degrees is the MAX value divided by its PERIOD: 50/25, 30/15 and
     * 16/8 all give ±2 degrees.
     */
    private final float MAX_ROTATION = 50.0f;
    private final float MAX_BIG_RING_OFFSET = 30.0f;
    private final float MAX_SMALL_RING_OFFSET = 16.0f;
    private final float ROTATION_PERIOD = 25.0f;
    private final float BIG_RING_OFFSET_PERIOD = 15.0f;
    private final float SMALL_RING_OFFSET_PERIOD = 8.0f;
    
    /**
     * Phase speeds in full cycles per second, since they multiply 2π × deltaTime; 0.3 means one
     * full swing about every 3.3 seconds.
     */
    private final float PLANET_VEL = 0.3f;
    private final float BIG_RING_VEL = 0.5f;
    private final float SMALL_RING_VEL = 0.8f;
    

    public PlanetDecoration () {
        init (1.2f, 0, 0);
    }

    public PlanetDecoration (float dimension, float x, float y) {
        init (dimension, x, y);
    }

    private void init (float dimension, float x, float y) {

        regPlanet = Assets.instance.planet.planet;
        regBigRing = Assets.instance.planet.bigRing;
        regSmallRing = Assets.instance.planet.smallRing;

        // Square sprite; origin is its centre, so rotation pivots on the planet's middle and
        // position names that centre.
        this.dimension.set (dimension, dimension);

        Vector2 origin = this.origin;
        origin.set (dimension / 2, dimension / 2);

        position.set (x, y);
        
        effectTimePlanet = 0;
        effectTimeBigRing = 0;
        effectTimeSmallRing = 0;
        
        rotation = 0;
        bigRingRotationOffset = 0;
        smallRingRotationOffset = 0;

    }

    @Override
    public void update (float deltaTime) {

        effectTimePlanet += PLANET_VEL * ((2 * Math.PI) * deltaTime);
        // Wraps the phase back into [0, 2π). The add-then-mod keeps it non-negative even for a
        // negative deltaTime, and sin returns the same value after wrapping.
        effectTimePlanet = ((effectTimePlanet % (2 * Math.PI)) + (2 * Math.PI)) % (2 * Math.PI);
        effectTimeBigRing += BIG_RING_VEL * ((2 * Math.PI) * deltaTime);
        effectTimeBigRing = ((effectTimeBigRing % (2 * Math.PI)) + (2 * Math.PI)) % (2 * Math.PI);
        effectTimeSmallRing += SMALL_RING_VEL * ((2 * Math.PI) * deltaTime);
        effectTimeSmallRing = ((effectTimeSmallRing % (2 * Math.PI)) + (2 * Math.PI)) % (2 * Math.PI);
        
        // The planet swings ±2 degrees. The big ring adds its own ±2 for up to ±4, and the small
        // ring adds both ring offsets, reaching ±6 degrees around its 45 degree tilt.
        rotation = (float)Math.sin (effectTimePlanet) * MAX_ROTATION / ROTATION_PERIOD;
        bigRingRotationOffset = (float)Math.sin (effectTimeBigRing) * MAX_BIG_RING_OFFSET / BIG_RING_OFFSET_PERIOD; 
        smallRingRotationOffset = (float)Math.sin (effectTimeSmallRing) * MAX_SMALL_RING_OFFSET / SMALL_RING_OFFSET_PERIOD; 
        
    }

    @Override
    public void render (SpriteBatch batch) {
    	

        TextureRegion reg = Assets.instance.planet.planet;
        batch.setColor(Constants.theColor);
        batch.draw (reg.getTexture(), position.x - origin.x, position.y - origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, rotation, reg.getRegionX(), reg.getRegionY(), reg.getRegionWidth(), reg.getRegionHeight(), false, false);

        reg = Assets.instance.planet.smallRing;
        batch.draw (reg.getTexture(), position.x - origin.x, position.y - origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, rotation + bigRingRotationOffset + smallRingRotationOffset + 45, reg.getRegionX(), reg.getRegionY(), reg.getRegionWidth(), reg.getRegionHeight(), false, false);

        reg = Assets.instance.planet.bigRing;
        batch.draw (reg.getTexture(), position.x - origin.x, position.y - origin.y, origin.x, origin.y, dimension.x, dimension.y, scale.x, scale.y, rotation + bigRingRotationOffset + 45, reg.getRegionX(), reg.getRegionY(), reg.getRegionWidth(), reg.getRegionHeight(), false, false);
        
    }

    public float getDimension() {
        return this.dimension.x;
    }

    public void setDimension(float width, float height) {
        this.dimension.set(width, height);
        // Keeps the pivot at the centre after a resize; getDimension reports only the width.
        this.origin.set(width/2, height/2 );
    }
}
