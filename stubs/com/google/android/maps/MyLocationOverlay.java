// Stand-in for the Google Maps v1 add-on: the device-location layer (no location drawn).
package com.google.android.maps;

public class MyLocationOverlay extends Overlay {
}
