package com.obnorel.hexdefense.model;

import android.app.Activity;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An activity whose raw resources all read as the given text, for level and constants files made
 * up by a test.
 */
public class LevelText {

	public static Activity reading(final String text) {
		return new Activity() {
			@Override
			public Resources getResources() {
				Resources real = RuntimeEnvironment.getApplication().getResources();
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(text.getBytes());
					}
				};
			}
		};
	}

	/** A level loaded from the text, with its path map made for a 480x800 screen. */
	public static FileInputLevel load(String text) {
		FileInputLevel level = new FileInputLevel(reading(text), 0);
		if (!level.loadFromFile()) {
			throw new AssertionError("level did not load");
		}
		level.getGrid().setDisplaySize(480, 800);
		return level;
	}
}
