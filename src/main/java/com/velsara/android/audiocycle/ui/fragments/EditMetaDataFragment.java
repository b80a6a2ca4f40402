/*
 * Lets the user edit the title, artist and album of one audio file and write them into the file's
 * tag. onCreate reads the starting values and the file path from the host activity's intent, and
 * onCreateView fills three edit fields with them. The save button finishes at once when nothing
 * changed; otherwise it starts a SaveTagsTask, handing it this fragment and the host activity as
 * its callback. saveTags reads the file with jaudiotagger, writes the edited fields back and then
 * connects a media scanner to rescan the path. The scan client and the handler disconnect that
 * scanner once the scan completes.
 */
package com.velsara.android.audiocycle.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.SaveTagsTask;
import com.velsara.android.audiocycle.ui.activities.music.EditMetaDataActivity;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.IOException;

public class EditMetaDataFragment extends Fragment {

    /**
     * The three fields whose current text saveTags writes into the tag; artistEditText and
     * albumEditText are also used to hide the soft keyboard.
     */
    private EditText titleEditText, artistEditText, albumEditText;
    /**
     * Values as they arrived in the intent, kept unchanged so the save button can tell whether the
     * user edited anything; onCreate overwrites these placeholders.
     */
    private String title = " ";
    private String album = " ";
    private String artist = " ";
    /**
     * Path of the audio file; saveTags opens it and the scan client rescans the same path
     * afterwards.
     */
    private String filePath = " ";
    /**
     * Set by saveTags and cleared by scanHandler after the scan finishes; the scan client calls
     * scanFile on it, so it must stay set until onMediaScannerConnected runs.
     */
    private MediaScannerConnection mediaScanner;
    /**
     * Set once a SaveTagsTask has started, so further taps on save do not start a second task.
     */
    private boolean saving = false;
    /**
     * Starts invisible in onCreateView and is handed out through getContentLayout.
     */
    private LinearLayout contentLayout;

    @Override
    public void onPause() {
        super.onPause();
        DisplayUtils.hideKeyboard(getActivity(), artistEditText);
    }

