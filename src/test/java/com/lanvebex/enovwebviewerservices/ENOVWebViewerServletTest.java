/*
 * Tests drive ENOVWebViewerServlet the way its host does: each test builds a viewer, store puts
 * its dialog, renderer and layout rectangle into the session under keys prefixed with the viewer's
 * uuid, and request sends a "uuid=" query and reads the written page back as UTF-8 text.
 * makeSession runs before every test and also makes the new session current for the thread, so
 * code calling CATSession.getCurrentSession, such as the portal URL rewriting, finds it.
 * Assertions look for fragments of the page: markup chosen by browser and operating system, the
 * generated script, merged properties, and empty output for bad requests.
 */
package com.lanvebex.enovwebviewerservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catjdialog.CAT2DViewer;
import com.lanvebex.catjdialog.CAT3DViewer;
import com.lanvebex.catjdialog.CATRect;
import com.lanvebex.catjdialog.CATSessionManager;
import com.lanvebex.catjdialog.CATViewer;
import com.lanvebex.catjdialog.CATViewerAction;
import com.lanvebex.catjdialog.CATViewerDescriptor;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLFrame;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLRenderer;
import com.lanvebex.catjdialog.catjdghtml.CATHTMLSessionManager;
import com.lanvebex.catjsystem.CATServletRequest;
import com.lanvebex.catjsystem.CATSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ENOVWebViewerServletTest {
	/**
	 * IE contains "MSIE", so CATHTMLBrowser reports INTERNET_EXPLORER; SOLARIS contains neither
	 * "msie" nor "trident", so it is reported as OTHER.
	 */
	static final String IE = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";
	static final String SOLARIS = "Mozilla/5.0 (X11; U; SunOS sun4u; en-US; rv:1.7) Gecko/20040514";
	static final String FILE = "http://localhost:8080/catj/file/";

	CATSession session;
	/**
	 * JUnit Jupiter makes a new test instance per test by default, so each test gets its own
	 * servlet; the concurrency test shares this one across two threads.
	 */
	ENOVWebViewerServlet servlet = new ENOVWebViewerServlet();

	@BeforeEach
	void makeSession() {
		session = new CATSession();
		CATSession.setCurrentSession(session);
	}

	/**
	 * The action may be null, which leaves the viewer with nothing to do;
	 * viewerReadyForNeitherGetsLogoPage relies on that.
	 */
	CATViewer viewer(CATViewerAction action) {
		CATViewer viewer = new CAT3DViewer(session);
		viewer.setAction(action);
		return viewer;
	}

	/** Stores the viewer's entries in the session as the dialog code does; returns the uuid. */
	String store(CATViewer viewer, String agent) {
		((CATHTMLSessionManager) CATSessionManager.getSessionManager(session)).setJdgFrame(viewer, new CATHTMLFrame(new CATHTMLFrame(null, null), "viewerFrame"));
		String uuid = viewer.getUUID();
		// All three entries are needed; badRequestsWriteNothing removes each in turn and expects
		// an empty page.
		session.setProperty(uuid + "CATDialog", viewer);
		session.setProperty(uuid + "CATHTMLRenderer", new CATHTMLRenderer(session, agent));
		session.setProperty(uuid + "CATRect", new CATRect(0, 0, 800, 600));
		return uuid;
	}

	/**
	 * CATServletRequest drops pairs with no name before '=', so "other=1" leaves uuid null and
	 * "uuid=" gives an empty uuid.
	 */
	String request(String query) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		servlet.request("/ENOVWebViewerServlet", session, new CATServletRequest(query, out));
		return out.toString("UTF-8");
	}

	String page(CATViewer viewer, String agent) throws IOException {
		return request("uuid=" + store(viewer, agent));
	}

	@Test
	void internetExplorerOnWindowsGetsObjectTag() throws IOException {
		String page = page(viewer(new CATViewerAction(0, null, new String[] {"p.CATPart"}, null)), IE);
		assertTrue(page.contains("var viewerDefinition = \" id='jdg1' classid='clsid:8AD9C840-044E-11D1-B3E9-00805F499D93' width='100%' height='100%'"), page);
		assertTrue(page.contains("<PARAM NAME=CODE VALUE='com/lanvebex/enovwebviewer/ENOVWebApplet.class'>"
				+ "<PARAM NAME=CODEBASE VALUE='" + FILE + "'>"
				+ "<PARAM NAME=ARCHIVE VALUE='" + FILE + "multios/intel_a/jar/ENOVIAWebViewer.jar'>"), page);
		// The properties XML sits inside a JavaScript string, so each quote appears in the page as
		// backslash-quote; "\\\"" in the Java literal is exactly those two characters.
		assertTrue(page.contains("<PARAM NAME='ENOVIAWebProperties' VALUE='<?xml version=\\\"1.0\\\"?><ENOVIAWebProperties>"), page);
		assertTrue(page.contains("<ENOVIAWebServerURL>http://localhost:8080/catj</ENOVIAWebServerURL>"), page);
		assertTrue(page.contains("<ENOVIAWebServerArchive>" + FILE + "multios/intel_a/</ENOVIAWebServerArchive>"), page);
		assertTrue(page.contains("<JSFrame>top.frames['viewerFrame']</JSFrame>"), page);
		assertTrue(page.contains("<script src=\"" + FILE + "multios/ENOVIAWebViewer.js\"></script>"), page);
		assertFalse(page.contains("<embed"), page);
	}

	@Test
	void otherBrowsersGetEmbedPage() throws IOException {
		// A null document list becomes an empty array in CATViewerAction, so this page loads
		// nothing.
		String page = page(viewer(new CATViewerAction(0, null, null, null)), SOLARIS);
		assertTrue(page.contains("document.writeln(\"<embed mayscript type='application/x-java-applet;version=1.5' id='jdg1'"), page);
		assertTrue(page.contains("document.writeln(\"archive='" + FILE + "multios/solaris_a/jar/ENOVIAWebViewer.jar'\");"), page);
		assertTrue(page.contains("document.writeln(\"<ENOVIAKeepLicenseOnExit>yes</ENOVIAKeepLicenseOnExit>\");"), page);
		assertFalse(page.contains("viewerDefinition"), page);
	}

	@Test
	void actionCreatesOrActivatesThenLoadsDocumentsThenRunsScripts() throws IOException {
		String[] docs = {"p.CATPart", "a&b.model"};
		String[] scripts = {"<S1/>", "<S2/>"};
		// Action 1 creates the viewer, action 2 loads the documents with Load ids counting from 0
		// in array order, and the scripts follow unchanged; the '&' in "a&b.model" is expected
		// escaped twice, as "&amp;amp;".
		assertTrue(page(viewer(new CATViewerAction(0, null, docs, scripts)), IE).contains("<Create>3D</Create></Action>"
				+ "<Action id=\\\"2\\\" target=\\\"ENOVWebScriptableViewer\\\" archive=\\\"\\\">"
				+ "<Load id=\\\"0\\\">p.CATPart</Load><Load id=\\\"1\\\">a&amp;amp;b.model</Load></Action><S1/><S2/></ENOVIAWebScript>"));
		assertTrue(page(viewer(new CATViewerAction(1, null, docs, null)), IE).contains("<Create>2D</Create></Action><Action id"));
		// Any type other than 0 or 1, here 7, activates the named viewer; with an empty document
		// list no Load action follows.
		String activate = page(viewer(new CATViewerAction(7, "v7", new String[0], null)), IE);
		assertTrue(activate.contains("<Activate>v7</Activate></Action></ENOVIAWebScript>"), activate);
	}

	@Test
	void readyViewerWithoutActionActivatesItsFirstDescriptor() throws IOException {
		// With no action, a viewer ready for 3D is expected to activate only its first descriptor,
		// d1.
		CATViewer viewer3D = new CAT3DViewer(session);
		viewer3D.setReadyFor3D(new CATViewerDescriptor[] {new CATViewerDescriptor("d1"), new CATViewerDescriptor("d2")});
		assertTrue(page(viewer3D, IE).contains("<ENOVIAWebScript><Action id=\\\"1\\\" target=\\\"ENOVWebViewerManagerCmd\\\" archive=\\\"ENOVIAWebViewerManager\\\" global=\\\"yes\\\"><Activate>d1</Activate></Action></ENOVIAWebScript>"));

		// This 2D viewer is ready for both; the expected d4 comes from its 2D list, not d3 from
		// its 3D list.
		CATViewer viewer2D = new CAT2DViewer(session);
		viewer2D.setReadyFor3D(new CATViewerDescriptor[] {new CATViewerDescriptor("d3")});
		viewer2D.setReadyFor2D(new CATViewerDescriptor[] {new CATViewerDescriptor("d4")});
		assertTrue(page(viewer2D, IE).contains("<Activate>d4</Activate>"));

		CATViewer noDescriptors = new CAT3DViewer(session);
		// setReadyFor3D(null) still marks the viewer ready, so the applet page appears with an
		// empty script.
		noDescriptors.setReadyFor3D(null);
		assertTrue(page(noDescriptors, IE).contains("<ENOVIAWebScript></ENOVIAWebScript>"));
	}

	@Test
	void viewerReadyForNeitherGetsLogoPage() throws IOException {
		String page = page(viewer(null), IE);
		assertTrue(page.contains("<img border=0 src='http://localhost:8080/catj/icons/CATJDialogViewerLogo.jpg'>"), page);
		assertFalse(page.contains("ENOVWebApplet"), page);
	}

	@Test
	void unknownOperatingSystemGetsErrorPage() throws IOException {
		// This agent matches no known operating system and is expected to get the error page
		// instead of the applet.
		String page = page(viewer(new CATViewerAction(0, null, null, null)), "Mozilla/5.0 (X11; Linux x86_64)");
		assertTrue(page.contains("<h2>Your Operating System is not supported.</h2>"), page);
		assertFalse(page.contains("ENOVWebApplet"), page);
	}

	@Test
	void portalModeSendsUrlsThroughProxy() throws IOException {
		String proxy = "http://localhost:9090/portal?url=";
		session.setProperty("CATJDialogProxy.URL", proxy);
		String page = page(viewer(new CATViewerAction(0, null, null, null)), IE);
		assertTrue(page.contains("<link rel='stylesheet' type='text/css' href='" + proxy + "http%3A%2F%2Flocalhost%3A8080%2Fcatj%2Fcss%2Fdefault.css'>"), page);
		assertTrue(page.contains("<script src=\"" + proxy + "http%3A%2F%2Flocalhost%3A8080%2Fcatj%2Ffile%2Fmultios%2FENOVIAWebViewer.js\"></script>"), page);
		assertTrue(page.contains("width='100%' codebase="), page);
	}

	@Test
	void callerPropertiesAreMergedWithComputedOnes() throws IOException {
		CATViewer viewer = viewer(new CATViewerAction(0, null, null, null));
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("ENOVIAWebScript", "<Caller/>");
		properties.put("ENOVIAWebServerURL", "http://localhost:1/srv");
		properties.put("ENOVIAKeepLicenseOnExit", "no");
		properties.put("ENOVIAWebViewerToolbars", "x.xml");
		// Caller properties are read from the session under the viewer's uuid plus "Hashtable".
		session.setProperty(viewer.getUUID() + "Hashtable", properties);
		String page = page(viewer, IE);
		// The caller's script is appended after the computed actions, its server URL and toolbars
		// replace the computed ones, but ENOVIAKeepLicenseOnExit stays "yes" although the caller
		// gave "no".
		assertTrue(page.contains("<Create>3D</Create></Action><Caller/></ENOVIAWebScript>"), page);
		assertTrue(page.contains("<ENOVIAWebServerURL>http://localhost:1/srv</ENOVIAWebServerURL>"), page);
		assertTrue(page.contains("<ENOVIAKeepLicenseOnExit>yes</ENOVIAKeepLicenseOnExit>"), page);
		assertTrue(page.contains("<ENOVIAWebViewerToolbars>x.xml</ENOVIAWebViewerToolbars>"), page);

		String defaults = page(viewer(new CATViewerAction(0, null, null, null)), IE);
		assertTrue(defaults.contains("<ENOVIAWebViewerToolbars>./multios/ENOVIAWebViewerConfig/ENOVIAWebToolbarsModular.xml</ENOVIAWebViewerToolbars>"), defaults);
	}

	@Test
	void badRequestsWriteNothing() throws IOException {
		assertEquals("", request("uuid="));
		assertEquals("", request("other=1"));
		for (String missing : new String[] {"CATDialog", "CATHTMLRenderer", "CATRect"}) {
			String uuid = store(viewer(new CATViewerAction(0, null, null, null)), IE);
			session.removeProperty(uuid + missing);
			assertEquals("", request("uuid=" + uuid), missing);
		}
		// A first request succeeds and a second for the same uuid writes nothing, so a stored
		// viewer yields one page only.
		String uuid = store(viewer(new CATViewerAction(0, null, null, null)), IE);
		assertTrue(request("uuid=" + uuid).contains("ENOVWebApplet"));
		assertEquals("", request("uuid=" + uuid));
	}

	@Test
	void operatingSystemIsTakenInOrderFromTheAgent() throws IOException {
		// The first case holds both Windows and SunOS yet expects intel_a, so Windows is tested
		// first; "AIX 5.1; HP" expects aix_a, so AIX is tested before HP.
		String[][] cases = {
				{"Mozilla/5.0 (Windows; SunOS)", "intel_a"},
				{"Mozilla/4.7 (X11; AIX 5.1; HP)", "aix_a"},
				{"Mozilla/4.7 (X11; HP-UX B.11.00)", "hpux_b"},
				{"Mozilla/4.7 (X11; IRIX 6.5 IP32)", "irix_a"}};
		for (String[] c : cases) {
			String page = page(viewer(new CATViewerAction(0, null, null, null)), c[0]);
			assertTrue(page.contains("multios/" + c[1] + "/jar/ENOVIAWebViewer.jar"), c[0]);
		}
	}

	@Test
	void concurrentRequestsKeepTheirOwnOperatingSystem() throws Exception {
		String solaris = store(viewer(new CATViewerAction(0, null, null, null)), SOLARIS);
		String[] solarisPage = new String[1];
		// The Solaris client's request runs on the same servlet while the Windows client's request
		// reads its scripts, after its OS is detected and before its archive folder is written.
		CATViewer windows = viewer(new CATViewerAction(0, null, null, null) {
			@Override
			public String[] getScripts() {
				Thread other = new Thread(() -> {
					// The current session lives in a ThreadLocal, so the new thread must set it
					// itself before making its request.
					CATSession.setCurrentSession(session);
					try {
						solarisPage[0] = request("uuid=" + solaris);
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				});
				other.start();
				try {
					other.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				// Null means no scripts to run, as in the other tests built with a null script
				// array.
				return null;
			}
		});
		String page = page(windows, IE);
		// Each page must keep the archive folder of its own agent, so the detected operating
		// system cannot live in state shared by requests on one servlet.
		assertTrue(page.contains("multios/intel_a/jar/ENOVIAWebViewer.jar"), page);
		assertTrue(page.contains("<ENOVIAWebServerArchive>" + FILE + "multios/intel_a/</ENOVIAWebServerArchive>"), page);
		assertTrue(solarisPage[0].contains("multios/solaris_a/jar/ENOVIAWebViewer.jar"), solarisPage[0]);
	}
}
