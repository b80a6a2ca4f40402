/*
 * Shows the sort choices for one list key as a single-choice dialog. KEYS, ORDERS and LABELS are
 * parallel tables. onCreateDialog finds the key's row, marks the stored order as checked, and on a
 * new pick writes that order back under the key and notifies the target fragment.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.velsara.android.audiocycle.R;

/**
 * Lets the user pick the sort order of a list. The order is kept in the default preferences under the key the
 * list was opened with; the loaders read it there (ContextLoader.getSortOrder) and pass it to MediaStore as the
 * ORDER BY. The first order of each key is the loader's default. On a change the target fragment gets RESULT_OK
 * and reloads.
 */
public class SortOrderDialog extends DialogFragment {

    // The lists' keys, their MediaStore sort orders (index 0 = default) and the orders' labels.
    private static final String[] KEYS = {"tracks_sort_order_key", "albums_sort_order_key", "artists_sort_order_key",
            "genres_sort_order_key", "folders_sort_order_key", "albums_song_sort_order_key",
            "artists_song_sort_order_key", "genres_song_sort_order_key", "folders_song_sort_order_key"};

    /**
     * Row i belongs to KEYS[i]. Each string goes to MediaStore as is, and the stored preference
     * must match one of these strings exactly to show as checked.
     */
    private static final String[][] ORDERS = {
            {"title_key", "title_key DESC", "artist_key", "album_key", "year DESC", "duration DESC", "date_added DESC"},
            {"album_key", "album_key DESC", "artist_key", "numsongs DESC", "minyear DESC"},
            {"artist_key", "artist_key DESC", "number_of_tracks DESC", "number_of_albums DESC"},
            {"name", "name DESC"},
            {"_data", "_data DESC"},
            {"track, title_key", "title_key", "title_key DESC", "duration DESC"},
            {"title_key", "title_key DESC", "album_key", "year DESC", "duration DESC"},
            {"title_key", "title_key DESC", "artist_key", "album_key", "duration DESC"},
            {"title_key", "title_key DESC", "_display_name", "date_added DESC", "duration DESC"}};

    /**
     * Row i gives the labels for ORDERS[i], in the same order. Each row needs at least as many
     * entries as its order row, because labels are looked up by order index.
     */
    private static final int[][] LABELS = {
            {R.string.sort_a_z, R.string.sort_z_a, R.string.sort_artist, R.string.sort_album, R.string.sort_year, R.string.sort_duration, R.string.sort_date_added},
            {R.string.sort_a_z, R.string.sort_z_a, R.string.sort_artist, R.string.sort_song_count, R.string.sort_year},
            {R.string.sort_a_z, R.string.sort_z_a, R.string.sort_song_count, R.string.sort_album_count},
            {R.string.sort_a_z, R.string.sort_z_a},
            {R.string.sort_a_z, R.string.sort_z_a},
            {R.string.sort_track_number, R.string.sort_a_z, R.string.sort_z_a, R.string.sort_duration},
            {R.string.sort_a_z, R.string.sort_z_a, R.string.sort_album, R.string.sort_year, R.string.sort_duration},
            {R.string.sort_a_z, R.string.sort_z_a, R.string.sort_artist, R.string.sort_album, R.string.sort_duration},
            {R.string.sort_a_z, R.string.sort_z_a, R.string.sort_file_name, R.string.sort_date_added, R.string.sort_duration}};

    /**
     * The preference key that holds this list's sort order; it also picks the row in the tables.
     */
    private String sortKey;

    /**
     * The key travels in the arguments, so it survives recreation.
     */
    public static DialogFragment newInstance(String sortKey) {
        SortOrderDialog dialog = new SortOrderDialog();
        Bundle args = new Bundle();
        args.putString("sort_key", sortKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortKey = getArguments().getString("sort_key");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The key must be one of KEYS; otherwise indexOf gives -1 and indexing the tables throws.
        final int list = java.util.Arrays.asList(KEYS).indexOf(sortKey);
        final String[] orders = ORDERS[list];
        final int[] labelIds = LABELS[list];
        // Label strings are resolved here because the single-choice list needs text, not resource
        // ids.
        final CharSequence[] labels = new CharSequence[orders.length];
        for (int i = 0; i < orders.length; i++) {
            labels[i] = getString(labelIds[i]);
        }
        // When nothing is stored yet, the row's first order counts as current.
        final String current = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(sortKey, orders[0]);
        // A stored value that matches no order leaves the first item checked. For example,
        // "numsongs DESC" under albums_sort_order_key checks index 3, the song-count label.
        int checked = 0;
        for (int i = 0; i < orders.length; i++) {
            if (orders[i].equals(current)) checked = i;
        }
        // Copied to a final local so the click listener can compare against it.
        final int checkedItem = checked;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sort_by)
                .setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the already checked order writes nothing and sends no result, so
                        // the list does not reload for nothing.
                        if (which != checkedItem) {
                            // apply writes in the background, and the in-memory preferences
                            // already return the new value to any loader that runs next.
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                    .putString(sortKey, orders[which]).apply();
                            // The target fragment is optional here; without one, the new order is
                            // saved but no reload is triggered.
                            Fragment target = getTargetFragment();
                            if (target != null) {
                                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                            }
                        }
                        // Any tap closes the dialog, whether or not the order changed.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
