/*
 * Base for screens with a sliding player panel. Subclasses supply a layout with
 * R.id.sliding_layout, and onCreate adds a player fragment, chosen by the panel theme preference,
 * into R.id.sliding_panel_activity. A slide listener forwards the drag offset and the expanded or
 * not-expanded state to that fragment, and syncPanelState repeats the state push on create, start
 * and resume. onActivityResult stores a picked image as art for the current album and then has the
 * fragment refresh it. The shared fields may be null, so every use is guarded.
 */
package com.velsara.android.audiocycle.ui.activities.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.ui.player.AlbumArtPlayerFragment;
import com.velsara.android.audiocycle.ui.player.ExpandedPlayerFragment;
import com.velsara.android.audiocycle.ui.player.MusicPlayerFragment;
import com.velsara.android.audiocycle.ui.player.MusicPlayerFragment2;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.InputStream;

/**
 * Base activity with a sliding player panel.
 */
public abstract class SlidingPanelActivity extends ThemedActivity {

    /**
     * Return the layout resource that holds the sliding panel.
     */
    protected abstract int getPanelLayoutId();

    /**
     * Null when the layout has no R.id.sliding_layout, and again after onDestroy; that is why
     * every method checks it first.
     */
    protected SlidingUpPanelLayout slidingLayout;
    /**
     * Either the fragment the manager restored into the panel container or a new one from
     * initPanelFragment; subclasses read it to reach the player views.
     */
    protected MusicPlayerFragment panelFragment;

    private void initPanelFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Because the lookup comes first, a recreated activity keeps its restored fragment, and a
        // changed panel theme only takes effect when no fragment exists yet.
        panelFragment = (MusicPlayerFragment) fm.findFragmentById(R.id.sliding_panel_activity);

        if (panelFragment == null) {
            int panelTheme = Prefs.getMusicPanelTheme(this);
            if (panelTheme == 0) {
                panelFragment = new MusicPlayerFragment();
            } else if (panelTheme == 1) {
                panelFragment = new ExpandedPlayerFragment();
            } else if (panelTheme == 2) {
                panelFragment = new AlbumArtPlayerFragment();
            } else if (panelTheme == 3) {
                panelFragment = new MusicPlayerFragment2();
            }
            fm.beginTransaction().add(R.id.sliding_panel_activity, panelFragment).commit();
        }
    }

    /**
     * Kept in a field so that onDestroy can remove the same instance that onCreate registered.
     */
    private final SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // The offset is passed on unchanged, so the fragment can follow the drag as it
            // happens.
            if (panelFragment != null)
                panelFragment.applyPageOffset(slideOffset);
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Only EXPANDED shows the queue page; every other state, including ANCHORED, COLLAPSED
            // and HIDDEN, shows the play page.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (panelFragment != null)
                    panelFragment.onPageShowQueue();
            } else {
                if (panelFragment != null)
                    panelFragment.onPageShowPlay();
            }
        }
    };

    /**
     * Applies the same rule as onPanelStateChanged when no change event fires, for example after
     * recreation with the panel already expanded.
     */
    public void syncPanelState() {
        if (slidingLayout != null) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (panelFragment != null)
                    panelFragment.onPageShowQueue();
            } else {
                if (panelFragment != null)
                    panelFragment.onPageShowPlay();
            }
        }
    }

    public void togglePanel() {
        if (slidingLayout != null) {
            // Example: ANCHORED and EXPANDED go to COLLAPSED, and COLLAPSED goes to EXPANDED;
            // HIDDEN and DRAGGING match neither branch and stay as they are.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. A canceled result or one without data is ignored, and
        // the returned URI is read as an image.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            final int size = DisplayUtils.getAlbumArtSize(this);
            new CallbackTask(new CallbackTask.TaskCallback() {
                @Override
                public Object doInBackground(Object... params) {
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        Bitmap picture;
                        try {
                            picture = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            if (inputStream != null)
                                inputStream.close();
                        }
                        // The album is read when this work runs, so the art goes to whichever
                        // album is current at that moment.
                        long albumId = MusicUtils.getCurrentAlbumId();
                        if (picture != null && !picture.isRecycled()) {
                            // When either side reaches size, the image is scaled to exactly size
                            // by size without keeping its proportions. With size 500, an 800x600
                            // image and a 500x300 image both become 500x500, while a 400x300 image
                            // is stored unscaled.
                            if (picture.getWidth() >= size || picture.getHeight() >= size) {
                                picture = Bitmap.createScaledBitmap(picture, size, size, true);
                            }
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), picture);
                            MusicUtils.setAlbumArt(albumId, SlidingPanelActivity.this, drawable);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onResult(Object result) {
                    // doInBackground always returns null, so this refresh runs with no result,
                    // whether or not an image was stored.
                    if (panelFragment != null)
                        panelFragment.updateAlbumArt();
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open or anchored panel; only a collapsed, hidden or missing panel
        // lets the default handling run.
        if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout
                .getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must provide R.id.sliding_panel_activity as the container for the
        // player fragment.
        setContentView(getPanelLayoutId());

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        if (slidingLayout != null) {
            slidingLayout.addPanelSlideListener(panelListener);

            if (DisplayUtils.isLandscape(this)) {
                // In landscape the collapsed panel height comes from a separate dimension;
                // portrait keeps the height set in the layout.
                slidingLayout.setPanelHeight((int) getResources().getDimension(R.dimen.sliding_panel_landscape_height));
            }
        }
        // The fragment is set up before the sync, so the sync has a fragment to notify.
        initPanelFragment();
        syncPanelState();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener and dropping the reference turns later calls such as togglePanel
        // or setDragView into no-ops.
        if (slidingLayout != null) {
            slidingLayout.removePanelSlideListener(panelListener);
            slidingLayout = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncPanelState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The state push is repeated each time the activity becomes visible again.
        syncPanelState();
    }

    public void collapsePanel() {
        // Same test as in onBackPressed, but with no fallback: a collapsed or hidden panel is left
        // alone.
        if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout
                .getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Shows the panel (it starts hidden in the panel layouts) once the player is bound to the service.
     */
    public void expandPanel() {
        // Only a HIDDEN panel is moved, and only to COLLAPSED; a collapsed panel is never opened
        // further.
        if (slidingLayout != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public void setDragView(View view) {
        // Hands the view to the library as the area that drags the panel; ignored when there is no
        // sliding layout.
        if (slidingLayout != null)
            slidingLayout.setDragView(view);
    }
}
