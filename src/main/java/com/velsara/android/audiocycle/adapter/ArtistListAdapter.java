/*
 * Lists artists with their album counts and turns selections or per-row menu choices into the
 * track ids of those artists, for playing, queueing, playlists, deletion or sharing. Data comes in
 * through the constructor or setArtists, and the holder reads that same list and the adapter's
 * context and fragment when clicked. Selection is kept by ListAdapterBase and shows through each
 * row's overlay. There is no art cache, so release only drops the list, context and fragment.
 */
package com.velsara.android.audiocycle.adapter;

import android.content.Context;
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
import com.velsara.android.audiocycle.model.Artist;
import com.velsara.android.audiocycle.ui.library.browse.ArtistsFragment;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link RecyclerView.Adapter} used by the {@link ArtistsFragment} class.
 */
public class ArtistListAdapter extends ListAdapterBase
        implements FastScroller.SectionTitleProvider {

    /**
     * May be null if the constructor got null, and getItemCount then reports 0. Held by reference,
     * so clear empties the caller's list too.
     */
    private List<Artist> artists;
    private Context context;
    private ArtistsFragment fragment;

    public ArtistListAdapter(Context aContext, List<Artist> data, ArtistsFragment fragment) {
        context = aContext;
        artists = data;
        this.fragment = fragment;
    }

    /**
     * Maps each selected position to its artist id and concatenates every artist's tracks in
     * selection order. For example, two artists with 10 and 4 tracks give 14 ids. Nothing is
     * deduplicated, and an empty selection yields an empty array. Assumes the selected count is no
     * larger than the positions array.
     */
    private long[] collectArtistTrackIds() {
        final int count = getSelectedItemCount();
        final int[] positions = getSelectedItems();
        final long[] ids = new long[count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = artists.get(positions[i]).id;
        }

        // collect the selected artists' tracks ids
        final List<Long> tracksList = new ArrayList<>();
        for (long artistId : ids) {
            long[] trackIds = MusicUtils.getArtistTrackIds(context, artistId);
            for (long id : trackIds) {
                tracksList.add(id);
            }
        }
        // Copied into the primitive array form that MusicUtils and Navigator take.
        final long[] trackIds = new long[tracksList.size()];
        for (int i = 0; i < trackIds.length; i++) {
            trackIds[i] = tracksList.get(i);
        }

        return trackIds;
    }

    @Override
    public int getItemCount() {
        return artists != null ? artists.size() : 0;
    }

    /**
     * Inflates the list row layout. viewType is ignored, since every row is an ArtistViewHolder.
     */
    public ArtistViewHolder createArtistViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R
                .layout.item_list, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int pos) {

        final ArtistViewHolder holder = (ArtistViewHolder) vh;
        bindViewHolder(holder, pos);
    }

    /**
     * Fills the title with the artist name and the subtitle with the album count as formatted by
     * MusicUtils, and shows the overlay only for selected rows.
     */
    public void bindViewHolder(ArtistViewHolder aHolder, int pos) {
        final Artist artist = artists.get(pos);
        aHolder.titleText.setText(artist.name);
        aHolder.subtitleText.setText(MusicUtils.formatAlbumCount(context, artist.albumCount));
        // Set selected state
        aHolder.selectedOverlay.setVisibility(isSelected(pos) ? View.VISIBLE : View.GONE);
    }

    public void setArtists(List<Artist> list) {
        this.artists = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createArtistViewHolder(viewGroup, i);
    }

    @Override
    public String getSectionTitle(int i) {
        // First character of the artist name for the fast scroller, or an empty string when the
        // list is missing or i is out of range.
        return artists != null && !artists.isEmpty() && i>=0 && i<artists.size() ?
                Character.toString(artists.get(i).name.charAt(0)) : "";
    }

    /**
     * Selects every row when allSelected is false and otherwise deselects every row, then flips
     * the flag. Each row is notified so its overlay updates. The artist list must not be null
     * here.
     */
    public void invertSelection() {
        int count = artists.size();
        for (int pos = 0; pos < count; pos++) {
            // Invert selection for each artist item
            if (!allSelected) {
                selectItem(pos);
            } else {
                deselectItem(pos);
            }
            notifyItemChanged(pos);
        }
        allSelected = !allSelected;      // Toggle flag
    }

    public void clear() {
        if(artists != null) {
            artists.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Runs a bulk command over the selected artists' tracks: 3 queues them, 4 opens the playlist
     * picker, 6 opens the delete dialog with a pluralised count, and 7 shares them. Other codes
     * return false, after the ids have already been collected.
     */
    public boolean performAction(int aCommand) {
        boolean handled = true;
        final long[] trackIds = collectArtistTrackIds();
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

    /**
     * Drops the references. The adapter must not be bound or clicked afterwards, since those paths
     * read the list and context.
     */
    public void release() {
        artists = null;
        fragment = null;
        context = null;
    }


    /**
     * View holder for list items
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener,
            PopupMenu.OnMenuItemClickListener {

        float density;
        TextView titleText;
        TextView subtitleText;
        ImageView icon;
        ImageView optionsButton;
        View selectedOverlay;
        ImageView anchorView;

        /**
         * Looks up and themes the row views, hides the leading icon and wires the click handlers.
         * The context must be an AppCompatActivity because the popup anchor is looked up in it.
         */
        public ArtistViewHolder(View view) {
            super(view);
            // Display density turns the 20dp text padding below into pixels; for example, density
            // 2.0 gives 40px.
            density = context.getResources().getDisplayMetrics().density;
            titleText = (TextView) view.findViewById(R.id.line1);
            subtitleText = (TextView) view.findViewById(R.id.line2);
            optionsButton = (ImageView) view.findViewById(R.id.list_options);
            icon = (ImageView) view.findViewById(R.id.icon);
            selectedOverlay = view.findViewById(R.id.selected_overlay);
            anchorView = (ImageView) ((android.support.v7.app.AppCompatActivity) context).findViewById(R.id.anchor_view);
            optionsButton.setImageDrawable(DrawableUtils.getIconDrawable(context, R.drawable.ic_more_vert_white_24dp));
            optionsButton.setImageAlpha(100);
            titleText.setTextColor(ThemeUtils.getLineColor(context));
            subtitleText.setTextColor(ThemeUtils.getSecondaryLineColor(context));
            selectedOverlay.setBackgroundColor(ThemeUtils.getShadowColor(context));
            // Hide icon
            icon.setVisibility(View.GONE);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            optionsButton.setOnClickListener(this);

            // Set text padding
            titleText.setPadding((int) (20 * density), 0, 0, 0);
            subtitleText.setPadding((int) (20 * density), 0, 0, 0);
        }

        private void showPopupMenu() {
            // Anchored to the activity's anchor view, not to the row. Ids 3, 4 and 6 match
            // performAction's command codes.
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
            // The options button opens the menu. Any other tap opens the artist with the full list
            // and this row's position, or toggles the row while in selection mode.
            if (aView.getId() == R.id.list_options) {
                showPopupMenu();
            } else if (!isSelectionMode()) {
                Navigator.openArtist(context, artists, getLayoutPosition());
            } else {
                toggleSelection(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View aView) {
            // A long press shows the same menu and consumes the event by returning true.
            showPopupMenu();
            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem aMenuItem) {
            // Track ids for this row's artist alone, fetched once before the switch. Choice 1
            // plays from the first track, 2 plays next, 6 names the artist in the delete dialog,
            // and unknown ids return false.
            final long[] trackIds = MusicUtils.getArtistTrackIds(context, artists.get(getLayoutPosition()).id);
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
                            String.format(context.getResources().getString(R.string.delete_artist), artists.get(getLayoutPosition()).name), fragment);
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
