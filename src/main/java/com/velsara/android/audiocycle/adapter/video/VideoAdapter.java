/*
 * Lists videos in a RecyclerView with thumbnails from a MediaArtLoader, optional native ads every
 * adInterval positions, per-item popup menus and multi-selection through ListAdapterBase. When an
 * ad loader is set, position 0 and each multiple of adInterval is an ad slot. getItemCount,
 * onBindViewHolder, TrackHolder.getDataPosition, getSectionTitle and selectAll convert between
 * list positions and track indices with matching formulas. Selection is kept by track index, which
 * getSelectedIds turns into video ids for bulk delete or share in performOperation. The art loader
 * follows onResume, onPause and onStop; onStop drops the loader, list, context and fragment.
 */
package com.velsara.android.audiocycle.adapter.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.loader.MediaArtLoader;
import com.velsara.android.audiocycle.model.VideoItem;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.ListUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  Video adapter
 *
 */
public class VideoAdapter extends ListAdapterBase<RecyclerView.ViewHolder> implements FastScroller.SectionTitleProvider {

    private Context context;
    private List<VideoItem> tracks;
    private MediaArtLoader artLoader;
    /**
     * Host fragment handed to the delete dialog.
     */
    private android.support.v4.app.Fragment fragment;
    /**
     * Ads fetched so far, indexed by slot number position / adInterval.
     */
    private List<NativeAd> ads;
    /**
     * Null until addNativeAd is called; while it is null, positions map one to one onto tracks.
     */
    private NativeAdsManager adLoader;
    /**
     * Each multiple of this value is an ad slot, which leaves adInterval - 1 tracks between ads.
     */
    private int adInterval = 8;

