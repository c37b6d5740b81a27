/*
 * Joins the action lifecycle with GLDrawable, so an action can also draw itself.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.graphics.GLDrawable;

public abstract class DrawableAction extends AbstractAction implements GLDrawable
{
	private static final long serialVersionUID = 1L;
}
