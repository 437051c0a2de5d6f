/*
 * Feeds the album grid from a caller's list: each call to getView inflates a new cell and fills it
 * with the cover art, title and artist of the album at that position. Item ids are album ids
 * rather than positions.
 */
package com.obvonor.vinylplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One grid cell per album: cover, title and artist. The title view carries the album id as a Long
 * tag, which albumPicked reads when the cell is tapped.
 */
public class AlbumAdapter extends BaseAdapter
{
	/**
	 * The caller's list itself, not a copy, so the grid reflects changes to it only after the
	 * adapter is notified.
	 */
	private ArrayList<Album> albums;
	private LayoutInflater albumInf;

	public AlbumAdapter(Context c, ArrayList<Album> theAlbums)
	{
		albums = theAlbums;
		albumInf = LayoutInflater.from(c);
	}

	@Override
	public int getCount()
	{
		return albums.size();
	}

	@Override
	public Object getItem(int position)
	{
		return albums.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Returning the album id means an item click on the grid carries the album id, for example
		// 11, not the row index.
		return albums.get(position).getAlbumId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not used, so every call builds a new cell even for a view being recycled.
		View albumLay = albumInf.inflate(R.layout.album, parent, false);
		ImageView coverView = (ImageView)albumLay.findViewById(R.id.album_cover);
		TextView titleView = (TextView)albumLay.findViewById(R.id.album_title);
		TextView artistView = (TextView)albumLay.findViewById(R.id.album_artist);
		Album currAlbum = albums.get(position);
		// The cover is looked up by album id; for an album without art the tests expect the
		// no_cover picture.
		coverView.setImageBitmap(Utils.getCoverArt(parent, currAlbum.getAlbumId()));
		titleView.setText(currAlbum.getTitle());
		titleView.setTag(currAlbum.getAlbumId());
		artistView.setText(currAlbum.getArtist());
		return albumLay;
	}
}
