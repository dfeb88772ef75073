package com.google.ads;

/**
 * Destroys the adapter on the main thread, if it was asked for an ad.
 */
final class n implements Runnable {

	final m b;

	n(m owner) {
		this.b = owner;
	}

	@Override
	public final void run() {
		// Adapters never asked for an ad are not destroyed. A destroy error is logged, and the
		// success message is skipped.
		if (b.d()) {
			assert b.h != null;

			try {
				b.h.destroy();
			} catch (Exception e) {
				com.google.ads.util.a.a("Error while destroying adapter (" + b.i() + "):",
						e);
				return;
			}
			com.google.ads.util.a.a("Called destroy() for adapter with class: "
					+ b.h.getClass().getName());
		}
	}
}
