/*
 * Shows a RecyclerView list with a fast-scroll handle, and puts a settings entry in the overflow
 * menu. Subclasses in this package fill the list through the shared recyclerView field, which is
 * set in onCreateView and cleared in onDestroyView.
 */
package com.velsara.android.audiocycle.ui.list.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.preference.VideoPrefActivity;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.ListUtils;

public class FastScrollFragment extends Fragment {
    /**
     * Package-private so subclasses in this package can attach adapters and listeners to it; it is
     * null before onCreateView and after onDestroyView.
     */
    RecyclerView recyclerView;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate( R.layout.view_recycler_fast_scroll, container, false );
        recyclerView = (RecyclerView) v.findViewById( R.id.recyclerview );
        // Tells RecyclerView that changes to the adapter's content do not change the list's own
        // size, so it need not re-measure itself on updates.
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( new WrapLinearLayoutManager( getActivity() ) );
        ListUtils.setupList( recyclerView, getActivity() );

        FastScroller fastScroller = (FastScroller) v.findViewById( R.id.fastscroller );
        fastScroller.setLayoutParams( ListUtils.getFastScrollerParams( getActivity() ) );
        // The fast scroller is tied to the list before initViews builds its bubble and handle from
        // the given layout and view ids.
        fastScroller.setRecyclerView( recyclerView );
        fastScroller.initViews(R.layout.view_fastscroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        return v;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        // Item id 2 is the id onOptionsItemSelected checks for to open the video settings screen,
        // and the item always stays in the overflow.
        menu.add( 0, 2, 0, R.string.settings_title ).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = true;
        int id = item.getItemId();
        if ( id == 2 ) {
            Intent intent = new Intent( getActivity(), VideoPrefActivity.class );
            startActivity( intent );
        } else {
            // Any other id goes to the default handling, and that result is returned.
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
    }

    @Override public void onDestroyView()
    {
        // After this, subclasses can tell that the view was destroyed by checking recyclerView for
        // null.
        if ( recyclerView != null ) {
            recyclerView = null;
        }
        super.onDestroyView();
    }

}
