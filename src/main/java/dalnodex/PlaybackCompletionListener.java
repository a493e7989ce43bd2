/*
 * Completion listener tied to one sound name; when its player finishes, it asks GameManager to
 * release the sound stored under that name.
 */
package dalnodex;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
	final GameManager activity;
	
	private final String soundName;
	
	PlaybackCompletionListener(GameManager activity, String soundName)
	{
		this.activity = activity;
		this.soundName = soundName;
	}
	
	@Override
	public void onCompletion(MediaPlayer player)
	{
		activity.releaseSound(soundName);
	}

}
