package com.obnorel.hexdefense.graphics;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A texture loaded by GLManager. draw() uses the vertex and texture coordinate arrays the caller
 * has set.
 */
public class GLTexture
{
	public final int textureID;

	public GLTexture(int textureID)
	{
		this.textureID = textureID;
	}

	/**
	 * Binds this texture and draws the unit quad.
	 */
	public void draw()
	{
		GL11 gl = GLManager.getInstance().gl;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
