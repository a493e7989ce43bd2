/*
 * Surface view that plays asset videos through a MediaPlayer it builds anew on each play call. A
 * play request made before the surface exists waits in pendingSource until surfaceCreated replays
 * it. Preparation is asynchronous: onPrepared and onVideoSizeChanged each set a flag, and
 * whichever of them arrives second calls notifyStarted. Nothing in this class starts playback
 * except resume, which the seek listeners call.
 */
package the.lawless;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoPlayerView extends SurfaceView
	implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	
	// State settings
	public GameState settings = GameState.getInstance2();
	
    public String currentPath;
    
    public MediaPlayer player;
    public SurfaceHolder holder;
    public boolean prepared;
    public boolean sizeReady;
    public boolean surfaceReady;
    public String pendingSource;
    public boolean stopped;
    public boolean started;
    public boolean playing;
    
    // Parent view
    public ShootingRangeView completionListener;
    
    public VideoPlayerView(Context context, ShootingRangeView onCompletionListener) {
    	super(context);
    	
    	this.completionListener = onCompletionListener;
    	this.surfaceReady = false;
    	this.pendingSource = null;
    	this.stopped = true;
    	this.started = false;
    	this.playing = false;
    }
    
	/**
	 * The constructor does not call this; without addCallback, surfaceCreated never reaches this
	 * view and play only stores pendingSource.
	 */
	public void initHolder() {
    	holder = getHolder();
    	holder.addCallback(this);
    	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	holder.setKeepScreenOn(true);
	}
    
    /**
     * Position is given in seconds and sent as milliseconds, so 2.5 becomes 2500; player must
     * already exist.
     */
    public void seekTo(float position, MediaPlayer.OnSeekCompleteListener listener) {
    	player.setOnSeekCompleteListener(listener);
    	player.seekTo((int)(position * 1000f));
    }
    
    /**
     * The started flag makes layoutVideo run only on the first call after each play, since play
     * resets it.
     */
    public void notifyStarted(MediaPlayer mp) {
    	if (!started) {
    		completionListener.layoutVideo(mp);
    	}
    	started = true;
    }
    
    public void play(String path) {
    	if (!surfaceReady) {
    		pendingSource = path;
    	} else {
            pendingSource = null;
            stopped = true;
            currentPath = path;
            sizeReady = false;
            prepared = false;
            started = false;
	    	
	        // stop leaves player null, and this check lets play follow it.
	        if (player != null) {
	            player.release();
	        }
	
	        player = new MediaPlayer();
	        if (surfaceReady) {
	        	player.setDisplay(holder);
	        }
	        
	        if (!settings.soundOn) {
	        	player.setVolume(0f, 0f);
	        }
	        
	        player.setScreenOnWhilePlaying(true);
	
	        AssetFileDescriptor descriptor = settings.openAssetFd(path);
	        // If openAssetFd returns null, no listeners are set and no callbacks arrive, so
	        // started stays false.
	        if (descriptor != null) {
	            player.setOnPreparedListener(this);
	            player.setOnCompletionListener(completionListener);
	            player.setOnVideoSizeChangedListener(this);
	
	            try {
	                player.reset();
	                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
	                
	                // Returns at once; onPrepared reports when the player is ready.
	                player.prepareAsync();
	            } catch (IllegalArgumentException e) {
	                Log.e("Lawless", "Unable to play audio queue due to exception: " + e.getMessage(), e);
	            } catch (IllegalStateException e) {
	                Log.e("Lawless", "Unable to play audio queue due to exception: " + e.getMessage(), e);
	            } catch (IOException e) {
	                Log.e("Lawless", "Unable to play audio queue due to exception: " + e.getMessage(), e);
	            } finally {
	                // The player keeps its own copy of the descriptor, so it is closed after a failure too
	                try {
	                    descriptor.close();
	                } catch (IOException e) {
	                }
	            }
	        }
    	}
    }
    
    /**
     * Re-attaches the display in case the surface was recreated; player must not be null, so this
     * cannot follow stop until play runs again.
     */
    public void resume() {
        if (surfaceReady) {
        	player.setDisplay(holder);
        }
        player.start();
        stopped = false;
        playing = true;
    }
    
    /**
     * Pauses only a player that has reached notifyStarted and is playing, but sets stopped in
     * every case.
     */
    public void pause() {
        if (player != null && started && playing) {
            player.pause();
        }
        stopped = true;
    }
    
    /**
     * Listeners are cleared before release so the player calls neither this view nor the parent
     * again.
     */
    public void stop() {
    	player.stop();
    	
    	player.setOnCompletionListener(null);
        player.setOnPreparedListener(null);
        player.setOnVideoSizeChangedListener(null);
        
        player.release();
        player = null;
    }
    
    /**
     * Milliseconds become seconds, so 1500 gives 1.5.
     */
    public float getCurrentPosition() {
    	return player.getCurrentPosition() / 1000f;
    }
    
	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (sizeReady) {
			notifyStarted(mp);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp,
			int width, int height) {
		sizeReady = true;
		if (prepared) {
			notifyStarted(mp);
		}
	}
	
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // A request stored while the surface was missing plays now; play clears pendingSource.
        surfaceReady = true;
        if (pendingSource != null) {
        	play(pendingSource);
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        surfaceReady = false;
    }
}
