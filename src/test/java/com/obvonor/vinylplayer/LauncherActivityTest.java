package com.obvonor.vinylplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvonor.vinylplayer.stubs.Device;
import com.obvonor.vinylplayer.stubs.Start;
import com.obvonor.vinylplayer.stubs.ShadowStubEqualizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The list holds players in creation order and is filled by the create listener set in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ServiceController<MusicService> service;
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Device.install();
        Device.addSong("Blue Train", "John Coltrane", "Blue Train", 11, 643000, "/sdcard/Music/bt1.mp3");
        Device.addSong("Moment's Notice", "John Coltrane", "Blue Train", 11, 551000, "/sdcard/Music/bt2.mp3");
        Device.addSong("Locomotion", "John Coltrane", "Blue Train", 11, 434000, "/sdcard/Music/bt3.mp3");
        Device.addSong("So What", "Miles Davis", "Kind of Blue", 12, 562000, "/sdcard/Music/kob1.mp3");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private void launch() throws InterruptedException {
        service = Device.bindMusicService();
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        grid = Start.waitForAlbums(activity);
    }

    /** The music player and the vinyl noise player of the latest service. */
    private ShadowMediaPlayer player(int which) {
        // This assumes each service makes the music player and then the noise player last: with
        // four recorded, player(0) is index 2 and player(1) index 3.
        return players.get(players.size() - 2 + which);
    }

    private View cell(int i) {
        // The cell comes from the adapter rather than the grid's children, so it exists whether or
        // not the grid has been laid out.
        return grid.getAdapter().getView(i, null, grid);
    }

    private View songRow(int i) {
        ListView songs = (ListView) activity.findViewById(R.id.song_list);
        // Rows are built the same way, by the song list's adapter directly.
        return songs.getAdapter().getView(i, null, songs);
    }

    /** Launches, picks the first album and taps its song i. */
    private void play(int i) throws InterruptedException {
        launch();
        // Cell 0 is album 11, which has three songs.
        cell(0).performClick();
        songRow(i).performClick();
        // Letting 100 ms pass runs the work posted to start playback.
        idle(100);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.song_title)).getText().toString();
    }

    private TextView text(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    private int page() {
        return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
    }

    private void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void drag(int seekBarId, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress alone reports fromUser as false, which LevelsFragment ignores, so the
        // listener is called with true, as a user's drag would be.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle(0);
    }

    /** Tells the pictures apart by their first pixel: each placeholder has its own colour. */
    private boolean shows(ImageView view, int drawable) {
        // Comparing only the top-left pixel is enough because each placeholder picture has its own
        // colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0)
                == BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    @Test
    public void launchOpensThreePagesOnAlbumsAndBindsService() throws Exception {
        launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // There are three pages, and launch opens on page 2, the albums.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.indicator).isShown());
        // The loading toast shows while albums load in the background.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.loading)));
        assertEquals(MusicService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The service is both started and bound, once each.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void helpOpensUntilTheUserAsksNotToSeeIt() throws Exception {
        launch();
        // Help opens on the first launch because noHelp has not been set yet.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help1Activity.class.getName(), help.getComponent().getClassName());

        // Clicking the check box ticks it, and its listener saves noHelp as true.
        Help1Activity helpScreen = Robolectric.buildActivity(Help1Activity.class, help).setup().get();
        ((CheckBox) helpScreen.findViewById(R.id.no_help)).performClick();
        assertTrue(settings().getBoolean("noHelp", false));

        launch();
        // On the second launch noHelp is already true, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gridShowsOneCellPerAlbumAndFreeApps() throws Exception {
        launch();
        // Three cells: two albums and the Free apps cell.
        assertEquals(3, grid.getAdapter().getCount());
        View first = cell(0);
        assertEquals("Blue Train", text(first, R.id.album_title).getText().toString());
        assertEquals("John Coltrane", text(first, R.id.album_artist).getText().toString());
        // Album 11 has no cover art, so it shows the no_cover picture.
        assertTrue(shows((ImageView) first.findViewById(R.id.album_cover), R.drawable.no_cover));
        assertEquals("Kind of Blue", text(cell(1), R.id.album_title).getText().toString());
        View freeApps = cell(2);
        assertEquals("Free apps", text(freeApps, R.id.album_title).getText().toString());
        assertTrue(shows((ImageView) freeApps.findViewById(R.id.album_cover), R.drawable.ad));
    }

    @Test
    public void pickingAnAlbumListsItsSongsAndReopensAtNextLaunch() throws Exception {
        launch();
        cell(0).performClick();
        assertEquals(1, page());
        ListView songs = (ListView) activity.findViewById(R.id.song_list);
        assertEquals(3, songs.getAdapter().getCount());
        View row = songRow(1);
        assertEquals("2", text(row, R.id.song_number).getText().toString());
        assertEquals("Moment's Notice", text(row, R.id.song_name).getText().toString());
        // 551000 ms is 9 minutes and 11 seconds.
        assertEquals("9:11", text(row, R.id.song_length).getText().toString());
        // Picking the album also hands its three songs to the service.
        assertEquals(3, service.get().getSongs().size());
        // The picked album id is saved, so the next launch can reopen it.
        assertEquals(11, settings().getLong("albumId", 0));

        // Rotating recreates the activity, so the grid is fetched again after the reload.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity = controller.configurationChange(turned).get();
        grid = Start.waitForAlbums(activity);
        cell(1).performClick();
        assertEquals("So What", text(songRow(0), R.id.song_name).getText().toString());
        assertEquals(12, settings().getLong("albumId", 0));
        // Album 11 is picked again so that the relaunch below reopens it.
        cell(0).performClick(); // back to the first album for the next launch

        controller.destroy();
        launch();
        // After a full relaunch, the saved album 11 opens on page 1 with its songs.
        assertEquals(1, page());
        assertEquals("Locomotion", text(songRow(2), R.id.song_name).getText().toString());
    }

    @Test
    public void freeAppsOpensTheOffersPage() throws Exception {
        launch();
        // The help intent is taken off the queue first, so the next intent read is the one from
        // the Free apps cell.
        shadowOf(activity).getNextStartedActivity();
        cell(2).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The offers page opens as a VIEW intent for a web address.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://ad.leadboltads.net/show_app_wall"));
    }

    @Test
    public void tappingASongPlaysItUnderTheNoiseWithANotification() throws Exception {
        play(1);
        assertEquals("Moment's Notice", title());
        // The seek bar's maximum is the song's length in ms.
        assertEquals(551000, ((SeekBar) activity.findViewById(R.id.seekBar3)).getMax());
        // While the vinyl is shown, the view has no picture and its background animation runs.
        assertNull(((ImageView) activity.findViewById(R.id.surfaceView1)).getDrawable());
        assertTrue(shows((ImageButton) activity.findViewById(R.id.imageButton1), R.drawable.stop));
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.surfaceView1).getBackground()).isRunning());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(1).getState());

        // The service shows a foreground notification naming the song; it cannot be swiped away
        // and it reopens LauncherActivity.
        Notification playing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.playing), playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Moment's Notice", playing.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());

        // Five seconds later the noise player is still playing.
        idle(5000);
        assertEquals(ShadowMediaPlayer.State.STARTED, player(1).getState());
    }

    @Test
    public void playPauseButtonAsksForAnAlbumThenPlaysPausesAndResumes() throws Exception {
        // Page 1 is shown without an album picked, so the button has nothing to play.
        launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ImageButton button = (ImageButton) activity.findViewById(R.id.imageButton1);
        button.performClick();
        // Instead of playing, the button shows a toast and goes back to the albums page.
        assertEquals(activity.getString(R.string.select_album), ShadowToast.getTextOfLatestToast());
        assertEquals(2, page());

        cell(0).performClick();
        // Once album 11 is picked, the button starts its first song.
        button.performClick();
        idle(100);
        assertEquals("Blue Train", title());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(0).getState());

        // A second press pauses both players, shows the start icon and stops the animation.
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player(0).getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player(1).getState());
        assertTrue(shows(button, R.drawable.start));
        assertFalse(((AnimationDrawable) activity.findViewById(R.id.surfaceView1).getBackground()).isRunning());

        // A third press resumes the music and shows the stop icon again.
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player(0).getState());
        assertTrue(shows(button, R.drawable.stop));

        // Picking album 12 and pressing the button plays that album's first song.
        cell(1).performClick();
        button.performClick();
        idle(100);
        assertEquals("So What", title());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(0).getState());
    }

    @Test
    public void seekBarMovesInTheSongAndFollowsPlayback() throws Exception {
        play(0);
        // Dragging to 60000 seeks the music player to one minute.
        drag(R.id.seekBar3, 60000);
        assertEquals(60000, player(0).getCurrentPositionRaw());
        // Two seconds on, the bar has followed playback past 60000.
        idle(2000);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar3);
        assertTrue(bar.getProgress() > 60000);
        String shown = ((TextView) activity.findViewById(R.id.song_duration)).getText().toString();
        assertEquals(Utils.getTime(bar.getProgress()), shown);
        // Both the bar and the label show a time between 1:00 and 1:09.
        assertTrue(shown.startsWith("1:0"));
    }

    @Test
    public void theFirstSongPlaysAgainAfterTheLast() throws Exception {
        play(1);
        // Song 2 lasts 551000 ms, so after 552000 ms it has ended and Locomotion plays.
        idle(552000);
        assertEquals("Locomotion", title());
        // Locomotion lasts 434000 ms; after 435000 ms play wraps around to the first song.
        idle(435000);
        assertEquals("Blue Train", title());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(0).getState());
    }

    @Test
    public void tappingTheVinylFlipsToTheCoverAndBack() throws Exception {
        play(0);
        ImageView vinyl = (ImageView) activity.findViewById(R.id.surfaceView1);
        vinyl.performClick();
        // 2100 ms is allowed for each flip to finish.
        idle(2100);
        assertTrue(shows(vinyl, R.drawable.no_cover));
        assertNull(vinyl.getBackground());

        vinyl.performClick();
        idle(2100);
        assertNull(vinyl.getDrawable());
        assertTrue(((AnimationDrawable) vinyl.getBackground()).isRunning());

        // Pausing, flipping twice and resuming must still leave the vinyl showing with its
        // animation running.
        activity.findViewById(R.id.imageButton1).performClick();
        vinyl.performClick();
        idle(2100);
        vinyl.performClick();
        idle(2100);
        activity.findViewById(R.id.imageButton1).performClick();
        assertNull(vinyl.getDrawable());
        assertTrue(((AnimationDrawable) vinyl.getBackground()).isRunning());
    }

    @Test
    public void levelsAreAppliedSavedAndRestored() throws Exception {
        launch();
        SeekBar eqBar = (SeekBar) activity.findViewById(R.id.eq_bar);
        // The equalizer bar spans the stub's whole band range, max minus min.
        assertEquals(ShadowStubEqualizer.MAX_LEVEL - ShadowStubEqualizer.MIN_LEVEL, eqBar.getMax());
        drag(R.id.noise_bar, 40);
        drag(R.id.eq_bar, 2000);
        drag(R.id.vr_bar, 700);
        // Noise level 40 gives the noise player a volume of 0.5, and eq progress 2000 gives band 1
        // a level of 500.
        assertEquals(0.5f, player(1).getLeftVolume(), 0.001f);
        assertEquals(500, ((Equalizer) ReflectionHelpers.getField(service.get(), "eq")).getBandLevel((short) 1));
        assertEquals(700, ((Virtualizer) ReflectionHelpers.getField(service.get(), "vr")).getRoundedStrength());
        // Each dragged level is also saved to preferences.
        assertEquals(40, settings().getInt("noiseLvl", 0));

        controller.destroy();
        launch();
        // After relaunch, the bars show the saved levels and the service gets them again.
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.noise_bar)).getProgress());
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.eq_bar)).getProgress());
        assertEquals(700, ((SeekBar) activity.findViewById(R.id.vr_bar)).getProgress());
        assertEquals(0.5f, player(1).getLeftVolume(), 0.001f);
        assertEquals(500, ((Equalizer) ReflectionHelpers.getField(service.get(), "eq")).getBandLevel((short) 1));

        // The levels page's back button goes to page 1.
        activity.onLevelsBackButton(null);
        assertEquals(1, page());
    }

    @Test
    public void backKeyHidesTheAppWhileMusicPlays() throws Exception {
        play(0);
        // The back key is consumed: the task moves to the back while the activity stays alive and
        // the music keeps playing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(0).getState());
    }

    @Test
    public void closingStopsAndUnbindsTheServiceAndReleasesThePlayers() throws Exception {
        launch();
        // Destroying the activity stops and unbinds the service.
        controller.destroy();
        assertEquals(MusicService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // The system unbinds the service once its last client is gone.
        service.unbind();
        // Both players end up released.
        assertEquals(ShadowMediaPlayer.State.END, player(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, player(1).getState());
    }
}
