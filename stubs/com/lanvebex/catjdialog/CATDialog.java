// Stand-in for the host framework's dialog base class: a dialog belongs to a session.
package com.lanvebex.catjdialog;

import com.lanvebex.catjsystem.CATSession;

public class CATDialog {
	private final CATSession session;

	public CATDialog(CATSession pSession) {
		session = pSession;
	}

	public CATSession getSession() {
		return session;
	}
}
