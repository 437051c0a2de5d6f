package com.obvonor.vinylplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.obvonor.vinylplayer.stubs.Device;
import com.obvonor.vinylplayer.stubs.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {
    private LauncherActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // Registering the provider anew before each test gives every test an empty media store.
        Device.install();
    }

    private void launch() throws InterruptedException {
        // The binder is handed over before the activity starts, so the activity's bindService
        // finds it.
        Device.bindMusicService();
        activity = Robolectric.setupActivity(LauncherActivity.class);
        // Albums load in the background, so the grid is used only after Start.waitForAlbums
        // returns it.
        grid = Start.waitForAlbums(activity);
    }

    private AlbumsFragment albums() {
        // Page 2 is the albums page, and MyPagerAdapter returns the same fragment instance the
        // activity uses.
        return (AlbumsFragment) ((MyPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(2);
    }

    @Test
    public void realPathIsTheDataColumnOfTheUri() throws Exception {
        // A second song on another album makes the lookup choose the row by its id rather than the
        // first row.
        long id = Device.addSong("So What", "Miles Davis", "Kind of Blue", 12, 562000, "/sdcard/Music/kob1.mp3");
        Device.addSong("Blue Train", "John Coltrane", "Blue Train", 11, 643000, "/sdcard/Music/bt1.mp3");
        launch();
        assertEquals("/sdcard/Music/kob1.mp3", albums().getRealPathFromURI(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)));
    }

    @Test
    public void rowsAreGroupedIntoAlbumsAndNumberedFromOne() throws Exception {
        Device.addSong("Blue Train", "John Coltrane", "Blue Train", 11, 643000, "/a");
        Device.addSong("Moment's Notice", "Lee Morgan", "Blue Train", 11, 551000, "/b");
        Device.addSong("Locomotion", "John Coltrane", "Blue Train", 11, 434000, "/c");
        Device.addSong("So What", "Miles Davis", "Kind of Blue", 12, 562000, "/d");
        // This row is not music, so album 13 must not appear: the expected count of 3 is albums 11
        // and 12 plus the Free apps cell.
        ContentValues ringtone = new ContentValues();
        ringtone.put("title", "Ring");
        ringtone.put("album_id", 13);
        ringtone.put("is_music", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone);
        launch();
        assertEquals(3, grid.getAdapter().getCount());
        Album first = (Album) grid.getAdapter().getItem(0);
        assertEquals("John Coltrane", first.getArtist());
        // Album 11's three rows come back numbered 1, 2 and 3, and album 12's single row starts
        // again at 1.
        ArrayList<Song> songs = albums().albumPicked(11L);
        assertEquals(3, songs.size());
        assertEquals(1, songs.get(0).getSongNumber());
        assertEquals(2, songs.get(1).getSongNumber());
        assertEquals(3, songs.get(2).getSongNumber());
        assertEquals(1, albums().albumPicked(12L).get(0).getSongNumber());
    }

    @Test
    public void noFreeAppsCellWithoutAlbums() throws Exception {
        launch();
        // With no albums at all, the grid has no Free apps cell either.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void savedAlbumIsRestoredOnlyForAPositiveId() throws Exception {
        Device.addSong("Blue Train", "John Coltrane", "Blue Train", 11, 643000, "/a");
        // A saved id of -11 is ignored: the pager stays on page 2 and the song list gets no
        // adapter.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("albumId", -11).apply();
        launch();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNull(((ListView) activity.findViewById(R.id.song_list)).getAdapter());
    }

    @Test
    public void closingWhileAlbumsLoadDoesNotCrash() throws Exception {
        Device.addSong("Blue Train", "John Coltrane", "Blue Train", 11, 643000, "/a");
        List<Runnable> loading = new ArrayList<Runnable>();
        // AsyncTask work is collected instead of run, so the album load can be run by hand after
        // the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        Device.bindMusicService();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        controller.destroy();
        // The test passes if running the load and its posted result after destroy throws nothing;
        // there is no assertion.
        loading.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
