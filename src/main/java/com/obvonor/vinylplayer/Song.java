/*
 * Holds one track's id, title, artist, duration and track number, set once in the constructor and
 * read only through getters, and is Serializable with a fixed serialVersionUID.
 */
package com.obvonor.vinylplayer;

import java.io.Serializable;

public class Song implements Serializable{
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String artist;
	private int duration;
	private int songNumber;

	public Song(long songID, String songTitle, String songArtist,
			int duration, int songNumber) {
		id = songID;
		title = songTitle;
		artist = songArtist;
		this.duration = duration;
		this.songNumber = songNumber;
	}

	public long getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public int getDuration() {
		return duration;
	}

	public int getSongNumber() {
		return songNumber;
	}
	
}
