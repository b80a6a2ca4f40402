/*
 * Loads album art off the main thread into an image view, then colours other views from it. load
 * starts a ThumbnailTask that tries each album id in turn, keeps the first usable bitmap and
 * caches it as a drawable. On the result the task sets and fades in the image and then, unless the
 * background theme is 1 or 2, extracts a palette. Colour 1 animates the layout background, and
 * colour 0 tints and shows the FAB. setTargets must be called before results arrive for the layout
 * and button to change. When no art is found, the FAB is shown untinted.
 */
package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsara.android.audiocycle.core.BaseTask;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.lang.ref.WeakReference;

/**
 * Loads artwork asynchronously; handles caching.
 * Sets FAB color and background color based on the selected image.
 * 
 *
 */
public class ArtworkLoader {
	
	
	/**
	 * Stored as the application context, taken in the constructor.
	 */
	private Context context;
	
	private FloatingActionButton button;
	private RelativeLayout layout;
	
	/**
	 * Static, so all loaders share it; it posts the delayed FAB update.
	 */
	private static final Handler handler = new Handler();
	
	// Image cache
	private AlbumArtCache imageCache;
	

	public ArtworkLoader( Context context, AlbumArtCache cache ) {
		this.context = context.getApplicationContext();
		this.imageCache = cache;
	}
	
	
	public void setTargets(FloatingActionButton button, RelativeLayout layout) {
		this.button = button;
		this.layout = layout;
	}
	
	
	/**
	 * Loads a group of thumbs asynchronously; the first thumb that is not null will be displayed
	 */
	public void load(long[] albumIds, ImageView view) {
		ThumbnailTask task = new ThumbnailTask(view, albumIds);
		task.execute();
	}
	
	
	
	/**
	 * Loads the album art of the supplied album ids. Displays the first thumb found.
	 *
	 */
	private class ThumbnailTask extends BaseTask<Integer, Void, BitmapDrawable> {
		
        private final WeakReference<ImageView> imageRef;
        private long[] albumIds;

        
        /**
         * The view is held weakly; if it has been collected by the time the result arrives,
         * nothing is updated.
         */
        ThumbnailTask( ImageView view, long[] albumIds ) {
            imageRef = new WeakReference<ImageView>( view );
            this.albumIds = albumIds;
        }
        
        
        @Override
        protected BitmapDrawable doInBackground( Integer... params ) {        	
        	BitmapDrawable drawable = null;
        	
        	// Get the album art for the supplied albums; set the first found
        	if( albumIds != null && albumIds.length != 0 ) {
        		// Ids are tried in order. For {7, 12} where album 7 has no art, album 12's bitmap
        		// is shown and cached under "12". Recycled bitmaps are skipped.
        		for(long albumId : albumIds) {
        			if(imageCache != null) {	
            			Bitmap bitmap = imageCache.getAlbumArt(albumId, context);
            			if(bitmap != null && !bitmap.isRecycled()) {
            				drawable = new BitmapDrawable(context.getResources(), bitmap);
            				imageCache.putDrawable(String.valueOf(albumId), drawable);
            				break;
            			}
            		}
        		}        	        		
        	}

        	return drawable;
        }
        
        
        @Override
        protected void onPostExecute( BitmapDrawable drawable ) {        
            if (imageRef != null) {               	
                ImageView view = imageRef.get();                       
                if ( view != null ) {
                	// Set the drawable
                	if(drawable != null) {
                		view.setImageDrawable(drawable);
              		  	AnimationUtils2.fadeInView(view, context, 400 );
              		  	               		  
              		  	// Check for theme / prefs
             		  	int theme = Prefs.getBackgroundTheme( context );
	        		  	// Background update for the other themes
	        		  	if( theme != 1 && theme != 2 ) {      		  		
		              		// The callback receives the extracted colours; index 1 drives the
		              		// background and index 0 the FAB, and an entry equal to -1 leaves its
		              		// target unchanged.
		              		BitmapUtils.extractPalette( drawable.getBitmap(), new int[3], new BitmapUtils.ColorsCallback() {
								
								@Override
								public void onColorsReady(final int[] colors) {
									// The background animates from the theme's primary colour to
									// colour 1.
									if( colors[1] != -1 ) {
										if( layout != null ) {
											AnimationUtils2.animateBackgroundColor(layout, 
													ThemeUtils.getPrimaryThemeColor(context), 
													colors[1]);		
										}		
									}
									
									if(handler != null) {
										// The FAB tint waits 400 ms, the same length as the image
										// fade-in above.
										handler.postDelayed(new Runnable() {										
											@Override
											public void run() {
												// Set FAB color
							            		if( colors[0] != -1 ) {
							            			if( button != null ) {
							            				button.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
							            				button.show();
								            		}
							            		}												
											}											
										}, 400);
									} else {
										if( colors[0] != -1 ) {
					            			if( button != null ) {
					            				button.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
					            				button.show();
						            		}
					            		}
									}				            		
								}
							});	
	        		  	} else {
	        		  		if( button != null ) {
	    	            		button.show();
	    	            	}
	        		  	}            		  
                	} else {
                		// No art was found for any id, so the FAB appears with its current tint.
                		if( button != null ) {
    	            		button.show();
    	            	}
                	}
                }   
            }
        }
        
	}
	

}