    public VideoAdapter(List<VideoItem> tracks, Context context, android.support.v4.app.Fragment fragment) {
        this.tracks = tracks;
        this.context = context;
        this.fragment = fragment;
        artLoader = new MediaArtLoader(context);
        artLoader.addImageCache(context);
        artLoader.init();
        // Placeholder bitmap shown while a thumbnail loads.
        final Bitmap defaultArtwork = BitmapUtils.drawableToBitmap(DrawableUtils.createIconLayer(context, R.drawable.ic_movie_black_24dp, true));
        artLoader.setLoadingImage(defaultArtwork);
        ads = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // With adInterval 8, positions 0, 8, 16 and so on are ad slots.
        if (adLoader != null && position % adInterval == 0) {
            return 1;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // create a new view
        RecyclerView.ViewHolder vh;
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_native_ad_1, parent, false);
            vh = new AdHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            vh = new TrackHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        final int size = tracks == null ? 0 : tracks.size();
        // An ad slot leads each run of adInterval - 1 tracks
        return size + (adLoader != null && size > 0 ? (size - 1) / (adInterval - 1) + 1 : 0);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Get element from your data set at this position
        if (holder.getItemViewType() == 1) {
            if (adLoader !=null) {
                NativeAd ad;
                // Position 8 uses ads[1]; an ad already fetched for the slot is reused, otherwise
                // the next one is pulled from the manager and appended.
                if (ads.size() > position / adInterval) {
                    ad = ads.get(position / adInterval);
                } else {
                    ad = adLoader.nextNativeAd();
                    ads.add(ad);
                }

                if (ad !=null) {
                    AdHolder adHolder = (AdHolder) holder;
                    adHolder.titleView.setText(ad.getAdTitle());
                    adHolder.bodyView.setText(ad.getAdBody());
                    adHolder.ctaButton.setText(ad.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adHolder.iconView);

                    // Clearing the container first means each bind shows an AdChoices view for the
                    // ad being bound now, not one left from an earlier ad on the recycled holder.
                    adHolder.adChoicesContainer.removeAllViews();
                    if (adHolder.adChoicesContainer.getChildCount() == 0) {
                        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, ad, true);
                        adHolder.adChoicesContainer.addView(adChoicesView);
                    }

                    // Register the whole ad view to listen for clicks.
                    ad.registerViewForInteraction(adHolder.itemView);
                }
            }
        } else {
            if (adLoader != null) {
                // Removes the ad slots before the position, including the one at 0: position 1
                // maps to track 0, position 7 to track 6 and position 9 to track 7; the clamp
                // turns -1 into 0.
                position = position - position / adInterval - 1;

                if (position < 0) {
                    position = 0;
                }
            }

            VideoItem track = tracks.get(position);
            TrackHolder viewHolder = (TrackHolder) holder;
            viewHolder.line1View.setText(track.getTitle());
            viewHolder.durationView.setText(track.getDuration());
            artLoader.loadImage(viewHolder.iconView, track.getPath());
            // Selection is looked up by track index, the same index that toggleSelection receives
            // from getDataPosition.
            viewHolder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
        }
    }

    // Stuff for multiple selection

    public void selectAll() {
        // Selects every track when allSelected is false and deselects every track otherwise, then
        // flips the flag, so a second call undoes the first.
        for (int i = 0, size = tracks.size(); i < size; i++) {
            if (!allSelected) {
                selectItem(i);
            } else {
                deselectItem(i);
            }
            // The inverse of the bind mapping puts track i at i + i / (adInterval - 1) + 1, so
            // track 7 is at position 9.
            notifyItemChanged(adLoader != null ? i + i / (adInterval - 1) + 1 : i);
        }

        allSelected = !allSelected;
    }

	/* SectionTitleProvider */

    @Override
    public String getSectionTitle(int position) {
        // Position 0 becomes -1 and yields an empty string; a later ad slot such as position 8
        // maps to index 6 and shows the title of the track just before it.
        if (adLoader != null) {
            position = position - position / adInterval - 1;
        }
        if (tracks == null || tracks.isEmpty() || position < 0 || position >= tracks.size())
            return "";
        // The label is the first character of the title, so titles must not be empty.
        return Character.toString(tracks.get(position).getTitle().charAt(0));
    }

    /**
     * Empties the list in place and requests a redraw only when a list exists.
     */
    public void clearItems() {
        if (tracks != null) {
            tracks.clear();
            notifyDataSetChanged();
        }
    }

    public void onResume() {
        if (artLoader != null)
            artLoader.setExitTasksEarly(false);
    }

    /**
     * Sets pause work to false before setting the exit-early flag, then flushes the cache;
     * onResume clears only the exit-early flag.
     */
    public void onPause() {
        if (artLoader != null) {
            artLoader.setPauseWork(false);
            artLoader.setExitTasksEarly(true);
            artLoader.flushCache();
        }
    }

    /**
     * Closes the cache and drops the loader, context, fragment and list; the art-loader methods
     * then do nothing because they check the loader for null.
     */
    public void onStop() {
        if (artLoader != null) {
            artLoader.closeCache();
            artLoader = null;
        }
        context = null;
        fragment = null;
        tracks = null;
    }

    /**
     * TrackHolder class we need to assign variables created in item_video.xml layout to each
     * <p/>
     * View.OnClickListener is interface used to click the popup menu
     * PopupMenu.OnMenuItemClickListener is interface used when menu item is clicked
     */
    private class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
            PopupMenu.OnMenuItemClickListener {
        ImageView iconView;
        TextView line1View;
        TextView durationView;
        ImageView optionsView;
        View selectedOverlay;


        public TrackHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            line1View = (TextView) itemView.findViewById(R.id.line1);
            durationView = (TextView) itemView.findViewById(R.id.list_item_song_durationTextView);
            optionsView = (ImageView) itemView.findViewById(R.id.list_options);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            // The overlay colour comes from the theme; onBindViewHolder shows the overlay only for
            // selected tracks.
            selectedOverlay.setBackgroundColor(ThemeUtils.getShadowColor(context));
            // The options icon and the row share this listener, and onClick tells them apart by
            // view id.
            optionsView.setOnClickListener(this);
            Drawable d = DrawableUtils.getIconDrawable(context, R.drawable.ic_more_vert_white_24dp);
            optionsView.setImageDrawable(d);
            optionsView.setImageAlpha(100);
            line1View.setTextColor(ThemeUtils.getLineColor(context));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Same mapping as onBindViewHolder, applied to getLayoutPosition so that clicks and menu
         * actions reach the track the row shows.
         */
        private int getDataPosition() {
            int position = getLayoutPosition();

            if (adLoader !=null) {
                position = position - position / adInterval - 1;

                if (position < 0) {
                    position = 0;
                }
            }

            return position;
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.list_options) {
                showItemMenu(this, optionsView);
            } else {
                // Outside selection mode a tap plays the video with the whole list; in selection
                // mode it toggles that track's selection instead.
                if (!isInSelectionMode()) {
                    Navigator.openVideo(context, tracks, getDataPosition());
                } else {
                    toggleSelection(getDataPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            // A long press opens the same menu as the options icon, and returning true consumes
            // the event.
            showItemMenu(this, optionsView);
            return true;
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            runMenuAction(item.getItemId(), getDataPosition());
            return true;
        }
    }

    private long[] getSelectedIds() {
        // Indices from getSelectedItems are track indices, so each one maps straight to a track
        // id; the array length comes from getSelectedItemCount.
        int[] selectedIndices = getSelectedItems();
        long[] ids = new long[getSelectedItemCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tracks.get(selectedIndices[i]).getId();
        }
        return ids;
    }

    public boolean performOperation(int menuItem) {
        final long[] ids = getSelectedIds();
        switch (menuItem) {
            // Ids 6 and 7 match the popup menu entries; any other id returns false.
            case 6: // delete
                // The plural form is chosen by the number of ids, and the count is then filled
                // into the text.
                String plurality = context.getResources().getQuantityString(
                        R.plurals.NNNitemsdelete, ids.length, ids.length);
                String desc = String.format(plurality, ids.length);
                Navigator.showDeleteVideoDialog(ids, desc, fragment, true);
                break;
            case 7: // share
                ListUtils.share(context, ids);
                break;
            default:
                return false;
        }
        return true;
    }


    private class AdHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView bodyView;
        ImageView iconView;
        Button ctaButton;
        LinearLayout adChoicesContainer;

        AdHolder(View adView) {
            super(adView);
            titleView = (TextView) adView.findViewById(R.id.native_ad_title);
            bodyView = (TextView) adView.findViewById(R.id.native_ad_body);
            ctaButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);
            iconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
            titleView.setTextColor(ThemeUtils.getLineColor(context));
            bodyView.setTextColor(ThemeUtils.getSecondaryLineColor(context));
        }
    }

    private void showItemMenu(final PopupMenu.OnMenuItemClickListener listener, final View itemView) {
        final PopupMenu popup = ThemeUtils.createPopupMenu(context, itemView);
        popup.setOnMenuItemClickListener(listener);
        populateMenu(popup);
        popup.show();
    }

    private void populateMenu(final PopupMenu popup) {
        // Item ids 1, 6 and 7 are the play, delete and share cases in runMenuAction; ids 6 and 7
        // are also handled by performOperation.
        popup.getMenu().add(0, 1, 0, R.string.play_selection);
        popup.getMenu().add(0, 6, 0, R.string.delete_item);
        popup.getMenu().add(0, 7, 0, R.string.share);
    }

    /**
     * Acts on one track index taken from getDataPosition; unknown ids do nothing.
     */
    private void runMenuAction(int menuItem, int position) {
        final String desc;
        switch (menuItem) {
            case 1: // play
                Navigator.openVideo(context, tracks, position);
                break;
            case 6: // delete
                desc = String.format(context.getString(R.string.delete_track),
                        tracks.get(position).getTitle());
                // id is declared in this case and, because Java scopes it to the whole switch
                // block, it is assigned again in the share case.
                long id = tracks.get(position).getId();
                Navigator.showDeleteVideoDialog(new long[]{id}, desc, fragment, true);
                break;
            case 7: // share
                id = tracks.get(position).getId();
                ListUtils.share(context, new long[]{id});
                break;
            default:
                break;
        }
    }

    /**
     * Redraws everything, since setting the loader changes the item count and the view type of
     * each position.
     */
    public void addNativeAd(NativeAdsManager adLoader) {
        this.adLoader = adLoader;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list reference itself and redraws every row.
     */
    public void setItems(ArrayList<VideoItem> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    /**
     * Forwards the flag to the art loader's setPauseWork; does nothing after onStop.
     */
    public final void setDragging(boolean pause) {
        if (artLoader !=null)
            artLoader.setPauseWork(pause);
    }
}
