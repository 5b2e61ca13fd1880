// Stand-in for the host framework's servlet base class: only what ENOVWebViewerServlet uses.
package com.lanvebex.catjsystem;

import java.io.IOException;

public abstract class CATServlet {
	/** Called by the host for each request made to this servlet. */
	public abstract void request(String uri, CATSession iSession, CATServletRequest iRequest) throws IOException;
}
