// Stand-in for Firebase App Invite's FirebaseAppInvite: the invitation carried by a
// dynamic link. The stand-in link service has no links, so there is never an invitation: getInvitation gives null.
package com.google.firebase.appinvite;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class FirebaseAppInvite {

    private final String invitationId;

    private FirebaseAppInvite(String invitationId) {
        this.invitationId = invitationId;
    }

    /** No invitation. */
    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData linkData) {
        return null;
    }

    public String getInvitationId() {
        return invitationId;
    }
}
