// Stand-in for the ad SDK's ad container type (m only holds and returns it).
package com.google.ads;

public class ac {
}
