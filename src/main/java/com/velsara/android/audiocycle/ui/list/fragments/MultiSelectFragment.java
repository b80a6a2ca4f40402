/*
 * Lists the videos of one folder, which FolderVideoLoader loads through the LoaderManager, and
 * lets the user pick several to delete or share. Choosing delete or share in the options menu puts
 * the adapter into selection mode, shows the selection bar and stores the menu id in
 * pendingOperation. Done passes that id to adapter.performOperation once at least one item is
 * picked. Cancel, pausing or reopening the menu leave selection mode. Loader 0 restarts after a
 * delete result or when VideoPlayerFragment.sVideoDeleted is set, and the first visible row is
 * saved in instance state and scrolled back to after each load.
 */
package com.velsara.android.audiocycle.ui.list.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAdsManager;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.video.VideoAdapter;
import com.velsara.android.audiocycle.ads.NativeAdLoader;
import com.velsara.android.audiocycle.loader.FolderVideoLoader;
import com.velsara.android.audiocycle.model.VideoItem;
import com.velsara.android.audiocycle.ui.activities.preference.VideoPrefActivity;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.AdUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;

public class MultiSelectFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<VideoItem>> {

    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    // Containers and option details.
    private RelativeLayout selectionContainer;
    private FloatingActionButton cancelButton;
    private FloatingActionButton selectAllButton;
    private FloatingActionButton doneButton;
    private TextView operationLabel;
    /**
     * Folder title shown in the toolbar; onCreate replaces it with the argument whenever arguments
     * exist.
     */
    private String folderName = "";
    /**
     * Folder whose videos FolderVideoLoader lists; it comes from the arguments.
     */
    private String folderPath;
    /**
     * Menu id of the chosen operation, 6 for delete and 7 for share, handed to the adapter when
     * Done is pressed; -1 means none is pending.
     */
    private int pendingOperation = -1;

    /**
     * First visible row, read from saved state in onCreate. Every finished load scrolls to it, and
     * nothing updates it afterwards, so a reload after a deletion also returns to this row (0 for
     * a fresh fragment).
     */
    private int scrollPosition = 0;

    /**
     * Stores the folder name and path as arguments, which survive re-creation and are read back in
     * onCreate under the same keys.
     */
    public static MultiSelectFragment newInstance( String folderName, String folderPath )
    {
        MultiSelectFragment  frag = new MultiSelectFragment();
        Bundle args = new Bundle();
        args.putString( "video_folder_id", folderName );
        args.putString( "video_path_id", folderPath );
        frag.setArguments( args );
        return frag;
    }

