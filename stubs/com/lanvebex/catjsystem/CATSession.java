// Stand-in for the host framework's session: a property table, and the session current for a request.
package com.lanvebex.catjsystem;

import java.util.Hashtable;

public class CATSession {
	private static final ThreadLocal<CATSession> current = new ThreadLocal<CATSession>();
	private final Hashtable<String, Object> properties = new Hashtable<String, Object>();

	/** The session the host made current for the request this thread serves. */
	public static CATSession getCurrentSession() {
		return current.get();
	}

	public static void setCurrentSession(CATSession pSession) {
		current.set(pSession);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}
}
