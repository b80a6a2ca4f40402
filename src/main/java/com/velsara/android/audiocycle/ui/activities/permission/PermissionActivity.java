/*
 * Base screen that blocks until both storage read and write permissions are held, then hands off
 * to the activity a subclass names. onCreate shows the subclass message, wires the button and
 * checks at once, so a user who already granted access passes straight through. A denied request
 * sets rationaleShown, after which the button opens this app's system settings page instead of
 * asking again. Returning from settings does not re-check here, so the user taps the button again.
 * Request code 1 is used for both the permission request and the settings launch.
 */
package com.velsara.android.audiocycle.ui.activities.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.ZeroArrayUtils;

public abstract class PermissionActivity extends AppCompatActivity {
    abstract String getPermissionMessage();
    abstract Intent createNextIntent();

    private static final String permissions[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private boolean rationaleShown = false;

    /**
     * A null intent from the subclass means there is nowhere to go, so the screen only closes.
     */
    private void launchNext() {
        Intent newIntent = createNextIntent();
        if (newIntent != null) {
            startActivity(newIntent);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void checkPermissions() {
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED) {
            launchNext();
        } else {
            // Once true it is never reset in this class, so every later tap goes to settings.
            if (rationaleShown) {
                // Permission was denied before: open the app's system settings instead
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Button permissionButton = (Button) findViewById(R.id.permission_button);
        TextView subHeading =  (TextView) findViewById(R.id.perm_sub_heading);
        subHeading.setText(getPermissionMessage());

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (!ZeroArrayUtils.allZero(grantResults)) {
                    rationaleShown = true;
                } else {
                    launchNext();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
