// Stand-in for the map overlay manager's lazy-load failure.
package de.android1.overlaymanager.lazyload;

public class LazyLoadException extends Exception {
}
