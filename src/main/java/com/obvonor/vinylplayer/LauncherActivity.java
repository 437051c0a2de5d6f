/*
 * Hosts three swipeable pages (levels, player, albums) and drives a bound MusicService from their
 * button callbacks. onStart binds and starts the service once. When the connection arrives, the
 * saved noise, equalizer and virtualizer levels are pushed to the service and to the levels page.
 * When the albums page finishes loading it calls albumsLoaded, which replays the last saved album
 * id through albumPicked. albumPicked hands that album's songs to the service and switches to the
 * player page. The flags albumSelected, songSet and playing let play/pause start the first track
 * on its first press and toggle playback afterwards.
 */
package com.obvonor.vinylplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

public class LauncherActivity extends FragmentActivity implements MusicService.MusicServiceListener 
{	
	private MyPagerAdapter pageAdapter;
	private ViewPager pager;
	
	private SharedPreferences settings;
	
    private ArrayList<Song> songList;
    private boolean musicBound=false;
    /**
     * The activity keeps its own copy of the play state. songPlayPause toggles it, onPrepared sets
     * it true and pause sets it false.
     */
    private boolean playing=false;
    /**
     * albumSelected gates play/pause and seeking. songSet records whether a track of the current
     * album has been started and is reset on every album pick.
     */
    private boolean albumSelected=false;
    private boolean songSet=false;
    private MusicService musicSrv;
    private Intent playIntent;
    
    
    /**
     * Page indices, matching the order in which the fragments are added in onCreate.
     */
    private static final int LEVELS_FRAGMENT=0, PLAY_FRAGMENT=1, ALBUMS_FRAGMENT=2;     
    
	private ServiceConnection musicConnection = new ServiceConnection()
	{

	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) 
	    {
	        MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
	        musicSrv = binder.getService();
	        // Registering the listener also makes the service report its band level and range to
	        // setBandLevels right away.
	        musicSrv.setListener(LauncherActivity.this);
	        
	        musicBound = true;
	        
	        // The level setters called from here check musicBound, so it has to be true before
	        // this call.
	        initSettingsOnMusicBound();
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) 
	    {
	    	Log.v("msv","onServiceDisconnected   "+name);
	        musicBound = false;
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new LevelsFragment());
        fragments.add(new PlayFragment());
        fragments.add(new AlbumsFragment());	
        
	    pageAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
	    pager = (ViewPager)findViewById(R.id.pager);
	    // A limit of 3 covers all three pages, so none of them is torn down while off screen.
	    pager.setOffscreenPageLimit(3);
	    pager.setAdapter(pageAdapter);
	    pager.setCurrentItem(ALBUMS_FRAGMENT); 
	    
