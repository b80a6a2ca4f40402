/*
 * Checks the invite flow from the app's start. For an unpaid user the drawer's invite item opens
 * OfferActivity, whose button starts a send intent for result with request 200.
 * InviteHelper.sendInvite starts the same from the hub. Each OK result adds its invitation ids to
 * a count and to an ordered list in Prefs, reaches InviteManager listeners and records a
 * RatingHelper event. A cancelled invite shows a failure toast and stores nothing, and a first
 * open without an invitation records no event.
 */
package com.velsara.android.audiocycle.firebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.ui.activities.OfferActivity;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.RatingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** From the app's start: invite friends, and the invitation on first open. */
@RunWith(RobolectricTestRunner.class)
public class InviteHelperTest {

    private static Intent result(String... ids) {
        // The extra under which the invite result carries the sent ids.
        return new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", ids);
    }

    /** The invite result of a screen that sent the invitation (request 200). */
    private static void invited(Activity sender, int resultCode, Intent data) {
        // Takes the next start-for-result from the sender, checks it is request 200, and returns
        // the result to that same sender.
        ShadowActivity.IntentForResult sent = shadowOf(sender).getNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        shadowOf(sender).receiveResult(sent.intent, resultCode, data);
    }

    @Test
    public void invitationsSentFromTheDrawerAreCountedStoredAndRecorded() throws Exception {
        Activity hub = AppStart.start();
        Activity offer = AppStart.drawer(hub, R.id.nav_invite); // unpaid: DisplayUtils.canInvite is false
        assertTrue(offer instanceof OfferActivity);
        final List<String> seen = new ArrayList<>();
        // Listens for "id2" before it is sent, so the later store of id2 is reported to this
        // listener.
        InviteManager.getInstance().attachListeners(new String[]{"id2"}, new InviteManager.InviteListener() {
            @Override
            public void onDataChanged(com.google.firebase.database.DataSnapshot dataSnapshot) {
                seen.add(dataSnapshot.toString());
            }

            @Override
            public void onError(com.google.firebase.database.DatabaseError databaseError) {
            }
        });
        offer.findViewById(R.id.offer_invite).performClick();
        // peek leaves the started request queued, so invited() can still take it.
        assertEquals(Intent.ACTION_SEND, shadowOf(offer).peekNextStartedActivityForResult().intent.getAction());
        invited(offer, Activity.RESULT_OK, result("id1"));
        InviteHelper.sendInvite((AppCompatActivity) hub); // the drawer's branch when canInvite
        invited(hub, Activity.RESULT_OK, result("id2", "id3"));
        // Runs posted work such as the listener callbacks before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // One id from the offer screen plus two from the hub gives 3, and the ids are stored in
        // the order they arrived.
        assertEquals(3, Prefs.getInt("no_of_invites_key", 0, hub));
        assertArrayEquals(new String[]{"id1", "id2", "id3"}, Prefs.getStringArray("invitation_collection_key", hub));
        // The last snapshot the listener saw for id2 has the value false.
        assertEquals("id2 = false", seen.get(seen.size() - 1));
        assertNotNull(RatingHelper.getLastEvent(hub));
    }

    @Test
    public void firstOpenWithoutInvitationRecordsNothingAndACancelledInviteSaysSo() throws Exception {
        Activity hub = AppStart.start(); // the link stand-in answers: no dynamic link
        assertNull(RatingHelper.getLastEvent(hub));
        InviteHelper.sendInvite((AppCompatActivity) hub);
        // A cancelled result carries no data.
        invited(hub, Activity.RESULT_CANCELED, null);
        assertEquals(hub.getString(R.string.invite_send_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Prefs.getInt("no_of_invites_key", 0, hub));
        assertNull(RatingHelper.getLastEvent(hub));
    }
}
