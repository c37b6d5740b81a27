package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.GameConstants;
import com.obnorel.hexdefense.graphics.GLDrawable;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.ExplosionAction;
import com.obnorel.hexdefense.model.actions.ShockwaveAction;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

/**
 * A creep walks one tile at a time. fx/fy grow from 0 toward the target offset while
 * moveAnimationFraction runs from 0 to 1, then the creep snaps onto the target tile.
 */
public abstract class AbstractCreep implements GLDrawable, Serializable
{
    private static final long serialVersionUID = 1L;

	// state
    public Tile tile;				// the tile that the creep is actually over.
    public float fx;				// floating point value within the tile
    public float fy;				// these are computed in relation to the tile's top-left position
    public double health;			// current health.
    protected Tile target = null;	// the tile that the creep is moving towards
    protected double targetFx;		// the relative changes in fx and fy needed to update
    protected double targetFy;		// the state based on a time interval

    protected transient GLPoint cachedGLPoint;
    protected int waveNumber;
    public double maxHealth;
    public long wealthReward;
    public int timeSinceDamaged;
    private double moveAnimationFraction;
    public double millisecondsPerTile;

    public AbstractCreep(int waveNumber)
    {
    	this.waveNumber = waveNumber;
    	// MAX_VALUE means "never hit", so the under-20 check in drawDamageIndicator stays false
    	// until the first damage.
    	timeSinceDamaged = Integer.MAX_VALUE;

    	double healthMultiplier = GameConstants.healthMultiplierForWave(waveNumber);
    	// getConstant prefixes the subclass's simple name, e.g. RedSquareCreep reads
    	// "RedSquareCreepBaseHealth".
    	double baseHealth = this.getConstant("BaseHealth");
    	maxHealth = baseHealth * healthMultiplier;
    	wealthReward = GameConstants.wealthRewardForWave(waveNumber);
    	health = maxHealth;
    }

    public double getConstant(String key)
    {
    	String constantName = this.getClass().getSimpleName() + key;
    	return GameConstants.doubleForKey(constantName);
    }

    public final GLPoint getGLPoint()
    {
    	// The point is transient, so after deserialization it is null and gets rebuilt here on
    	// first use.
    	if(cachedGLPoint == null)
    	{
    		updateGLPoint();
    	}

    	return cachedGLPoint;
    }
    public void updateGLPoint()
    {
    	cachedGLPoint = tile.grid.glPointForGridXY(tile.x, tile.y);
    	// fx/fy are in cell units and the half cell moves to the centre, e.g. cellScale 10 and fx
    	// 0.3 add 3 + 5 = 8.
    	cachedGLPoint.x += fx*tile.grid.cellScale + tile.grid.cellScale / 2.0f;
    	cachedGLPoint.y += fy*tile.grid.cellScale + tile.grid.cellScale / 2.0f;
    }

    public Tile getTile() { return tile; }

    public void setTile(Tile newTile)
    {
    	tile = newTile;
    	fx = 0;
    	fy = 0;
    	updateGLPoint();
    }

    protected void pickMovementTarget()
    {
    	if(!tile.hasDirectionalTarget())
    	{
    		// need to pick a tile
	    	Tile[] neighbors = tile.neighbors;
	    	// Lowest pathPriority wins, and ties keep the earlier neighbour. If every neighbour is
	    	// invalid or holds a tower, target stays null and the next update tries again.
	    	int lowestValue = Integer.MAX_VALUE;
	    	Tile lowest = null;
	    	for(int ii=0; ii<neighbors.length; ii++)
	    	{
	    		Tile t = neighbors[ii];
	    		if(t.isValid() && !t.hasTower())
	    		{
	    			int value = t.pathPriority;
					if(value < lowestValue)
					{
						lowestValue = value;
						lowest = t;
					}
	    		}
	    	}

	    	if(lowest != null)
	    		setMovementTarget(lowest);
    	}
    	else
    	{
    		// follow directional advice
    		target = tile.getDirectionalTarget();
    		// A blocked directional target is cleared so the next update retries instead of
    		// walking into it.
    		if(target.isValid() && !target.hasTower())
    			setMovementTarget(target);
    		else
    			target = null;
    	}
    }

    protected void setMovementTarget(Tile newTarget)
    {
		moveAnimationFraction = 0;

		float[] distance = GameWorld.currentWorld.grid.getDistance(tile, newTarget);
		// targetFx/targetFy are the whole offset of one move; update adds a delta-sized share of
		// it each call.
		targetFx = distance[0] + distance[2];
		targetFy = distance[1] + distance[3];
		target = newTarget;
    }

