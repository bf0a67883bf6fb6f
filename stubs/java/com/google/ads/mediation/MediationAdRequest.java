/*
 * Stand-in for the old AdMob SDK's MediationAdRequest (the SDK can't be had): handed to custom events, unread.
 */
package com.google.ads.mediation;

public class MediationAdRequest {
}
