/*
 * Media error listener that reports an error as handled only when the media server died; any other
 * error returns false to the player.
 */
package dalnodex;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener
{
	final GameManager activity;
	
	MediaErrorListener(GameManager activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return what==MediaPlayer.MEDIA_ERROR_SERVER_DIED;
	}

}
