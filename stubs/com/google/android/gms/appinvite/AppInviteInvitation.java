// Stand-in for Google Play services App Invites' AppInviteInvitation. No invite
// service is bundled: the builder makes a plain share intent (ACTION_SEND of text) that any sharing app
// can take, and the invitation ids are read from the result intent, where an invite screen puts them.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {

    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /** The ids sent, or null when the screen sent none or was cancelled. */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null) {
            return null;
        }
        return result.getStringArrayExtra(EXTRA_INVITATION_IDS);
    }

    public static class IntentBuilder {

        private final CharSequence title;
        private CharSequence message;
        private CharSequence callToActionText;
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            this.callToActionText = callToActionText;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        /** A share intent with the message, the call to action and the link as its text. */
        public Intent build() {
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
