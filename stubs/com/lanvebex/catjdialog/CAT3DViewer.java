// Stand-in for the host framework's 3D viewer dialog.
package com.lanvebex.catjdialog;

import com.lanvebex.catjsystem.CATSession;

public class CAT3DViewer extends CATViewer {
	public CAT3DViewer(CATSession pSession) {
		super(pSession, 1);
	}
}
