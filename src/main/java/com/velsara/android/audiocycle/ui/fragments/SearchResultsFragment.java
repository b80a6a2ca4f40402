/*
 * Searches the device's MediaStore audio library for albums, artists and tracks whose names
 * contain the typed text, and lists them in one RecyclerView under section headers. Each text
 * change clears the list. Once the text has at least two characters, the change restarts loader 0,
 * whose SearchLoader reads all albums, then all artists, then all music tracks, and keeps the
 * case-insensitive matches in that order. onLoadFinished gives the combined list to SearchAdapter
 * and builds headers from the loader's per-type counts, which HeaderAdapter places around the
 * adapter's rows. Tapping a row opens the album or artist tracks screen or plays the track, and
 * the overflow button or a long press opens a popup menu whose choice is carried out through
 * MusicUtils and Navigator. The query is kept in preferences between visits and in the saved-state
 * bundle.
 */
package com.velsara.android.audiocycle.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.header.HeaderAdapter;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.loader.ContextLoader;
import com.velsara.android.audiocycle.model.Album;
import com.velsara.android.audiocycle.model.Artist;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.base.SlidingPanelActivity;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback, text watcher and editor-action listener for the search field,
 * so all three routes share the query field below.
 */
public class SearchResultsFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<List<Object>>, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Bundle key under which onSaveInstanceState stores the current query.
     */
    private static final String QUERY_KEY = "query";

    /**
     * Current search text; null when the field is empty, and loads only run when it has more than
     * one character.
     */
    private String query;
    private EditText searchInput;
    private TextView noResultsView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Last loader built by onCreateLoader; onLoadFinished reads its per-type flags and counts to
     * place the section headers.
     */
    private SearchLoader loader;
    private SearchAdapter adapter;
    /**
     * Wraps adapter and inserts header rows between its items; it, not adapter, is the one set on
     * the RecyclerView.
     */
    private HeaderAdapter headerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A query restored here is replaced in onCreateView by the text stored in preferences.
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(QUERY_KEY);
        }
        // Without this, onCreateOptionsMenu is not called and the clear-text action never appears
        // on the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_search_results, container, false);

        setupToolbar(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noResultsView = (TextView) view.findViewById(R.id.no_result);
        searchInput = (EditText) view.findViewById(R.id.search_music);

        noResultsView.setTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));

        // The watcher is attached before setText below, so restoring the stored text fires
        // onTextChanged and starts a search at once when it has two or more characters.
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        DisplayUtils.hideKeyboard(getActivity(), searchInput);

        // Restores the text that onPause last stored, so reopening search shows the previous query
        // and its results.
        query = Prefs.getString("search_music_key", "", getActivity());
        searchInput.setText(query);
        // Places the cursor after the restored text; the null check covers a stored value that
        // comes back null.
        searchInput.setSelection(query != null ? query.length() : 0);

        return view;
    }

    /**
     * Makes the layout's toolbar the activity's action bar with an empty title and an up arrow, so
     * the options item from this fragment is shown on it.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.search_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar ab = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapters are built only once and start with no items, which getItemCount reports as zero
        // rows.
        if (adapter == null) {
            adapter = new SearchAdapter(getActivity(), null, this);
        }
        if (headerAdapter == null) {
            headerAdapter = new HeaderAdapter(getActivity(), R.layout.header_search,
                    R.id.section_text, adapter);

            recyclerView.setAdapter(headerAdapter);
        }
        // start loader
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDetach() {

        // Destroys loader 0 and drops both adapters; anything thrown is ignored so super.onDetach
        // still runs.
        try {
            // remove loader
            getLoaderManager().destroyLoader(0);

            if (adapter != null) {
                adapter = null;
            }
            if (headerAdapter != null) {
                headerAdapter = null;
            }

        } catch (final Throwable t) {
            // do nothing
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(QUERY_KEY, query);
    }

    @Override
    public void onDestroyView() {
        // Drops view references so the destroyed layout is not held, and detaches the watcher so
        // tearing down the field no longer calls onTextChanged.
        recyclerView = null;
        progressBar = null;
        noResultsView = null;
        if (searchInput != null) {
            searchInput.removeTextChangedListener(this);
            searchInput = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds one always-visible clear icon with id Menu.FIRST and no title;
        // onOptionsItemSelected handles it.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "")
            .setIcon(R.drawable.ic_clear_white_24dp)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            if (searchInput != null) {
                // setText fires onTextChanged, which sets query to null and empties the list; the
                // next line then makes it an empty string so onPause, which only stores a non-null
                // query, overwrites the saved text and the old query is not restored next time.
                searchInput.setText("");
                query = "";
                DisplayUtils.hideKeyboard(getActivity(), searchInput);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v4.content.Loader<List<Object>> onCreateLoader(final int id, Bundle args) {
        // Called by initLoader and each restartLoader; the new SearchLoader keeps the query as it
        // is now in a final field, so later typing does not alter a load already built.
        loader = new SearchLoader(getActivity(), query);
        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<Object>> loader, final List<Object> result) {
        // Hides the spinner that onTextChanged showed, whatever the outcome.
        progressBar.setVisibility(View.GONE);
        // A result for text that has since become empty or one character long is discarded,
        // matching the two-character minimum in onTextChanged and buildResults.
        if (query == null || query.length() <= 1) {
            clearAdapters();
            return;
        }

        if (!result.isEmpty()) {
            if (noResultsView != null) {
                noResultsView.setVisibility(View.GONE);
            }

            // onDetach may have dropped the adapters, so they are rebuilt here if missing.
            if (adapter == null) {
                adapter = new SearchAdapter(getActivity(), result, this);
            } else {
                adapter.setItems(result);
            }
            if (headerAdapter == null) {
                headerAdapter = new HeaderAdapter(getActivity(), R.layout.header_search,
                        R.id.section_text, adapter);
                recyclerView.setAdapter(headerAdapter);
            }

            // Each header takes the result position where its section starts. The loader adds
            // albums, then artists, then songs, so 2 album, 3 artist and 5 song matches put
            // headers at positions 0, 2 and 5; a type with no matches gets no header.
            List<HeaderAdapter.HeaderItem> headerItemList = new ArrayList<>();
            headerItemList.clear();
            if (this.loader != null) {
                if (this.loader.hasAlbumResults()) {
                    headerItemList.add(new HeaderAdapter.HeaderItem(0, getString(R.string.albums_title)));
                }
                if (this.loader.hasArtistResults()) {
                    headerItemList.add(new HeaderAdapter.HeaderItem(this.loader.getArtistOffset(),
                            getString(R.string.artists_title)));
                }
                if (this.loader.hasSongResults()) {
                    headerItemList.add(new HeaderAdapter.HeaderItem(this.loader.getTrackOffset(),
                            getString(R.string.tracks_title)));
                }
                HeaderAdapter.HeaderItem[] headerItems =
                        new HeaderAdapter.HeaderItem[headerItemList.size()];
                headerItems = headerItemList.toArray(headerItems);
                headerAdapter.setSections(headerItems);
            }
        } else {
            // An empty result for a query of two or more characters shows the no-results text; the
            // next edit hides it again in onTextChanged.
            if (query.length() > 1 && noResultsView != null) {
                noResultsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<Object>> resetLoader) {
        // The loader's data is being reset, so rows and headers are emptied while the adapters are
        // kept.
        clearAdapters();
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // The keyboard's search key only hides the keyboard; searching already happens on each
        // text change.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            DisplayUtils.hideKeyboard(getActivity(), searchInput);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
        // Runs on every edit, including setText from onCreateView and from the clear action. The
        // list is cleared first so old matches never show against new text; a one-character query
        // leaves the list empty and starts no load.
        if (s != null) {
            String newQuery = s.toString();
            if (noResultsView != null) {
                noResultsView.setVisibility(View.GONE);
            }

            // Empty text is stored as null, which onLoadFinished and onPause treat as no query.
            query = TextUtils.isEmpty(newQuery) ? null : newQuery;
            clearAdapters();

            if (query != null && query.length() > 1) {
                progressBar.setVisibility(View.VISIBLE);
                // restartLoader replaces loader 0 with one built by onCreateLoader for the new
                // query; onLoadFinished hides the spinner again.
                getLoaderManager().restartLoader(0, null, this);
            }
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    /**
     * Empties the shown rows and header sections without discarding the adapters, so the next
     * result can refill them.
     */
    private void clearAdapters() {
        if (adapter != null) {
            adapter.clearItems();
        }
        if (headerAdapter != null) {
            headerAdapter.clearSections();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the art cache load covers again after pauseImages stopped it.
        adapter.resumeImages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and flushes the art cache while the fragment is not in front, then stores a
        // non-null query so onCreateView can restore it.
        adapter.pauseImages();
        DisplayUtils.hideKeyboard(getActivity(), searchInput);
        if (query != null) {
            Prefs.putString("search_music_key", query, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // onDestroy runs before onDetach, so adapter is still set here and its art cache gets
        // closed.
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Shows a mixed list of Album, Artist and Song objects with one row layout, telling them apart
     * by type at bind time. It is also the listener for its own popup menus, so the row picked is
     * kept in the selected fields between showItemMenu and onMenuItemClick.
     */
    private static class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PopupMenu.OnMenuItemClickListener {
        private List<Object> items;
        private AlbumArtCache imageLoader;
        private Context context;
        private SearchResultsFragment fragment;
        private Bitmap placeholderBitmap;
        /**
         * Name, id and type of the row whose menu opened last; type is 0 for album, 1 for artist
         * and 2 for track, and the starting -1 matches no case in onMenuItemClick, which then
         * returns false.
         */
        private String selectedName = "";
        private long selectedId;
        private int selectedType = -1;

        /**
         * Message 0 toggles the hosting activity's sliding panel; the cast only succeeds when the
         * context is a SlidingPanelActivity.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    ((SlidingPanelActivity) context).togglePanel();
                    break;
                default:
                    break;
                }
            }
        };

        SearchAdapter(Context mContext, List<Object> mList, SearchResultsFragment mFragment) {
            items = mList;
            context = mContext;
            fragment = mFragment;
            // Each adapter owns its art cache, closed in release; the placeholder bitmap is shown
            // while covers load and also stands in for artists.
            imageLoader = BitmapUtils.createArtCache(mContext);
            placeholderBitmap = BitmapUtils.drawableToBitmap(DrawableUtils.createIconLayer
                (mContext,
                    R.drawable.ic_audiotrack_white_36dp, true));
            imageLoader.setLoadingImage(placeholderBitmap);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Bind calls after release nulls the list, or for a position the list no longer has,
            // bind nothing instead of failing.
            if (items == null) {
                return;
            }
            if (position < 0 || position >= items.size()) {
                return;
            }

            final Object item = items.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            if (item instanceof Album) {
                final Album album = (Album) item;
                // INVISIBLE keeps the duration field's space, so album and artist rows line up
                // with track rows.
                viewHolder.duration.setVisibility(View.INVISIBLE);
                viewHolder.title.setText(album.name);
                viewHolder.subtitle.setText(album.artist);
                imageLoader.loadImage(viewHolder.icon, album.id);
            } else if (item instanceof Artist) {
                final Artist artist = (Artist) item;
                viewHolder.duration.setVisibility(View.INVISIBLE);
                viewHolder.title.setText(artist.name);
                String albumsSongs = MusicUtils.makeCountLabel(context,
                    artist.songCount);
                viewHolder.subtitle.setText(albumsSongs);
                // Artists get the placeholder directly; no cover is looked up for them.
                viewHolder.icon.setImageBitmap(placeholderBitmap);
            } else if (item instanceof Song) {
                final Song track = (Song) item;
                viewHolder.duration.setVisibility(View.VISIBLE);
                viewHolder.title.setText(track.title);
                viewHolder.subtitle.setText(track.artist);
                viewHolder.duration.setText(track.duration);
                // Track covers are looked up by the track's album id, the same key album rows use.
                imageLoader.loadImage(viewHolder.icon, track.albumId);
            }

            // Listeners are set on every bind because a recycled holder may now show a different
            // item; each one captures this row's item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (item instanceof Album) {
                        final Album album = (Album) item;
                        Intent albumIntent = new Intent(context, ProfileTracksActivity.class);
                        // Ids are passed as strings, and album and artist extras use separate keys
                        // for ProfileTracksActivity.
                        albumIntent.putExtra("album_id", Long.valueOf(album.id).toString());
                        albumIntent.putExtra("album_name", album.name);
                        albumIntent.putExtra("album_artist_name", album.artist);
                        albumIntent.putExtra("album_year", album.year);
                        albumIntent.putExtra("no_of_song_album", album.songCount);
                        context.startActivity(albumIntent);

                    } else if (item instanceof Artist) {
                        final Artist artist = (Artist) item;
                        Intent artistIntent = new Intent(context, ProfileTracksActivity.class);
                        artistIntent.putExtra("artist_id", Long.valueOf(artist.id).toString());
                        artistIntent.putExtra("artist_name", artist.name);
                        artistIntent.putExtra("no_of_song_artist", artist.songCount);
                        context.startActivity(artistIntent);

                    } else if (item instanceof Song) {
                        final Song track = (Song) item;

                        // With track click action 1, the panel is toggled 400 ms after this click,
                        // once playback has been started below.
                        if (Prefs.getTracksClickAction(context) == 1) {
                            handler.sendEmptyMessageDelayed(0, 400);
                        }
                        // Plays only the tapped track, as a one-item list starting at index 0.
                        MusicUtils.playAll(new long[] { track.id }, 0);
                    }

                }
            });
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showItemMenu(item, viewHolder);
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showItemMenu(item, viewHolder);
                    return true;
                }
            });

        }

        /**
         * Replaces the whole list and redraws every row; onLoadFinished calls it with each new
         * result.
         */
        public void setItems(final List<Object> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single view type; all three kinds of item share the item_list layout.
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);
            return new ViewHolder(itemView, context);
        }

        /**
         * Empties the current list in place; a null list, as before the first result or after
         * release, is left alone.
         */
        public void clearItems() {
            if (items != null) {
                items.clear();
                notifyDataSetChanged();
            }
        }

        public final void resumeImages() {
            if (imageLoader != null) {
                imageLoader.setStopped(false);
            }
        }

        /**
         * Stops loading covers and flushes the cache while paused; resumeImages only clears the
         * stopped flag.
         */
        public final void pauseImages() {
            if (imageLoader != null) {
                imageLoader.setCachePaused(false);
                imageLoader.setStopped(true);
                imageLoader.flush();
            }
        }

        /**
         * Closes the art cache and drops context and items; afterwards getItemCount returns 0 and
         * onBindViewHolder binds nothing.
         */
        public final void release() {
            if (imageLoader != null) {
                imageLoader.close();
                imageLoader = null;
            }
            context = null;
            items = null;
            placeholderBitmap = null;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Applies the chosen action to the item recorded by showItemMenu. Ids map to 1 play, 2
            // play next, 3 add to queue, 4 add to playlist and 6 delete, plus 5 ringtone and 7
            // share for tracks; an unknown id or no selection returns false.
            boolean handled = false;
            long[] trackList;
            switch (selectedType) {
            case 0:
                // Albums expand to their full track id list, fetched before the item id is checked
                // so it is ready for every album action.
                trackList = MusicUtils.getSongListForAlbum(context, selectedId);
                switch (item.getItemId()) {
                case 1:
                    handled = true;
                    MusicUtils.playAll(trackList, 0);
                    break;
                case 2:
                    handled = true;
                    MusicUtils.playNext(trackList);
                    break;
                case 3:
                    handled = true;
                    MusicUtils.addToQueue(context, trackList);
                    break;

                case 4:
                    handled = true;
                    Navigator.showPlaylistMenuDialog(fragment, trackList);
                    break;
                // delete
                case 6:
                    handled = true;
                    Navigator.showDeleteTracksDialog(
                        trackList,
                        String.format(
                            context.getResources().getString(R.string.delete_album),
                            selectedName), fragment);
                    break;
                default:
                    break;
                }
                break;
            case 1:
                // Artists likewise expand to all their track ids before the action is chosen.
                trackList = MusicUtils.getSongListForArtist(context, selectedId);
                switch (item.getItemId()) {
                case 1:
                    handled = true;
                    MusicUtils.playAll(trackList, 0);
                    break;
                case 2:
                    handled = true;
                    MusicUtils.playNext(trackList);
                    break;

                case 3:
                    handled = true;
                    MusicUtils.addToQueue(context, trackList);
                    break;

                case 4:
                    handled = true;
                    Navigator.showPlaylistMenuDialog(fragment, trackList);
                    break;
                case 6:
                    handled = true;
                    Navigator.showDeleteTracksDialog(
                        trackList,
                        String.format(
                            context.getResources().getString(R.string.delete_artist),
                            selectedName), fragment);
                    break;
                default:
                    break;
                }
                break;
            case 2:
                // A single track needs no lookup; its own id forms the list.
                trackList = new long[] { selectedId };
                switch (item.getItemId()) {
                case 1:
                    handled = true;
                    MusicUtils.playAll(trackList, 0);
                    break;
                case 2:
                    handled = true;
                    MusicUtils.playNext(trackList);
                    break;
                case 3:
                    handled = true;
                    MusicUtils.addToQueue(context, trackList);
                    break;
                case 4:
                    handled = true;
                    Navigator.showPlaylistMenuDialog(fragment, trackList);
                    break;
                case 5:
                    handled = true;
                    Navigator.showRingtoneDialog(fragment, selectedId,
                        selectedName);
                    break;
                case 6:
                    handled = true;
                    // Track delete shows the dialog only when deletion is enabled in preferences,
                    // yet the click still counts as handled.
                    if (Prefs.isDeleteAction(context)) {
                        Navigator.showDeleteTracksDialog(
                            trackList,
                            String.format(
                                context.getString(R.string.delete_track),
                                selectedName), fragment);
                    }
                    break;
                case 7:
                    handled = true;
                    MusicUtils.shareTracks(context, trackList);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            return handled;
        }

        /**
         * Remembers the chosen item and shows the popup menu for its type.
         */
        private void showItemMenu(final Object songItem, final ViewHolder viewHolder) {
            // The selected fields are set before the popup is shown, because onMenuItemClick only
            // receives the MenuItem and reads them to know what to act on.
            if (songItem instanceof Album) {
                final Album album = (Album) songItem;
                selectedType = 0;
                selectedId = album.id;
                selectedName = album.name;
                showAlbumMenu(viewHolder.menuButton);

            } else if (songItem instanceof Artist) {

                final Artist artist = (Artist) songItem;
                selectedType = 1;
                selectedId = artist.id;
                selectedName = artist.name;
                showArtistMenu(viewHolder.menuButton);

            } else if (songItem instanceof Song) {
                final Song track = (Song) songItem;
                selectedType = 2;
                selectedId = track.id;
                selectedName = track.title;
                showTrackMenu(viewHolder.menuButton);
            }
        }

        /**
         * Background theme 0 uses the plain context and any other theme wraps it in
         * popupMenuStyle. Item ids 1, 2, 3, 4 and 6 match the cases onMenuItemClick handles for
         * albums.
         */
        private void showAlbumMenu(View v) {
            PopupMenu popupMenu;
            if (Prefs.getBackgroundTheme(context) == 0) {
                popupMenu = new PopupMenu(context, v);

            } else {
                android.support.v7.view.ContextThemeWrapper wrapper =
                    new android.support.v7.view.ContextThemeWrapper(
                        context, R.style.popupMenuStyle);
                popupMenu = new PopupMenu(wrapper, v);
            }
            popupMenu.setOnMenuItemClickListener(this);
            final Menu menu = popupMenu.getMenu();
            menu.add(0, 1, 0, R.string.play_selection);
            menu.add(0, 2, 0, R.string.play_next);
            menu.add(0, 3, 0, R.string.add_to_queue);
            menu.add(0, 4, 0, R.string.add_to_playlist);
            menu.add(0, 6, 0, R.string.delete_item);
            popupMenu.show();
        }

        /**
         * Same entries and theming as showAlbumMenu; the selected type set in showItemMenu decides
         * that artist tracks are used.
         */
        private void showArtistMenu(View v) {
            PopupMenu popupMenu;
            if (Prefs.getBackgroundTheme(context) == 0) {
                popupMenu = new PopupMenu(context, v);

            } else {
                android.support.v7.view.ContextThemeWrapper wrapper =
                    new android.support.v7.view.ContextThemeWrapper(
                        context, R.style.popupMenuStyle);
                popupMenu = new PopupMenu(wrapper, v);
            }
            popupMenu.setOnMenuItemClickListener(this);
            final Menu menu = popupMenu.getMenu();
            menu.add(0, 1, 0, R.string.play_selection);
            menu.add(0, 2, 0, R.string.play_next);
            menu.add(0, 3, 0, R.string.add_to_queue);
            menu.add(0, 4, 0, R.string.add_to_playlist);
            menu.add(0, 6, 0, R.string.delete_item);
            popupMenu.show();
        }

        /**
         * Adds ringtone (5) and share (7) to the shared entries; onMenuItemClick handles those ids
         * only for tracks.
         */
        private void showTrackMenu(View v) {
            PopupMenu popupMenu;
            if (Prefs.getBackgroundTheme(context) == 0) {
                popupMenu = new PopupMenu(context, v);

            } else {
                android.support.v7.view.ContextThemeWrapper wrapper =
                    new android.support.v7.view.ContextThemeWrapper(context, R.style.popupMenuStyle);
                popupMenu = new PopupMenu(wrapper, v);
            }
            popupMenu.setOnMenuItemClickListener(this);
            final Menu menu = popupMenu.getMenu();
            menu.add(0, 1, 0, R.string.play_selection);
            menu.add(0, 2, 0, R.string.play_next);
            menu.add(0, 3, 0, R.string.add_to_queue);
            menu.add(0, 4, 0, R.string.add_to_playlist);
            menu.add(0, 5, 0, R.string.ringtone_menu_short);
            menu.add(0, 6, 0, R.string.delete_item);
            menu.add(0, 7, 0, R.string.share);
            popupMenu.show();

        }

        /**
         * Looks up each row's views once and applies theme colours, so binding only sets text and
         * images.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView subtitle;
            TextView duration;
            ImageView icon;
            ImageView menuButton;

            public ViewHolder(View itemView, Context context) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.line1);
                subtitle = (TextView) itemView.findViewById(R.id.line2);
                duration = (TextView) itemView.findViewById(R.id.list_item_song_durationTextView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                menuButton = (ImageView) itemView.findViewById(R.id.list_options);
                menuButton.setImageDrawable(DrawableUtils.getIconDrawable(context,
                    R.drawable.ic_more_vert_white_24dp));
                // Alpha 100 out of 255 dims the overflow icon.
                menuButton.setImageAlpha(100);
                title.setTextColor(ThemeUtils.getLineColor(context));
                subtitle.setTextColor(ThemeUtils.getSecondaryLineColor(context));
                duration.setTextColor(ThemeUtils.getSecondaryLineColor(context));

                // With 5 dp as the unit, the overflow button gets 5 dp left, 15 dp top, 10 dp
                // right and 5 dp bottom padding, converted to pixels.
                int padding = DisplayUtils.dpToPx(context, 5);
                menuButton.setPadding(padding, padding * 3, padding * 2, padding);
            }

        }
    }

    /**
     * Reads the whole album, artist and music tables and keeps rows whose name contains the query,
     * ignoring case. The flags and counts it fills are read by onLoadFinished to place headers;
     * onCreateLoader makes a new instance for each query, so they describe one load.
     */
    private static class SearchLoader extends ContextLoader {

        private final String query;
        /**
         * One list reused by buildResults, which clears it before each fill.
         */
        private ArrayList<Object> results = new ArrayList<>();
        private int albumCount = 0;
        private int artistCount = 0;
        private boolean hasAlbums = false;
        private boolean hasArtists = false;
        private boolean hasSongs = false;

        SearchLoader(Context context, String query) {
            super(context);
            this.query = query;
        }

        boolean hasAlbumResults() {
            return this.hasAlbums;
        }

        boolean hasArtistResults() {
            return this.hasArtists;
        }

        boolean hasSongResults() {
            return this.hasSongs;
        }

        /**
         * Artists follow the albums in results, so their section starts at the album count.
         */
        int getArtistOffset() {
            return this.albumCount;
        }

        /**
         * Tracks follow albums and artists; with 2 albums and 3 artists they start at position 5.
         */
        int getTrackOffset() {
            return this.artistCount + this.albumCount;
        }

        @Override
        public Object loadInBackground() {
            return this.buildResults();
        }

        public List<Object> buildResults() {
            // The order of the three loads fixes the result order the header offsets rely on; a
            // null or one-character query returns an empty list.
            results.clear();

            if (query != null && query.length() > 1) {
                loadAlbums();
                loadArtists();
                loadSongs();
            }
            return results;
        }

        private void loadSongs() {
            Cursor songs = querySongs();
            // moveToFirst is false for an empty cursor, which skips the loop.
            if (songs != null && songs.moveToFirst()) {
                // Tracks not longer than this many seconds are skipped
                int ignoreShortSeconds = Prefs
                    .getIgnoreShortTracksMinSeconds(getContext());

                do {
                    // Column indexes follow the projection in querySongs: 0 id, 1 title, 3 album,
                    // 4 artist, 5 artist id, 6 duration in ms, 7 album id.
                    long id = songs.getLong(0);
                    long artistId = songs.getLong(5);
                    String displayTitle = songs.getString(1);
                    long albumId = songs.getLong(7);
                    long durationMs = songs.getLong(6);
                    // Duration in whole seconds, e.g. 185400 ms gives 185; a zero duration becomes
                    // an empty time string.
                    int duration = (int) durationMs / 1000;
                    String time = duration == 0 ? "" : MusicUtils.formatDuration(getContext(), duration);

                    String artist = songs.getString(4);
                    String album = songs.getString(3);

                    // Blank or "<unknown>" artist and album names become the localized unknown
                    // labels.
                    if (TextUtils.isEmpty(artist) || artist.equals("<unknown>")) {
                        artist = getContext()
                            .getString(R.string.unknown_artist_name);
                    }
                    if (TextUtils.isEmpty(album) || album.equals("<unknown>")) {
                        album = getContext()
                            .getString(R.string.unknown_album_name);
                    }

                    // Tracks with no duration, or not longer than the threshold, are dropped
                    // before matching; with a threshold of 30, a 30-second track is skipped and a
                    // 31-second one kept.
                    if (durationMs > 0 && duration > ignoreShortSeconds) {
                        Song newSong = new Song(id, artistId, displayTitle, artist, albumId, time,
                            album);

                        // Only the title is matched, so a track is not found by its artist or
                        // album name.
                        if (newSong.title.toLowerCase().contains(this.query.toLowerCase())) {
                            hasSongs = true;
                            results.add(newSong);
                        }
                    }

                } while (songs.moveToNext());
            }
            // Closed whether or not it had rows.
            if (songs != null) {
                songs.close();
            }
        }

        private void loadAlbums() {
            Cursor albums = queryAlbums();
            if (albums != null) {

                if (albums.moveToFirst()) {
                    do {
                        // Indexes follow queryAlbums: 0 id, 1 album, 2 artist, 3 song count, 4
                        // first year, which becomes the album's release date.
                        long id = albums.getLong(0);
                        int songsCount = albums.getInt(3);
                        String releaseDate = albums.getString(4);
                        String albumName = albums.getString(1);
                        String artistName = albums.getString(2);

                        // Here only null and "<unknown>" are replaced, so an empty album name
                        // stays empty.
                        if (albumName == null || albumName.equals("<unknown>")) {
                            albumName = getContext()
                                .getString(R.string.unknown_album_name);
                        }
                        if (artistName == null || artistName.equals("<unknown>")) {
                            artistName = getContext()
                                .getString(R.string.unknown_artist_name);
                        }

                        Album newAlbum = new Album(id, albumName, artistName, songsCount,
                            releaseDate);
                        // Matching uses the name after substitution, so a query can also match the
                        // unknown label.
                        if (newAlbum.name.toLowerCase().contains(query.toLowerCase())) {
                            results.add(newAlbum);
                            hasAlbums = true;
                            // albumCount feeds getArtistOffset and getTrackOffset.
                            albumCount++;
                        }

                    } while (albums.moveToNext());
                }
                albums.close();
            }
        }

        private void loadArtists() {
            Cursor artists = queryArtists();

            if (artists != null) {
                if (artists.moveToFirst()) {
                    do {
                        // Indexes follow queryArtists: 0 id, 1 name, 2 album count, 3 track count.
                        long id = artists.getLong(0);
                        int albumsCount = artists.getInt(2);
                        int songsCount = artists.getInt(3);

                        String artistName = artists.getString(1);

                        if (artistName == null || artistName.equals("<unknown>")) {
                            artistName = getContext()
                                .getString(R.string.unknown_artist_name);
                        }

                        Artist newArtist = new Artist(id, artistName, songsCount, albumsCount);
                        // As with albums, the substituted name is what the query is matched
                        // against; artistCount feeds getTrackOffset.
                        if (newArtist.name.toLowerCase().contains(query.toLowerCase())) {
                            results.add(newArtist);
                            hasArtists = true;
                            artistCount++;
                        }

                    } while (artists.moveToNext());
                }
                artists.close();
            }
        }

        private Cursor querySongs() {
            final String[] ccols = new String[] { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID };
            // Keeps titled rows flagged as music; no query text goes to MediaStore, since
            // loadSongs does the matching.
            final String where = MediaStore.Audio.Media.TITLE + " != ''" +
                " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
            final Cursor cursor = MusicUtils.query(getContext(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols,
                where, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            return cursor;
        }

        private Cursor queryAlbums() {
            final String[] ccols = new String[] { MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR };
            // All albums are read with no selection; loadAlbums picks the matches.
            final Cursor cursor = MusicUtils.query(getContext(),
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ccols, null, null,
                MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);

            return cursor;
        }

        private Cursor queryArtists() {
            final String[] ccols = new String[] { MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
            // All artists are read with no selection; loadArtists picks the matches.
            final Cursor cursor = MusicUtils.query(getContext(),
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ccols, null,
                null, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);

            return cursor;
        }
    }
}
