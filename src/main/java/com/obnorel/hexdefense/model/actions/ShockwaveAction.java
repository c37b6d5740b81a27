/*
 * Expands a coloured bloom-ring texture around a fixed point. Each tick, intensity and growth rate
 * are scaled down by the same factor. The action ends once intensity falls below 0.05. The
 * constructor turns its speed and decay arguments into per-ms rates by dividing by 1250 and 25.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.Grid;
import com.obnorel.hexdefense.model.Tile;

import javax.microedition.khronos.opengles.GL10;

public class ShockwaveAction extends DrawableAction {	
	private static final long serialVersionUID = 1L;
	public final GLPoint glPosition;
	public final Tile position; 
	public float waveSizeGrowthRate;
	public float waveIntensity;
	public float waveDecayConstant;
	public float waveSize;
	
	public final float waveRed;
	public final float waveGreen;
	public final float waveBlue;
	
	
	public ShockwaveAction(Tile tile, GLPoint glPoint, float speed, float waveDecayConstant, float red, float green, float blue)
	{
		this.glPosition = glPoint;
		this.position = tile;
		this.waveIntensity = 1;
		this.waveSizeGrowthRate = speed/1250f;
		// A decay argument of 1 becomes 0.04 per ms, so a 16 ms tick multiplies intensity by 0.36.
		this.waveDecayConstant = waveDecayConstant/25f;
		this.waveSize = 1;
		this.waveRed = red;
		this.waveGreen = green;
		this.waveBlue = blue;
		
	}
	
	protected boolean evaluateFinishCondition()
	{
		return this.waveIntensity < 0.05;
	}
	
	protected void onFinish()
	{
		
	}
	
	protected void onStart(){}
	
	protected void performAction(double milliseconds)
	{
		// The decay factor is linear in tick length, so the fade per tick depends on frame time.
		this.waveIntensity*=(1.0-this.waveDecayConstant*milliseconds);
		this.waveSizeGrowthRate*=(1.0-this.waveDecayConstant*milliseconds);
		// Growth is proportional to the current size. Because the growth rate itself keeps
		// shrinking, the size levels off.
		this.waveSize += this.waveSize*this.waveSizeGrowthRate*milliseconds;
	}
	
	public void draw(GL10 gl, Grid grid)
	{
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		
		float intensity = this.waveIntensity;
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		
		// Below size 3, intensity is scaled down so the ring fades in. At the starting size of 1
		// it draws at one third intensity.
		if (waveSize < 3.0f)
		{
			intensity*=(waveSize/3.0f);
		}
		
		gl.glColor4f(this.waveRed, this.waveGreen, this.waveBlue, intensity);
		gl.glPushMatrix();
		gl.glTranslatef(glPosition.x, glPosition.y, 0);
		// The unit quad is scaled by waveSize/10, so a fresh wave spans 0.1 units.
		gl.glScalef(waveSize/10f, waveSize/10f, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("bloomRingTexture"));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}


}
