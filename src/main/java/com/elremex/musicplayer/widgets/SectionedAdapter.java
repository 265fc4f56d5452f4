/*
 * A single method maps an adapter position to the label text for its section.
 */
package com.elremex.musicplayer.widgets;

/**
 * An adapter that names the section of each position. FastScroller shows that name in its bubble
 * while the thumb is dragged.
 */
public interface SectionedAdapter {
    String getSectionName(int position);
}
