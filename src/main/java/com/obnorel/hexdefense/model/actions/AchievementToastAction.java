/*
 * Shows an on-screen "achievement unlocked" banner for about 6.5 seconds, with sounds and
 * animation. Only one toast runs at a time: the first to step claims
 * GameWorld.currentDisplayedAchievement and hides the score HUD. Others wait with age at 0 until
 * onFinish clears the slot. The display name is built from the id by turning underscores into
 * spaces and capitalising each word.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;

import javax.microedition.khronos.opengles.GL10;

public class AchievementToastAction extends DrawableAction
{
	private static final long serialVersionUID = 1L;
	
	public static final String GETTING_STARTED = "getting_started";
	public static final String STOCKPILER = "stockpiler";
	public static final String REMODELING_MAZE = "remodeling_maze";
	public static final String ROCKET_MASTER = "rocket_master";
	public static final String ROCKET_APPRENTICE = "rocket_apprentice";
	public static final String NO_BOUNDS = "no_bounds";
	public static final String HEXDEFENSE_CHAMPION = "hexdefense_champion";
	public static final String PRACTICE_PRACTICE = "practice_practice";
	public static final String BULLET_CRAZY = "bullet_crazy";
	public static final String ZERO_SCORE = "zero_score";
	public static final String FIVE_WAVES_UNHURT = "five_waves_unhurt";
	
	public String awardId;
	public String awardName;
	/**
	 * Milliseconds this toast has been on screen; since it is an int, += drops the fractional part
	 * of each step.
	 */
	int age = 0;
	/**
	 * Sound stage: 0 before the swish, 1 after it, 2 after the closing woosh.
	 */
	int playedSound = 0;
	
	public AchievementToastAction(String awardId)
	{
		this.awardId = awardId;
		
		// Only the reassigned parameter is upper-cased; the loop reads this.awardId for letters
		// that stay lower case.
		awardId = awardId.toUpperCase();
		awardName = "";
		boolean addSpace = true;
		
		// Capitalises the first letter and each letter after an underscore; "rocket_master"
		// becomes "Rocket Master".
		for(int ii = 0; ii < this.awardId.length(); ii++)
		{
			char c = this.awardId.charAt(ii);
			if(addSpace)
			{
				awardName += awardId.charAt(ii);
				addSpace = false;
			}
			else if(c == '_')
			{
				awardName += " ";
				addSpace = true;
			}
			else
			{
				awardName += c;
			}
		}
	}
	
	@Override
	protected void onStart()
	{
	}
	
	@Override
	protected boolean evaluateFinishCondition()
	{
		// Ends just after the fade-out, which reaches alpha 0 at age 6500.
		return age > 6500;
	}
	
	@Override
	protected void onFinish()
	{
		GameWorld gw = GameWorld.currentWorld;
		gw.scoreHUDHidden = false;
		gw.currentDisplayedAchievement = null;
	}
	
	@Override
	protected void performAction(double milliseconds)
	{
		GameWorld gw = GameWorld.currentWorld;
		if( gw.currentDisplayedAchievement == null )
		{
			gw.currentDisplayedAchievement = this;
			gw.scoreHUDHidden = true;
			SoundManager.playSound(R.raw.sf_woosh, 1f);
		}
		
		// Age only advances for the toast that holds the display slot, so queued toasts don't
		// start their timeline.
		if(gw.currentDisplayedAchievement == this)
		{
			age += milliseconds;
		}
		
		if(age > 500 && playedSound == 0) {
			SoundManager.playSound(R.raw.sf_swish, 1f);
			playedSound = 1;
		}
		if(age > 6000 && playedSound == 1) {
			SoundManager.playSound(R.raw.sf_woosh, 1f);
			playedSound = 2;
		}
	}
		
	@Override
	public void draw(GL10 gl, Grid grid)
	{
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		// Fades in over 500 ms and out over the last 500 ms; age 250 and age 6250 both give alpha
		// 0.5.
		if(age < 500) {				
			gl.glColor4f(1f, 1f, 1f, (float)age / 500f);
		}
		else if(age > 6000)
		{				
			gl.glColor4f(1f, 1f, 1f, 1.0f - ((float)(age - 6000) / 500f));
		}
		else
		{
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
		
		gl.glPushMatrix();
		gl.glTranslatef(-1f, 1f * grid.aspectRatio, 0f);
		gl.glScalef(20f, -0.7f, 1f);
		
		GLManager.getInstance().textureForName("achievement_unlocked_background").draw();
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		gl.glTranslatef(-0.66f, 1f * grid.aspectRatio - 0.06f, 0f);
		gl.glScalef(1.4f, -0.175f, 1f);
		
		GLManager.getInstance().textureForName("achievement_unlocked_foreground").draw();
		gl.glPopMatrix();
		
		float starX = -0.95f;
		double starR = 0f;
		
		// Over the first 400 ms the star slides from x=-1.95 to -0.95 along a sine ease while its
		// rotation drops to 0; after 6100 ms it runs back the same way.
		if(age < 400)
		{
			starX = -1.95f + (float)Math.sin(Math.PI / 2.0 * ((float)age/400f));
			starR = (Math.PI / 6.0) * (400-age);
		}
		if(age > 6100)
		{
			starX = -1.95f + (float)Math.cos(Math.PI / 2.0 * ((float)(age - 6100)/400f));			
			starR = (Math.PI / 6.0) * (age-6100);
		}
		gl.glPushMatrix();
		gl.glTranslatef(starX, 1f * grid.aspectRatio - 0.09f, 0f);
		gl.glScalef(0.25f, -0.25f, 1f);
		gl.glRotatef((float)starR, 0f, 0f, 1f);	
		
		GLManager.getInstance().textureForName("achievement_star").draw();
		gl.glPopMatrix();
		
		// The highlight sweeps across between 600 and 1100 ms; offset goes from 0 to 1, which
		// moves it 7 units in the scaled space.
		if(age > 600 && age < 1100)
		{
			gl.glPushMatrix();
			gl.glTranslatef(-2f, 1f * grid.aspectRatio, 0f);
			gl.glScalef(0.5f, -0.4375f, 1f);
			
			float offset = (float)(age - 600) / 500f;
			gl.glTranslatef(offset * 7f, 0f, 0f);
			GLManager.getInstance().textureForName("achievement_flash_highlight").draw();
			gl.glPopMatrix();
		}		
		
		gl.glPushMatrix();
		gl.glTranslatef(-0.65f, 1f * grid.aspectRatio - 0.33f, 0f);
		gl.glScalef(0.9f, 0.9f, 1f);
		GLHelpers.drawText(gl, this.awardName, GLHelpers.TEXT_ALIGN_LEFT);
		gl.glPopMatrix();
	}
}
