/*
 * Mutable, serializable pair of public float coordinates, built from two values, copied from
 * another point, or left at the origin.
 */
package com.obnorel.hexdefense.graphics;

import java.io.Serializable;

public class GLPoint implements Serializable
{
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;

	public GLPoint(float xx, float yy)
	{
		x = xx;
		y = yy;
	}

	// copy constructor
	public GLPoint(GLPoint other)
	{
		x = other.x;
		y = other.y;
	}

	// initialize both members = 0
	public GLPoint()
	{
		x = 0f;
		y = 0f;
	}
}
