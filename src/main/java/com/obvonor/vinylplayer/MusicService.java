/*
 * Plays a list of songs from the device library in one MediaPlayer while a second MediaPlayer
 * loops a bundled raw audio clip alongside it. playSong resets both players, points the main one
 * at the chosen track's content uri and the other at the raw resource, and prepares both
 * asynchronously. onPrepared starts each player and posts a foreground notification. When the main
 * player completes, onCompletion advances songPosn with wraparound and plays the next track, while
 * a finished noise player is rewound and restarted. An Equalizer and a Virtualizer on the main
 * player's audio session shape its sound. Callers must supply a list with setList and a listener
 * with setListener before playSong runs.
 */
package com.obvonor.vinylplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class MusicService extends Service implements 
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, 
    MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    /**
     * player plays tracks and noise plays the looping clip. Both share the same callbacks, which
     * compare the MediaPlayer argument to tell them apart.
     */
    private MediaPlayer player, noise;

    private ArrayList<Song> songs;

    /**
     * Zero-based index into songs of the track that playSong loads.
     */
    private int songPosn;

    private final IBinder musicBind = new MusicBinder();

    private MusicServiceListener listener;

    private String songTitle = "";
    private static final int NOTIFY_ID = 2932042;

    /**
     * Last noise volume level, applied again each time the noise player becomes prepared.
     */
    private int noiseLevel = 10;

    private Song playSong;

    private Equalizer eq;
    private short bands;
    /**
     * Only band index 1 is ever adjusted. min and max are the equalizer's level range in
     * millibels, read once in onCreate.
     */
    private short band = 1;
    private short bandLevel;
    private short min;
    private short max;

    private Virtualizer vr;

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();
        //initialize position
        songPosn = 0;
        //create player
        player = new MediaPlayer();
        noise = new MediaPlayer();

        initMusicPlayer(player);
        initMusicPlayer(noise);

        // Priority 0 and the main player's session id attach the equalizer to track playback only,
        // so the noise clip is not affected.
        eq = new Equalizer(0, player.getAudioSessionId());
        eq.setEnabled(true);
        bands = eq.getNumberOfBands();
        Log.v("MusicService", "Number of bands: " + bands);
        min = eq.getBandLevelRange()[0];
        max = eq.getBandLevelRange()[1];
        // The starting level of band 1, which setListener reports to the activity.
        bandLevel = eq.getBandLevel(band);

        vr = new Virtualizer(0, player.getAudioSessionId());
        // Reads the virtualizer's current settings and writes them back unchanged before enabling
        // it.
        Virtualizer.Settings s = vr.getProperties();
        vr.setProperties(s);
        vr.setEnabled(true);
    }

    public void initMusicPlayer(final MediaPlayer mp) {
        // A partial wake lock keeps the CPU running during playback with the screen off; it needs
        // the WAKE_LOCK permission.
        mp.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
    }

    //pass song list
    public void setList(ArrayList<Song> theSongs) {
        songs = theSongs;
    }

    public class MusicBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    //activity will bind to service
    @Override
    public IBinder onBind(Intent intent) {
        Log.v("msv", "onBind");
        return musicBind;
    }

    //release resources when unbind
    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("msv", "onUnbind");
        // Both players are stopped and released when the last client unbinds. Returning false
        // means onRebind is not called for later binds.
        player.stop();
        player.release();
        noise.stop();
        noise.release();
        return false;
    }

    //play a song
    public void playSong() {
        // Both players go back to idle so that new data sources can be set, which also drops the
        // previous track and noise position.
        player.reset();
        noise.reset();


        //get song
        Log.v("mp", "trying to get song from songs arraylist");
        // songs.get throws IndexOutOfBoundsException for an index outside the list; playNext keeps
        // its own step in range by wrapping to 0.
        playSong = songs.get(songPosn);
        songTitle = playSong.getTitle();
        Log.v("mp", "obtained song with title " + songTitle);
        //get id
        long currSong = playSong.getID();
        Log.v("mp", "the id for this song is: " + currSong);
        //set uri
        Uri trackUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                currSong);
        Log.v("mp", "the uri for this track is: " + trackUri.getPath());
        //note that prepareAsync is used!(running in the UI thread could cause performance issues)
        try {
            //set the data source
            player.setDataSource(getApplicationContext(), trackUri);
            // The raw resource lives inside the package, so it is read through a file descriptor
            // with its offset and length, and the descriptor is closed right after setDataSource.
            AssetFileDescriptor afd = getResources().openRawResourceFd(
                    R.raw.vinylnoise);
            noise.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            noise.setAudioStreamType(AudioManager.STREAM_MUSIC);

            Log.v("mp", "preparing mediaplayers");
            // Neither player is playing when these return. Each starts in onPrepared, so the two
            // can begin at slightly different moments.
            player.prepareAsync();
            noise.prepareAsync();
            Log.v("mp", "prepared mediaplayers");
        } catch (Exception e) {
            // On failure only a toast is shown, and the players stay in whatever state reset and
            // setDataSource left them.
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.song_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void setSong(int songIndex) {
        songPosn = songIndex;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("mp", "a mediaplayer has completed");

        if (mp.equals(noise)) {
            Log.v("mp", "noise has stopped");
            // When the clip ends it restarts from 0, so it loops continuously.
            noise.seekTo(0);
            noise.start();

        } else {
            Log.v("mp", "player has stopped");
            //check if playback has reached the end of a track
            if (player.getCurrentPosition() > 0) {
                player.reset();
                // playNext wraps the index and calls playSong, which resets both players again and
                // prepares the next track.
                playNext();
            }
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("MUSIC PLAYER", "Playback Error");
        // The failing player is reset to idle. Returning false makes MediaPlayer call onCompletion
        // as well.
        mp.reset();

        return false;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        //when player is ready

        if (mp.equals(noise)) {
            Log.v("mp", "starting noise");
            // The noise player gets its stored volume before starting. Only the main player
            // notifies the listener, passing the current Song.
            setNoiseLevel(noiseLevel);
        } else
            listener.onPrepared(playSong);
        //start playback
        mp.start();

        //StartForeground

        // Notifications
        Intent notIntent = new Intent(this, LauncherActivity.class);
        // The notification reopens the existing LauncherActivity and clears any activities above
        // it.
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notIntent.setAction(Intent.ACTION_MAIN);
        notIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendInt = PendingIntent.getActivity(this, 0,
                notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);

        builder.setContentIntent(pendInt)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(songTitle)
                .setOngoing(true)
                .setContentTitle(getResources().getString(R.string.playing))
                .setContentText(songTitle);
        Notification not = builder.build();

        // This runs on every prepare, for both players, and each time refreshes the same
        // notification id with the current title.
        startForeground(NOTIFY_ID, not);
    }

    //playback methods
    public int getPosn() {
        return player.getCurrentPosition();
    }

    public int getDur() {
        return player.getDuration();
    }

    public boolean isPng() {
        return player.isPlaying();
    }

    public void setPlaying(boolean playing) {
        // true resumes both players and false pauses both.
        if (playing)
            go();
        else
            pausePlayer();
    }

    public void pausePlayer() {
        noise.pause();
        player.pause();
    }

    public void seek(int posn) {
        player.seekTo(posn);

    }

    public void go() {
        noise.start();
        player.start();

    }

    //skip to next
    public void playNext() {
        // Example: with 5 songs and songPosn 4, the index becomes 5, wraps to 0, and the first
        // track plays.
        songPosn++;
        if (songPosn >= songs.size())
            songPosn = 0;
        listener.onPlayNext(songPosn);
        playSong();
    }

    @Override
    public void onDestroy() {
        Log.v("msv", "onDestroy");
        // Removes the notification and releases the audio effects; the players are released in
        // onUnbind.
        stopForeground(true);
        eq.release();
        vr.release();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    //VINYL
    public void setNoiseLevel(int i) {
        noiseLevel = i;
        // The volume is level/80 on both channels, so level 40 gives 0.5 and level 80 gives 1.0.
        noise.setVolume(((float) i / 80), ((float) i / 80));
    }

    public int getNoiseLevel() {
        return noiseLevel;
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setListener(MusicServiceListener listener) {
        this.listener = listener;
        // The range passed is max minus min, so a range of -1500 to 1500 gives 3000, which matches
        // the progress offset that setEqLevel adds to min.
        this.listener.setBandLevels(bandLevel, (max - min));
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setEqLevel(int progress) {
        // progress is an offset from min, so progress 0 sets the lowest level. With min -1500, a
        // progress of 1500 gives 0.
        eq.setBandLevel(band, (short) (min + progress));
    }

    public void setVrLevel(int strength) {
        // The value is cast to short; Virtualizer strength runs from 0 to 1000.
        vr.setStrength((short) strength);
        Log.v("msrv", "strength: " + vr.getRoundedStrength());

    }

    /**
     * The service calls onPrepared and onPlayNext from its player callbacks, and setBandLevels
     * once from setListener.
     */
    public interface MusicServiceListener {
        public void onPrepared(Song playSong);

        public void onPlayNext(int songPosn);

        public void setBandLevels(int level, int max);
    }

}
