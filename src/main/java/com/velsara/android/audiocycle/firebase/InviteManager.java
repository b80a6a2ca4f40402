/*
 * Keeps invitation records in the Firebase Realtime Database under invites/invitation_ids, one
 * child per invitation id. One shared value listener is attached to or removed from each given id,
 * and it forwards changes and cancellations to a single InviteListener held by the manager. Other
 * methods write a value under each id or remove the records. Every method that takes an id array
 * does nothing for a null array.
 */
package com.velsara.android.audiocycle.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class InviteManager {

	/**
	 * Created lazily by getInstance and shared across the app.
	 */
	private static InviteManager instance;

	private FirebaseDatabase database = FirebaseDatabase.getInstance();

	private DatabaseReference invitesRef = database.getReference();

	private InviteListener listener;

	/**
	 * The same listener instance is added for every id, so one InviteListener receives changes for
	 * all of them; the snapshot's key tells which id changed.
	 */
	private ValueEventListener childListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			if (listener != null) {
				listener.onDataChanged(dataSnapshot);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {
			if (listener != null) {
				listener.onError(databaseError);
			}
		}
	};

	public static InviteManager getInstance() {
		if (instance == null) {
			instance = new InviteManager();
		}

		return instance;
	}

	private DatabaseReference getInvitesRef() {
		return invitesRef.child("invites").child("invitation_ids");
	}

	public void detachListeners(String[] invitationIds) {
		// The listener is cleared first, so events arriving while detaching are dropped.
		listener = null;
		if (invitationIds != null) {
			DatabaseReference ref = getInvitesRef();
			for (String id : invitationIds) {
				ref.child(id).removeEventListener(childListener);
			}
		}
	}

	public void attachListeners(String[] invitationIds, InviteListener listener) {
		if (invitationIds != null) {
			// With a null array the previous listener stays in place and nothing is attached.
			this.listener = listener;
			DatabaseReference ref = getInvitesRef();
			for (String id : invitationIds) {
				ref.child(id).addValueEventListener(childListener);
			}
		}
	}

	/**
	 * Package-private; InviteHelper writes false for sent invites, and true or "installed" for a
	 * received one.
	 */
	void setInviteValues(String[] invitationIds, Object value) {
		if (invitationIds != null) {
			DatabaseReference ref = getInvitesRef();
			for (String id : invitationIds) {
				ref.child(id).setValue(value);
			}
		}
	}

	public void deleteInvites(String[] invitationIds) {
		if (invitationIds != null) {
			DatabaseReference ref = getInvitesRef();
			for (String id : invitationIds) {
				ref.child(id).removeValue();
			}
		}
	}

	public interface InviteListener {
		void onDataChanged(DataSnapshot dataSnapshot);

		void onError(DatabaseError databaseError);
	}
}
