/*
 * Album art pager that asks the art loader for layout type 3 instead of the default 1.
 */
package com.velsara.android.audiocycle.adapter.pager;

import com.velsara.android.audiocycle.ui.player.MusicPlayerFragment;

public class AlternatePagerAdapter extends AlbumArtPagerAdapter {

    public AlternatePagerAdapter(MusicPlayerFragment aHost) {
        super(aHost);
    }

    @Override
    int getLayoutType() {
        return 3;
    }
}
