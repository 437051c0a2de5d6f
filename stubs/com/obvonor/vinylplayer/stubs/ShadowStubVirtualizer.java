// Stand-in for the device's virtualizer engine: Robolectric has no audio effects, so this shadow
// answers the strength as the two-byte value that Virtualizer reads, and keeps what is set.
package com.obvonor.vinylplayer.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Virtualizer.class)
public class ShadowStubVirtualizer extends ShadowAudioEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == Virtualizer.PARAM_STRENGTH)
            return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
        return super.getDefaultParameter(parameter);
    }
}
