// Stand-in for the host framework's themes: the stylesheet a session's pages use.
package com.lanvebex.catjdialog.theme;

import com.lanvebex.catjsystem.CATSession;

public class CATTheme {
	/** The stylesheet of the theme stored in the session under "CATTheme", "default.css" when none. */
	public static String getThemeName(CATSession pSession) {
		Object theme = pSession.getProperty("CATTheme");
		return (theme == null) ? "default.css" : theme + ".css";
	}
}
