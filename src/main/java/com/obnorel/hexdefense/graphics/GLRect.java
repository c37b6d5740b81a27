/*
 * Axis-aligned rectangle kept as its edge coordinates, built from an origin plus width and height.
 */
package com.obnorel.hexdefense.graphics;

import java.io.Serializable;

public class GLRect implements Serializable
{
	private static final long serialVersionUID = 1L;

	float x1;
	float x2;
	float y1;
	float y2;

	public GLRect(float x, float y, float w, float h)
	{
		x1 = x;
		x2 = x + w;
		y1 = y;
		y2 = y + h;
	}

	public boolean containsPoint(GLPoint p)
	{
		// Low edges are excluded and high edges included, so a point exactly at x1 is outside.
		return ((p.x > x1 && p.x <= x2) && (p.y > y1 && p.y <= y2));
	}
}
