// Stand-in for the map overlay manager's zoom event type (only named by listeners).
package de.android1.overlaymanager;

public class ZoomEvent {
}
