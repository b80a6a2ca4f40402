/*
 * Builds a feedback e-mail from the typed message and hands it to a mail app that the user picks.
 * onCreate keeps the message field and wires the send button to sendFeedback, which reads the
 * field when the button is pressed.
 */
package com.velsara.android.audiocycle.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;

/** Feedback: the user types a message and it goes out as an e-mail through the user's mail app. */
public class ContactMeActivity extends AppCompatActivity {

    private EditText messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_me);
        messageView = (EditText) findViewById(R.id.contact_message);
        findViewById(R.id.contact_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        String address = getString(R.string.contact_email);
        // ACTION_SENDTO with a mailto: URI offers only apps that handle e-mail, and the address is
        // also given in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject, getString(R.string.app_name)));
        // The device maker, model and Android release are added after a blank line below the
        // user's text.
        intent.putExtra(Intent.EXTRA_TEXT, messageView.getText().toString()
                + "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        // The screen closes only once the chooser starts; if no app can take the intent it stays
        // open, keeps the typed text and shows a toast.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.contact_send_with)));
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.contact_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
