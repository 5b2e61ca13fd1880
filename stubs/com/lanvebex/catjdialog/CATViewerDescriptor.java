// Stand-in for the host framework's viewer descriptor: a viewer already opened in the applet.
package com.lanvebex.catjdialog;

public class CATViewerDescriptor {
	private final String viewerID;

	public CATViewerDescriptor(String pViewerID) {
		viewerID = pViewerID;
	}

	public String getViewerID() {
		return viewerID;
	}
}
