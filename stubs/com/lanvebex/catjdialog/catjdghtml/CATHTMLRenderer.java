// Stand-in for the host framework's HTML renderer: names dialogs in the page, knows the browser and the icons.
package com.lanvebex.catjdialog.catjdghtml;

import com.lanvebex.catjdialog.CATDialog;
import com.lanvebex.catjsystem.CATServletManager;
import com.lanvebex.catjsystem.CATSession;

import java.util.Hashtable;

public class CATHTMLRenderer {
	private final CATSession session;
	private final CATHTMLBrowser browser;
	private final Hashtable<CATDialog, String> names = new Hashtable<CATDialog, String>();

	public CATHTMLRenderer(CATSession pSession, String pUserAgent) {
		session = pSession;
		browser = new CATHTMLBrowser(pUserAgent);
	}

	/** The dialog's HTML id, given in the order dialogs are first rendered. */
	public synchronized String getName(CATDialog pDialog) {
		String name = names.get(pDialog);
		if (name == null) {
			name = "jdg" + (names.size() + 1);
			names.put(pDialog, name);
		}
		return name;
	}

	public CATHTMLBrowser getBrowser() {
		return browser;
	}

	/** The URL of an icon on the server. */
	public String getIconURI(String pIcon) {
		return CATServletManager.getURI(session, "icons") + "/" + pIcon;
	}
}
