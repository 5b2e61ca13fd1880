// Stand-in for the host framework's session manager: one per session, kept in the session.
package com.lanvebex.catjdialog;

import com.lanvebex.catjdialog.catjdghtml.CATHTMLSessionManager;
import com.lanvebex.catjsystem.CATSession;

public class CATSessionManager {
	private static final String KEY = "CATSessionManager";

	/** The session's manager; an HTML session manager is made on first use. */
	public static CATSessionManager getSessionManager(CATSession pSession) {
		CATSessionManager manager = (CATSessionManager) pSession.getProperty(KEY);
		if (manager == null) {
			manager = new CATHTMLSessionManager();
			pSession.setProperty(KEY, manager);
		}
		return manager;
	}
}
