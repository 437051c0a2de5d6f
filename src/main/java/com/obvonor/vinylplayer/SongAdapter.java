/*
 * Fills the song list from a caller's list of Song. Each row is inflated anew and shows the track
 * number, title and formatted length, and item ids come from getID.
 */
package com.obvonor.vinylplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per song: number, title and length. The row carries its position as a String tag,
 * which songPicked parses when the row is tapped.
 */
public class SongAdapter extends BaseAdapter
{
	private ArrayList<Song> songs;
	private LayoutInflater songInf;

	public SongAdapter(LayoutInflater inflater, ArrayList<Song> theSongs)
	{
		songs = theSongs;
		// The inflater comes from the caller instead of being built from a Context.
		songInf = inflater;
	}

	@Override
	public int getCount()
	{
		return songs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return songs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return songs.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View songLay = songInf.inflate(R.layout.song, parent, false);
		Song currSong = songs.get(position);
		((TextView)songLay.findViewById(R.id.song_number)).setText(String.valueOf(currSong.getSongNumber()));
		((TextView)songLay.findViewById(R.id.song_name)).setText(currSong.getTitle());
		((TextView)songLay.findViewById(R.id.song_length)).setText(Utils.getTime(currSong.getDuration()));
		// The tag for the second row is "1", a String, so the tap handler must parse it back to a
		// position.
		songLay.setTag(String.valueOf(position));
		return songLay;
	}
}
