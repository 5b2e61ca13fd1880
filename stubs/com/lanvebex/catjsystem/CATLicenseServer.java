// Stand-in for the host framework's licence server. It always refuses: no product is ever authorized.
package com.lanvebex.catjsystem;

public class CATLicenseServer {
	public static CATLicenseServer getLM(CATSession pSession) {
		return new CATLicenseServer();
	}

	/** The licence context of a session: the session itself. */
	public static Object getContext(CATSession pSession) {
		return pSession;
	}

	public boolean isProductAuthorized(Object pContext, String pProduct) {
		return false;
	}
}
