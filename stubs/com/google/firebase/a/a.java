// Stand-in for Firebase App Invite (obfuscated name `a` = FirebaseAppInvite): the invitation carried by a
// dynamic link. The stand-in link service has no links, so there is never an invitation: a(b) gives null.
package com.google.firebase.a;

import com.google.firebase.c.b;

public class a {

    private final String invitationId;

    private a(String invitationId) {
        this.invitationId = invitationId;
    }

    /** getInvitation(linkData): no invitation. */
    public static a a(b linkData) {
        return null;
    }

    /** getInvitationId */
    public String a() {
        return invitationId;
    }
}
