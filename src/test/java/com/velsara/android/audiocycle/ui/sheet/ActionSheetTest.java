/*
 * Shows an action sheet dialog in a Robolectric activity and checks its list. It expects nine
 * rows, where row 7 offers a lyrics search until lyrics exist for the current track and then
 * offers to show them. A click on a row should report that row's index to the listener and close
 * the sheet. The show helper runs twice in one test, and both sheets feed the same picked list.
 */
package com.velsara.android.audiocycle.ui.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.LyricsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

    /**
     * Holds the indices the sheet's listener reports; the clicked index is read from slot 0, since
     * only one click happens across both sheets.
     */
    private final List<Integer> picked = new ArrayList<>();

    private RecyclerView show(AppCompatActivity activity) {
        ActionSheet sheet = new ActionSheet();
        sheet.setListener(picked::add);
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        // Runs the pending fragment transaction so the dialog and its list exist before
        // findViewById looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = sheet.getDialog().findViewById(R.id.my_recycler_view);
        // Measuring and laying out the list makes it create its row views, which label and
        // performClick then reach through getChildAt.
        list.measure(2000, 3000);
        list.layout(0, 0, 2000, 3000);
        return list;
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void lyricsItemSearchesUntilLyricsAreSavedAndAnItemReportsItsIndex() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = show(activity);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.lerify_song), label(list, 7));

        // no track playing: the current track's lyrics key is made of empty names
        LyricsUtils.saveLyrics(activity, "words", LyricsUtils.getLyricsFileName(null, null, null));
        ((ActionSheet) activity.getSupportFragmentManager().findFragmentByTag("sheet")).dismiss();
        // The sheet is shown anew so its rows are built after the lyrics were saved.
        list = show(activity);
        assertEquals(activity.getString(R.string.settings_show_lyrics_title), label(list, 7));

        list.getChildAt(4).performClick();
        // Lets the dismissal triggered by the click run on the main looper before checking that
        // the tag no longer finds a fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, (int) picked.get(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sheet"));
    }
}
