/*
 * Stand-in for the old AdMob SDK's AdSize (the SDK can't be had): handed to custom events, unread.
 */
package com.google.ads;

public class AdSize {
}
