package com.lanvebex.enovwebviewerservices;

import com.lanvebex.catjdialog.CAT3DViewer;
import com.lanvebex.catjdialog.CATRect;
import com.lanvebex.catjdialog.CATSessionManager;
import com.lanvebex.catjdialog.CATViewer;
import com.lanvebex.catjdialog.CATViewerAction;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLFrame;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLRenderer;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLSessionManager;
import com.lanvebex.catjsystem.CATServletRequest;
import com.lanvebex.catjsystem.CATSession;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Does the host's part once: stores a viewer in a session, calls the servlet and prints the page.
 * Arguments: the browser's user agent, the action type (0 create 3D, 1 create 2D, other: activate),
 * then the documents to load.
 */
public class ENOVWebViewerExample {
	public static void main(String[] args) throws Exception {
		CATSession session = new CATSession();
		CATSession.setCurrentSession(session);

		CATViewer viewer = new CAT3DViewer(session);
		viewer.setAction(new CATViewerAction(Integer.parseInt(args[1]), "viewer1", Arrays.copyOfRange(args, 2, args.length), null));
		((CATHTMLSessionManager) CATSessionManager.getSessionManager(session)).setJdgFrame(viewer, new CATHTMLFrame(new CATHTMLFrame(null, null), "viewerFrame"));

		String uuid = viewer.getUUID();
		session.setProperty(uuid + "CATDialog", viewer);
		session.setProperty(uuid + "CATHTMLRenderer", new CATHTMLRenderer(session, args[0]));
		session.setProperty(uuid + "CATRect", new CATRect(0, 0, 800, 600));

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		new ENOVWebViewerServlet().request("/ENOVWebViewerServlet", session, new CATServletRequest("uuid=" + uuid, page));
		System.out.println("----- page -----");
		System.out.println(page.toString("UTF-8"));
	}
}
