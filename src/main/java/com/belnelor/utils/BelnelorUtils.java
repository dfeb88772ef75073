/*
 * Holds two static helpers. isBetterLocation decides whether a new location fix should replace the
 * current one. configureXMPP registers Smack parsers, so that delay stamps, data forms, room user
 * data and the room admin, owner and discovery queries in incoming packets arrive as typed
 * extensions and IQs.
 */
package com.belnelor.utils;

import android.location.Location;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;

public class BelnelorUtils {
	/**
	 * Two minutes in milliseconds: 1000 × 60 × 2 = 120000.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/** True if location is a better fix than current: newer by two minutes, or about as new and more accurate. */
	public static boolean isBetterLocation(Location location, Location current) {
		if (current == null) {
			return true;
		}
		// A positive delta means location is the newer fix.
		long timeDelta = location.getTime() - current.getTime();
		// A fix more than two minutes newer wins whatever its accuracy. For example, a delta of
		// 150000 ms returns true before accuracy is compared.
		if (timeDelta > TWO_MINUTES) {
			return true;
		} else if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		boolean isNewer = timeDelta > 0;
		// Accuracy is a radius in metres, so a smaller value is better. The cast drops the
		// fraction: 10.4 against 10.0 gives 0, and 9.6 against 10.0 also gives 0, so a gain of
		// less than one metre does not count as more accurate.
		int accuracyDelta = (int) (location.getAccuracy() - current.getAccuracy());
		boolean sameProvider = location.getProvider() == null ? current.getProvider() == null
				: location.getProvider().equals(current.getProvider());
		if (accuracyDelta < 0) {
			return true;
		} else if (isNewer && accuracyDelta == 0) {
			return true;
		} else if (isNewer && accuracyDelta <= 200 && sameProvider) {
			return true;
		}
		return false;
	}

	/** Registers the XMPP extensions the chat service reads: delays, data forms, rooms and discovery. */
	public static void configureXMPP(ProviderManager pm) {
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		// The legacy and the current delay namespaces are parsed by the same provider.
		pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInformationProvider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		// The room admin and owner queries and the discovery queries arrive as IQ payloads under a
		// query element, so they are registered as IQ providers rather than as extensions.
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
	}
}
