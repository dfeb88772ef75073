// Stand-in for the map overlay manager's lazy-load listener: told before and after each load.
package de.android1.overlaymanager.lazyload;

import de.android1.overlaymanager.ManagedOverlay;

public interface LazyLoadListener {
  void onBegin(ManagedOverlay overlay);

  void onSuccess(ManagedOverlay overlay);

  void onError(LazyLoadException e, ManagedOverlay overlay);
}
