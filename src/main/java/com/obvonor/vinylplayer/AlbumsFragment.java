/*
 * Builds the album grid from the device's music library and keeps each album's track list for
 * later lookup. onCreateView inflates the grid and starts a background task whose doInBackground
 * runs initLayout. initLayout queries the media store, groups rows into per-album Song lists in
 * the songs map and collects one Album per distinct id. onPostExecute then binds an AlbumAdapter
 * over albumList and calls LauncherActivity.albumsLoaded. albumPicked looks ids up in that map, so
 * it yields null for any id the load has not stored.
 */
package com.obvonor.vinylplayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

public class AlbumsFragment extends Fragment 
{
	private GridView albumView;
	private ArrayList<Album> albumList;
	/**
	 * Keyed by album id; each value holds that album's Song objects in cursor order. initLayout
	 * fills it on the background thread and albumPicked reads it.
	 */
	private LongSparseArray<ArrayList<Song>> songs = new LongSparseArray<ArrayList<Song>>();	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
    	View rootView =inflater.inflate(R.layout.albums_main, container, false);
    	albumView = (GridView)rootView.findViewById(R.id.gridView1);
    	Log.v("init","albumsativity");
    	// Reset before the background task starts, so initLayout appends to a fresh list each time
    	// the view is recreated.
    	albumList = new ArrayList<Album>();
		// The query runs off the UI thread, and the grid has no adapter until onPostExecute sets
		// one, while the toast below shows in the meantime.
		new GetAudioListAsyncTask(
				getActivity()).execute((Void) null);	
		Toast.makeText(rootView.getContext(), 
				getResources().getString(R.string.loading), 
				Toast.LENGTH_SHORT).show();
		return rootView;
	}	
	
	private void initLayout()
	{		
    	Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

      	// Only rows flagged as music are read, which leaves out ringtones, alarms and other
      	// non-music audio.
      	String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1";
      	String[] cursor_cols = { MediaStore.Audio.Media._ID, 
      			MediaStore.Audio.Media.ARTIST, 
    			MediaStore.Audio.Media.ALBUM, 
    			MediaStore.Audio.Media.TITLE, 
    			MediaStore.Audio.Media.ALBUM_ID,
    			MediaStore.Audio.Media.DURATION};
      	
    	// No sort order is passed, so rows come in the provider's default order, which decides
    	// both the track numbering and the album order in the grid.
    	Cursor cursor = getActivity().getContentResolver().query(uri, cursor_cols, selection, null, null);
        HashSet<Long> uniqueAlbums=new HashSet<Long>();
        // Numbering starts at 1 when a new album id appears. Each further row of a known id
        // takes the next number of that album, even when rows of several albums are interleaved.
		while (cursor.moveToNext())	
		{
	        Long albumId = cursor.getLong(						//albums ID
	            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
	        String artist = cursor.getString(					//artist
	            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));       
	        String album = cursor.getString(					//album title
		        cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
	        String track = cursor.getString(					//track title
			    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
	        int songId = cursor.getInt(
		         cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
	        
	        int duration = cursor.getInt(
        			 cursor.getColumnIndexOrThrow(
        	                 MediaStore.Audio.Media.DURATION));
	        
	        // The track number is the list size before the add plus one, so a list already holding
	        // two songs gives the new one number 3.
	        if(songs.get(albumId)!=null)
	        	songs.get(albumId).add(new Song(songId,track,artist,duration,songs.get(albumId).size()+1));
	        else
	        {
	        	songs.put(albumId, new ArrayList<Song>());
	            songs.get(albumId).add(new Song(songId,track,artist,duration,1));
	        
	        }

	        
	        // HashSet.add returns false for an id already seen, so each album is listed once, with
	        // the title and artist of its first row; later rows by other artists do not change it.
	        if(uniqueAlbums.add(albumId))
	        {
		        Album a=new Album(albumId, album, artist);
		        albumList.add(a);
		        
		    	Log.v("Albums Fragment","artist: "+artist+" albums id: "+albumId);

	        }
	        
		}
		cursor.close();
		// The extra entry is added only when the library yielded at least one album, so an empty
		// library shows an empty grid. Its id 1234 is the value LauncherActivity checks to open a
		// web page instead of playing.
		if(albumList.size()>0)
		{
			Album freeApps=new Album(1234L, "Free apps", "Daily offers");
	        albumList.add(freeApps);
		}
	}

    /**
     * Resolves a content uri to its DATA column by reading the first row, and closes the cursor
     * before returning. If the query returns no row, getString throws because moveToFirst leaves
     * no current row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Audio.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }
	
	/**
	 * The album id comes from the tag of the album_title child view, which must hold a Long or the
	 * cast throws.
	 */
	public ArrayList<Song> albumPicked(View view)
	{		
		Long id=(Long)view.findViewById(R.id.album_title).getTag();
		return albumPicked(id);
	}
	
	/**
	 * Returns the list stored in the map itself, so changes to it show up here, or null for an id
	 * that was never loaded.
	 */
	public ArrayList<Song> albumPicked(Long albumId)
	{		
		return songs.get(albumId);
	}
	
	/**
	 * Callback for handing a chosen album's song list to a host.
	 */
	public interface onAlbumSelectedListener 
	{
	    public void onAlbumSelected(ArrayList<Song> songs);
	}
	
	private class GetAudioListAsyncTask extends AsyncTask<Void, Void, Boolean> 
	{		
		/**
		 * Used only to build the adapter in onPostExecute.
		 */
		private Context context;
		
		public GetAudioListAsyncTask(Context context){
			this.context=context;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception from the query, for instance a missing column, yields false.
			// onPostExecute does not look at the result and still binds whatever albumList holds.
			boolean b=false;
			try {
				initLayout();
				b=true;	
			} catch (Exception e) {
				b= false;	
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, where touching albumView is allowed.
			AlbumAdapter albumAdt = new AlbumAdapter(context,albumList);
			albumView.setAdapter(albumAdt);			
			// Null once the activity is gone, for example closed while loading.
			if(getActivity()!=null)
				((LauncherActivity)getActivity()).albumsLoaded();
		}
		
	}
}
