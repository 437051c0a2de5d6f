/*
 * Holds an album's id, title and artist, set once in the constructor; the Long id is unboxed, so
 * null throws.
 */
package com.obvonor.vinylplayer;

public class Album 
{
	private long id;
	private String title;
	private String artist;
	
	public Album(Long albumId, String albumTitle, String songArtist)
    {
		id=albumId;
		title=albumTitle;
		artist=songArtist;
    }
	
	public String getTitle()
	{
		return title;
	}
	
	public String getArtist()
	{
		return artist;
	}
	
	public long getAlbumId()
	{
		return id;
	}
}
