// Stand-in for the host framework's HTML frame: a frame of the page, reached by a JavaScript path.
package com.lanvebex.catjdialog.catjdghtml;

public class CATHTMLFrame {
	private final String path;

	/** A frame named pName inside pParent, or the page's top window when pParent is null. */
	public CATHTMLFrame(CATHTMLFrame pParent, String pName) {
		path = (pParent == null) ? "top" : pParent.getPath() + ".frames['" + pName + "']";
	}

	/** The JavaScript path from the top window to this frame. */
	public String getPath() {
		return path;
	}
}
