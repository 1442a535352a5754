// Plain stand-in for the Appnext ad service, which is not rebuilt here: no ad is ever loaded,
// and a shown ad is only written to the log.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {

	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void showAd() {
		Log.i("Interstitial", "showAd");
	}

	/**
	 * The callback is never kept, so adError never runs here, unlike the ad library's own.
	 */
	public void setOnAdErrorCallback(OnAdError callback) {
	}
}
