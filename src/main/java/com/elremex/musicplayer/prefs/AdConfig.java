/*
 * Holds the placement id string as a single public constant.
 */
package com.elremex.musicplayer.prefs;

/**
 * Ad placement used by every pooled native ad.
 */
public class AdConfig {
    public static final String adPlacementId = "FACEBOOK_PLACEMENT_ID";
}
