/*
 * Pairs a MediaPlayer with a playing flag, which starts false when the entry is created.
 */
package dalnodex;

import android.media.MediaPlayer;

class SoundEntry
{
	final GameManager activity;
	
	MediaPlayer player;
	boolean playing;
	
	public SoundEntry(GameManager activity, MediaPlayer player)
	{
		this.activity = activity;
		this.player = player;
		playing = false;
	}
}
