/*
 * Stand-in for the old AdMob SDK's Ad (the SDK can't be had): what an AdListener is told about.
 */
package com.google.ads;

public interface Ad {
}