    public void update(double milliseconds)
    {
    	if(target == null)
    		pickMovementTarget();

    	if(target != null)
    	{
    		// the creep carries with it the state of the tile it's leaving
    		// until it's past the halfway point of the move.
    		int typeBeneathCreep = tile.tileType;
    		if(moveAnimationFraction > 0.5)
    			typeBeneathCreep = target.tileType;

    		// update fx/fy floating point index based on targetFx and targetFy
    		// affected by tiles, specifically accelerator and damaging floors
    		double delta = milliseconds / millisecondsPerTile;
    		if(typeBeneathCreep == Tile.FAST_TILE)			// speed-up floor
    			delta *= 2;
    		else if(typeBeneathCreep == Tile.SLOW_TILE)		// slow-down floor
    			delta *= 0.5;
    		else if(typeBeneathCreep == Tile.DAMAGING_TILE)		// damaging floor
    		{
    			// the creep can die from the floor's damage while still moving
    			timeSinceDamaged = 0;
    			// Damage is applied once per update call, not per millisecond. E.g. maxHealth 1000
    			// in wave 6 loses ceil(1000/200) = 5 per call.
    			health -= Math.ceil(maxHealth / (140 + waveNumber*10));
    			if(health <= 0)
    			{
    				GameWorld.currentWorld.onCreepDeath(this);
    				// A dead creep stops here so it neither moves nor scores.
    				return;
    			}
    		}
    		else if(typeBeneathCreep == Tile.HEALING_TILE)		// healing floor
    		{
    			timeSinceDamaged = 0;
    			// Healing is capped at maxHealth, and the int cast drops any fraction of health.
    			health = (int) Math.min(maxHealth, health+Math.ceil(((float)maxHealth / (140 + waveNumber*10))));
    		}

    		// The last step can push the fraction past 1 and fx past the target; setTile resets
    		// fx/fy to 0.
    		fx += targetFx*delta;
        	fy += targetFy*delta;
        	updateGLPoint();

        	moveAnimationFraction += delta;

        	// update the intensity of the special floor texture to make the
        	// fade look good.
        	if(target.tileType != Tile.END_TILE)
        		target.typeGraphicIntensity = Math.max(target.typeGraphicIntensity, (float)Math.max(0,moveAnimationFraction-0.5) * 2f);
        	// Intensity only ever rises here, e.g. fraction 0.2 sets the tile being left to at
        	// least 0.6.
        	tile.typeGraphicIntensity = Math.max(tile.typeGraphicIntensity, (float)Math.max(0,0.5-moveAnimationFraction) * 2f);

        	// if you've reached the target, then your movement animation is over.
        	if(moveAnimationFraction >= 1.0)
        	{
        		// setTile refreshes the cached point, so the actions below are placed on the new
        		// tile.
        		setTile(target);
        		target = null;
        		
        		// -------------------------------------------------------------
        		// populate any creep actions that arise from sitting on special
        		// floors.
        		if(typeBeneathCreep == Tile.HEALING_TILE)
        		{
        			GameWorld.currentWorld.addAction(
        					new ShockwaveAction(tile, getGLPoint(), 3, 0.09f, 0, 0.9f, 0));
        		}
        		else if(typeBeneathCreep == Tile.DAMAGING_TILE)
        		{
        			GameWorld.currentWorld.addAction(
        					new ShockwaveAction(tile, getGLPoint(), 3, 0.09f, 0.9f, 0, 0));
        		}

        		// check if the creep has reached the end of the path
        		if(tile == tile.grid.endPoint)
        			GameWorld.currentWorld.onCreepScore(this);
        	}
    	}
    }

    // lifecycle hooks
    public void onSpawn() {}
    public void onDeath()
    {
    	// add an action object for the explosion semi circle
		GameWorld.currentWorld.addAction(new ExplosionAction(tile, getGLPoint(), 0.7f, 1.0f, 1.0f, 1.0f));
    }

    // you'd want to change this method to add on to the targeting stack for an AOE
    // attacker.
    public void onTargetedBy(AttackAction action) {}
    public void onUntargetedBy(AttackAction action) {}

    // entry point for tower bullets and laser zaps to do damage
	public void onDamagedBy(AbstractTower tower, float damageFraction)
	{
		if(tower == null)
			return;

		float damage = tower.attack;
		// Only negative health skips the hit. Damage is scaled by damageFraction before it is
		// subtracted.
		if(health < 0)
			return;

		damage *= damageFraction;
		health -= damage;
		timeSinceDamaged = 0;
		if(health <= 0)
			GameWorld.currentWorld.onCreepDeath(this);
	}

	public void drawDamageIndicator(GL10 gl)
	{
		// The bar shows for 20 draw calls after the last hit; drawing, not time, advances the
		// counter.
		if(timeSinceDamaged < 20)
		{
			timeSinceDamaged++;

			gl.glPushMatrix();

			// turn off texturing
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			// transform from creep coords
			gl.glTranslatef(0.125f, 0.9f, 0f);
			// Bar width tracks health, 0.75 wide at full health.
			gl.glScalef((float)health/(float)maxHealth * 0.75f, 0.1f, 0f);

			// Green above two thirds of maxHealth, yellow above one third, red otherwise.
			if(health > maxHealth*2.0/3.0)
			{
				gl.glColor4f(0f, 1f, 0f, 1f);
			}
			else if(health > maxHealth*1.0/3.0)
			{
				gl.glColor4f(1f, 1f, 0f, 1f);
			}
			else
			{
				gl.glColor4f(1f, 0f, 0f, 1f);
			}
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			gl.glPopMatrix();


			// reset state for future rendering
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
	}
}
