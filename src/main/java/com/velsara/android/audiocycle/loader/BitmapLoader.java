package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.RenderScript;
import android.widget.ImageView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.core.BaseTask;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps asynchronously. Handles placeholders, blurring, animation,
 * caching, etc.
 *
 */
public class BitmapLoader {
	
	
	// Context
	private Context appContext;
	private Resources resources;
		
	// Placeholders 
	private Bitmap placeholder = null;
	private Bitmap blurredPlaceholder = null;
		
	// Blurring support
	private RenderScript renderScript = null;
	private boolean blurEnabled = false;
	
	// Cache	
	private AlbumArtCache cache = null;
	
	// Callback
	private Listener listener;
	
	
	public interface Listener {
		public void onLoaded(Context context);
	}

	
	public BitmapLoader( Context context ) {
		appContext = context.getApplicationContext();
		resources = context.getResources();
		
		cache = new AlbumArtCache( context ); 
		cache.init( context ); 
		
		initPlaceholders();
	}
	
		
	/**
	 * Initializes the placeholder, and the shadowed placeholder only when blur is enabled via
	 * android preferences
	 */
	private void initPlaceholders() {
		placeholder = BitmapUtils.decodeSampledResource(appContext.getResources(), R.drawable.album, 2);	
		int theme = Prefs.getMusicPanelTheme( appContext );		
		blurEnabled = ( theme == 1 || theme == 3 );
		
		if( blurEnabled ) {
			blurredPlaceholder = BitmapUtils.decodeSampledResource(appContext.getResources(), R.drawable.album, 2);	
			// Apply shadow
			blurredPlaceholder = BitmapUtils.addShadow(blurredPlaceholder, appContext);
		}
	}
	
	
	/**
	 * Should be called every time RenderScript should be used; like when the album art blur setting is enabled.
	 * Used on background tasks when blurring the bitmaps.
	 */
	public void initRenderScript() {
		try {
        	if( renderScript == null ) {
        		renderScript = RenderScript.create( appContext );
        	}
        } catch( Throwable t ) {
        }
	}
	
	
	/**
	 * Blurs the supplied bitmap, or the placeholder when the supplied bitmap is null
	 */
	private Bitmap blurBitmap(Bitmap bitmap) {
		if (bitmap == null) {		
			bitmap = placeholder;
		}
		bitmap = BitmapUtils.blurWithRenderScript( bitmap, renderScript );
		return bitmap;
	}

	
	/**
	 * Loads a bitmap asynchronously; on calling this method we check first whether
	 * the requested bitmap is already loading.
	 * @param imageId album id, or the track index for types 1 and 3
	 * @param type how the bitmap is retrieved and processed
	 */
	public void load( long imageId, ImageView view, int type ) {
		
		// Skip if this view is already loading the same item
		if( shouldLoad(imageId, view) ) {			
			BitmapTask task = new BitmapTask(view, imageId);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, null, task);
			view.setImageDrawable(asyncDrawable);	
			task.executeOnExecutor( BaseTask.executor, type );		
		}
	}

    
    /**
     * Helper check for re-load call; cancels a task loading another item on the same view
     */
    private static boolean shouldLoad(long albumId, ImageView view) {  
        boolean load = true;    
        BitmapTask task = findBitmapTask(view);    
        if( task != null ) {   
        	long existing = task.albumId;
            if (existing != 0L && existing == albumId) {     
            	// Already loading this bitmap.  
                load = false;    
            } else {    
            	// Already loading another bitmap.  
                task.cancel(true);    
            }   
        }   
        return load;
    }
	
    
    /**
     * Returns the BitmapTask for a given ImageView
     */
	private static BitmapTask findBitmapTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapTask();
			}
		}
		return null;
	}
	
	
	/**
	 * Async bitmap task 
	 *
	 */
	private class BitmapTask extends BaseTask<Integer, Void, BitmapDrawable> {
		
        private final WeakReference<ImageView> viewRef;
        private long albumId = 0L;
        
        
        BitmapTask( ImageView view, long albumId ) {
            viewRef = new WeakReference<ImageView>( view );
            this.albumId = albumId;
        }


        private Bitmap decodeBitmap( int type ) {
        	Bitmap bitmap = null;
        	
        	// # Album art, blurred
        	if ( type == 0 ) {
        		if (null != cache)
        			bitmap = blurBitmap( cache.getAlbumArt( albumId, appContext ) );
        	}
        	// # Album art of the track at this index, shadow applied when blur is enabled
        	else if ( type == 1 ) {
        		// albumId == index of this view 
        		// We obtain the albumId and query for the bitmap here
        		int index = (int)albumId;
        		long[] trackIds = MusicUtils.getTrackIds(); 
        		if( trackIds != null && trackIds.length > 0 ) {
        			if( index < trackIds.length && index >= 0 ) {
        				long albumId = MusicUtils.getAlbumIdForTrack(appContext, trackIds[index]);
        				if( albumId > 0 ) {
        					if (null != cache) {
        			        	bitmap = cache.getAlbumArt(albumId, appContext);
        			        	if( bitmap != null && blurEnabled ) {
        			        		bitmap = BitmapUtils.addShadow(bitmap, appContext);
        			        	}
        			        	// Get placeholder where necessary, apply shadow where necessary
        			        	if( bitmap == null ) {
        			        		if( blurEnabled ) {
        			        			// Blurred placeholder already includes shadows
        			        			bitmap = blurredPlaceholder;	    			
        			        		} else {
        			        			bitmap = placeholder;
        			        		}
        			        	}
        			    	}
        				}
        			}
        		}        		
        	}
        	// # Album art, shadow applied when blur is enabled
        	else if ( type == 2 ) {
        		if (null != cache) {
		        	bitmap = cache.getAlbumArt( albumId, appContext );
		        	if( bitmap != null && blurEnabled ) {
		        		bitmap = BitmapUtils.addShadow( bitmap, appContext );
		        	}
					if( bitmap == null ) {
						if( blurEnabled ) {
							bitmap = blurredPlaceholder;	    			
						} else {
							bitmap = placeholder;
						}
					}
		    	}
        	}
        	// # Album art of the track at this index, blurred
        	else if ( type == 3 ) {
        		// albumId == index of this view 
        		// We obtain the albumId and query for the bitmap here
        		int index = (int)albumId;
        		long[] trackIds = MusicUtils.getTrackIds(); 
        		if( trackIds != null && trackIds.length > 0 ) {
        			if( index < trackIds.length && index >= 0 ) {
        				long albumId = MusicUtils.getAlbumIdForTrack(appContext, trackIds[index]);
        				if( albumId > 0 ) {
        					if (null != cache) {
        			        	bitmap = cache.getAlbumArt(albumId, appContext);
        			        	// Blur
        			        	bitmap = blurBitmap(bitmap);
        			    	}
        				}
        			}
        		}        		
        	}

			return bitmap;
	    }
        
        
        @Override
        protected BitmapDrawable doInBackground( Integer... params ) {         	
        	
        	// Get selected bitmap
        	Bitmap bitmap = decodeBitmap( params[0] );          	
        	if (bitmap == null || bitmap.isRecycled()) {
        		return null;
        	} else {
        		return new BitmapDrawable(resources, bitmap);
        	}
        }
               
        
        @Override
        protected void onPostExecute( BitmapDrawable drawable ) {        
            if (isCancelled()) {
                drawable = null;
            }         
            
            if ( null != viewRef && null != drawable ) {        
                if( !drawable.getBitmap().isRecycled() ) {
                	ImageView imageView = viewRef.get();          
                	if ( null != imageView ) { 
                		BitmapTask task = findBitmapTask(imageView);    
                		if ( this == task) { 
                			imageView.setImageDrawable( drawable );      
            	            // Fade in  
            	            AnimationUtils2.fadeInView(imageView, appContext, 400 );
            	            
            	            if( listener != null ) {
            	            	listener.onLoaded(appContext);
                			}
                		}
                	}
                }
            }
        }
        
        
    }

	
	
	/**
	 * Associates a bitmap task with the drawable
	 *
	 */
	private static class AsyncDrawable extends BitmapDrawable {
       
		private final WeakReference<BitmapTask> taskReference;  
       
		// Constructor receiving a bitmap task
       AsyncDrawable(Resources res, Bitmap bitmap, BitmapTask task) {     
           super(res, bitmap);     
           taskReference = new WeakReference<BitmapTask>(task);    
       }   
      
       // Returns the bitmap task
       BitmapTask getBitmapTask() {  
           return taskReference.get();  
       }
        
	}
	


	/**
	 * Destroys the RenderScript and sets it to null. Caller should use the initRenderScript 
	 * method to get a working instance again.
	 */
	public void destroyRenderScript() {
	    try {
	    	if( renderScript != null ) {
				renderScript.destroy();
				renderScript = null;
			}
		} catch (Throwable t) {
		}
	}
	
	
	
	// # Cache control
	// @{
	
	
	/**
	 * Sets the cache's paused flag.
	 */
	public void pauseCache() {
		if( cache != null ) {        
			cache.setPaused(true);        
        }		
	}

	
	/**
	 * Clears the read only and paused flags and flushes the cache.
	 */
	public void resumeCache() {
		if (cache != null) {
			// Set read only to false
    		cache.setReadOnly(false);        	
        	// Set paused to false
        	cache.setPaused(false);            	
        	// Flush the cache
        	cache.flush();
        }
	}
	

	/**
	 * Starts an empty cache: an album's art was changed since the cached art was read.
	 */
	public void refreshCache() {
		cache = new AlbumArtCache( appContext );
		cache.init( appContext );
	}


    /**
     * Releases the cache and recycles the placeholders.
     */
	public void clearCache() {
		if (cache != null) {
			// Release the cache
        	cache.release();
        	cache = null;
        }
        if(blurredPlaceholder != null) {
        	blurredPlaceholder.recycle();
        	blurredPlaceholder = null;
        }
        if(placeholder != null) {
        	placeholder.recycle();
        	placeholder = null;
        }
	}
	// @}
	
	

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	

}
