// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: the link data of a
// pending dynamic link. The stand-in link service never has one, so no instance is ever made.
package com.google.firebase.dynamiclinks;

public class PendingDynamicLinkData {

    private PendingDynamicLinkData() {
    }
}
