/*
 * Shows video folders in a RecyclerView and can mix in native ad rows from a NativeAdsManager
 * every adInterval positions. The adapter owns a FolderArtLoader whose cache and background work
 * are driven by resume, pause, setImagesPaused and release; release drops the loader, the list and
 * the context. View type 1 marks ad slots and 0 marks folder rows. Binding converts list positions
 * to folder indices with the same formula FolderHolder uses for clicks, so both agree on which
 * folder a row shows. Fetched ads are kept in ads by slot number, and their count is part of the
 * item count.
 */
package com.velsara.android.audiocycle.adapter.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.FolderArtLoader;
import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.ListUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  Video folder adapter
 *
 *  @see {@link FolderArtLoader}
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.SectionTitleProvider {

    private Context context;
    private List<Folder> folders;
    private FolderArtLoader artLoader;
    /**
     * Ads fetched so far, indexed by slot number position / adInterval; its size is added to
     * getItemCount.
     */
    private List<NativeAd> ads;
    /**
     * Null until setAdLoader is called; while it is null there are no ad slots and positions map
     * one to one onto folders.
     */
    private NativeAdsManager adLoader = null;
    /**
     * Each position that is a multiple of this value becomes an ad slot once an ad loader is set.
     */
    private int adInterval = 8;

    public FolderAdapter(List<Folder> folders, Context context) {
        this.folders = folders;
        this.context = context;
        ads = new ArrayList<>();
        // Placeholder bitmap shown in an icon view while that folder's art loads.
        final Bitmap defaultArtwork = BitmapUtils.drawableToBitmap(DrawableUtils.createIconLayer(context
                , R.drawable.ic_folder_white_36dp, true));
        artLoader = new FolderArtLoader(context);
        artLoader.addImageCache(context);
        artLoader.init();
        artLoader.setLoadingImage(defaultArtwork);
    }


    @Override
    public int getItemCount() {
        // Folders plus the ads fetched so far; ads grows only when an ad slot is bound, so before
        // any ad binding the count equals the folder count.
        return (folders == null ? 0 : folders.size()) + ads.size();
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        RecyclerView.ViewHolder vh;
        View v;

        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_native_ad_2, parent, false);
            vh = new AdHolder(v);
        } else {
            //Inflate the layout, initialize the FolderHolder class
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_list, parent, false);
            vh = new FolderHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Get element from your data set at this position
        if (holder.getItemViewType() == 1) {
            if (adLoader != null) {
                NativeAd ad;
                // The slot index is position / adInterval, so position 16 uses ads[2]; an ad
                // already fetched for that slot is reused, otherwise the next ad is pulled from
                // the manager and appended.
                if (ads.size() > position / adInterval) {
                    ad = ads.get(position / adInterval);
                } else {
                    ad = adLoader.nextNativeAd();
                    ads.add(ad);
                }

                if (ad != null) {
                    AdHolder adHolder = (AdHolder) holder;
                    adHolder.titleView.setText(ad.getAdTitle());
                    adHolder.bodyView.setText(ad.getAdBody());
                    adHolder.ctaButton.setText(ad.getAdCallToAction());
                    NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adHolder.iconView);

                    // The AdChoices view is added only when the holder has none, so a recycled
                    // holder keeps the one it got on its first bind.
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
                // Removes the ad slots before this position, including the one at 0: with
                // adInterval 8, position 1 maps to folder 0, position 7 to folder 6 and position 9
                // to folder 7; the clamp turns a result of -1 into 0.
                position = position - position / adInterval - 1;

                if (position < 0) {
                    position = 0;
                }
            }

            Folder folder = folders.get(position);
            FolderHolder viewHolder = (FolderHolder) holder;
            viewHolder.line1View.setText(folder.getName());
            viewHolder.line2View.setText(ListUtils.formatCount(context, folder.getCount()));
            // Art is looked up by folder path, and the placeholder set in the constructor is shown
            // meanwhile.
            artLoader.loadImage(viewHolder.iconView, folder.getPath());
        }
    }

    /**
     * Keeps the caller's list reference itself and redraws every row.
     */
    public void setFolders(List<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, so a list the caller passed in is emptied too; a redraw
     * is requested even when there is no list.
     */
    public void clear() {
        if (folders != null) {
            folders.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Forwards the flag to the art loader's setPauseWork; does nothing after release.
     */
    public final void setImagesPaused(boolean paused) {
        if (artLoader != null)
            artLoader.setPauseWork(paused);
    }

    public final void resume() {
        if (artLoader != null)
            artLoader.setExitTasksEarly(false);
    }

    /**
     * Sets pause work to false before setting the exit-early flag, then flushes the cache; resume
     * clears only the exit-early flag.
     */
    public final void pause() {
        if (artLoader != null) {
            artLoader.setPauseWork(false);
            artLoader.setExitTasksEarly(true);
            artLoader.flushCache();
        }
    }

    /**
     * Closes the cache and drops the loader, the list and the context; the art-loader methods
     * above then do nothing because they check the loader for null.
     */
    public final void release() {
        if (artLoader != null) {
            artLoader.closeCache();
            artLoader = null;
        }
        folders = null;
        context = null;
    }

	/* SectionTitleProvider */

    @Override
    public String getSectionTitle(int position) {
        // Uses the position directly as a folder index and returns an empty string for a null or
        // empty list or an out-of-range position.
        if (folders == null || folders.isEmpty() || position < 0 || position >= folders.size()) return "";
        // The fast-scroll label is the first character of the folder name, so the name must not be
        // empty.
        return Character.toString(folders.get(position).getName().charAt(0));
    }

    /**
     * Unlike setFolders this does not call notifyDataSetChanged, so ad slots appear only once the
     * list is rebound.
     */
    public void setAdLoader(NativeAdsManager adLoader) {
        this.adLoader = adLoader;
    }

    /**
     * FolderHolder class we need to assign variables created in item_list.xml layout
     */
    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView line1View;
        TextView line2View;
        ImageView iconView;

        FolderHolder(View itemView) {
            super(itemView);
            line1View = (TextView) itemView.findViewById(R.id.line1);
            line2View = (TextView) itemView.findViewById(R.id.line2);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            line1View.setTextColor(ThemeUtils.getLineColor(context));
            line2View.setTextColor(ThemeUtils.getSecondaryLineColor(context));
            itemView.setOnClickListener(this);
        }

        /**
         * Same mapping as onBindViewHolder, applied to getLayoutPosition so that a click reaches
         * the folder the row shows.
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
            // Hands Navigator the whole folder list together with the clicked folder's index.
            Navigator.openVideoFolder(context, folders, getDataPosition());
        }

    }

    /**
     * Views of the native ad layout, filled in by onBindViewHolder for type 1 slots.
     */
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

}
