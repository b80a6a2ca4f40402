/*
 * Shows albums as a grid of cards, each with art from a cache plus its title and artist, and turns
 * selections or per-card menu choices into lists of track ids for playing, queueing, playlists,
 * deletion or sharing. setAlbums hands over the list the grid draws from, and the holder reads
 * that same list and the adapter's context and fragment when clicked. Selection state is kept by
 * ListAdapterBase and shows through each card's overlay. The host is expected to forward onResume
 * and onPause and finally call release, after which the adapter holds no cache, context or data.
 */
package com.velsara.android.audiocycle.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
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
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.model.Album;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link RecyclerView.Adapter} used for the album grid.
 */
public class AlbumGridAdapter extends ListAdapterBase<RecyclerView.ViewHolder>
        implements FastScroller.SectionTitleProvider {

    /**
     * Null until setAlbums is called, and getItemCount then reports 0. The list is held by
     * reference, not copied.
     */
    private List<Album> albums;

    // AlbumArtCache related stuff
    private AlbumArtCache artCache;
    protected Context context;
    protected Fragment fragment;

    public AlbumGridAdapter(Context aContext, Fragment aFragment) {
        this.context = aContext;
        fragment = aFragment;
        // The art cache is built once per adapter and is closed only by release.
        artCache = BitmapUtils.createArtCache(aContext);
    }

    /**
     * Maps each selected position to its album id, then asks MusicUtils for that album's tracks
     * and concatenates them in selection order. For example, positions 2 and 5 with 3 and 2 tracks
     * give 5 ids, album 2's first. No duplicates are removed, and an empty selection yields an
     * empty array. Assumes getSelectedItemCount is no larger than the length of getSelectedItems.
     */
    private long[] collectAlbumTrackIds() {
        final int count = getSelectedItemCount();
        final int[] positions = getSelectedItems();
        final long[] ids = new long[count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = albums.get(positions[i]).id;
        }

        // collect the selected albums' tracks ids
        final List<Long> tracksList = new ArrayList<>();
        for (long albumId : ids) {
            long[] trackIds = MusicUtils.getAlbumTrackIds(context, albumId);
            for (long id : trackIds) {
                tracksList.add(id);
            }
        }
        // Unboxes into a primitive array, the form that the MusicUtils and Navigator calls take.
        final long[] trackIds = new long[tracksList.size()];
        for (int i = 0; i < trackIds.length; i++) {
            trackIds[i] = tracksList.get(i);
        }

        return trackIds;
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {
        final GridViewHolder holder = (GridViewHolder) vh;

        final Album album = albums.get(pos);
        holder.albumTitle.setText(album.title);
        holder.artistName.setText(album.artist);
        // Art is loaded through the cache by album id, so a recycled holder is pointed at the new
        // album's art.
        artCache.loadImage(holder.albumArt, album.id);
        // Set selected state
        holder.selectedOverlay.setVisibility(isSelected(pos) ? View.VISIBLE : View.GONE);
    }

    public void setAlbums(List<Album> list) {
        this.albums = list;
        notifyDataSetChanged();
    }

    public final void setArtworkPaused(boolean paused) {
        if(artCache != null) {
            artCache.setPaused(paused);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid, viewGroup, false);
        return new GridViewHolder(view);
    }

    @Override
    public String getSectionTitle(int i) {
        // Gives the fast scroller the first character of the album title at position i, or an
        // empty string when there is no list or i falls outside it.
        return albums != null && !albums.isEmpty() && i>=0 && i<albums.size() ?
                Character.toString(albums.get(i).title.charAt(0)) : "";
    }

    public void clear() {
        if(albums != null) {
            // Empties the very list passed to setAlbums, so the caller's list is cleared as well.
            albums.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Selects every album when allSelected is false and deselects every one otherwise, then flips
     * the flag. Each position is notified so its overlay redraws. Needs setAlbums to have been
     * called first.
     */
    public void invertSelection() {
        int count = albums.size();
        for (int pos=0; pos<count; pos++) {
            // Invert selection for each album item
            if (!allSelected) {
                selectItem(pos);
            } else {
                deselectItem(pos);
            }
            notifyItemChanged(pos);
        }
        allSelected = !allSelected;      // Toggle flag
    }

    /**
     * Applies a bulk command to the tracks of all selected albums: 3 queues them, 4 opens the
     * playlist picker, 6 opens the delete dialog with a pluralised count, and 7 shares them. Any
     * other code returns false, though the track ids are still gathered first.
     */
    public boolean performAction(int aCommand) {
        boolean handled = true;
        final long[] trackIds = collectAlbumTrackIds();
        switch (aCommand) {
            case 3:
                MusicUtils.addToQueue(context, trackIds);
                break;
            case 4:
                Navigator.showPlaylistMenuDialog(fragment, trackIds);
                break;
            case 6:
                Navigator.showDeleteTracksDialog(trackIds,
                        String.format(context.getResources().getQuantityString(R.plurals.NNNitemsdelete, trackIds.length, trackIds.length), trackIds.length), fragment);
                break;
            case 7:
                MusicUtils.shareTracks(context, trackIds);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void onResume() {
        if (artCache != null) {
            artCache.setStopped(false);
        }
    }

    /**
     * Clears the paused flag before marking the cache stopped and flushing it. Since onResume only
     * clears stopped, art loading does not stay paused across a pause and resume.
     */
    public void onPause() {
        if (artCache != null) {
            artCache.setPaused(false);
            artCache.setStopped(true);
            artCache.flush();
        }
    }

    /**
     * Closes the cache and drops every reference. The lifecycle methods and setArtworkPaused check
     * for the null cache, but binding or clicking afterwards reads these fields again.
     */
    public void release() {
        if (artCache != null) {
            artCache.close();
            artCache = null;
        }

        fragment = null;
        context = null;
        albums = null;
    }

    /**
     * View holder for grid items
     */
    private class GridViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener,
            PopupMenu.OnMenuItemClickListener {

        CardView card;
        ImageView albumArt;
        ImageView anchorView;
        ImageView optionsButton;
        TextView albumTitle;
        TextView artistName;
        View selectedOverlay;

        /**
         * Finds the child views, themes them and wires the clicks, then sets the art height for
         * two columns in portrait or three in landscape. The context must be an AppCompatActivity,
         * since the popup anchor is looked up in it.
         */
        GridViewHolder(View aView) {
            super(aView);
            albumTitle = (TextView) aView.findViewById(R.id.grid_item_album_textView);
            artistName = (TextView) aView.findViewById(R.id.grid_item_artist_textView);
            optionsButton = (ImageView) aView.findViewById(R.id.grid_options);
            albumArt = (ImageView) aView.findViewById(R.id.album_item_ImageView);
            anchorView = (ImageView) ((android.support.v7.app.AppCompatActivity) context).findViewById(R.id.anchor_view);
            selectedOverlay = aView.findViewById(R.id.selected_overlay);
            card = (CardView) aView.findViewById(R.id.fl);
            card.setBackgroundColor(ThemeUtils.getMaterialDarkColor(context));
            optionsButton.setVisibility(View.VISIBLE);
            optionsButton.setImageDrawable(DrawableUtils.getIconDrawable(context, R.drawable.ic_more_vert_white_24dp));
            optionsButton.setImageAlpha(100);
            albumTitle.setTextColor(ThemeUtils.getLineColor(context));
            artistName.setTextColor(ThemeUtils.getSecondaryLineColor(context));
            selectedOverlay.setBackgroundColor(ThemeUtils.getShadowColor(context));
            aView.setOnClickListener(this);
            aView.setOnLongClickListener(this);
            optionsButton.setOnClickListener(this);

            if (DisplayUtils.isPortrait(context)) {     // Calculate image height
                // Half the screen width less 20dp. On a 1080px-wide screen where 20dp is 60px,
                // that gives 540 - 60 = 480px.
                int height = (DisplayUtils.getScreenWidth(context) / 2)
                        - DisplayUtils.dpToPx(context, 20);
                albumArt.getLayoutParams().height = height;
            } else {
                // Screen width less 150dp, split three ways, less 20dp. At 1920px wide, with 20dp
                // as 60px and 150dp as 450px, (1920 - 450) / 3 - 60 = 430px.
                int height = ((DisplayUtils.getScreenWidth(context)
                        - DisplayUtils.dpToPx(context, 150)) / 3)
                        - DisplayUtils.dpToPx(context, 20);
                albumArt.getLayoutParams().height = height;
            }
            // Asks for a new layout pass so the changed height takes effect.
            albumArt.requestLayout();
        }

        private void showPopupMenu() {
            // The popup anchors to the activity's anchor view rather than to this card. Its item
            // ids 3, 4 and 6 match the command codes used by performAction.
            final PopupMenu popup = ThemeUtils.createPopupMenu(context, anchorView);
            popup.setOnMenuItemClickListener(this);
            final Menu menu = popup.getMenu();
            menu.add(0, 1, 0, R.string.play_selection);
            menu.add(0, 2, 0, R.string.play_next);
            menu.add(0, 3, 0, R.string.add_to_queue);
            menu.add(0, 4, 0, R.string.add_to_playlist);
            menu.add(0, 6, 0, R.string.delete_item);
            popup.show();
        }

        // Use the OnClickListener to handle clicks on the whole item view
        // as well as the context menu icon
        @Override
        public void onClick(View aView) {
            // The options button opens the menu. Any other tap opens the album, given the full
            // list and this card's layout position, or toggles this card while in selection mode.
            if (aView.getId() == R.id.grid_options) {
                showPopupMenu();
            } else if (!isSelectionMode()) {
                Navigator.openAlbum(context, albums, getItemPosition());
            } else {
                toggleSelection(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View aView) {
            // A long press opens the same menu as the options button, and returning true consumes
            // the event.
            showPopupMenu();
            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem aMenuItem) {
            // Uses only this card's album tracks, read once before the switch so every choice
            // works on the same ids. Choice 1 plays them from the first track, 2 plays them next,
            // and 6 titles the delete dialog with the album's name.
            final long[] trackIds = MusicUtils.getAlbumTrackIds(context, albums.get(getItemPosition()).id);
            switch (aMenuItem.getItemId()) {
                case 1:
                    MusicUtils.play(trackIds, 0);
                    return true;
                case 2:
                    MusicUtils.playNext(trackIds);
                    return true;
                case 3:
                    MusicUtils.addToQueue(context, trackIds);
                    return true;
                case 4:
                    Navigator.showPlaylistMenuDialog(fragment, trackIds);
                    return true;
                case 6:
                    Navigator.showDeleteTracksDialog(trackIds,
                            String.format(context.getResources().getString(R.string.delete_album), albums.get(getItemPosition()).title), fragment);
                    return true;
            }
            return false;
        }

        /**
         * Layout position of this holder, used to index albums on clicks and menu choices.
         */
        protected int getItemPosition() {
            return getLayoutPosition();
        }

    }
}
