/*
 * About screen built on the shared settings shell: the activity supplies the fragment and title,
 * turns off the back-press ad check, and passes results for request code 200 to InviteHelper.
 * AboutFragment loads the about preference XML and attaches click handlers that show bundled
 * licence text, open external pages, share or rate the app, and start an update check. Each
 * handler returns true to mark the click as consumed.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.firebase.InviteHelper;
import com.velsara.android.audiocycle.firebase.RemoteConfig;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Navigator;

public class AboutActivity extends SettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.about_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No back-press ad event on this screen
        backEventEnabled = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no data are dropped whatever their code; only those tagged 200 reach
        // InviteHelper.
        if (data != null) {
            if (requestCode == 200) {
                InviteHelper.onActivityResult(this, resultCode, data);
            }
        }
    }

    public static class AboutFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Each key looked up below must exist in R.xml.about, since findPreference returns
            // null for a missing key and every handler is attached without a check.
            addPreferencesFromResource(R.xml.about);

            Preference licensePref = findPreference("about_help_key_licenses");
            licensePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The licence page is a local asset rendered in a WebView placed inside the
                    // dialog; OK simply dismisses it.
                    WebView view = new WebView(getActivity());
                    view.loadUrl("file:///android_asset/open_source_licenses.html");
                    new AlertDialog.Builder(getActivity()).setView(view)
                            .setTitle(R.string.about_help_licenses_title)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return true;
                }
            });

            Preference followPref = findPreference("about_key_follow_us");
            followPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Following, sharing and rating are delegated to Navigator with the hosting
                    // activity; rating needs it cast to AppCompatActivity.
                    Navigator.openFacebookPage(getActivity());
                    return true;
                }
            });

            Preference shareAppPref = findPreference("about_key_share_app");
            shareAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Navigator.shareApp(getActivity());
                    return true;
                }
            });

            Preference rateAppPref = findPreference("pref_key_rate_us");
            rateAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Navigator.showRateDialog((AppCompatActivity)getActivity());
                    return true;
                }
            });

            Preference versionPref = findPreference("about_key_version");
            // The version summary is a fixed string, so it must be edited by hand to match the
            // build.
            versionPref.setSummary("1.7.2");

            Preference translatePref = findPreference("about_key_translate_app");
            translatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the translation project page in whatever app handles a view intent for
                    // a web address.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://crowdin.com/project/example-project"));
                    startActivity(intent);
                    return true;
                }
            });

            Preference updateCheckPref = findPreference("pref_key_update_check");
            updateCheckPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The callback is set before fetch is started so completion is reported to it;
                    // on completion the update message is shown with its flag set to true.
                    RemoteConfig.getInstance().setCallback(new RemoteConfig.RemoteConfigCallback() {
                        @Override
                        public void onFetchComplete() {
                            DisplayUtils.showUpdateMessage((AppCompatActivity)getActivity(), true);
                        }
                    });
                    RemoteConfig.getInstance().fetch();
                    return true;
                }
            });
        }
    }
}