	    UnderlinePageIndicator cpi = (UnderlinePageIndicator)findViewById(R.id.indicator);
	    cpi.setViewPager(pager, ALBUMS_FRAGMENT);   
        
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The help screen opens on each create while the noHelp preference is false or absent.
        if(!settings.getBoolean("noHelp", false))
        {
        	Intent ihelp1 = new Intent(this, Help1Activity.class);
			startActivity(ihelp1);  	
        }
	}

	private Fragment getFragment(int fragment)
	 {
		 return pageAdapter.getItem(fragment);
	 } 
	
	public void albumPicked(View view)
	{		
		Long id=(Long)view.findViewById(R.id.album_title).getTag();
		albumPicked(id);
	}
	
	public void albumPicked(Long id)
	{		
		Log.v("albumId",id+"");
		// 1234 is the "Free apps" entry, everything else is a real album
		if(id!=1234)
		{
			// The id is saved first so that albumsLoaded can restore this album on the next
			// launch.
			settings.edit().putLong("albumId", id).apply();
			
			songList=((AlbumsFragment) getFragment(ALBUMS_FRAGMENT)).albumPicked(id);
			((PlayFragment)getFragment(PLAY_FRAGMENT)).setAlbum(id,songList);
			// musicSrv must already be bound here, or this throws a NullPointerException;
			// albumsLoaded catches that case.
			musicSrv.setList(songList);
				
			pager.setCurrentItem(PLAY_FRAGMENT);
			albumSelected=true;
			// songSet goes false so the next play/pause starts track 0 of the new list instead of
			// resuming.
			songSet=false;
		}
		else
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://ad.leadboltads.net/show_app_wall?section_id=SECTION_ID_PLACEHOLDER"));
			startActivity(browserIntent);
		}
		
	}
	
	public void onLevelsBackButton(View view)
	{		
		pager.setCurrentItem(PLAY_FRAGMENT);			
	}
	
	public void songPicked(View view)
	{		
		// The row's tag holds the zero-based song index as text, and Integer.parseInt throws for a
		// non-numeric tag.
		int i=Integer.parseInt(view.getTag().toString());
		musicSrv.setSong(i);
		musicSrv.playSong();
		songSet=true;
	} 
	 
	public void songPlayPause(View view)
	{
		if(albumSelected)
		{
			// Example: the first press after picking an album flips playing to true and, with
			// songSet false, plays track 0. A second press flips it to false and pauses through
			// setPlaying.
			playing=!playing;
			if(!songSet)
			{
				musicSrv.setSong(0);
				musicSrv.playSong();
				songSet=true;
			}
			else
				musicSrv.setPlaying(playing);
			((PlayFragment)getFragment(PLAY_FRAGMENT)).setPlaying(playing);
		}
		else
		{
			pager.setCurrentItem(ALBUMS_FRAGMENT);
			Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.select_album), 
					Toast.LENGTH_LONG).show();		
		}
		
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() 
    {
    	// The service was both started and bound, so it has to be stopped and unbound before it
    	// can be destroyed.
    	stopService(playIntent);
    	unbindService(musicConnection);
    	musicSrv=null;
    	super.onDestroy();
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
        // playIntent is null only on the first start, so later onStart calls do not bind again.
        if(playIntent==null){
            playIntent = new Intent(this, MusicService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
    }

	@Override
	public void onPrepared(Song song) 
	{
		((PlayFragment)getFragment(PLAY_FRAGMENT)).songPicked(song);
		// The service calls this only for the track player, and it starts that player right after,
		// so playing becomes true.
		playing=true;
	}

	@Override
	public void onPlayNext(int songPosn)	
	{
		 			
	}
	
	/**
	 * Each saved level defaults to 0. It is applied to the service and mirrored into the levels
	 * page, and the setters write the same value back to preferences.
	 */
	private void initSettingsOnMusicBound()
	{		
		int noiseLvl=settings.getInt("noiseLvl", 0);
		setNoiseLevel(noiseLvl);
    	((LevelsFragment)getFragment(LEVELS_FRAGMENT)).setNoiseLevel(noiseLvl);
    	  
		int eqLvl=settings.getInt("eqLvl", 0);
    	setEqLevel(eqLvl);
    	((LevelsFragment)getFragment(LEVELS_FRAGMENT)).setEqLevel(eqLvl);
	    
		int vrLvl=settings.getInt("vrLvl", 0);
    	setVrLevel(vrLvl);
    	((LevelsFragment)getFragment(LEVELS_FRAGMENT)).setVrLevel(vrLvl);
	}
	
	public void start() 
	{
		musicSrv.go();
		((PlayFragment)getFragment(PLAY_FRAGMENT)).start();
	}

	public void pause() 
	{
		((PlayFragment)getFragment(PLAY_FRAGMENT)).pause();
		playing=false;
		musicSrv.pausePlayer();
	}

	public int getDuration() 
	{
		// When nothing is playing, including while paused, both duration and position report 0.
		if(musicSrv!=null && musicBound && musicSrv.isPng())
			return musicSrv.getDur();
		else return 0; 
	}

	public int getCurrentPosition() 
	{
		if(musicSrv!=null  && musicBound && musicSrv.isPng())
			return musicSrv.getPosn();
	    else return 0;}
		

	public void seekTo(int pos) 
	{
		// Seeks are dropped until an album has been picked.
		if(albumSelected)
			musicSrv.seek(pos);
	}

	public boolean isPlaying() 
	{
		return playing;
	}
	
	public ArrayList<Song> getSongs()
	{
		// Returns the list last passed to the service through setList; the service must be bound.
		return musicSrv.getSongs();
	}

	public void albumsLoaded() 
	{
		// 0 is the default when nothing was saved, and only ids above 0 are replayed.
		Long albumId=settings.getLong("albumId", 0);
		if(albumId>0)
		{
			// albumPicked throws a NullPointerException if the service is not bound yet. That is
			// caught and only logged, which leaves albumSelected false.
			try
			{
				albumPicked(albumId);
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setNoiseLevel(int progress) 
	{
		// Levels are applied and saved only while the service is bound; otherwise the call does
		// nothing and the value is not stored.
		if(!(musicSrv==null ||!musicBound))
		{
			settings.edit().putInt("noiseLvl", progress).apply();
			musicSrv.setNoiseLevel(progress);
		}
	}
	
	public void setEqLevel(int progress) 
	{
		if(!(musicSrv==null || !musicBound))
		{
			settings.edit().putInt("eqLvl", progress).apply();
			musicSrv.setEqLevel(progress);
		}
	}
	
	/**
	 * Forwards the service's current band level and its range, max minus min, to the levels page.
	 */
	@Override
	public void setBandLevels(int level, int max)
	{
		((LevelsFragment)getFragment(LEVELS_FRAGMENT)).setMaxBand(level,max);	
	}
	
	public void setVrLevel(int progress) 
	{
		if(!(musicSrv==null || !musicBound))
		{
			settings.edit().putInt("vrLvl", progress).apply();
			musicSrv.setVrLevel(progress);
		}
	}

	//Check if back button was pressed, hide activity, but don't stop(the service is bound)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    boolean result = true;
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    	moveTaskToBack(true);
	    else 
	        result = super.onKeyDown(keyCode, event);
	    return result;
	}

	@Override
	public void onBackPressed()                                   
	{
	        moveTaskToBack(true);   
	}
}
