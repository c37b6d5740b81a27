package com.obnorel.hexdefense.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The one shared holder of the GL context, the context that resources are read through, and the
 * textures loaded under their names.
 */
public class GLManager
{
	private static GLManager instance;

	public GL11 gl;
	public Context glContext;

	private HashMap<String, GLTexture> textures = new HashMap<String, GLTexture>();

	public static synchronized GLManager getInstance()
	{
		if(instance == null)
		{
			instance = new GLManager();
		}
		return instance;
	}

	/**
	 * Makes a GL texture of the bitmap and keeps it under name, replacing one loaded before (as on
	 * a new surface).
	 */
	public void loadTextureWithName(String name, Bitmap bitmap)
	{
		int[] textureIDs = new int[1];
		gl.glGenTextures(1, textureIDs, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		textures.put(name, new GLTexture(textureIDs[0]));
	}

	/**
	 * The GL texture name kept under name; 0, GL's empty texture, when none is loaded.
	 */
	public int textureIDForName(String name)
	{
		GLTexture texture = textures.get(name);
		return (texture == null) ? 0 : texture.textureID;
	}

	public GLTexture textureForName(String name)
	{
		return textures.get(name);
	}
}
