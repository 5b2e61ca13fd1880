// Stand-in for the host framework's servlet manager: the URIs at which its servlets are served.
package com.lanvebex.catjsystem;

public class CATServletManager {
	/** The server's URL; the "catj.server.url" system property sets it, this machine by default. */
	private static String getServerURL() {
		return System.getProperty("catj.server.url", "http://localhost:8080/catj");
	}

	/** The URI of the servlet pName ("css", "file", ...); "" gives the server root, ending with "/". */
	public static String getURI(CATSession pSession, String pName) {
		return getServerURL() + "/" + pName;
	}
}
