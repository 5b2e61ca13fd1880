// Stand-in for the host framework's HTML session manager: which page frame holds each dialog.
package com.lanvebex.catjdialog.catjdghtml;

import com.lanvebex.catjdialog.CATDialog;
import com.lanvebex.catjdialog.CATSessionManager;

import java.util.Hashtable;

public class CATHTMLSessionManager extends CATSessionManager {
	private final Hashtable<CATDialog, CATHTMLFrame> frames = new Hashtable<CATDialog, CATHTMLFrame>();

	/** The frame that holds pDialog, null when it has not been placed in one. */
	public CATHTMLFrame getJdgFrame(CATDialog pDialog) {
		return frames.get(pDialog);
	}

	public void setJdgFrame(CATDialog pDialog, CATHTMLFrame pFrame) {
		frames.put(pDialog, pFrame);
	}
}
