// Stand-in for the host framework's 2D viewer dialog.
package com.lanvebex.catjdialog;

import com.lanvebex.catjsystem.CATSession;

public class CAT2DViewer extends CATViewer {
	public CAT2DViewer(CATSession pSession) {
		super(pSession, 2);
	}
}
