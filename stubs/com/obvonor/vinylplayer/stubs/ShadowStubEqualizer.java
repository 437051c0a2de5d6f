// Stand-in for the device's equalizer engine: Robolectric has no audio effects, so this shadow
// answers an Equalizer's parameters and keeps what is set (ShadowAudioEffect stores set values).
package com.obvonor.vinylplayer.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowStubEqualizer extends ShadowEqualizer {
    /** The band level range, in millibels. */
    public static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
            case 1: // PARAM_LEVEL_RANGE
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                        AudioEffect.shortToByteArray(MIN_LEVEL), AudioEffect.shortToByteArray(MAX_LEVEL))));
            case 2: // PARAM_BAND_LEVEL of one band, flat until set
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
            default:
                return super.getDefaultParameter(parameter);
        }
    }
}
