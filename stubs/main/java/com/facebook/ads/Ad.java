// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, an ad service): an ad. Never fills.
package com.facebook.ads;

/**
 * Declares none of the SDK interface's methods, such as loadAd and destroy.
 */
public interface Ad {
}
