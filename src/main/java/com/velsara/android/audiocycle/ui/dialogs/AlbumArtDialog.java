/*
 * Shows a two-column grid of candidate cover images for one album and lets the user pick one,
 * switch to the embedded art, or open an image chooser. onCreate reads the album name, artist and
 * id from the arguments, builds the AlbumArtFinder and registers a connectivity receiver.
 * onCreateDialog builds the views and starts a search when auto-fetch is on and no search is
 * running. The finder reports back through onAlbumArtFound, which fills the adapter or shows an
 * error. Tapping a cell fetches that image in the background, saves it for the album, notifies the
 * target fragment and dismisses the dialog.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.art.AlbumArtFinder;
import com.velsara.android.audiocycle.image.ImageLoader;
import com.velsara.android.audiocycle.ui.view.WrapGridLayoutManager;
import com.velsara.android.audiocycle.ui.view.GridSpacingDecoration;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.NetworkUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AlbumArtDialog extends DialogFragment implements AlbumArtFinder.Callback {

    /**
     * Static, so turning it off affects every instance; both onCreateDialog and the connectivity
     * receiver check it before searching.
     */
    public static boolean autoFetchEnabled = true;
    private String albumName = "", artistName = "";
    private long albumId;
    private RecyclerView gridView;
    private AlbumArtAdapter adapter;
    private AlbumArtFinder presenter;
    /**
     * onCreate replaces this with a fresh receiver, and that new one is the instance registered
     * and later passed to MusicUtils.unregisterReceiver in onDestroy.
     */
    private ConnectivityReceiver receiver = new ConnectivityReceiver();
    private ProgressBar progressBar;
    /**
     * Set when a search starts and cleared in onAlbumArtFound, so dialog creation and the receiver
     * do not start a second search while one is in flight.
     */
    private boolean fetching = false;
    private TextView errorText;

    /**
     * Stores the values under the keys that onCreate reads back, so they survive fragment
     * recreation.
     */
    public static AlbumArtDialog newInstance(String albumName, String artistName, long albumId) {
        Bundle args = new Bundle();
        args.putString("album_key", albumName);
        args.putString("artist_key", artistName);
        args.putLong("album_id_key", albumId);
        AlbumArtDialog fragment = new AlbumArtDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs presenter, gridView, progressBar and errorText already set, so it is only called from
     * onCreateDialog onward. With no network it hides the grid and spinner and shows the
     * connection error instead of searching. Any throwable is caught and ignored, so a missing
     * presenter or view simply means no search starts.
     */
    private void loadAlbumArt(){
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                fetching = true;
                presenter.search(albumName, artistName);
            } else {
                gridView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                errorText.setText(R.string.connection_error);
                errorText.setVisibility(View.VISIBLE);
            }
        } catch (Throwable ss){}
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null)
            adapter.pause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered on the application context in onCreate, then
        // releases the adapter's path list and image loader; nulling adapter makes later onPause,
        // onResume and onAlbumArtFound calls skip it.
        super.onDestroy();
        if(receiver != null)
            MusicUtils.unregisterReceiver(receiver, getActivity());
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * Builds the dialog view with the spinner shown, the error text hidden until a search fails or
     * the network is missing, and an empty adapter that onAlbumArtFound fills later.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_album_art, null);

        progressBar = (ProgressBar) dialogView.findViewById(R.id.album_fetch_progress);

        errorText = (TextView) dialogView.findViewById(R.id.conn_error);
        errorText.setTextColor(ThemeUtils.getSecondaryLineColor(getActivity()));
        errorText.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        gridView = (RecyclerView) dialogView.findViewById(R.id.my_recycler_view);

        // Two columns; spacing comes from a 10dp item decoration plus 10dp of top padding on the
        // list.
        WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(getActivity(), 2);

        gridView.setLayoutManager(layoutManager);

        gridView.setHasFixedSize(true);

        gridView.setPadding(0, DisplayUtils.dpToPx(getActivity(), 10), 0, 0);

        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(DisplayUtils.dpToPx(getActivity(), 10));

        gridView.addItemDecoration(itemDecoration);

        // Null paths make getItemCount return 0 until results arrive; the owner reference lets a
        // tapped cell notify the target fragment and dismiss this dialog.
        adapter = new AlbumArtAdapter(getActivity(), null, this);

        adapter.setAlbumId(albumId);

        gridView.setAdapter(adapter);

        // Skipped while an earlier search is still running, so recreating the dialog view does not
        // start a duplicate search.
        if(autoFetchEnabled && !fetching)
            loadAlbumArt();

        alert.setPositiveButton(R.string.pick_from_gallery, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int which) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Started on the activity with request code 1, so the chosen image is delivered to
                // the activity's onActivityResult, not to this fragment or its target.
                getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
            }
        });

        alert.setNegativeButton(R.string.set_embedded, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Switches the album to its embedded art, then reports RESULT_OK to the target
                // fragment, which the caller must have set.
                MusicUtils.useEmbeddedArt(getActivity(), albumId);

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

                dialog.dismiss();
            }
        });

        alert.setView(dialogView)
                .setTitle(artistName.concat(" - ").concat(albumName));

        return alert.create();
    }

    /**
     * Called by the finder when a search finishes. A non-null list replaces the adapter's paths; a
     * null list, or an adapter already released, hides the grid and shows the album art error.
     * Each view is null-checked because onDetach clears gridView and the callback can arrive
     * afterwards.
     */
    @Override
    public void onAlbumArtFound(ArrayList<String> resultPaths) {
        fetching = false;
        if(progressBar != null) progressBar.setVisibility(View.GONE);
        if(gridView != null) gridView.setVisibility(View.VISIBLE);
        if(resultPaths != null && adapter != null)
            adapter.setPaths(resultPaths);
        else {
            if(gridView != null) gridView.setVisibility(View.INVISIBLE);
            if(errorText != null) {
                errorText.setText(R.string.album_art_error);
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs before onCreateDialog. Without arguments the names stay empty and no finder is created,
     * so a later loadAlbumArt ends in its catch without searching.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            albumName = args.getString("album_key", "");
            artistName = args.getString("artist_key", "");
            albumId = args.getLong("album_id_key");

            presenter = new AlbumArtFinder();
            presenter.setCallback(this);
            presenter.setContext(getActivity());
        }

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
        // Registered on the application context and stays registered until onDestroy unregisters
        // it.
        getActivity().getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onDetach() {
        // After this, callbacks that arrive late see null and skip the grid and the finder.
        presenter = null;
        gridView = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null)
            adapter.resume();
    }

    /**
     * Shows one cell per candidate image path and owns an ImageLoader that the constructor starts
     * and release closes. Being static, it reaches the dialog only through the owner reference.
     */
    private static class AlbumArtAdapter extends RecyclerView.Adapter {

        private Context context;
        private ArrayList<String> paths;
        private long albumId;
        private ImageLoader imageCache;
        private AlbumArtDialog owner;

        AlbumArtAdapter(Context context, ArrayList<String> paths, AlbumArtDialog owner){
            this.context = context;
            this.paths = paths;
            this.owner = owner;

            imageCache = new ImageLoader(context);
            imageCache.initCache(context);
            imageCache.start();
        }

        private void setAlbumId(long albumId){
            this.albumId = albumId;
        }

        /**
         * On a background task, uses the loader's cached drawable for the path if there is one,
         * otherwise downloads and decodes it. The drawable, even null after an IOException, goes
         * to MusicUtils.saveAlbumArt with any error printed. On the main thread a null result
         * shows a connection toast and leaves the dialog open; otherwise the target fragment gets
         * RESULT_OK and the dialog is dismissed. Clearing owner afterwards means a later result
         * from another tap does nothing.
         */
        private void loadImage(final String path) {
            new CallbackTask(new CallbackTask.TaskCallback() {
                @Override
                public Object doInBackground(Object... params) {
                    BitmapDrawable drawable = imageCache.getCached(path);

                    if(drawable == null){
                        Bitmap bitmap;
                        try {
                            InputStream is = NetworkUtils.openStream(path);
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        MusicUtils.saveAlbumArt(albumId, context, drawable);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return drawable;
                }

                @Override
                public void onResult(Object result) {
                    if(owner != null && result == null){
                        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
                    } else if(owner != null){
                        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_OK, null);
                        owner.dismiss();
                        owner = null;
                    }
                }
            }).execute();
        }

        /**
         * Replaces the list as a whole and redraws every cell.
         */
        private void setPaths(ArrayList<String> paths){
            this.paths = paths;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Zero before results arrive and after release.
            return paths != null ? paths.size() : 0;
        }

        public AlbumArtHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_art, parent, false);
            return new AlbumArtHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Forwards to the typed overload because the adapter is declared with the raw
            // ViewHolder type.
            onBindViewHolder((AlbumArtHolder)holder, position);
        }

        public void onBindViewHolder(AlbumArtHolder holder, int position) {
            // The loader fills the cell's image view for the path at this position.
            imageCache.loadImage(holder.artView, paths.get(position));
        }

        /**
         * Undoes the exit-early flag set by pause.
         */
        public void resume() {
            if (imageCache != null) imageCache.setExitEarly(false);
        }

        /**
         * Called from the dialog's onPause; resume later sets exit-early back to false.
         */
        public void pause() {
            if (imageCache != null) {
                imageCache.setPauseWork(false);
                imageCache.setExitEarly(true);
                imageCache.refresh();
            }
        }

        /**
         * Clears the list in place before dropping it, so any other holder of the same list object
         * sees it empty; once the loader is closed and nulled, resume and pause do nothing.
         */
        public void release() {
            if (paths != null) {
                paths.clear();
                paths = null;
            }

            if (imageCache != null) {
                imageCache.close();
                imageCache = null;
            }
        }

        /**
         * Holder item for the recycler view
         */
        class AlbumArtHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView artView;
            TextView sizeText;

            /**
             * Tints the size label with the theme's secondary line color and makes the whole cell
             * clickable.
             */
            AlbumArtHolder(View itemView) {
                super(itemView);
                sizeText = (TextView) itemView.findViewById(R.id.album_art_size);
                artView = (ImageView) itemView.findViewById(R.id.album_art);
                sizeText.setTextColor(ThemeUtils.getSecondaryLineColor(context));
                // Listeners
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The cell's current layout position picks the path to fetch.
                final String path = paths.get(getLayoutPosition());
                loadImage(path);
            }
        }
    }

    /**
     * On each connectivity broadcast it shows the spinner, hides the error text and retries when
     * auto-fetch is on and no search is running; loadAlbumArt checks the network again and shows
     * the error if it is still down.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
            if(errorText != null) errorText.setVisibility(View.INVISIBLE);
            if(autoFetchEnabled && !fetching)
                loadAlbumArt();
        }
    }
}
