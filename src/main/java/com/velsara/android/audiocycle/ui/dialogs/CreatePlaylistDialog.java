package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.a.h;
import android.support.v4.a.i;
import android.support.v7.app.b;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapters.LibraryAdapters.LibraryPagerAdapter;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.library.browse.SongsFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.StringUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class CreatePlaylistDialog extends h {

    private long [] trackIds;

    private EditText nameField;

    private LibraryPagerAdapter pagerAdapter;
    
    public static CreatePlaylistDialog newInstance(long[] trackIds) {
    	CreatePlaylistDialog dialog = new CreatePlaylistDialog();
      	Bundle args = new Bundle();
    	args.putLongArray("list", trackIds);
    	dialog.g(args);
        return dialog;
    }
    
    private long findPlaylistId(Context context, String name) {
        long mPlaylistId = -1;
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(Playlists.EXTERNAL_CONTENT_URI, new String[] {
            Playlists._ID
        }, Playlists.NAME + "=?", new String[] {
            name
        }, Playlists.NAME);

        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                mPlaylistId = c.getInt(0);
            }
            c.close();
            c = null;
        }
        return mPlaylistId;
    }

	@Override
	public void B() {
		
		nameField = null;
		
		trackIds = null;

        pagerAdapter = null;
		
		super.B();
	}

	@Override
	public Dialog a(Bundle savedInstanceState) {
		
		final b.a builder = new b.a(p());
		
		View layout = p().getLayoutInflater().inflate(
	            R.layout.dialog_create_playlist, null);
	    
	    nameField = (EditText) layout.findViewById(R.id.playlist);
	    
		nameField.setHintTextColor(
				ThemeUtils.getSecondaryLineColor(p()));
		
		nameField.setTextColor(
				ThemeUtils.getLineColor(p()));
		
		nameField.setHint(a(R.string.Name));
    	DisplayUtils.showKeyboard((Context) p(), (View) nameField);
    	
    	builder.b(layout).a(R.string.new_playlist)
	            .a(R.string.create_playlist_button,
	    			new DialogInterface.OnClickListener() {
	                    
	                    public void onClick(DialogInterface dialog, int which) {
	                    	
	                        String name = nameField.getText().toString();
	                        
				            if (!TextUtils.isEmpty(name)) {
				            	
				            	final String safename = StringUtils.removeQuotes(name);
				            	
				            	long playlistId = findPlaylistId(p(), safename);
				            	
				            	if(playlistId >= 0){
				            		// Clear the playlist
				            		MusicUtils.clearPlaylist(p(), playlistId);
				            		
				            		// Add songs to playlist
				            		MusicUtils.addToPlaylist(
				            			p(), trackIds, playlistId);
				            	}else{
				            		// Create playlist
				            		playlistId =
				            			MusicUtils.createPlaylist(
				            					p(), DisplayUtils.formatTitle(safename));
				            		
				            		// Add songs to playlist
				            		MusicUtils.addToPlaylist(
				            			p(), trackIds, playlistId);
				            	}
				            }
				            
                            SongsFragment.reloadRequested = true;

                            i fragmentManager = m();

                            if (fragmentManager != null) {
                                fragmentManager.a(n(), Activity.RESULT_OK, null);
                            } else if (pagerAdapter != null) {
                                try {
                                    if(Prefs.getBoolean2(a(R.string.playlist_title) + "checked", true, p())) {
                                        int pos = Prefs.getInt2(a(R.string.playlist_title) + "pos", 5, p());
                                        ((SongsFragment) pagerAdapter.getFragment(pos)).scheduleReload();
                                    }
                                } catch (Throwable t) {}
                            }

                            DisplayUtils.hideKeyboard(p(), nameField);

				            dialog.dismiss();
	                    }
	    			})
	            .b(R.string.cancel,
		    			new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {

                                DisplayUtils.hideKeyboard(p(), nameField);

                                dialog.dismiss();
		                    }
	    			});
	    
	        return builder.b();
	}

	@Override
	public void b(Bundle savedInstanceState) {

		super.b(savedInstanceState);
		
		if(k() != null)
			trackIds = k().getLongArray("list");

        if (MusicLibraryActivity.class.isInstance(p()))
            pagerAdapter = ((MusicLibraryActivity) p()).initPanelFragment();
	}
}
