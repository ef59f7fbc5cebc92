// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves: loading tells the
// listener at once that the ad has loaded, and show() only logs under the tag "InterstitialAd".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String	TAG	= "InterstitialAd";

	private AdListener	adListener;
	private String		adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		Log.i(TAG, "loadAd '" + adUnitId + "'");
		if (adListener != null) {
			// The library calls this later, not inside loadAd.
			adListener.onAdLoaded();
		}
	}

	public void show() {
		Log.i(TAG, "shown");
	}
}
