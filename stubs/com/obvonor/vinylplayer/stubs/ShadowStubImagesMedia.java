// Stand-in for the device's MediaStore.Images.Media.getBitmap: Robolectric's own answers a blank
// picture for any URI, so this one reads the picture from the content provider as the device does;
// the media store stand-in serves no art, so a cover lookup throws FileNotFoundException.
package com.obvonor.vinylplayer.stubs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowStubImagesMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
