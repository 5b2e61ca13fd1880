// Stand-in for the host framework's viewer action: what the viewer applet is to do when it starts.
package com.lanvebex.catjdialog;

public class CATViewerAction {
	private final int type;
	private final String viewerID;
	private final String[] documents;
	private final String[] scripts;

	/** pType: 0 creates a 3D viewer, 1 a 2D viewer, any other activates viewer pViewerID. */
	public CATViewerAction(int pType, String pViewerID, String[] pDocuments, String[] pScripts) {
		type = pType;
		viewerID = pViewerID;
		documents = (pDocuments == null) ? new String[0] : pDocuments;
		scripts = pScripts;
	}

	public int getType() {
		return type;
	}

	public String getViewerID() {
		return viewerID;
	}

	/** The documents to load, never null. */
	public String[] getDocuments() {
		return documents;
	}

	/** The scripts to run after the documents are loaded, may be null. */
	public String[] getScripts() {
		return scripts;
	}
}
