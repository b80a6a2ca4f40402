/*
 * Saves a fragment's edited tags off the main thread, then closes its activity with the outcome.
 * onPreExecute shows the fragment's content layout and calls onStarted. The background step calls
 * saveTags and records success only if it returns without throwing. onPostExecute hides the
 * layout, sets RESULT_OK or RESULT_CANCELED with a boolean "tags_edit_key" extra, finishes the
 * activity and calls onFinished. setCallback must be called before execute for either callback to
 * fire.
 */
package com.velsara.android.audiocycle.loader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.velsara.android.audiocycle.ui.fragments.EditMetaDataFragment;

import java.lang.ref.WeakReference;

/**
 * Asynchronously saves meta data tags to a file
 *
 */
public class SaveTagsTask extends AsyncTask<Void, Void, Void> {

	
	public interface Callback {	
		public void onStarted();	
		public void onFinished();
		
	}
	
	private Callback callback;
	private EditMetaDataFragment fragment;		
	/**
	 * Stays false when the fragment is null or saveTags throws.
	 */
	private boolean saved = false;
	
	
	public SaveTagsTask( EditMetaDataFragment fragment ) {
		this.fragment = new WeakReference<EditMetaDataFragment>( fragment ).get();
	}
	

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if( fragment != null ) {
				fragment.saveTags();
				saved = true;
			}	
		} 
		catch (Throwable t) {
			t.printStackTrace();
        }
		return null;		
	}
		
	public void setCallback( Callback callback ) {
		this.callback = callback;
	}
			
	
	@Override
	protected void onPostExecute(Void result) {
		try {
			if( fragment != null ) {
				fragment.getContentLayout().setVisibility(View.INVISIBLE);
				fragment.getActivity().setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtra("tags_edit_key", saved));
				fragment.getActivity().finish();
			}
			
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		// onFinished runs even if closing the activity threw.
		if ( callback != null )
			callback.onFinished();
	}

	
	@Override
	protected void onPreExecute() {
		try {
			if( fragment != null ) {
				fragment.getContentLayout().setVisibility(View.VISIBLE);
			}
		}
		catch(Throwable t) {
		}
		
		if ( callback != null )
			callback.onStarted();
	}
	
	
}
