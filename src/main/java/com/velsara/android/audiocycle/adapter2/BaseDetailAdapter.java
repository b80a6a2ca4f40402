/*
 * Turns a track list into a detail screen by putting one header row above the songs. The item
 * count is the track count plus one; position 0 gets view type 3 and a header holder, and every
 * other position gets type 1 and is bound by TrackListAdapter at position minus one. Subclasses
 * supply the concrete holders. The base header holder wires the buttons, sizes the backdrop on
 * tablets and applies the background theme, using one ArtworkLoader and one ImageFadeHelper shared
 * by all headers. After release the loader is null, so no header may be created after it.
 */
package com.velsara.android.audiocycle.adapter2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.TrackListAdapter;
import com.velsara.android.audiocycle.loader.ArtworkLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.view.ImageFadeHelper;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.List;

/**
 * Use this abstract class to create detail view, like
 * albums, artists, ...
 *
 * Adds an header with information to the list of {@link Song}s
 *
 */
public abstract class BaseDetailAdapter extends TrackListAdapter {

    private final ImageFadeHelper fadeHelper;
    /**
     * Holds the title view of the most recently built header, so getHeaderTitle reflects that
     * header's text; it stays null until a header is created.
     */
    private TextView headerTitleView;

    ArtworkLoader artworkLoader;


    public BaseDetailAdapter(final Context context,
                             final List<Song> items,
                             final Fragment fragment) {
        super(context, items, fragment);
        fadeHelper = new ImageFadeHelper();
        artworkLoader = new ArtworkLoader(context, imageLoader);
    }

    /**
     * Example: 5 tracks give 6 rows, with the header at 0 and songs at 1 to 5. A null list gives 0
     * rows, so the header is not shown either.
     */
    @Override
    public int getItemCount() {
       // +1 For header row
        return tracks != null ? tracks.size() + 1 : 0;
    }

    protected abstract RecyclerView.ViewHolder createItemHolder(View view);

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {

        // Header holders are skipped because they fill their views in their constructors. For the
        // row at position 3, the superclass binds tracks index 2.
        if(holder instanceof ItemViewHolder) {
            // Bind the items but with reference to position minus one (header)
            super.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // 3 is the header row, 1 a song row
        return position == 0 ? 3 : 1;
    }

    protected abstract RecyclerView.ViewHolder createHeaderHolder(View view);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        // getItemViewType only produces 1 and 3, so these branches cover every row. Song rows
        // inflate item_list and the header inflates header_profile_song.
        if (viewType == 1) {
            return createItemHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_list, parent, false));
        } else if (viewType == 3) {
            return createHeaderHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.header_profile_song, parent, false));
        }
        return null;
    }


    /**
     * A base class for the header ViewHolder in detail view
     *
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        protected ImageView backdropView;
        protected ImageView anchorView;

        FloatingActionButton playButton;
        ImageView optionsButton;
        TextView titleText;
        TextView subtitleText;

        protected RelativeLayout backRow;
        private RelativeLayout contentLayout;

        public HeaderViewHolder(final View itemView) {
            super(itemView);

            // The anchor view is looked up in the activity rather than in the row, so the context
            // must be a ProfileTracksActivity or this cast throws ClassCastException.
            anchorView = (ImageView) ((ProfileTracksActivity) context)
                    .findViewById(R.id.anchor_view);
            backdropView = (ImageView) itemView.findViewById(R.id.backdrop);
            playButton = (FloatingActionButton) itemView
                    .findViewById(R.id.play_button);
            optionsButton = (ImageView) itemView.findViewById(R.id.options);
            titleText = (TextView) itemView.findViewById(R.id.album_name);
            subtitleText = (TextView) itemView.findViewById(R.id.artist_name);
            backRow = (RelativeLayout) itemView.findViewById(R.id.ll_back);
            contentLayout = (RelativeLayout) itemView
                    .findViewById(R.id.main_content);

            playButton.setOnClickListener(this);
            // The play button starts INVISIBLE, and this class never makes it visible again;
            // subclasses hand it to artworkLoader.setTargets.
            playButton.setVisibility(View.INVISIBLE);
            optionsButton.setOnClickListener(this);

            if (DisplayUtils.isTablet(context)) {
                int screenHeight = DisplayUtils.getScreenHeight(context);
                // On tablets the backdrop is one screen tall and the content block is 120 dp
                // taller. For example, a 1600 px screen gives a 1600 px backdrop and a content
                // layout of 1600 px plus 120 dp in pixels. requestLayout makes the changed heights
                // take effect.
                int contentHeight = screenHeight
                        + DisplayUtils.dpToPx(context, 120);

                backdropView.getLayoutParams().height = screenHeight;
                contentLayout.getLayoutParams().height = contentHeight;

                backdropView.requestLayout();
                contentLayout.requestLayout();
            }

            // Create a icon placeholder layer to display behind the artwork
            final int iconId = R.drawable.ic_audiotrack_white_36dp;
            final Drawable iconLayer = DrawableUtils.createIconLayer(context, iconId,
                    false);
            // The icon layer is set as the backdrop's background, so it is drawn behind any image
            // later placed in the ImageView.
            backdropView.setBackground(iconLayer);

            fadeHelper.attach(backdropView);


            headerTitleView = titleText;

            final int theme = Prefs.getBackgroundTheme(context);
            // Themes 1 and 2 recolor the play button's tint, its icon and both layouts; any other
            // value keeps the colors from the layout.
            if (theme == 1) {
                playButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(
                        context, R.color.material_dark)));
                final Drawable drawable = playButton.getDrawable();
                DrawableUtils.applyTint(drawable, ThemeUtils.getColorAccent(context));
                backRow.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.dark_background));
                contentLayout.setBackgroundColor(ContextCompat.getColor(
                        context, R.color.dark_background));
            } else if (theme == 2) {
                playButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(
                        context, R.color.bluePrimaryDark)));
                final Drawable drawable = playButton.getDrawable();
                DrawableUtils.applyTint(drawable, ThemeUtils.getColorAccent(context));
                backRow.setBackgroundColor(Color.TRANSPARENT);
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Empty default; every subclass header overrides onClick and onMenuItemClick with its own
         * actions.
         */
        @Override
        public void onClick(final View view) {

        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            return true;

        }
    }



    /**
     * Returns an empty string before any header exists; otherwise it returns the current text of
     * the last created header's title.
     */
    public CharSequence getHeaderTitle() {
        if(headerTitleView == null ) {
            return "";
        }
        else {
            return headerTitleView.getText();
        }
    }

    public final ImageFadeHelper getFadeHelper() {
        return fadeHelper;
    }

    /**
     * Override the base class method so we can release own memory allocated
     */
    @Override
    public void release() {
        // The loader is cleared before the superclass releases its own resources; a header built
        // after this would dereference a null loader.
        artworkLoader = null;
        super.release();
    }


    class ItemViewHolder extends TrackListAdapter.TrackViewHolder {

        ItemViewHolder(final View itemView) {
            super(itemView);
        }

        // The header row takes the first position
        @Override
        protected int getAdjustedPosition() {
            // The header occupies position 0, so the base value is shifted down by one to index
            // tracks without the header row.
            return super.getAdjustedPosition() - 1;
        }
    }
}
