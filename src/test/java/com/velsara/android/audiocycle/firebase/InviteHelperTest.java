package com.velsara.android.audiocycle.firebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.OfferActivity;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.RatingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J79: an unpaid user invites from the offer screen; the sent invitations are counted and recorded. */
@RunWith(RobolectricTestRunner.class)
public class InviteHelperTest {

    private static Intent result(String... ids) {
        return new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", ids);
    }

    @Test
    public void sentInvitationsAreCountedStoredAndRecorded() {
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class).setup().get();
        assertEquals(false, DisplayUtils.canInvite(offer));
        offer.findViewById(R.id.offer_invite).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(offer).getNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertNotNull(sent.intent.getStringExtra(Intent.EXTRA_TEXT));

        final List<String> seen = new ArrayList<>();
        InviteManager.getInstance().attachListeners(new String[]{"id2"}, new InviteManager.InviteListener() {
            @Override
            public void onDataChanged(com.google.firebase.database.a dataSnapshot) {
                seen.add(dataSnapshot.toString());
            }

            @Override
            public void onError(com.google.firebase.database.b databaseError) {
            }
        });
        shadowOf(offer).receiveResult(sent.intent, Activity.RESULT_OK, result("id1"));
        shadowOf(offer).receiveResult(sent.intent, Activity.RESULT_OK, result("id2", "id3"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, Prefs.getInt2("no_of_invites_key", 0, offer));
        assertArrayEquals(new String[]{"id1", "id2", "id3"}, Prefs.getStringArray("invitation_collection_key", offer));
        assertEquals("id2 = false", seen.get(seen.size() - 1));
        assertNotNull(RatingHelper.getLastEvent(offer));
    }

    @Test
    public void cancelledInviteTellsTheUserAndRecordsNothing() {
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class).setup().get();
        InviteHelper.onActivityResult(offer, Activity.RESULT_CANCELED, null);
        assertEquals(offer.getString(R.string.invite_send_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Prefs.getInt2("no_of_invites_key", 0, offer));
        assertNull(RatingHelper.getLastEvent(offer));
    }
}
