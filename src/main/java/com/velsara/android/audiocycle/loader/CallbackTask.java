/*
 * Adapts a TaskCallback to BaseTask. doInBackground forwards the task's parameters to the
 * callback, and onPostExecute hands the callback's return value to onResult. With a null callback
 * the result is null and onResult is not called.
 */
package com.velsara.android.audiocycle.loader;

import com.velsara.android.audiocycle.core.BaseTask;

/**
 * Generic callback task. 
 * Implement doInBackground and onResult for a given callback instance
 *
 */
public class CallbackTask extends BaseTask<Object, Object, Object> {
	
	
	public interface TaskCallback {
		public Object doInBackground(Object... params);
		public void onResult(Object result);
	}
	
	
	private TaskCallback callback = null; 
	
	
	public CallbackTask( TaskCallback callback ) {
		 this.callback = callback;
	}
	
	
	@Override
	protected Object doInBackground(Object... params) {
		return (null != callback) ? callback.doInBackground(params) : null;
	}
	
	
	@Override
	protected void onPostExecute(Object result) {
		if ( null != callback )
			callback.onResult(result);
	}
	
	
}
