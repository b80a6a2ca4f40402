/*
 * Binds a list of GenreItem entries to RecyclerView rows, showing each genre's name and song count
 * with the icon hidden, and turns taps, long presses and batch actions into playback, queue,
 * playlist, share and delete requests. The list starts unset and is supplied through setItems, so
 * the adapter shows no rows until then. Rows come from inflateViewHolder and are filled by
 * bindViewHolder, which swaps an empty or MediaStore-unknown name for a localized label. Batch
 * actions go through collectSongIds, which reads the selection kept by ListAdapterBase and expands
 * each selected genre id into song IDs. The inner view holder reads the adapter's context, items
 * and fragment until release() nulls them.
 */
package com.velsara.android.audiocycle.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.model.GenreItem;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;
import com.velsara.android.audiocycle.ui.library.browse.GenresFragment;
import com.velsara.android.audiocycle.ui.view.FastScroller;

import java.util.ArrayList;
import java.util.List;

public class GenreAdapter extends ListAdapterBase
        implements FastScroller.SectionTitleProvider {

    private Context context;
    /**
     * Read once in the constructor, so a language change needs a new adapter to show the new
     * label.
     */
    private String unknownGenreLabel;
    private List<GenreItem> items;
    private GenresFragment fragment;

    public GenreAdapter(Context context, GenresFragment fragment) {
        this.context = context;
        this.fragment = fragment;

        unknownGenreLabel = context.getString(R.string.unknown_genre);
    }

    /**
     * Add all songs contained in the selected items into a list of songIds
     *
     * @return an array with the songIds
     */
    private long[] collectSongIds() {
        // The selection arrays come from ListAdapterBase; the loop below reads the first
        // getSelectedCount() positions.
        int[] selectedPositions = getSelectedPositions();
        long[] selected = new long[getSelectedCount()];
        List<Long> songsList = new ArrayList<>();

        // prepare the selection key
        for (int i = 0; i < selected.length; i++) {
            selected[i] = items.get(selectedPositions[i]).id;
        }

        // collect song ids
        for (long genreId : selected) {
            long[] tmpSongs = MusicUtils.getSongIdsForGenre(context, genreId);

            for (long id : tmpSongs)
                songsList.add(id);
        }

        // Unboxed into long[] because MusicUtils and Navigator take primitive arrays.
        long[] songs = new long[songsList.size()];

        for (int j = 0; j < songs.length; j++)
            songs[j] = songsList.get(j);

        return songs;
    }

    @Override
    public int getItemCount() {
        // Zero until setItems is called and again after release().
        return items != null ? items.size() : 0;
    }

    public GenreViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);

        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from inflateViewHolder.
        bindViewHolder((GenreViewHolder) holder, position);
    }

    public void bindViewHolder(GenreViewHolder holder, int position) {

        // No range or null check here, unlike getItemCount, so the position must be valid for the
        // current list.
        GenreItem item = items.get(position);
        String genreName = item.name;

        //unknown genre
        if (TextUtils.isEmpty(genreName) || genreName.equals(MediaStore.UNKNOWN_STRING))
            genreName = unknownGenreLabel;

        holder.titleView.setText(genreName);

        // set number of songs
        holder.subtitleView.setText(MusicUtils.formatSongCount(context, item.songCount));

        // Re-set on each bind because recycled holders keep the previous row's overlay state.
        holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
    }

    public void setItems(List<GenreItem> genres) {
        items = genres;
        // Full refresh because the list reference itself is replaced.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public String getSectionTitle(int position) {
        // Uses the raw name, not the substituted label, so an unknown genre's bubble shows the
        // first character of whatever its stored name is; empty names give an empty title.
        if (items != null && !items.isEmpty() && position >= 0 && position < items.size()
                && !TextUtils.isEmpty(items.get(position).name))
            return Character.toString(items.get(position).name.charAt(0));

        return "";
    }

    /**
     * Removes entries one by one from the shared list, then reports the whole range at once.
     * Example: with 5 items, index 0 is removed five times and notifyItemRangeRemoved(0, 5) is
     * sent.
     */
    public void clearItems() {
        if (items != null) {
            int length = items.size();

            for (int i = 0; i < length; i++) {
                items.remove(0);
            }

            notifyItemRangeRemoved(0, length);
        }
    }

    /**
     * Selects all rows unless all are already selected, in which case all are deselected;
     * allSelected from ListAdapterBase is flipped afterwards. Needs items to be non-null.
     */
    public void toggleSelectAll() {
        for (int i = 0, count = items.size(); i < count; i++) {
            if (!allSelected)
                selectItem(i);
            else deselectItem(i);

            notifyItemChanged(i);
        }

        allSelected = !allSelected;
    }

    /**
     * Applies a batch action to every selected genre; any id other than 3, 4, 6 or 7 returns
     * false. Song IDs are collected before the id is checked.
     */
    public boolean performAction(int actionId) {
        boolean returnResult = true;
        long[] songs = collectSongIds();

        switch (actionId) {
            case 3:
                MusicUtils.addToQueue(context, songs);

                break;
            case 7:
                MusicUtils.shareTracks(context, songs);

                break;
            case 4:
                Navigator.showPlaylistMenuDialog(fragment, songs);

                break;
            case 6: {
                // The count goes in twice: getQuantityString picks the plural form for
                // songs.length and String.format puts the number into it, e.g. 8 songs selects the
                // form for 8 and shows 8.
                Navigator.showDeleteTracksDialog(songs,
                        String.format(context.getResources()
                                        .getQuantityString(R.plurals.NNNitemsdelete, songs.length,
                                                songs.length),
                                songs.length), fragment);
            }

            break;
            default:
                returnResult = false;
                break;
        }

        return returnResult;
    }

    /**
     * Drops references held by the adapter; afterwards getItemCount returns 0 and any other call
     * reading these fields fails.
     */
    public void release() {
        context = null;
        items = null;
        unknownGenreLabel = null;
        fragment = null;
    }

    /**
     * Non-static inner class so handlers reach the adapter's items, context, fragment and
     * selection methods.
     */
    public class GenreViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener,
            PopupMenu.OnMenuItemClickListener {

        /**
         * Initialized when each holder is created, from the adapter's context, to turn dp into
         * pixels below.
         */
        float density = context.getResources().getDisplayMetrics().density;

        TextView titleView;
        TextView subtitleView;
        ImageView optionsButton;
        ImageView anchorView;
        ImageView iconView;
        View selectedOverlay;

        public GenreViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.line1);
            subtitleView = (TextView) view.findViewById(R.id.line2);
            optionsButton = (ImageView) view.findViewById(R.id.list_options);
            optionsButton.setImageResource(R.drawable.ic_more_vert_black_24dp);
            selectedOverlay = view.findViewById(R.id.selected_overlay);
            iconView = (ImageView) view.findViewById(R.id.icon);
            // Anchor is found in the hosting activity rather than the row, so context must be an
            // AppCompatActivity and all rows share one popup anchor.
            anchorView = (ImageView) ((AppCompatActivity) context).findViewById(R.id.anchor_view);

            // set options icon color
            optionsButton.setImageDrawable(
                    DrawableUtils.getIconDrawable(context, R.drawable.ic_more_vert_white_24dp));
            // Alpha 100 of 255 dims the overflow icon.
            optionsButton.setImageAlpha(100);

            // set line colors
            titleView.setTextColor(ThemeUtils.getLineColor(context));
            subtitleView.setTextColor(ThemeUtils.getSecondaryLineColor(context));

            // overlay color
            selectedOverlay.setBackgroundColor(ThemeUtils.getShadowColor(context));

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            optionsButton.setOnClickListener(this);

            // set default visibility
            iconView.setVisibility(View.GONE);

            // update paddings
            titleView.setPadding((int) (density * 20), 0, 0, 0);
            // 20 dp in pixels, truncated: at density 1.5 this is 30 px, at 2.0 it is 40 px.
            subtitleView.setPadding((int) (density * 20), 0, 0, 0);
        }

        @Override
        public void onClick(View v) {
            // The options button always opens the menu; other taps open the genre outside
            // selection mode and toggle the row's selection inside it.
            if (v.getId() == R.id.list_options)
                showPopupMenu();
            else if (!isSelectionMode()) {
                // open tracks
                Navigator.openGenre(context, items, getLayoutPosition());
            } else {
                toggleSelection(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press opens the per-genre menu instead of entering selection; returning true
            // consumes the event.
            showPopupMenu();

            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean returnResult = true;
            // IDs are fetched for this row's genre alone, before the menu id is examined.
            long[] songIds = MusicUtils.getSongIdsForGenre(context,
                    items.get(getLayoutPosition()).id);

            // Ids 1 to 4 match the entries added in showPopupMenu; 3 and 4 share meaning with
            // performAction.
            switch (item.getItemId()) {
                case 1:
                    // play descendants
                    MusicUtils.playAll(songIds, 0);

                    break;
                case 2:
                    // play next
                    MusicUtils.playNext(songIds);

                    break;
                case 3:
                    // add to queue
                    MusicUtils.addToQueue(context, songIds);

                    break;
                case 4:
                    // add to playlist
                    Navigator.showPlaylistMenuDialog(fragment, songIds);

                    break;
                default:
                    returnResult = false;
                    break;
            }

            return returnResult;
        }

        public void showPopupMenu() {
            // The menu is rebuilt on every show, all entries in group 0 with order 0.
            PopupMenu popupMenu = ThemeUtils.createPopupMenu(context, anchorView);

            popupMenu.setOnMenuItemClickListener(this);

            Menu popup = popupMenu.getMenu();
            popup.add(0, 1, 0, R.string.play_selection);
            popup.add(0, 2, 0, R.string.play_next);
            popup.add(0, 3, 0, R.string.add_to_queue);
            popup.add(0, 4, 0, R.string.add_to_playlist);
            popupMenu.show();
        }
    }
}
