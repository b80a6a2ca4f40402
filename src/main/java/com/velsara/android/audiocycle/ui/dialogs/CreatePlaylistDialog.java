/*
 * Asks for a playlist name and fills that playlist with the given track ids. An existing playlist
 * of the same name is cleared and reused; otherwise a new one is created. On confirm the playlists
 * view is asked to reload, through the target fragment, or else through the music library
 * activity's tab adapter. Both buttons hide the keyboard before dismissing.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapters.TabPagerAdapter;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.library.browse.PlaylistsFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.StringUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class CreatePlaylistDialog extends DialogFragment {

    /**
     * Track ids from the arguments, added to the chosen playlist.
     */
    private long [] trackIds;

    private EditText nameField;

    private TabPagerAdapter pagerAdapter;
    
    public static CreatePlaylistDialog newInstance(long[] trackIds) {
    	CreatePlaylistDialog dialog = new CreatePlaylistDialog();
      	Bundle args = new Bundle();
    	args.putLongArray("list", trackIds);
    	dialog.setArguments(args);
        return dialog;
    }
    
    /**
     * Queries the media store for playlists whose name equals the given one, sorted by name, and
     * returns the first row's id. Returns -1 when nothing matches or the query gives no cursor;
     * among duplicate names the first row wins.
     */
    private long findPlaylistId(Context context, String name) {
        long playlistId = -1;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Playlists.EXTERNAL_CONTENT_URI, new String[] {
            Playlists._ID
        }, Playlists.NAME + "=?", new String[] {
            name
        }, Playlists.NAME);

        if (cursor != null) {
            // On an empty cursor moveToFirst fails and leaves it after the last row, which the
            // check below catches.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                playlistId = cursor.getInt(0);
            }
            cursor.close();
        }
        return playlistId;
    }

	@Override
	public void onDestroy() {
		
		nameField = null;
		
		trackIds = null;

        pagerAdapter = null;
		
		super.onDestroy();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View layout = getActivity().getLayoutInflater().inflate(
	            R.layout.dialog_create_playlist, null);
	    
	    nameField = (EditText) layout.findViewById(R.id.playlist);
	    
		nameField.setHintTextColor(
				ThemeUtils.getSecondaryLineColor(getActivity()));
		
		nameField.setTextColor(
				ThemeUtils.getLineColor(getActivity()));
		
		nameField.setHint(getString(R.string.Name));
    	// The keyboard opens for the name field as soon as the dialog is built.
    	DisplayUtils.showKeyboard(getActivity(), nameField);
    	
    	builder.setView(layout).setTitle(R.string.new_playlist)
	            .setPositiveButton(R.string.create_playlist_button,
	    			new DialogInterface.OnClickListener() {
	                    
	                    public void onClick(DialogInterface dialog, int which) {
	                    	
	                        String name = nameField.getText().toString();
	                        
				            // An empty name creates nothing but still falls through to the reload
				            // request and dismissal below.
				            if (!TextUtils.isEmpty(name)) {
				            	
				            	// Quotes are removed before both the lookup and the creation.
				            	final String safename = StringUtils.removeQuotes(name);
				            	
				            	long playlistId = findPlaylistId(getActivity(), safename);
				            	
				            	// An existing playlist of this name is emptied and refilled, so
				            	// its old tracks are replaced, not kept.
				            	if(playlistId >= 0){
				            		// Clear the playlist
				            		MusicUtils.clearPlaylist(getActivity(), playlistId);
				            		
				            		// Add songs to playlist
				            		MusicUtils.addToPlaylist(
				            			getActivity(), trackIds, playlistId);
				            	}else{
				            		// Create playlist
				            		playlistId =
				            			MusicUtils.createPlaylist(
				            					getActivity(), DisplayUtils.formatTitle(safename));
				            		
				            		// Add songs to playlist
				            		MusicUtils.addToPlaylist(
				            			getActivity(), trackIds, playlistId);
				            	}
				            }
				            
                            // Static flag, set even when nothing was created.
                            PlaylistsFragment.reloadRequested = true;

                            Fragment targetFragment = getTargetFragment();

                            if (targetFragment != null) {
                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                            } else if (pagerAdapter != null) {
                                try {
                                    if(Prefs.getBoolean(getString(R.string.playlist_title) + "checked", true, getActivity())) {
                                        int pos = Prefs.getInt(getString(R.string.playlist_title) + "pos", 5, getActivity());
                                        ((PlaylistsFragment) pagerAdapter.getFragment(pos)).scheduleReload();
                                    }
                                } catch (Throwable t) {}
                            }

                            DisplayUtils.hideKeyboard(getActivity(), nameField);

				            dialog.dismiss();
	                    }
	    			})
	            .setNegativeButton(R.string.cancel,
		    			new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {

                                DisplayUtils.hideKeyboard(getActivity(), nameField);

                                dialog.dismiss();
		                    }
	    			});
	    
	        return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if(getArguments() != null)
			trackIds = getArguments().getLongArray("list");

        // The tab adapter exists only when the host is MusicLibraryActivity; otherwise
        // pagerAdapter stays null and the fallback reload is skipped.
        if (MusicLibraryActivity.class.isInstance(getActivity()))
            pagerAdapter = ((MusicLibraryActivity) getActivity()).getTabAdapter();
	}
}
