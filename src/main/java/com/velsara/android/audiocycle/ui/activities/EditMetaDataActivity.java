package com.velsara.android.audiocycle.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.SaveTagsTask;
import com.velsara.android.audiocycle.ui.activities.base.ThemedActivity;
import com.velsara.android.audiocycle.ui.fragments.EditMetaDataFragment;

public class EditMetaDataActivity extends ThemedActivity implements SaveTagsTask.Callback {
    private boolean busy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, new EditMetaDataFragment()).commit();
        }
    }

    @Override
    public void onStarted() {
        busy = true;
    }

    @Override
    public void onFinished() {
        busy = false;
    }

    @Override
    public void onBackPressed() {
        if (busy) {
            Toast.makeText(this, R.string.wait, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isBusy() {
        return busy;
    }
}
