/*
 * Binds a list of Folder entries to RecyclerView rows, showing each folder's name, song count,
 * artwork and selection overlay, and turns taps, long presses and batch actions into playback,
 * queue, playlist, share and delete requests. Handlers in the inner view holder read the adapter's
 * items, context and fragment, which stay shared until release() nulls them. Batch actions go
 * through collectSongIds, which reads the selection kept by ListAdapterBase and expands each
 * selected folder path into song IDs through MusicUtils. The artwork loader created in the
 * constructor is driven by the host through onPause, onResume and release.
 */
package com.velsara.android.audiocycle.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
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
import com.velsara.android.audiocycle.artwork.ArtworkLoader;
import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;
import com.velsara.android.audiocycle.ui.library.browse.FoldersFragment;
import com.velsara.android.audiocycle.ui.view.FastScroller;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends ListAdapterBase<RecyclerView.ViewHolder>
        implements FastScroller.SectionTitleProvider {

    /**
     * Shared by the adapter and its view holders; nulled by release().
     */
    private Context context;
    private ArtworkLoader artworkLoader;
    /**
     * The list object passed in is kept by reference, so setItems, clear() and outside changes all
     * act on that same list.
     */
    private List<Folder> items;
    private FoldersFragment fragment;

    public FolderAdapter(Context context, List<Folder> items, FoldersFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        // One loader per adapter, given the folder icon layer as a bitmap placeholder.
        this.artworkLoader = new ArtworkLoader(context);
        this.artworkLoader.setContext(this.context);
        this.artworkLoader.setPlaceholder(BitmapUtils.drawableToBitmap(DrawableUtils.createIconLayer(this.context,
                R.drawable.ic_folder_white_36dp, true)));
    }

    /**
     * Add all songs contained in the selected items into a list of songIds
     *
     * @return an array with the songIds
     */
    private long[] collectSongIds() {
        // The selection arrays come from ListAdapterBase; the loop below reads the first
        // getSelectedCount() positions.
        int[] selectedItems = getSelectedPositions();
        String[] selected = new String[getSelectedCount()];
        List<Long> songsList = new ArrayList<>();

        // prepare the selection key
        for (int i = 0; i < selected.length; i++) {
            Folder folder = items.get(selectedItems[i]);
            selected[i] = folder.getPath();
        }

        // collect song ids
        for (String path : selected) {
            long[] tmpSongs = MusicUtils.getSongIdsForFolder(context, path);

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
        // Zero before a list is set or after release(), so no rows are shown.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list or a position outside the list leaves the holder unchanged instead of
        // throwing.
        if (items != null && position >= 0 && position < items.size()) {
            FolderViewHolder itemHolder = (FolderViewHolder) holder;

            // set folder name
            itemHolder.titleView.setText(items.get(position).getName());

            // set number songs
            itemHolder.subtitleView.setText(MusicUtils.formatSongCount(context, items.get(position).getSongCount()));

            // load artwork for the folder path
            artworkLoader.loadImage(itemHolder.iconView, items.get(position).getPath());

            // check if selected
            itemHolder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
        }
    }

    public void setItems(List<Folder> folders) {
        items = folders;
        // Full refresh because the list reference itself is replaced.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);

        return new FolderViewHolder(view);
    }

    @Override
    public String getSectionTitle(int position) {
        // The fast-scroller title is the folder name's first character; a missing list or
        // out-of-range position gives an empty string.
        if (items != null && !items.isEmpty() && position >= 0 && position < items.size())
            return Character.toString(items.get(position).getName().charAt(0));

        return "";
    }

    /**
     * Selects all rows unless all are already selected, in which case all are deselected; each row
     * is redrawn and allSelected from ListAdapterBase is flipped afterwards. Needs items to be
     * non-null.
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

    public void clear() {
        // Empties the list object itself, so the list given to the constructor or setItems is
        // emptied too.
        if (items != null)
            items.clear();

        notifyDataSetChanged();
    }

    /**
     * Applies a batch action to every selected folder; any id other than 3, 4, 6 or 7 returns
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
                // songs.length and String.format puts the number into it, e.g. 12 songs selects
                // the form for 12 and shows 12.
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

    public void onResume() {
        if (artworkLoader != null) {
            artworkLoader.setPaused(false);
        }
    }

    public void onPause() {
        if (artworkLoader != null) {
            // Clears the cancelled flag, pauses, then flushes the cache; onResume only lifts the
            // pause.
            artworkLoader.setCancelled(false);
            artworkLoader.setPaused(true);
            artworkLoader.flushCache();
        }
    }

    /**
     * After this, getItemCount returns 0, onPause and onResume do nothing, and other calls that
     * read the nulled fields fail.
     */
    public void release() {
        if (artworkLoader != null) {
            artworkLoader.close();
            artworkLoader = null;
        }

        context = null;
        fragment = null;
        items = null;
    }

    /**
     * Non-static inner class so handlers reach the adapter's items, context, fragment and
     * selection methods.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {

        TextView titleView;
        TextView subtitleView;
        ImageView optionsButton;
        ImageView anchorView;
        ImageView iconView;
        View selectedOverlay;

        FolderViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.line1);
            subtitleView = (TextView) view.findViewById(R.id.line2);
            optionsButton = (ImageView) view.findViewById(R.id.list_options);
            iconView = (ImageView) view.findViewById(R.id.icon);
            selectedOverlay = view.findViewById(R.id.selected_overlay);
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
            // Row and options button share one listener; onClick tells them apart by view id.
            optionsButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The options button always opens the menu; other taps open the folder outside
            // selection mode and toggle the row's selection inside it.
            if (v.getId() == R.id.list_options)
                showPopupMenu();
            else if (!isSelectionMode()) {
                // open tracks
                Navigator.openFolder(context, items, getLayoutPosition());
            } else {
                toggleSelection(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press opens the per-folder menu instead of entering selection; returning true
            // consumes the event.
            showPopupMenu();

            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean returnResult = true;
            // IDs are fetched for this row's folder alone, before the menu id is examined.
            long[] songIds = MusicUtils.getSongIdsForFolder(context,
                    items.get(getLayoutPosition()).getPath());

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
