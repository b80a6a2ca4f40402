/*
 * Shows the stored lyrics of the song that is currently playing and scrolls them automatically.
 * Lyrics are loaded from a file found by the song's title, artist and album; when there are none,
 * a prompt and an add button appear instead. A Handler advances the scroll position a few pixels
 * per message, while a broadcast receiver reloads lyrics on metadata changes and restarts
 * scrolling on play-state changes. Touching the view stops auto-scroll, and the scroll-stopped
 * listener records the position the user left it at and resumes from there. Speed, text size,
 * opacity and scroll bar come from Prefs and are reapplied in each onResume.
 */
package com.velsara.android.audiocycle.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.activities.music.LyricsCardActivity;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.LyricsPrefActivity;
import com.velsara.android.audiocycle.ui.view.MyScrollView;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class LyricsFragment extends Fragment {

    private TextView lyricsText;
    private TextView noLyricsText;
    private MyScrollView scrollView;
    private FrameLayout container;
    private FloatingActionButton addButton;
    private android.support.v7.app.AppCompatActivity activity;
    /**
     * Next vertical position, in pixels, that the scroll handler moves to; it survives recreation
     * through the saved instance state.
     */
    private int scrollY = 0;
    /**
     * Pixels added to scrollY per handler message, and milliseconds between messages;
     * applyPreferences sets both.
     */
    private int scrollStep = 1;
    private int scrollDelay = 20;
    /**
     * Static, so it outlives fragment instances; songChanged compares against it to reset the
     * scroll position only when a different song is shown.
     */
    private static long lastSongId = -1;

    /**
     * Maps the preferences to scroll speed, text size, text opacity and scroll bar visibility;
     * runs in onResume, so changes made in the settings screen apply on return.
     */
    private void applyPreferences() {
        scrollDelay = 20;
        final int speedPref = Prefs.getLyricsScrollSpeed(getActivity());
        // Speed 0 gives 1 px per 50 ms, 1 gives 1 px per 30 ms, 2 gives 1 px per 20 ms, 3 gives 2
        // px per 20 ms; any other value uses the preference itself as the step with the 20 ms
        // delay.
        switch (speedPref) {
            case 0:
                scrollStep = speedPref + 1;
                scrollDelay = 50;
                break;

            case 1:
                scrollStep = speedPref;
                scrollDelay = 30;
                break;

            case 2:
                scrollStep = speedPref - 1;
                break;

            case 3:
                scrollStep = speedPref - 1;
                break;

            default:
                scrollStep = speedPref;
                break;
        }

        final int sizePref = Prefs.getLyricsSize(getActivity());
        final int opacityPref = Prefs.getLyricsOpacity(getActivity());
        if (lyricsText != null) {
            float textSize = 25F;
            // Sizes 0 to 3 give 15, 20, 25 and 30 sp; any other value keeps 25 sp.
            switch (sizePref) {
                case 0:
                    textSize = 15F;
                    break;
                case 1:
                    textSize = 20F;
                    break;
                case 2:
                    textSize = 25F;
                    break;
                case 3:
                    textSize = 30F;
                    break;
            }

            lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            float opacity = opacityPref / 100F;
            // Opacity is a percentage scaled to at most 250 alpha, for example 80 gives 0.8 × 250
            // = 200.
            int alpha = (int) (250 * opacity);
            // Theme 0 gets black text, every other theme white, each at the computed alpha.
            if (Prefs.getBackgroundTheme(getActivity()) == 0)
                lyricsText.setTextColor(Color.argb(alpha, 0, 0, 0));
            else lyricsText.setTextColor(Color.argb(alpha, 255, 255, 255));
        }

        if (scrollView != null)
            scrollView.setVerticalScrollBarEnabled(Prefs.isShowLyricsScrollBar(
                    getActivity()));
    }

    /**
     * Returns true only on the first call after the current song id differs from lastSongId, and
     * records the new id.
     */
    private boolean songChanged() {
        boolean retVal = false;
        final long id = MusicUtils.getCurrentSongId();
        if (lastSongId != id) {
            lastSongId = id;
            retVal = true;
        }

        return retVal;
    }

    private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // META_CHANGED reloads the lyrics; the only other action registered,
            // PLAYSTATE_CHANGED, re-evaluates auto-scroll, which stops or restarts it depending on
            // whether playback is running.
            if (action.equals(MusicPlaybackService.META_CHANGED)) loadLyrics();
            else autoScroll();
        }
    };


    /**
     * Each message 0 scrolls to scrollY, advances it by scrollStep and schedules the next message
     * after scrollDelay, so at step 1 and 50 ms the text moves 20 px per second. The chain ends
     * once scrollY passes the bottom of the lyrics text, and pending messages are dropped once the
     * views are gone.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (lyricsText != null && scrollView != null) {
                if (scrollY < lyricsText.getBottom()) {
                    scrollView.smoothScrollTo(0, scrollY);
                    scrollY = scrollY + scrollStep;
                    sendEmptyMessageDelayed(0, scrollDelay);
                } // end if
            }
            else removeMessages(0);
        }
    };

    /**
     * Installs the layout's toolbar as the action bar with a back arrow, tinted with the accent
     * colour unless the theme is 0, and shows the screen title in the toolbar's own text view with
     * the action bar title left blank.
     */
    private void setupToolbar(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (Prefs.getBackgroundTheme(getActivity()) != 0) {
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_arrow_back_white_24dp,
                    ThemeUtils.getAccentThemeColor(getActivity())));
        }
        else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.settings_sub_screen_title_6));
    }

    /**
     * A finger down cancels the pending scroll step and reports the event as consumed; on release
     * the scroll view starts checking for when the scroll stops, which leads to
     * scrollStoppedListener.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollHandler.removeMessages(0);
                    consume = true;
                    break;

                case MotionEvent.ACTION_UP:
                    scrollView.startScrollCheck();
                    break;
            }

            return consume;
        }
    };

    @Override
    public void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    /**
     * Binds the views, sets up the touch and scroll-stopped listeners before loading lyrics, and
     * wires the add button to the lyrics search dialog for the current song.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lyrics, group, false);
        lyricsText = (TextView) root.findViewById(R.id.lyrics_offline);
        container = (FrameLayout) root.findViewById(R.id.container);
        addButton = (FloatingActionButton) root.findViewById(R.id.add_button);
        noLyricsText = (TextView) root.findViewById(R.id.no_lyrics_text);

        scrollView = (MyScrollView) root.findViewById(R.id.lyrics_scroll_view);
        scrollView.setOnTouchListener(touchListener);
        scrollView.setOnScrollStoppedListener(scrollStoppedListener);

        container.setBackground(ThemeUtils.getBackgroundDrawable(getActivity()));
        noLyricsText.setTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));
        loadLyrics();
        setupToolbar(root);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.showLyricsSearchDialog(LyricsFragment.this, MusicUtils.getTitle(), MusicUtils.getArtist(),
                        MusicUtils.getAlbum());
            }
        });
        return root;
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads lyrics only for request 101 with RESULT_OK.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK)
            loadLyrics();
    }

    /**
     * Adds edit, delete, share and settings items with ids 0 to 3, which onOptionsItemSelected
     * maps back to actions, and tints their icons with the accent colour for theme 1 or white
     * otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (lyricsText != null && lyricsText.getText() != "") {
            menu.add(0, 0, 0, R.string.edit_lyrics).setIcon(R.drawable.ic_edit_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 1, 0, R.string.delete_lyrics).setIcon(R.drawable.ic_delete_black_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 2, 0, R.string.share_lyrics).setIcon(R.drawable.ic_share_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 3, 0, R.string.settings_title).setIcon(R.drawable.ic_settings_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (Prefs.getBackgroundTheme(getActivity()) == 1) {
                for (int i = 0; i < menu.size(); i++) {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if (drawable != null) {
                        DrawableUtils.applyTint(drawable,
                                ThemeUtils.getColorAccent(getActivity()));
                    }
                }
            }
            else {
                for (int i = 0; i < menu.size(); i++) {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if (drawable != null) {
                        DrawableUtils.applyTint(drawable, Color.WHITE);
                    }
                }
            }
        }
    }

    /**
     * Returns true for the four items added in onCreateOptionsMenu and leaves other ids to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case 0:
                Navigator.showLyricsSearchDialog(this, MusicUtils.getTitle(), MusicUtils.getArtist(),
                        MusicUtils.getAlbum());
                break;
            // Delete finds the lyrics file from the current song's tags; only a successful delete
            // resets lastSongId, so the next loaded lyrics start from the top.
            case 1:
                final String path = LyricsUtils.getLyrics(MusicUtils.getTitle(),
                        MusicUtils.getArtist(), MusicUtils.getAlbum());
                final boolean deleted = LyricsUtils.deleteLyrics(getActivity(), path);
                if (deleted) {
                    lastSongId = -1;
                    showNoLyrics();
                }
                break;
            case 2:
                // Passes the album id as a string together with the shown lyrics text and the song
                // title.
                Intent intent = new Intent(getActivity(), LyricsCardActivity.class);
                intent.putExtra("lyrics_card_album_id", String.valueOf
                        (MusicUtils.getAlbumId()));
                intent.putExtra("lyrics_id", lyricsText.getText().toString());
                intent.putExtra("song_title_id", MusicUtils.getTitle());
                startActivity(intent);
                break;
            case 3:
                // Uses the activity stored in onCreate as the context.
                Intent prefIntent = new Intent(activity, LyricsPrefActivity.class);
                startActivity(prefIntent);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Looks up the current song's lyrics file and shows its text, or the empty state when there is
     * nothing. The view null checks let it run when the views are absent.
     */
    void loadLyrics() {
        final String path = LyricsUtils.getLyrics(MusicUtils.getTitle(), MusicUtils.getArtist(),
                MusicUtils.getAlbum());
        String lyrics = LyricsUtils.getLyricsFromFile(getActivity(), path, true);
        if (!TextUtils.isEmpty(lyrics)) {
            if (addButton != null) addButton.hide();
            if (noLyricsText != null) AnimationUtils2.fadeTo(noLyricsText, 0f);
            if (scrollView != null) scrollView.setVisibility(View.VISIBLE);
            if (lyricsText != null) lyricsText.setText(lyrics);
            if (scrollView != null) AnimationUtils2.fadeTo(scrollView, 1f);

            // The scroll position is reset only for a new song, so reloading the same song keeps
            // the current or restored position.
            if (songChanged()) scrollY = 0;

            autoScroll();

            // Rebuilds the menu so its items follow whether lyrics are shown.
            if (activity != null) activity.invalidateOptionsMenu();
        }
        else {
            showNoLyrics();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // enables the options menu
        // Kept for preference lookups and menu invalidation, and cleared in onDestroy.
        activity = (android.support.v7.app.AppCompatActivity) getActivity();
        if (savedInstanceState != null) {
            scrollY = savedInstanceState.getInt("scrollY");
        }
    }

    /**
     * Shows that there are no lyrics for this song.
     */
    void showNoLyrics() {
        if (scrollView != null) AnimationUtils2.fadeTo(scrollView, 0f);
        if (noLyricsText != null) AnimationUtils2.fadeTo(noLyricsText, 1f);
        if (lyricsText != null) lyricsText.setText("");
        // Cancels any pending scroll step so no scrolling continues behind the empty state.
        scrollHandler.removeMessages(0);
        if (addButton != null) addButton.show();
        if (activity != null) activity.invalidateOptionsMenu();
    }

    /**
     * Always cancels the pending step first, so repeated calls never run two scroll chains at
     * once. A new chain starts 50 ms later only when lyric scrolling is enabled, the behaviour
     * allows it and the container is not invisible.
     */
    void autoScroll() {
        scrollHandler.removeMessages(0);
        if (activity != null) {
            if (Prefs.isLyricsScroll(activity)) {
                boolean shouldScroll = false;
                final int pref = Prefs.getLyricsScrollBehaviour(activity);
                // behaviour 0 scrolls only while playing, 1 always
                if ((pref == 0 && MusicUtils.isPlaying()) ||
                        pref == 1) shouldScroll = true;

                if (shouldScroll && container != null) {
                    if (container.getVisibility() != View.INVISIBLE) scrollHandler
                            .sendEmptyMessageDelayed(0, 50);
                }

            }
        }
    }

    /**
     * Saves scrollY so onCreate can restore the position after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scrollY", scrollY);
    }

    @Override
    public void onDestroyView() {
        // Drops every pending scroll message before the views are released; the nulled fields also
        // make any late message stop the chain.
        scrollHandler.removeCallbacksAndMessages(null);
        lyricsText = null;
        noLyricsText = null;
        addButton = null;
        container = null;
        scrollView = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyPreferences();

        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicPlaybackService.META_CHANGED);
        filter.addAction(MusicPlaybackService.PLAYSTATE_CHANGED);
        // Registered on the application context here and unregistered in onPause, so broadcasts
        // arrive only while the fragment is resumed.
        getActivity().getApplicationContext().registerReceiver(metaReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicUtils.unregisterReceiver(metaReceiver, getActivity());
    }

    /**
     * After the user's scroll settles, the view's current offset becomes the new scrollY, so
     * auto-scroll continues from where the user left the text.
     */
    private MyScrollView.OnScrollStoppedListener scrollStoppedListener =
            new MyScrollView.OnScrollStoppedListener() {
                @Override
                public void onScrollStopped() {
                    if (scrollView != null) scrollY = scrollView.getScrollY();
                    autoScroll();
                }
            };
}
