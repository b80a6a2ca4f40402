/*
 * Pages through the album art of each track in the play queue and moves the queue when the user
 * swipes to another page. loadTracks takes a snapshot of the queue that fixes the page count, and
 * each page asks the host's art loader for the art at its index. A selected page changes the queue
 * position only if a drag started it, and then only after a 400 ms delay through a static handler.
 * The music panel theme, read once in the constructor, picks the scaling and layer type for every
 * page.
 */
package com.velsara.android.audiocycle.adapter.pager;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.BitmapLoader;
import com.velsara.android.audiocycle.ui.player.MusicPlayerFragment;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;

public class AlbumArtPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private long[] trackIds;
    private boolean centerCrop;
    private boolean fitXY;
    private boolean softwareLayer;
    /**
     * Set when a drag starts and cleared on every page selection, so selections made from code
     * without a drag leave the queue alone.
     */
    private boolean ready = false;

    private MusicPlayerFragment host;
    private BitmapLoader artLoader;

    /**
     * Static, so one handler serves every instance. Message 0 carries the page index as an Integer
     * and sets it as the queue position.
     */
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int position = (Integer) msg.obj;
                    MusicUtils.setQueuePosition(position, false);
                    break;
            }
        }
    };

    public AlbumArtPagerAdapter(MusicPlayerFragment aHost) {
        host = aHost;
        artLoader = host.getArtLoader();
        final int layoutType = Prefs.getMusicPanelTheme(host.getActivity());
        // Theme 0 or 2 crops to fill, 3 stretches to fit, and 1 or 3 draw in software. Theme 1
        // keeps the layout's own scale type.
        centerCrop = layoutType == 0 || layoutType == 2;
        fitXY = layoutType == 3;
        softwareLayer = layoutType == 1 || layoutType == 3;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup aContainer, int aPosition) {
        final View root = host.getLayoutInflater().inflate(R.layout.music_player_image, aContainer, false);
        final ImageView image = (ImageView) root.findViewById(R.id.audio_player_album_art);
        if (softwareLayer) {
            image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (centerCrop) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (fitXY) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (artLoader != null) {
            // The page index doubles as the queue index, and the layout type comes from
            // getLayoutType, which a subclass may override.
            artLoader.load(aPosition, image, getLayoutType());
        }
        aContainer.addView(root);
        return root;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            ready = true;
        }
    }

    @Override
    public void onPageScrolled(int aPosition, float aPositionOffset, int aPositionOffsetPixels) {
        // Nothing
    }

    @Override
    public void destroyItem(ViewGroup aContainer, int aPosition, Object anObject) {
        aContainer.removeView((View) anObject);
    }

    @Override
    public boolean isViewFromObject(View aView, Object anObject) {
        return aView == anObject;
    }

    @Override
    public int getCount() {
        return trackIds != null ? trackIds.length : 0;
    }

    @Override
    public void onPageSelected(int aPosition) {
        // Only a drag-started selection posts the queue change, 400 ms later. ready is then
        // cleared, so a later change made from code is ignored.
        if (ready) {
            handler.sendMessageDelayed(Message.obtain(handler, 0, aPosition), 400L);
        }
        ready = false;
    }

    public void release() {
        // Drops pending queue-position messages so none fire after teardown. Because the handler
        // is static, this clears them for every instance.
        handler.removeCallbacksAndMessages(null);
        artLoader = null;
    }

    public void loadTracks() {
        // Snapshot of the queue. Later queue changes show only after another call.
        trackIds = MusicUtils.getQueue();
        notifyDataSetChanged();
    }

    public void onArtworkChanged() {
        // getItemPosition answers POSITION_NONE: every page is built again and loads its art anew
        notifyDataSetChanged();
    }

    int getLayoutType() {
        return 1;
    }
}
