/*
 * Implements AudioEngine by forwarding each call to a single MediaPlayer created with the object.
 * The MediaPlayer callbacks are fixed wrapper objects that, when they fire, read whichever engine
 * listener is currently stored and pass this engine on to it, so listeners can be swapped or
 * cleared without registering again. Audio attributes for music playback are applied inside
 * prepare, just before the player is prepared. Once release has run the wrapped player can't be
 * used again.
 */
package com.velsara.android.audiocycle.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.velsara.android.audiocycle.util.DisplayUtils;

import java.io.IOException;

public class MediaPlayerEngine extends AudioEngine {

	private MediaPlayer player = new MediaPlayer();

	/**
	 * The stored listener is read when the event fires, so setting it to null later silences
	 * completion events without unregistering.
	 */
	private MediaPlayer.OnCompletionListener completionCallback = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (completionListener != null) {
				completionListener.onCompletion(MediaPlayerEngine.this);
			}
		}
	};

	/**
	 * Only a server-died error is forwarded and reported as handled; returning false for others
	 * means MediaPlayer goes on to call its completion listener.
	 */
	private MediaPlayer.OnErrorListener errorCallback = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				if (errorListener != null) {
					errorListener.onError(MediaPlayerEngine.this,
							MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
				}
				return true;
			}
			return false;
		}
	};

	private MediaPlayer.OnSeekCompleteListener seekCallback = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (seekListener != null) {
				seekListener.onSeekComplete(MediaPlayerEngine.this);
			}
		}
	};

	private CompletionListener completionListener;
	private ErrorListener errorListener;
	private SeekListener seekListener;

	public MediaPlayerEngine(Context context) {
		// A partial wake lock keeps the CPU running while audio plays with the screen off.
		setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		// Re-applies the session id the new player already holds.
		setAudioSessionId(getAudioSessionId());
	}

	/**
	 * From Lollipop on, AudioAttributes describe music playback; older versions use the music
	 * stream type instead.
	 */
	private void applyAudioAttributes(MediaPlayer player) {
		if (DisplayUtils.isLollipopOrLater()) {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setLegacyStreamType(AudioManager.STREAM_MUSIC)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setUsage(AudioAttributes.USAGE_MEDIA).build();
			player.setAudioAttributes(attributes);
		} else {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		player.setVolume(leftVolume, rightVolume);
	}
	
	@Override
	public void setWakeMode(Context context, int mode) {
		player.setWakeMode(context, mode);
	}

	@Override
	public void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
		// Installs the wrapper rather than the listener, so the engine, not the raw MediaPlayer,
		// is passed on.
		player.setOnCompletionListener(completionCallback);
	}

	@Override
	public void setErrorListener(ErrorListener listener) {
		this.errorListener = listener;
		player.setOnErrorListener(errorCallback);
	}

	@Override
	public void setPlayerListener(PlayerListener listener) {
	}

	@Override
	public void setSeekListener(SeekListener listener) {
		this.seekListener = listener;
		player.setOnSeekCompleteListener(seekCallback);
	}

	@Override
	public void setNextPlayer(AudioEngine audioEngine) {
		if (audioEngine == null) {
			player.setNextMediaPlayer(null);
		} else {
			// Passing an AudioEngine of another subclass throws ClassCastException here.
			MediaPlayerEngine engine = (MediaPlayerEngine) audioEngine;
			player.setNextMediaPlayer(engine.player);
		}
	}

	@Override
	public void setDataSource(String filePath) throws IOException {
		player.setDataSource(filePath);
	}

	@Override
	public void seekTo(int ms) {
		player.seekTo(ms);
	}
	
	@Override
	public void setAudioSessionId(int sessionId) {
		player.setAudioSessionId(sessionId);
	}

	@Override
	public void start() {
		player.start();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void prepare() throws IOException {
		// Attributes are applied on every prepare, since MediaPlayer only takes them before it is
		// prepared.
		applyAudioAttributes(player);
		// The synchronous prepare blocks the calling thread until the source is ready.
		player.prepare();
	}

	@Override
	public void release() {
		// The player is reset before release, leaving it idle when its resources are freed.
		reset();
		player.release();
	}

	@Override
	public void reset() {
		player.reset();
	}

	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

}
