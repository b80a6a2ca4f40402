// Stand-in for Google Play services App Invites (obfuscated name `a` = AppInviteInvitation). No invite
// service is bundled: the builder makes a plain share intent (ACTION_SEND of text) that any sharing app
// can take, and the invitation ids are read from the result intent, where an invite screen puts them.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class a {

    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private a() {
    }

    /** getInvitationIds: the ids sent, or null when the screen sent none or was cancelled. */
    public static String[] a(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null) {
            return null;
        }
        return result.getStringArrayExtra(EXTRA_INVITATION_IDS);
    }

    /** IntentBuilder */
    public static class a_2 {

        private final CharSequence title;
        private CharSequence message;
        private CharSequence callToActionText;
        private Uri deepLink;

        public a_2(CharSequence title) {
            this.title = title;
        }

        /** setMessage */
        public a_2 a(CharSequence message) {
            this.message = message;
            return this;
        }

        /** setCallToActionText */
        public a_2 b(CharSequence callToActionText) {
            this.callToActionText = callToActionText;
            return this;
        }

        /** setDeepLink */
        public a_2 a(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        /** build: a share intent with the message, the call to action and the link as its text. */
        public Intent a() {
            StringBuilder text = new StringBuilder();
            if (message != null) {
                text.append(message);
            }
            if (callToActionText != null) {
                text.append(text.length() > 0 ? "\n\n" : "").append(callToActionText);
            }
            if (deepLink != null) {
                text.append(text.length() > 0 ? "\n" : "").append(deepLink);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? null : title.toString());
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            return intent;
        }
    }
}
