/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves: only what
 * BaseActivity calls. A loaded "ad" is a plain dialog; showing it uses it up.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * This stub loads at once, whereas Google Mobile Ads loads over the network and reports loaded
	 * later.
	 */
	public void show() {
		loaded = false;
		new AlertDialog.Builder(context).setTitle("Advertisement").setMessage("Ad placeholder").show();
	}
}
