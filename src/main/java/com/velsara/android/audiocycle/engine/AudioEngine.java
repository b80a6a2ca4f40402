/*
 * Declares a player that hides the underlying media backend behind one abstract API. Callers set a
 * data source, call prepare, then start, pause, seek and query position or duration, and finally
 * reset or release. Completion, error and seek events come back through the nested listener
 * interfaces, each receiving the engine that raised it. setNextPlayer chains a second engine to
 * follow the current one.
 */
package com.velsara.android.audiocycle.engine;

import android.content.Context;

import java.io.IOException;

public abstract class AudioEngine {

	public interface CompletionListener {
		void onCompletion(AudioEngine audioEngine);
	}

	public interface ErrorListener {
		/**
		 * MediaPlayerEngine only reports server-died errors here, with extra set to 0.
		 */
		boolean onError(AudioEngine audioEngine, int what, int extra);
	}

	public interface PlayerListener {
	}

	public interface SeekListener {
		void onSeekComplete(AudioEngine audioEngine);
	}

	public interface InfoListener {
		boolean onInfo(AudioEngine audioEngine, int what, int extra, Object data);
	}

	public static final class PlayerStateException extends Exception {
	}

	public static final class PlayerException extends Exception {
	}

	public static final class PlayerSecurityException extends SecurityException {
	}

	public static final class PlayerIoException extends IOException {
	}

	public abstract void setVolume(float leftVolume, float rightVolume);

	public abstract void setWakeMode(Context context, int mode);

	public abstract void setCompletionListener(CompletionListener listener);

	public abstract void setErrorListener(ErrorListener listener);

	public abstract void setPlayerListener(PlayerListener listener);

	public abstract void setSeekListener(SeekListener listener);

	/**
	 * MediaPlayerEngine casts the argument to its own type, so both engines must be of the same
	 * subclass; null removes the chained engine.
	 */
	public abstract void setNextPlayer(AudioEngine audioEngine);

	public abstract void setDataSource(String filePath) throws IOException;

	public abstract void seekTo(int ms);

	public abstract void setAudioSessionId(int sessionId);

	public abstract void start();

	public abstract void pause();

	public abstract void prepare() throws IOException;

	public abstract void release();

	public abstract void reset();

	public abstract int getAudioSessionId();

	public abstract int getDuration();

	public abstract int getCurrentPosition();
}
