/*
 * Shows a bottom-sheet dialog with a three-column grid of actions for the current track.
 * setupDialog inflates the layout, sets the peek height, and registers a callback that dismisses
 * the sheet once it is swiped hidden. It then fills the grid from createItems. A tap on a cell
 * goes from ItemViewHolder to onItemClicked, which dismisses the sheet and passes the cell's
 * position to the ItemListener. The listener receives only positions, so it must follow the order
 * in which createItems adds its nine entries.
 */
package com.velsara.android.audiocycle.ui.sheet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.view.CircularIcon;
import com.velsara.android.audiocycle.ui.view.WrapGridLayoutManager;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * BottomSheetDialog with actions
 *
 */
public class ActionSheet extends BottomSheetDialogFragment {

    /**
     * Protected, so subclasses can reach the grid after setupDialog has created it.
     */
    protected RecyclerView list;

    /**
     * May be null; a tap then only dismisses the sheet.
     */
    private ItemListener listener;

    /**
     * STATE_HIDDEN means the user dragged the sheet fully off screen; dismissing at that point
     * removes the dialog fragment instead of leaving an invisible dialog behind. Slide offsets are
     * ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                ActionSheet.this.dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Builds the items in a fixed order: 0 album art, 1 add to playlist, 2 go to album, 3 go to
     * artist, 4 sleep timer, 5 song info, 6 share, 7 lyrics, 8 video clip. Each icon is tinted
     * with a colour resource and paired with a light background colour that binding later gives to
     * the CircularIcon. Reordering or inserting entries shifts every later position the
     * ItemListener receives.
     */
    private List<SheetItem> createItems() {

        List<SheetItem> items = new ArrayList<>();

        Drawable albumArt = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_photo_album_black_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary7));
        Drawable addPlaylist = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_playlist_add_white_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary5));
        Drawable goAlbum = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_album_white_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary1));
        Drawable goArtist = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_mic_white_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary2));
        Drawable sleep = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_av_timer_white_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary3));
        Drawable songInfo = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_info_outline_white_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary4));
        Drawable share = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_share_white_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary5));
        Drawable lyrics = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_text_fields_black_24dp, ContextCompat.getColor(getActivity(), R.color.ColorPrimary6));
        Drawable songVideo = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_movie_black_24dp, ContextCompat.getColor(getActivity(), R.color.accent6));

        items.add(new SheetItem(albumArt, getString(R.string.album_art), Color.parseColor("#FBE9E7")));
        items.add(new SheetItem(addPlaylist, getString(R.string.add_to_playlist), Color.parseColor("#E3F2FD")));
        items.add(new SheetItem(goAlbum, getString(R.string.go_to_album), Color.parseColor("#E0F2F1")));
        items.add(new SheetItem(goArtist, getString(R.string.go_to_artist), Color.parseColor("#FCE4EC")));
        items.add(new SheetItem(sleep, getString(R.string.sleep_timer), Color.parseColor("#FFF3E0")));
        items.add(new SheetItem(songInfo, getString(R.string.song_info), Color.parseColor("#F3E5F5")));
        items.add(new SheetItem(share, getString(R.string.share), Color.parseColor("#E1F5FE")));


        // The lyrics entry's label depends on whether lyrics can be read for the current title,
        // artist and album. Null or empty text gives the lerify_song label; anything else gives
        // settings_show_lyrics_title. The read happens every time the dialog is set up.
        String fname = LyricsUtils.getLyricsFileName(MusicUtils.getCurrentTitle(),
                MusicUtils.getCurrentArtist(),
                MusicUtils.getCurrentAlbum());

        String lyricsText = TextUtils.isEmpty(LyricsUtils.readLyrics(getActivity(), fname, true))
                ? getString(R.string.lerify_song) : getString(R.string.settings_show_lyrics_title);

        items.add(new SheetItem(lyrics, lyricsText, Color.parseColor("#ECEFF1")));
        items.add(new SheetItem(songVideo, getString(R.string.video_clip), Color.parseColor("#E1F5FE")));


        return items;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);


        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet, null);
        dialog.setContentView(contentView);

        // Customize the dialog by setting its peek height
        View childLayout = (View) contentView.getParent();
        // The content view's parent is the sheet container, and its layout params carry the sheet
        // behaviour. The cast requires that parent to sit in a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) childLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        // Notifies when sheet actions happen
        if (behavior != null && (behavior instanceof BottomSheetBehavior)) {
            // Peek height and the hide callback are applied only when the behaviour is a
            // BottomSheetBehavior; otherwise the sheet keeps its defaults.
            BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) behavior;
            // getDimension returns pixels as a float, and the cast truncates any fraction.
            sheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.bottom_sheet_peek));
            sheetBehavior.setBottomSheetCallback(sheetCallback);
        }

        // Set the BottomSheet views
        list = (RecyclerView) contentView.findViewById(R.id.my_recycler_view);
        // The grid's own size does not depend on adapter content changes, so the RecyclerView can
        // skip full layout requests for them.
        list.setHasFixedSize(true);

        // Define layout manager
        list.setLayoutManager(new WrapGridLayoutManager(getActivity(), 3));

        // Define adapter
        ItemAdapter adapter = new ItemAdapter(createItems(), this);
        // The item list is built once per setupDialog, so the lyrics label reflects the lyrics
        // state at the moment the sheet opened.
        list.setAdapter(adapter);

    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * The sheet is dismissed before the listener is notified, so the listener's reaction, such as
     * opening another screen, starts after the sheet is on its way out.
     */
    public void onItemClicked(int position) {
        dismiss();
        if (null != listener) {
            listener.onItemSelected(position);
        }
    }

    public interface ItemListener {
        void onItemSelected(int position);
    }

    /**
     * Sheet item
     */
    private static class SheetItem {

        private Drawable icon;
        private String label;
        /**
         * Background colour handed to the CircularIcon, separate from the icon's own tint.
         */
        private int color;

        SheetItem(Drawable icon, String label, int color) {
            this.icon = icon;
            this.label = label;
            this.color = color;
        }

        Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Adapter for sheet items
     */
    private static class ItemAdapter extends RecyclerView.Adapter {

        /**
         * The owning sheet, used both to forward clicks and to reach the activity for sizing
         * cells.
         */
        private ActionSheet listener;
        private List<SheetItem> items;

        ItemAdapter(List<SheetItem> items, ActionSheet listener) {
            this.listener = listener;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Inflated with attachToRoot false because the RecyclerView adds the item view itself.
         */
        public ItemViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup
                    .getContext()).inflate(R.layout.item_sheet_1, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((ItemViewHolder) viewHolder, position);
        }


        /**
         * Fills one cell: the drawable, the text, and the circular background colour from the item
         * at this position.
         */
        public void bindHolder(ItemViewHolder viewHolder, int position) {

            SheetItem item = items.get(position);

            viewHolder.icon.setImageDrawable(item.getIcon());
            viewHolder.label.setText(item.getLabel());
            viewHolder.icon.setColor(item.getColor());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CircularIcon icon;
            TextView label;

            public ItemViewHolder(View view) {
                super(view);

                view.setOnClickListener(this);

                this.icon = (CircularIcon) view.findViewById(R.id.imageView);
                this.label = (TextView) view.findViewById(R.id.textView);

                icon.setEnableShadow(false);
                // Each cell is at least a third of the screen width, matching the three columns;
                // on a 1080 px wide screen that is 360 px. The sheet must be attached to an
                // activity when holders are created.
                view.setMinimumWidth(DisplayUtils.getScreenWidth(listener.getActivity()) / 3);
            }

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // getLayoutPosition gives the position as currently laid out; the list never
                    // changes after creation, so it equals the createItems index.
                    listener.onItemClicked(getLayoutPosition());
                }
            }
        }
    }
}
