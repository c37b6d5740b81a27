// Stand-in for the ad service's banner view: a plain view that shows no ad.
package com.kyview;

import android.content.Context;
import android.view.View;

import com.kyview.interfaces.AdViewInterface;

public class AdViewStream extends View {

	public AdViewStream(Context context, String key) {
		super(context);
	}

	/**
	 * No ad is ever shown, clicked or closed here, so the listener is never called.
	 */
	public void setAdViewInterface(AdViewInterface adViewInterface) {
	}

	/**
	 * A closed banner is hidden.
	 */
	public void setClosed(boolean closed) {
		setVisibility(closed ? View.GONE : View.VISIBLE);
	}
}
