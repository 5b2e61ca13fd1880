// Stand-in for the host framework's viewer dialog: its type, pending action and 3D/2D readiness.
package com.lanvebex.catjdialog;

import com.lanvebex.catjsystem.CATSession;

import java.util.UUID;

public class CATViewer extends CATDialog {
	private final int viewerType;
	private final String uuid = UUID.randomUUID().toString();
	private CATViewerAction action;
	private boolean readyFor3D;
	private boolean readyFor2D;
	private CATViewerDescriptor[] descriptors3D;
	private CATViewerDescriptor[] descriptors2D;

	/** pViewerType is 1 for a 3D viewer, 2 for a 2D viewer. */
	public CATViewer(CATSession pSession, int pViewerType) {
		super(pSession);
		viewerType = pViewerType;
	}

	public int getViewerType() {
		return viewerType;
	}

	public String getUUID() {
		return uuid;
	}

	/** The action the viewer is to run, null when none. */
	public CATViewerAction getAction() {
		return action;
	}

	public void setAction(CATViewerAction pAction) {
		action = pAction;
	}

	public boolean isReadyFor3D() {
		return readyFor3D;
	}

	public boolean isReadyFor2D() {
		return readyFor2D;
	}

	/** Marks the viewer ready for 3D, showing the given viewers (may be null). */
	public void setReadyFor3D(CATViewerDescriptor[] pDescriptors) {
		readyFor3D = true;
		descriptors3D = pDescriptors;
	}

	/** Marks the viewer ready for 2D, showing the given viewers (may be null). */
	public void setReadyFor2D(CATViewerDescriptor[] pDescriptors) {
		readyFor2D = true;
		descriptors2D = pDescriptors;
	}

	public CATViewerDescriptor[] getDescriptors3D() {
		return descriptors3D;
	}

	public CATViewerDescriptor[] getDescriptors2D() {
		return descriptors2D;
	}
}
