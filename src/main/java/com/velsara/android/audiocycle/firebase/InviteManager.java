package com.velsara.android.audiocycle.firebase;

import com.google.firebase.database.d;
import com.google.firebase.database.f;
import com.google.firebase.database.m;

public class InviteManager {

	private static InviteManager instance;

	private f database = f.a();

	private d invitesRef = database.b();

	private InviteListener listener;

	private m childListener = new m() {
		@Override
		public void a(com.google.firebase.database.a dataSnapshot) {
			if (listener != null) {
				listener.onDataChanged(dataSnapshot);
			}
		}

		@Override
		public void a(com.google.firebase.database.b databaseError) {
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

	private d getInvitesRef() {
		return invitesRef.a("invites").a("invitation_ids");
	}

	public void detachListeners(String[] invitionIds) {
		listener = null;
		if (invitionIds != null) {
			d ref = getInvitesRef();
			for (String id : invitionIds) {
				ref.a(id).b(childListener);
			}
		}
	}

	public void attachListeners(String[] invitionIds, InviteListener listener) {
		if (invitionIds != null) {
			this.listener = listener;
			d ref = getInvitesRef();
			for (String id : invitionIds) {
				ref.a(id).a(childListener);
			}
		}
	}

	void setInviteValues(String[] invitionIds, Object value) {
		if (invitionIds != null) {
			d ref = getInvitesRef();
			for (String id : invitionIds) {
				ref.a(id).a(value);
			}
		}
	}

	public void deleteInvites(String[] invitationIds) {
		if (invitationIds != null) {
			d ref = getInvitesRef();
			for (String id : invitationIds) {
				ref.a(id).a();
			}
		}
	}

	public interface InviteListener {
		void onDataChanged(com.google.firebase.database.a dataSnapshot);

		void onError(com.google.firebase.database.b databaseError);
	}
}
