/*
 * Handles both ends of an app invitation flow. sendInvite opens the invitation screen; when it
 * returns, onActivityResult saves the sent ids locally through Prefs and writes false under each
 * id in the database. On the receiving side, handleDynamicLink reads the invitation that opened
 * the app and writes true or "installed" for its id, depending on whether RatingHelper has already
 * recorded an event. The two public static values serve as defaults for RemoteConfig.
 */
package com.velsara.android.audiocycle.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.RatingHelper;

public class InviteHelper {

	/**
	 * These static values are read by RemoteConfig as its defaults for the matching keys.
	 */
	public static int promoDiscountPercentage = 70;
	public static int noOfInvite = 3;

	public static void onActivityResult(Context context, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The same result code, checked just above, is passed again so the library can extract
			// the ids from the result intent.
			String[] inviteIds = AppInviteInvitation.getInvitationIds(resultCode, data);
			storeInvites(context, inviteIds);
			InviteManager.getInstance().setInviteValues(inviteIds, false);
			RatingHelper.markEvent(context);
		} else {
			Toast.makeText(context, context.getString(R.string.invite_send_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	private static void storeInvites(Context context, String[] inviteIds) {
		if (inviteIds != null) {
			// The stored count grows by the number of ids in each batch: 2 stored plus 3 new gives
			// 5.
			int totalNoOfInvite = Prefs.getInt("no_of_invites_key", 0, context) + inviteIds.length;
			Prefs.putInt("no_of_invites_key", totalNoOfInvite, context);

			String[] invites = Prefs.getStringArray("invitation_collection_key", context);
			if (invites == null) {
				Prefs.putStringArray("invitation_collection_key", inviteIds, context);
			} else {
				// Appends the new ids after those already saved; with 2 saved and 3 new the stored
				// array has 5 entries, the old ones first.
				String[] copy = new String[invites.length + inviteIds.length];
				System.arraycopy(invites, 0, copy, 0, invites.length);
				System.arraycopy(inviteIds, 0, copy, invites.length, inviteIds.length);

				Prefs.putStringArray("invitation_collection_key", copy, context);
			}
		}
	}

	/**
	 * Reports the invitation that opened this app.
	 *
	 * @param activity invitee
	 */
	public static void handleDynamicLink(final android.support.v7.app.AppCompatActivity activity) {
		// Binding the success listener to the activity stops it from firing once that activity has
		// stopped.
		FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
				.addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData data) {
						if (data != null) {
							FirebaseAppInvite invitation = FirebaseAppInvite.getInvitation(data);
							if (invitation != null) {
								String id = invitation.getInvitationId();
								// A null last event is taken as a first launch, which records true
								// and marks an event; otherwise the id gets "installed".
								if (RatingHelper.getLastEvent(activity) == null) {
									InviteManager.getInstance()
											.setInviteValues(new String[]{id}, true);
									RatingHelper.markEvent(activity);
								} else {
									InviteManager.getInstance()
											.setInviteValues(new String[]{id}, "installed");
								}
							}
						}
					}
				});
	}

	/**
	 * Opens the invitation screen.
	 *
	 * @param activity inviter
	 */
	public static void sendInvite(android.support.v7.app.AppCompatActivity activity) {
		Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invite_friends))
				.setMessage(activity.getString(R.string.invite_message))
				.setCallToActionText(activity.getString(R.string.install_title))
				.setDeepLink(Uri.parse("https://invite.example/app"))
				.build();
		// The result returns to the activity's onActivityResult under request code 200.
		activity.startActivityForResult(intent, 200);
	}
}
