package com.velsara.android.audiocycle.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The dialogs hosted in a plain FragmentActivity, reporting to a target fragment as Navigator sets it up. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** Records the results the dialogs send. */
    public static class Target extends Fragment {
        final List<int[]> results = new ArrayList<>();
        final List<Intent> data = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            results.add(new int[]{requestCode, resultCode});
            data.add(intent);
        }
    }

    private FragmentActivity activity;
    private Target target;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
    }

    private AlertDialog show(DialogFragment dialog, int requestCode) {
        dialog.setTargetFragment(target, requestCode);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepTimerSendsPickedMinutesOrTurnsOff() {
        AlertDialog dialog = show(new SleepTimerDialog(), 100);
        ((SeekBar) dialog.findViewById(R.id.sleep_timer_seekbar)).setProgress(44);
        assertEquals("45 minutes", ((TextView) dialog.findViewById(R.id.sleep_timer_minutes)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, target.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, target.results.get(0)[1]);
        assertEquals(45, target.data.get(0).getIntExtra("time", 1));
        assertFalse(dialog.isShowing());

        dialog = show(new SleepTimerDialog(), 100);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_CANCELED, target.results.get(1)[1]);
    }

    @Test
    public void sortOrderIsSavedUnderItsKeyAndTargetReloads() {
        AlertDialog dialog = show(SortOrderDialog.newInstance("albums_sort_order_key"), 9);
        ListView list = dialog.getListView();
        assertEquals(5, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        idle();
        assertEquals("numsongs DESC", Prefs.getString2("albums_sort_order_key", null, activity));
        assertEquals(9, target.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, target.results.get(0)[1]);

        // the saved order is shown checked; picking it again changes nothing
        dialog = show(SortOrderDialog.newInstance("albums_sort_order_key"), 9);
        list = dialog.getListView();
        assertEquals(3, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        idle();
        assertEquals(1, target.results.size());
        assertNull(Prefs.getString2("tracks_sort_order_key", null, activity));
        assertFalse(dialog.isShowing());
    }
}
