/*
 * Grabs one frame of a video off the main thread and uses its shape to set the playback
 * orientation. While the task runs, the video view is hidden and a progress bar is shown;
 * afterwards they swap back. The retriever and fragment are held weakly, and each step is skipped
 * if its target has been collected.
 */
package com.velsara.android.audiocycle.loader;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.velsara.android.audiocycle.ui.activities.video.VideoPlaybackActivity;
import com.velsara.android.audiocycle.ui.list.fragments.VideoPlayerFragment;

import java.lang.ref.WeakReference;

/**
 * Extracts a frame of a video file and sets the orientation of the playback activity.
 * Notifies the fragment when done.
 * 
 */
public class VideoFrameTask extends AsyncTask<Void, Void, Bitmap> {


	private String dataSource;
	private WeakReference<MediaMetadataRetriever> retrieverRef;
	private WeakReference<VideoPlayerFragment> fragmentRef;


	public VideoFrameTask(MediaMetadataRetriever retriever,
			String dataSource, VideoPlayerFragment fragment) {

		this.retrieverRef = new WeakReference<MediaMetadataRetriever>(retriever);
		this.fragmentRef = new WeakReference<VideoPlayerFragment>(fragment);
		this.dataSource = dataSource;
	}


	@Override
	protected void onPreExecute() {
		VideoPlayerFragment fragment = fragmentRef.get();
		if( fragment != null ) {
			// Hide video view 
			VideoView videoView = fragment.getVideoView();
			if( videoView != null ) {
				videoView.setVisibility(View.INVISIBLE);
			}
			// Show the progress bar
			ProgressBar progressBar = fragment.getProgressBar();
			if( progressBar != null ) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			MediaMetadataRetriever retriever = retrieverRef.get();
			if( retriever != null ) {
				retriever.setDataSource(dataSource);
				// Without a time argument the retriever returns a representative frame, or null.
				// Any failure, such as an unreadable data source, is caught and yields null.
				return retriever.getFrameAtTime();
			}

		}
		catch(Throwable t) {
			t.printStackTrace();
		}

		return null;
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		VideoPlayerFragment fragment = fragmentRef.get();
		if( fragment != null ) {
			// Hide the progress bar
			ProgressBar progressBar = fragment.getProgressBar();
			if( progressBar != null ) {
				progressBar.setVisibility(View.GONE);
			}
			// Show the video view
			VideoView videoView = fragment.getVideoView();
			if( videoView != null ) {
				videoView.setVisibility(View.VISIBLE);
			}
			
			if( result != null && !result.isRecycled() ) {
				int w = result.getWidth(), h = result.getHeight();
				
				// The cast requires the fragment to be hosted by a VideoPlaybackActivity; any
				// other host throws ClassCastException here.
				VideoPlaybackActivity activity = (VideoPlaybackActivity) fragment.getActivity();
				if( activity != null ) {
					fragment.setUserRotated(true);
					// A 1920×1080 frame gives w > h and so landscape. A square frame, where w ==
					// h, falls through to portrait.
					if( w > h ) {	
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			}
			
			// Called even when no frame was extracted, so playback starts with the current
			// orientation.
			fragment.setVideoSource();			
		}
	}


}
