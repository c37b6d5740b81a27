// Stand-in for the ad service's listener interface (the ad service is not reachable here).
package com.kyview.interfaces;

public interface AdViewInterface {

	public void onClickAd();

	public void onClosedAd();

	public void onDisplayAd();
}
