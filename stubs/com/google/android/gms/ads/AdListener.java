package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's listener: ads are not served here, so only a failed load is ever
 * reported.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
