/*
 * Stand-in for a device's equalizer effect: Robolectric's reports no band level range, band
 * levels or centre frequencies, this shadow answers them as a usual five-band device does
 * (levels -1500..1500 mB, each 0 until set, centres 60 Hz to 14 kHz). Serves the start and the
 * tests only (robolectric.properties).
 */
package com.elremex.musicplayer.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    private static final int[] CENTERS = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        int param = key.getInt(0);
        if (param == Equalizer.PARAM_LEVEL_RANGE) {
            return Optional.of(value.putShort((short) -1500).putShort((short) 1500).rewind());
        } else if (param == Equalizer.PARAM_BAND_LEVEL) {
            return Optional.of(ByteBuffer.allocate(2));
        } else if (param == Equalizer.PARAM_CENTER_FREQ) {
            // A band outside 0..4 throws ArrayIndexOutOfBoundsException here, not the error a
            // device's effect reports.
            return Optional.of(value.putInt(CENTERS[key.getInt(4)]).rewind());
        }
        return super.getDefaultParameter(parameter);
    }
}
