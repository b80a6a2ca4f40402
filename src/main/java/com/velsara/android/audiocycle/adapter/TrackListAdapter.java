/*
 * Binds a list of Song objects to a RecyclerView, can interleave native ad rows, and sends row
 * taps, long presses and popup-menu choices to playback, queue, playlist, ringtone, delete, share
 * and info actions. View type 0 is an ad row and 1 a track row. getItemViewType, onBindViewHolder
 * and TrackViewHolder.getAdjustedPosition share the same adInterval arithmetic to turn adapter
 * positions into indices into tracks. Album art loads through an AlbumArtCache driven by onPause,
 * onResume and release, and multi-selection state inherited from ListAdapterBase feeds
 * performAction and toggleAllSelection.
 */
package com.velsara.android.audiocycle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.base.SlidingPanelActivity;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackListAdapter extends ListAdapterBase<RecyclerView.ViewHolder> implements FastScroller.SectionTitleProvider {
    protected Context context;
    protected Fragment fragment;
    protected AlbumArtCache imageLoader;
    protected List<Song> tracks;
    protected String unknownArtistName;
    /**
     * Spacing of ad slots: when nativeAdsManager is set, positions 0, 8, 16 and so on are ad rows.
     */
    private int adInterval = 8;
    /**
     * Ads already fetched, indexed by slot number (position / adInterval), so a rebound slot shows
     * the same ad instead of pulling a new one.
     */
    private List<NativeAd> nativeAds;
    /**
     * All ad handling in this class is gated on this being non-null; while it is null every row is
     * a track row and positions map one-to-one onto tracks.
     */
    private NativeAdsManager nativeAdsManager = null;

    /**
     * Stores the caller's list itself, not a copy, so clearTracks later empties that same list
     * object.
     */
    public TrackListAdapter(Context context, List<Song> items, Fragment fragment) {
        this.context = context;
        this.tracks = items;

        this.fragment = fragment;
        this.unknownArtistName = this.context.getString(R.string.unknown_artist_name);

        // The fallback image for songs without album art is built once from a themed icon and
        // handed to the cache before any row binds.
        Bitmap defaultArtwork = BitmapUtils.drawableToBitmap(DrawableUtils.createIconLayer(this.context, R.drawable.ic_audiotrack_white_36dp, true));
        this.imageLoader = BitmapUtils.createArtCache(context);
        this.imageLoader.setDefaultArtwork(defaultArtwork);

        this.nativeAds = new ArrayList<NativeAd>();
    }

    /**
     * Turns the inherited selection into song ids; the loop runs getSelectedCount times and reads
     * that many entries from getSelectedPositions, indexing tracks directly with each one.
     */
    private long[] getTrackIds() {
        final int selectedPositions[] = getSelectedPositions();
        long ids[] = new long[getSelectedCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = this.tracks.get(selectedPositions[i]).id;
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        // Counts ads already cached as well as tracks; a null track list counts as zero so the
        // method still works after release.
        return (tracks != null ? tracks.size() : 0) + nativeAds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0 )
        {
            if(nativeAdsManager != null) {
                // Slot number for this ad row; with adInterval 8, positions 0, 8 and 16 give slots
                // 0, 1 and 2.
                int idx = position / (adInterval);
                NativeAd ad;
                // Reuse the ad cached for this slot, otherwise fetch the next one.
                if (nativeAds.size() > idx) {
                    ad = nativeAds.get(idx);
                }
                else{
                    ad = this.nativeAdsManager.nextNativeAd();
                    nativeAds.add(ad);
                }

                // nextNativeAd may give null, and the null is still appended to nativeAds, so the
                // row is left unpopulated and the slot keeps that null on later binds.
                if (ad != null) {
                    NativeAdViewHolder adViewHolder = (NativeAdViewHolder)holder;

                    // Setting the Text
                    adViewHolder.titleView.setText(ad.getAdTitle());
                    adViewHolder.bodyView.setText(ad.getAdBody());
                    adViewHolder.callToActionButton.setText(ad.getAdCallToAction());

                    // Downloading and setting the ad icon.
                    NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adViewHolder.iconView);

                    // Add the AdChoices icon
                    if(adViewHolder.adChoicesContainer.getChildCount()==0) {
                        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, ad, true);
                        adViewHolder.adChoicesContainer.addView(adChoicesView);
                    }

                    // Register the ad view to listen for clicks.
                    ad.registerViewForInteraction(adViewHolder.itemView);
                }
            }
        }
        else{
            int localPos = position;
            if(nativeAdsManager!=null) {
                // Get local position for track
                localPos = position - (position / adInterval) - 1;
                // Clamps so the arithmetic can never produce a negative list index.
                if (localPos < 0) localPos = 0;
            }

            TrackViewHolder trackHolder = (TrackViewHolder)holder;
            final Song song = this.tracks.get(localPos);

            trackHolder.primaryText.setText(song.title);
            if (isArtistVisible()) {
                trackHolder.secondaryText.setText(song.artist);
            }
            trackHolder.durationText.setText(song.duration);

            if(isIconVisible())
                this.imageLoader.loadArtwork(trackHolder.iconView, song.albumId);

            // Selection is looked up by the raw adapter position, not by localPos.
            trackHolder.selectionOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the list reference and refreshes through the base class's notifyDataChanged.
     */
    public final void setTracks(List<Song> items) {
        this.tracks = items;
        notifyDataChanged();
    }

    /**
     * Null check is needed because release sets imageLoader to null.
     */
    public final void setArtworkPaused(boolean paused) {
        if (this.imageLoader != null) {
            this.imageLoader.setPaused(paused);
        }
    }

    /**
     * Subclasses can override this to false, which leaves secondaryText with whatever text it
     * already had.
     */
    protected boolean isArtistVisible() {
        return true;
    }

    /**
     * Subclasses can override this to false to skip loading artwork into the row icon.
     */
    protected boolean isIconVisible() {
        return true;
    }


    @Override
    public int getItemViewType(int pos) {
        // Ad rows exist only while an ads manager is present; the modulo test must match the slot
        // arithmetic in onBindViewHolder and getAdjustedPosition.
        if(this.nativeAdsManager!=null && pos%adInterval==0)
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // viewType 0 is the ad type from getItemViewType; any other value inflates a track row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_native_ad_2, parent, false
            );

            vh = new NativeAdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            vh = new TrackViewHolder(v);

        }
        return vh;
    }

    /**
     * Looks up the ad layout's child views once per holder and tints the title and body with the
     * theme's line color.
     */
    private class NativeAdViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView bodyView;
        Button callToActionButton;
        ImageView iconView;
        LinearLayout adChoicesContainer;

        NativeAdViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
            bodyView = (TextView) itemView.findViewById(R.id.native_ad_body);
            callToActionButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            iconView = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);

            titleView.setTextColor(ThemeUtils.getLineColor(context));
            bodyView.setTextColor(ThemeUtils.getLineColor(context));
        }
    }

    /**
     * Track row holder. It handles plain taps (play, or toggle selection while selection mode is
     * active), long presses and the options button (popup menu), then dispatches the chosen menu
     * item.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {
        protected RelativeLayout containerView;
        protected TextView durationText;
        protected TextView primaryText;
        protected TextView secondaryText;
        protected TextView dotView;
        private View selectionOverlay;
        protected ImageView iconView;
        protected ImageView optionsButton;
        protected ImageView anchorView;
        protected float density = context.getResources().getDisplayMetrics().density;

        // Toggles the activity's sliding panel on the UI thread.
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ((SlidingPanelActivity) context).togglePanel();
            }
        };

        public TrackViewHolder(View v) {
            super(v);
            this.primaryText = v.findViewById(R.id.line1);
            this.secondaryText = v.findViewById(R.id.line2);
            this.optionsButton = v.findViewById(R.id.list_options);
            this.durationText = v.findViewById(R.id.list_item_song_durationTextView);
            this.iconView = v.findViewById(R.id.icon);
            this.dotView = v.findViewById(R.id.dot);
            // The popup anchor is a view on the hosting activity rather than in the row, so
            // context must be an AppCompatActivity that has an anchor_view.
            this.anchorView = ((android.support.v7.app.AppCompatActivity) context).findViewById(R.id.anchor_view);
            this.containerView = v.findViewById(R.id.list_container);

            this.selectionOverlay = v.findViewById(R.id.selected_overlay);

            this.optionsButton.setImageDrawable(
                    DrawableUtils.getIconDrawable(context, R.drawable.ic_more_vert_white_24dp)
            );
            this.selectionOverlay.setBackgroundColor(ThemeUtils.getShadowColor(context));
            this.optionsButton.setImageAlpha(100);

            this.primaryText.setTextColor(ThemeUtils.getLineColor(context));
            this.secondaryText.setTextColor(ThemeUtils.getSecondaryLineColor(context));
            this.durationText.setTextColor(ThemeUtils.getSecondaryLineColor(context));

            // The row and the options button share this holder as click listener; onClick tells
            // them apart by view id.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.optionsButton.setOnClickListener(this);

            this.dotView.setTextColor(ThemeUtils.getSecondaryLineColor(context));
            this.dotView.setVisibility(View.VISIBLE);
        }

        // Maps the adapter position to a track index by skipping the ad rows.
        protected int getAdjustedPosition() {
            // Uses the layout position at the moment of the click, so the result follows the list
            // as currently laid out.
            int pos = getLayoutPosition();

            if(nativeAdsManager != null) {
                // Same mapping as onBindViewHolder: with adInterval 8, layout position 10 becomes
                // 10 - 1 - 1 = 8.
                pos = pos - (pos / adInterval) - 1;
                if (pos < 0) pos = 0;
            }

            return pos;
        }

        /**
         * Item ids 1 to 8 added here are the case labels handled in onMenuItemClick; changing one
         * means changing both.
         */
        protected void populateMenu(PopupMenu menu) {
            final Menu items = menu.getMenu();
            items.add(0, 1, 0, R.string.play_selection);
            items.add(0, 2, 0, R.string.play_next);
            items.add(0, 3, 0, R.string.add_to_queue);
            items.add(0, 4, 0, R.string.add_to_playlist);
            items.add(0, 5, 0, R.string.ringtone_menu_short);
            items.add(0, 6, 0, R.string.delete_item);
            items.add(0, 7, 0, R.string.share);
            items.add(0, 8, 0, R.string.song_info);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.list_options) {
                showPopupMenu();
            } else {
                if (!isSelectionActive()) {
                    // When the click-action preference is 1, the sliding panel is toggled 400 ms
                    // after playback starts, through messageHandler; context must then be a
                    // SlidingPanelActivity.
                    if(Prefs.getTracksClickAction(context) == 1) {
                        messageHandler.sendEmptyMessageDelayed(0, 400);
                    }
                    // Passes the whole track list plus the tapped index, so playback starts at
                    // this song within the list.
                    MusicUtils.playTracks(getAdjustedPosition(), tracks);
                } else {
                    // In selection mode a tap only flips this track's selection and starts no
                    // playback.
                    toggleSelection(getAdjustedPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            showPopupMenu();
            // Returning true consumes the long press so no ordinary click follows it.
            return true;
        }

        protected void showPopupMenu() {
            // The popup is built with ThemeUtils, and its item listener is set before populateMenu
            // and show.
            final PopupMenu menu = ThemeUtils.createPopupMenu(context, anchorView);
            menu.setOnMenuItemClickListener(this);
            populateMenu(menu);
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Each single-track action builds a one-element id array from the song under this row.
            switch (item.getItemId()) {
                case 1:
                    MusicUtils.playTracks(getAdjustedPosition(), tracks);
                    return true;

                case 2:
                    long ids[] = new long[1];
                    ids[0] = tracks.get(getAdjustedPosition()).id;
                    MusicUtils.playNext(ids);
                    return true;

                case 3:
                    ids = new long[1];
                    ids[0] = tracks.get(getAdjustedPosition()).id;
                    MusicUtils.addToQueue(context, ids);
                    return true;

                case 4:
                    ids = new long[1];
                    ids[0] = tracks.get(getAdjustedPosition()).id;
                    Navigator.showPlaylistMenuDialog(fragment, ids);
                    return true;

                case 5:
                    Navigator.showTrackRingtoneDialog(fragment, tracks, getAdjustedPosition());
                    return true;

                case 6:
                    ids = new long[1];
                    ids[0] = tracks.get(getAdjustedPosition()).id;

                    // With the delete-action preference set, the user confirms in a dialog named
                    // after the song; otherwise the track is deleted at once.
                    if (Prefs.isDeleteAction(context)) {
                        String name = tracks.get(getAdjustedPosition()).title;
                        Navigator.showDeleteTracksDialog(ids, String.format(context.getString(R.string.delete_track), name), fragment);
                    } else {
                        MusicUtils.deleteTracks(context, ids);
                        // After an immediate delete, loader 0 is restarted for each recognised
                        // fragment type so its list reloads; any other fragment type is not
                        // reloaded from here.
                        if(fragment instanceof com.velsara.android.audiocycle.ui.library.browse.TrackListFragment) {
                            fragment.getLoaderManager().restartLoader(0, null, (com.velsara.android.audiocycle.ui.library.browse.TrackListFragment) fragment);
                        }
                        else if(fragment instanceof com.velsara.android.audiocycle.ui.recent.AlbumTracksFragment) {
                            fragment.getLoaderManager().restartLoader(0, null, (com.velsara.android.audiocycle.ui.recent.AlbumTracksFragment) fragment);
                        }
                        else if(fragment instanceof com.velsara.android.audiocycle.ui.recent.ArtistTracksFragment) {
                            fragment.getLoaderManager().restartLoader(0, null, (com.velsara.android.audiocycle.ui.recent.ArtistTracksFragment) fragment);
                        }
                        else if(fragment instanceof com.velsara.android.audiocycle.ui.recent.GenreTracksFragment) {
                            fragment.getLoaderManager().restartLoader(0, null, (com.velsara.android.audiocycle.ui.recent.GenreTracksFragment) fragment);
                        }
                        else if(fragment instanceof com.velsara.android.audiocycle.ui.recent.RecentlyAddedFragment) {
                            fragment.getLoaderManager().restartLoader(0, null, (com.velsara.android.audiocycle.ui.recent.RecentlyAddedFragment) fragment);
                        }
                        else if(fragment instanceof com.velsara.android.audiocycle.ui.recent.HistoryTracksFragment) {
                            fragment.getLoaderManager().restartLoader(0, null, (com.velsara.android.audiocycle.ui.recent.HistoryTracksFragment) fragment);
                        }
                    }

                    return true;

                case 7:
                    ids = new long[1];
                    ids[0] = tracks.get(getAdjustedPosition()).id;
                    MusicUtils.shareTracks(context, ids);
                    return true;

                case 8:
                    Navigator.showTrackInfoFromList(tracks, fragment, getAdjustedPosition());
                    return true;

                // Unknown ids return false so the menu framework can handle them elsewhere.
                default:
                    return false;
            }
        }

    }

    @Override
    public String getSectionTitle(int position) {
        // Section title for the fast scroller: the first character of the title at that index, or
        // an empty string when the list is null or empty or the index is out of range.
        if (tracks != null && !tracks.isEmpty() && position >= 0 && position < tracks.size()) {
            return Character.toString(tracks.get(position).title.charAt(0));
        }
        return "";
    }

    /**
     * Applies a bulk action to all selected tracks, using the same ids as the popup menu (3 queue,
     * 4 playlist, 6 delete, 7 share); it returns false for any other id, after the ids have
     * already been gathered.
     */
    public boolean performAction(int menuItem) {
        boolean handled = true;
        final long itemIds[] = getTrackIds();

        switch (menuItem) {
            case 3:
                MusicUtils.addToQueue(context, itemIds);
                break;

            case 4:
                Navigator.showPlaylistMenuDialog(fragment, itemIds);
                break;

            case 6:
                // Bulk delete always asks first, with a plural message built from the number of
                // ids.
                Navigator.showDeleteTracksDialog(itemIds,
                        String.format(context.getResources().getQuantityString(R.plurals.NNNitemsdelete, itemIds.length, itemIds.length),
                                itemIds.length), fragment);
                break;

            case 7:
                MusicUtils.shareTracks(context, itemIds);
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Selects every track when selectionEnabled is false, or deselects every track when it is
     * true, then flips the flag so the next call does the opposite.
     */
    public void toggleAllSelection() {
        final int len = tracks.size();
        for (int i = 0; i < len; i++) {
            if (!selectionEnabled) {
                selectItem(i);
            } else {
                deselectItem(i);
            }

            // Redraws each row as it changes, using the track index as the adapter position.
            notifyItemChanged(i);
        }

        selectionEnabled = !selectionEnabled;
    }

    /**
     * Deactivates the art cache without releasing it, so onResume can start it again.
     */
    public void onPause() {
        if (this.imageLoader != null) {
            this.imageLoader.setActive(false);
        }
    }

    /**
     * Clears any pause set by setArtworkPaused, reactivates the cache and resumes it.
     */
    public void onResume() {
        if (this.imageLoader != null) {
            this.imageLoader.setPaused(false);
            this.imageLoader.setActive(true);
            this.imageLoader.resume();
        }
    }

    /**
     * Releases the art cache and drops the context, fragment and track references; binding rows
     * after this would dereference null fields.
     */
    public void release() {
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }

        tracks = null;
        context = null;
        unknownArtistName = null;
        fragment = null;
    }

    /**
     * Empties the shared list in place rather than replacing it, then refreshes the view.
     */
    public final void clearTracks() {
        if (this.tracks != null) {
            this.tracks.clear();
        }
        notifyDataChanged();
    }
}