    /**
     * Shows the selection bar and the done button.
     */
    private void showSelectionBar()
    {
        selectionContainer.setVisibility(View.VISIBLE);
        doneButton.show();
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setPopupTheme(ThemeUtils.getToolbarStyle(getActivity()));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setOverflowIcon(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.ic_more_vert_white_24dp));
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is blanked because the folder name is shown in the layout's own
            // title view.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Set-up the toolbar title
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(folderName);
    }

    private void setClickListeners()
    {
        // Each listener is attached only if its button was found, and the buttons are looked up in
        // initViews, so that must run first.
        if ( cancelButton != null )
            cancelButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // Exit selection mode.
                    exitSelectionMode();
                }
            } );

        if ( doneButton != null )
            doneButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // Continue with the operation
                    if ( adapter.getSelectedCount() > 0 ) {
                        // The operation runs before leaving selection mode because
                        // exitSelectionMode clears the adapter's selection and resets
                        // pendingOperation to -1.
                        adapter.performOperation(pendingOperation);
                        exitSelectionMode();
                    } else {
                        // With nothing selected, the operation and selection mode are kept, so the
                        // user can still pick items.
                        Toast.makeText( getActivity(), R.string.multi_no_select, Toast.LENGTH_SHORT ).show();
                    }
                }
            } );

        if ( selectAllButton != null )
            selectAllButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // Select all items
                    adapter.selectAll();
                }
            } );

    }

    private void initViews( View view )
    {
        selectionContainer = (RelativeLayout) view.findViewById( R.id.multi_select_container );
        cancelButton = (FloatingActionButton) view.findViewById( R.id.multi_select_cancel );
        // Cancel and select-all take the theme's highlight colour; the done button keeps its tint
        // from the layout.
        cancelButton.setBackgroundTintList( ColorStateList.valueOf(ThemeUtils.getHighlightColor( getActivity() ) ));
        selectAllButton = (FloatingActionButton) view.findViewById( R.id.multi_select_all );
        selectAllButton.setBackgroundTintList( ColorStateList.valueOf(ThemeUtils.getHighlightColor( getActivity() ) ));
        operationLabel = (TextView) view.findViewById( R.id.multi_select_operation );
        operationLabel.setBackgroundColor( ThemeUtils.getOverlayColor(getActivity()) );
        doneButton = (FloatingActionButton) view.findViewById( R.id.multi_select_done );
    }

    private void exitSelectionMode()
    {
        // Resets to the no-operation state and hides the bar. Each reference is null-checked, so
        // this only touches views that are still held.
        pendingOperation = -1;
        if ( adapter != null )
            adapter.clearSelection();
        if ( selectionContainer != null )
            selectionContainer.setVisibility( View.GONE );
        if ( doneButton != null )
            doneButton.hide();
    }

    @Override
    public void onPause()
    {
        // Leaving the screen cancels an unfinished selection, so returning never shows a half-made
        // choice with an old pendingOperation.
        if ( adapter != null ) {
            adapter.onPause();
            if ( adapter.isSelectionMode() )
                exitSelectionMode();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if ( adapter != null ) {
            adapter.onStop();
        }
        super.onDestroy();
    }

    @Override
    public android.support.v4.content.Loader<ArrayList<VideoItem>> onCreateLoader(int id, Bundle args) {
        // Called by the LoaderManager for id 0. The loader scans folderPath, so onCreate must have
        // read the arguments before this runs.
        return new FolderVideoLoader(getActivity(), folderPath);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<ArrayList<VideoItem>> loader,
                  ArrayList<VideoItem> data) {
        // The first result creates the adapter if none exists. Later results, including those
        // after restartLoader, replace the items in the same adapter.
        if (adapter == null) {
            adapter = new VideoAdapter(data, getActivity(), this );
            recyclerView.setAdapter( adapter );
        } else {
            adapter.setItems(data);
        }
        //Restore the scroll position
        recyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<ArrayList<VideoItem>> loader) {
        if (adapter != null) {
            // Drops the items when the loader's data is released, so the adapter keeps no list
            // that is no longer valid.
            adapter.clearItems();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate( R.layout.fragment_list_multi_select, container, false );
        initToolbar(v);
        recyclerView = (RecyclerView) v.findViewById( R.id.my_recycler_view );
        recyclerView.setLayoutManager( new WrapLinearLayoutManager( getActivity() ) );
        recyclerView.setHasFixedSize( true );
        // initViews runs before setClickListeners because the listeners are attached only to
        // buttons it has found.
        initViews( v );
        setClickListeners();
        return v;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Reload the list when request 1 (the delete-video dialog) finished successfully.
        if ( requestCode == 1 ) {
            if ( resultCode == Activity.RESULT_OK ) {
                // restartLoader throws away the current loader's data and loads the folder again,
                // which ends in onLoadFinished.
                getLoaderManager().restartLoader( 0, null, this );
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu )
    {
        // Opening the menu during a selection cancels it, so choosing delete or share always
        // starts from an empty selection.
        if ( adapter != null && adapter.isSelectionMode() ) {
            exitSelectionMode();
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        menu.add( 0, 6, 0, R.string.delete_item ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
        menu.add( 0, 7, 0, R.string.share ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
        menu.add( 0, 12, 0, R.string.settings_title ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = true;
        int id = item.getItemId();
        // For example, tapping share (id 7) starts a selection, labels the bar with the share text
        // and sets pendingOperation to 7; Done then calls performOperation(7).
        if (id == 12) {
            // Start the settings activity.
            Intent intent = new Intent( getActivity(), VideoPrefActivity.class );
            startActivity( intent );
        } else if ( id == 6 || id == 7 ) {
            // Only other options are for Selection mode.
            if ( adapter != null ) {
                adapter.startSelection();
            }
            // Enter selection mode.
            showSelectionBar();
            if ( id == 6 ) {
                operationLabel.setText( getString( R.string.delete_item ) );
                pendingOperation = 6;
            } else if ( id == 7 ) {
                operationLabel.setText( getString( R.string.share ) );
                pendingOperation = 7;
            }
        } else {
            handled = super.onOptionsItemSelected( item );
        }
        return handled;
    }

    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate( bundle );
        // Enable the options menu for this fragment.
        setHasOptionsMenu( true );
        Bundle args = getArguments();
        // Let's check if there is any Bundle to restore
        if ( args != null ) {
            folderName = args.getString( "video_folder_id" );
            folderPath = args.getString( "video_path_id" );
        }

        // bundle is non-null only when the fragment is re-created, and it then holds the row
        // written by onSaveInstanceState.
        if ( bundle != null ) {
            // this will restore the current scroll position
            scrollPosition = bundle.getInt( "scroll_position_key" );
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // An empty adapter is attached at once so the list has an adapter before the first load
        // arrives; an adapter kept from earlier is attached to the new RecyclerView.
        if ( adapter == null )
            adapter = new VideoAdapter( null, getActivity(), this );
        recyclerView.setAdapter( adapter );
        AdUtils.requestAd(getActivity(), adListener);
        // initLoader reuses loader 0 if it already exists and delivers its last result again;
        // otherwise it calls onCreateLoader.
        getLoaderManager().initLoader( 0, null, this );
    }

    @Override
    public void onDetach()
    {
        // Destroy the loader and drop the adapter.
        try {
            // Any error from the loader manager is ignored, so super.onDetach still runs; clearing
            // the adapter also makes later ad callbacks do nothing.
            getLoaderManager().destroyLoader( 0 );
            if ( adapter != null ) {
                adapter = null;
            }
        } catch ( Throwable ignored ) {
        }
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // Save the scroll position, so we can restore it later
        outState.putInt( "scroll_position_key", getFirstVisiblePosition() );
    }

    private int getFirstVisiblePosition()
    {
        // Calculate the first visible item
        int firstVisible;
        // Returns 0 once the view is gone. Otherwise the cast needs the layout manager to be a
        // LinearLayoutManager, and findFirstVisibleItemPosition gives RecyclerView.NO_POSITION
        // (-1) when no row is shown.
        if ( recyclerView == null || recyclerView.getLayoutManager() == null ) {
            firstVisible = 0;
        } else {
            firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return firstVisible;
    }

    @Override public void onDestroyView()
    {
        // Clears the view references so the fragment, which can outlive its view, does not keep
        // the old view tree.
        recyclerView = null;
        cancelButton = null;
        doneButton = null;
        selectAllButton = null;
        operationLabel = null;
        super.onDestroyView();
    }

    private final NativeAdLoader.Listener adListener = new NativeAdLoader.Listener() {
        @Override
        public void onAdLoaded(NativeAdsManager adsManager) {
            if (adapter != null) {
                // Ads that arrive after onDetach are dropped because the adapter is null by then.
                adapter.addNativeAd(adsManager);
            }
        }
    };

    @Override
    public void onResume()
    {
        // Reload the list if a video was deleted in the meantime.
        adapter.onResume();
        // sVideoDeleted is a static flag shared with the player. It is cleared right after the
        // reload is posted, so one deletion causes one reload.
        if ( VideoPlayerFragment.sVideoDeleted ) {
            // The reload runs 250 ms later on this Handler's thread, not inside onResume itself.
            reloadHandler.sendEmptyMessageDelayed( 0, 250 );
            VideoPlayerFragment.sVideoDeleted = false;
        }
        super.onResume();
    }

    private final Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage( Message msg )
        {
            // The fragment may have been detached during the delay, and the loader is restarted
            // only while it is still added.
            if ( MultiSelectFragment.this.isAdded() ) {
                // Restart the loader so the list is reloaded from scratch after the deletion
                getLoaderManager().restartLoader( 0, null, MultiSelectFragment.this );
            }
        }
    };
}
