/*
 * Hosts the metadata editor fragment and tracks a running save through the SaveTagsTask callbacks.
 * onStarted sets the busy flag, onFinished clears it, and while the flag is set back presses are
 * refused with a wait toast.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.SaveTagsTask;
import com.velsara.android.audiocycle.ui.activities.base.ThemedActivity;
import com.velsara.android.audiocycle.ui.fragments.EditMetaDataFragment;

public class EditMetaDataActivity extends ThemedActivity implements SaveTagsTask.Callback {

    /**
     * True only between onStarted and onFinished; both isBusy and onBackPressed read it.
     */
    private boolean busy = false;

    @Override
    public void onFinished() {
        busy = false;
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onStarted() {
        busy = true;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing but show the toast while a save is running.
        if (busy)
            Toast.makeText(this, R.string.wait, Toast.LENGTH_SHORT).show();
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity);

        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentById(R.id.fragmentContainer);

        // A fragment restored after recreation is reused instead of adding a second editor.
        if (frag == null) {
            frag = new EditMetaDataFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, frag)
                    .commit();
        }
    }
}