    /**
     * Builds the form from the values onCreate prepared, so onCreate must already have run; each
     * field gets its text with the cursor placed at the end, plus theme colours.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_meta, container, false);
        titleEditText = (EditText) root.findViewById(R.id.title_editText);
        titleEditText.setText(title);
        if (title != null) titleEditText.setSelection(title.length());
        titleEditText.setTextColor(ThemeUtils.getLineColor(getActivity()));
        titleEditText.setHintTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));

        albumEditText = (EditText) root.findViewById(R.id.album_editText);
        albumEditText.setText(album);
        albumEditText.setSelection(album.length());
        albumEditText.setTextColor(ThemeUtils.getLineColor(getActivity()));
        albumEditText.setHintTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));

        artistEditText = (EditText) root.findViewById(R.id.artist_editText);
        artistEditText.setText(artist);
        artistEditText.setSelection(artist.length());
        artistEditText.setTextColor(ThemeUtils.getLineColor(getActivity()));
        artistEditText.setHintTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));

        root.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.hideKeyboard(getActivity(), albumEditText);
                // Compares each field with its starting value; for example, if the title still
                // reads as it came in the intent and only the album text differs, the task is
                // started.
                if (title.equals(titleEditText.getText().toString()) &&
                        album.equals(albumEditText.getText().toString()) &&
                        artist.equals(artistEditText.getText().toString())) {
                    // Nothing changed, so the file is left untouched and the caller gets RESULT_OK
                    // with the flag false.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("tags_edit_key", false));
                    getActivity().finish();
                }
                else if (!saving) {
                    // The flag is set and the fields are disabled so their text cannot change
                    // while the task reads it.
                    saving = true;
                    SaveTagsTask task = new SaveTagsTask(EditMetaDataFragment.this);
                    task.setCallback((EditMetaDataActivity) getActivity());
                    task.execute();
                    titleEditText.setEnabled(false);
                    artistEditText.setEnabled(false);
                    albumEditText.setEnabled(false);
                }
            }
        });

        contentLayout = (LinearLayout) root.findViewById(R.id.ll);
        // Stays hidden here; other code reaches it through getContentLayout.
        contentLayout.setVisibility(ViewGroup.INVISIBLE);
        // Handles back button
        ImageView back = (ImageView) root.findViewById(R.id.back_button);
        back.setImageDrawable(DrawableUtils.getIconDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the host activity reports it is busy, the back button only shows a wait
                // message instead of closing.
                if (((EditMetaDataActivity) getActivity()).isBusy()) {
                    Toast.makeText(getActivity(), R.string.wait, Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    getActivity().finish();
                }
            }
        });

        final View bg = root.findViewById(R.id.rl);
        bg.setBackground(ThemeUtils.getBackgroundDrawable(getActivity()));
        View cardHolder = root.findViewById(R.id.ll1);
        cardHolder.setBackground(ThemeUtils.getBackgroundDrawable(getActivity()));
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with request code 1 closes the host activity, whatever the result code.
        if (requestCode == 1) getActivity().finish();
    }

    /**
     * Reads the edit fields at call time and writes all three into the file in one
     * AudioFileIO.write; any read, tag or write failure is thrown to the caller before the media
     * scanner is started.
     */
    public void saveTags() throws IOException, CannotReadException, CannotWriteException, TagException,
            ReadOnlyFileException, InvalidAudioFrameException {
        File f = new File(filePath);
        AudioFile audioFile = AudioFileIO.read(f);
        // Files without a tag get a default one, so the field updates below always have a tag to
        // work on.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        putTagField(tag, FieldKey.TITLE, titleEditText.getText().toString());
        putTagField(tag, FieldKey.ARTIST, artistEditText.getText().toString());
        putTagField(tag, FieldKey.ALBUM, albumEditText.getText().toString());
        AudioFileIO.write(audioFile);
        // Runs only after the write succeeded, so the media library is rescanned only for a
        // changed file.
        mediaScanner = new MediaScannerConnection(getActivity(), scanClient);
        mediaScanner.connect();
    }

    /** Sets the field to the value, or drops it when the value is empty. */
    private static void putTagField(Tag tag, FieldKey key, String value) throws FieldDataInvalidException {
        // An empty field removes the tag entry instead of storing an empty string.
        if (value.isEmpty()) {
            tag.deleteField(key);
        } else {
            tag.setField(key, value);
        }
    }

    /**
     * Takes the tag values and path from the host activity's intent, substituting an empty title
     * or the localized unknown artist and album names for missing extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getActivity().getIntent();
        if (data != null) {
            title = data.getStringExtra("title_edit_key");
            artist = data.getStringExtra("artist_edit_key");
            album = data.getStringExtra("album_edit_key");
            filePath = data.getStringExtra("path_key");
        }
        if (title == null) title = "";
        if (artist == null) artist = getString(R.string.unknown_artist_name);

        if (album == null) album = getString(R.string.unknown_album_name);

        // The edit dialog is shown only when storage is available, the path is not empty and the
        // path does not lie under the external storage root.
        if (DisplayUtils.isStorageAvailable()) {
            if (!TextUtils.isEmpty(filePath)) {
                final String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (!filePath.contains(extStore)) Navigator.showEditDialog(this);
            }
        }
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Scans filePath as soon as the scanner connects; when the scan completes it posts message 0
     * so the disconnect runs on scanHandler's thread rather than inside the scanner callback.
     */
    private MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            mediaScanner.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanHandler.sendEmptyMessage(0);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Disconnects and drops the scanner, so each saveTags call opens a fresh
                    // connection.
                    if (mediaScanner != null) mediaScanner.disconnect();
                    mediaScanner = null;
                    break;
            } // end switch
        }
    };
}
