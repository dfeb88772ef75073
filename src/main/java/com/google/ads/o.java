/*
 * Runnable that m.h() posts to the main-thread handler to make an interstitial adapter show its
 * ad.
 */
package com.google.ads;

import com.google.ads.mediation.MediationInterstitialAdapter;

/**
 * Runnable for notifying a MediationInterstitialAdapter to show the
 * ad.
 */
final class o implements Runnable {

	final m b;
	final MediationInterstitialAdapter a_3;

	o(m owner,
			MediationInterstitialAdapter adapter) {
		this.b = owner;
		this.a_3 = adapter;
	}

	@Override
	public final void run() {
		// Any exception is logged with the owner's adapter description from b.i() and swallowed,
		// so run() never throws.
		try {
			a_3.showInterstitial();
		} catch (Exception e) {
			com.google.ads.util.a.a("Error while telling adapter (" + b.i()
					+ ") ad to show interstitial: ", e);
		}
	}
}
