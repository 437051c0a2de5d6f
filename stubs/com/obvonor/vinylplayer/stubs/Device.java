// Stand-in for the phone around the app under Robolectric: it registers the media store stand-in,
// tells ShadowMediaPlayer how long each source plays (a track as long as its media store row says,
// the vinyl noise as long as res/raw/vinylnoise), and binds MusicService as the system would.
package com.obvonor.vinylplayer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obvonor.vinylplayer.MusicService;
import com.obvonor.vinylplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class Device {
    private Device() {
    }

    /** Registers the media store and gives the players the lengths of their sources. */
    public static void install() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        AudioInputStream noise = AudioSystem.getAudioInputStream(
                new BufferedInputStream(app.getResources().openRawResource(R.raw.vinylnoise)));
        int noiseMs = (int) (noise.getFrameLength() * 1000 / noise.getFormat().getFrameRate());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                trackDuration(app, source, noiseMs), 0));
    }

    private static int trackDuration(Application app, DataSource source, int otherwise) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                if (DataSource.toDataSource(app, ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))).equals(source))
                    return c.getInt(1);
            }
        }
        return otherwise;
    }

    /** Adds one music row to the media store and returns its id. */
    public static long addSong(String title, String artist, String album, long albumId,
            int duration, String data) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("artist", artist);
        row.put("album", album);
        row.put("album_id", albumId);
        row.put("duration", duration);
        row.put("is_music", 1);
        row.put("_data", data);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row));
    }

    /** Creates MusicService and hands its binder to bindService for its intent. */
    public static ServiceController<MusicService> bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicService.class);
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicService.class), service.get().onBind(intent));
        return service;
    }
}
