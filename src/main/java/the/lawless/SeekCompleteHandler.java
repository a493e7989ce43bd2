/*
 * Seek-complete listener that restarts playback in the game's video view as soon as the player
 * finishes seeking.
 */
package the.lawless;

import android.media.MediaPlayer;

class SeekCompleteHandler implements MediaPlayer.OnSeekCompleteListener {
    final ShootingRangeView game;

    SeekCompleteHandler(ShootingRangeView shootingRangeView) {
        this.game = shootingRangeView;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        this.game.videoView.resume();
    }
}
