/*
 * Lets the user type or edit lyrics for a song and reports the outcome to the target fragment
 * through onActivityResult. onCreate reads title, artist and album from the arguments.
 * onCreateDialog builds a lyrics key from them and prefills the field with any stored lyrics. Done
 * saves non-empty text under that key and returns RESULT_OK with the text in the "lyrics" extra;
 * Cancel returns RESULT_CANCELED. A search button, rewired in onStart, opens a web search and
 * leaves the dialog open; a target fragment must be set before showing.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class LyricsSearchDialog extends DialogFragment {

    private String songTitle;

    private String songAlbum;

    private String songArtist;

    public static LyricsSearchDialog newInstance(final String title, final String artist, final
    String album) {
        final LyricsSearchDialog frag = new LyricsSearchDialog();
        final Bundle args = new Bundle();
        args.putString("song_title", title);
        args.putString("song_artist", artist);
        args.putString("song_album", album);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The artist is dropped when null or equal to MediaStore.UNKNOWN_STRING, and a null title
     * becomes empty. For example, title "Song" with an unknown artist gives "Song " formatted into
     * the lyrics_append string.
     */
    private void searchLyricsOnWeb(){
        String artist = songArtist != null && !MediaStore.UNKNOWN_STRING.equals(songArtist) ? songArtist : "";
        String title = songTitle != null ? songTitle : "";
        final String query = getString(R.string.lyrics_append, title + " " + artist);
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
        search.putExtra(SearchManager.QUERY, query);
        // The chooser lets the user pick which app runs the search, and the query text doubles as
        // the chooser title.
        startActivity(Intent.createChooser(search, query));
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_lyrics_search, null);
        final EditText lyricsField = (EditText) view.findViewById(R.id.song_lyrics);
        lyricsField.setHintTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));
        // The same key is used to load here and to save on Done, so saving replaces whatever was
        // loaded.
        final String lyricsKey = LyricsUtils.getLyricsKey(songTitle, songArtist, songAlbum);
        String lyrics = LyricsUtils.loadLyrics(getActivity(), lyricsKey, false);
        if (!TextUtils.isEmpty(lyrics)) {
            lyricsField.setText(lyrics);
            // Places the cursor after the existing text so typing continues at the end.
            lyricsField.setSelection(lyrics.length());
        }
        builder.setTitle(getString(R.string.lyrics_append, songTitle));
        builder.setView(view).setPositiveButton(getString(R.string.scan_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                String lyrics = lyricsField.getText().toString();
                if (!TextUtils.isEmpty(lyrics)) LyricsUtils.saveLyrics(getActivity(), lyrics, lyricsKey);
                // The result is sent even when the text is empty and nothing was saved; the extra
                // then carries an empty string.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("lyrics", lyrics));
                dialog.dismiss();
            }
        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.lyrics_search), null);
        return builder.create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            songTitle = args.getString("song_title");
            songArtist = args.getString("song_artist");
            songAlbum = args.getString("song_album");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null, e.g. when the fragment is not shown as a dialog, hence the
        // check.
        final android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) getDialog();
        if (dialog != null) {
            // The search button is replaced so that pressing it does not close the dialog
            dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    searchLyricsOnWeb();
                }
            });
        }
    }
}
