/*
 * Asks the system media scanner to rescan every audio file path the MediaStore holds, showing
 * progress in a MediaScanActivity. onPreExecute hides the done views. The background pass walks
 * the cursor, requests a scan for each path, pauses 50 ms and publishes the running count.
 * onProgressUpdate turns that count into an arc angle, a track count and a percentage of total.
 * onPostExecute fades out the progress text, fades in the done views and enables the button. An
 * error in the pass is printed, and the task still finishes.
 */
package com.velsara.android.audiocycle.loader;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import com.velsara.android.audiocycle.ui.activities.music.MediaScanActivity;
import com.velsara.android.audiocycle.ui.view.Arc;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.lang.ref.WeakReference;

/**
 * Rescans every audio file known to the MediaStore.
 */
public class MediaScanTask extends AsyncTask<Void, Integer, Void> {
	
	
	private int total = 0;
	private final MediaScanActivity activity;

	
	public MediaScanTask( MediaScanActivity activity )
    {
        this.activity = new WeakReference<MediaScanActivity>( activity ).get();
    }
	
		
	private void scanMedia() {
		
		// Query the mediastore database for all known audio files
		Cursor cursor = MusicUtils.query(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Files.FileColumns.DATA}, null, null, null);
		
		// Scan each file
		if( cursor != null ) {
			try {
				if( cursor.moveToFirst() ) {
					// total is set before the first progress update, so the divisions in
					// onProgressUpdate do not see zero. An empty cursor fails moveToFirst and
					// publishes nothing.
					this.setMax( cursor.getCount() );
					int scanned = 0;
					do {
						String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				
						if( fullPath != null )
						{
	 						// scanFile is asynchronous and no completion callback is given, so the
	 						// count reflects requests sent, not scans finished.
	 						MediaScannerConnection.scanFile(activity, new String[] {fullPath}, null, null);
	 					}
				
						scanned++;
						try {
							Thread.sleep(50);
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
						publishProgress(scanned);
					}
					while( cursor.moveToNext() );
				}
			} finally {
				// The finally block closes the cursor even when a step in the loop throws.
				cursor.close();
			}
		}		
	}
	
	
	private void setMax( int max ) {
		this.total = max;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Scan the device
			scanMedia();    		
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	

	@Override
	protected void onPostExecute(Void v) {
		if (activity != null) {		
			// Fade out loading text and fade in done button
			AnimationUtils2.fadeTo(activity.percentText, 0.0f);
			AnimationUtils2.fadeTo(activity.updateText, 0.0f);
			AnimationUtils2.fadeTo(activity.doneCheck, 1.0f);
			AnimationUtils2.fadeTo(activity.doneButton, 1.0f);
			
			// Enable button
			activity.doneButton.setEnabled(true);
		}
	}
	

	@Override
	protected void onProgressUpdate(Integer... values) {
		if ( activity != null )  {  
		    // Update circle 
		    Arc circle = activity.progressCircle;
		    if (circle != null) {  
		        // Maps the count onto 0 to 270 degrees: with total 200 and 50 scanned, 50 * 270 /
		        // 200 = 67.5.
		        circle.setAngle((float) (values[0] * 270) / total);
	        }
	        // Update track count text
		    if (activity.trackCountText != null) { 
		    	activity.trackCountText.setText(String.valueOf(values[0]));
		    }
		    // Get percent
		    if (activity.percentText != null) {
		    	// Integer division rounds down: 50 * 100 / 200 = 25, shown as "25%", and 3 of 200
		    	// shows "1%".
		    	int percent = (values[0] * 100) / total;
		    	activity.percentText.setText(String.valueOf(percent).concat("%"));  
		    }
		    
		}
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if( activity != null ) {
			// Hide the done button while the scan runs
			activity.doneButton.setVisibility(View.INVISIBLE);   	
			activity.doneCheck.setVisibility(View.INVISIBLE);
		}
	}
	
	

}
