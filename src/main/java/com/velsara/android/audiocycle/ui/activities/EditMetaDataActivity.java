package com.velsara.android.audiocycle.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.tasks.MetaDataTask;
import com.velsara.android.audiocycle.ui.fragments.EditMetaDataFragment;

public class EditMetaDataActivity extends BaseActivity2 implements MetaDataTask.BusyStateListener {
    private boolean busy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        android.support.v4.app.x m = e();
        if (m.a(R.id.fragmentContainer) == null) {
            m.a().a(R.id.fragmentContainer, new EditMetaDataFragment()).b();
        }
    }

    @Override
    public void onWorkStarted() {
        busy = true;
    }

    @Override
    public void onWorkFinished() {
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
