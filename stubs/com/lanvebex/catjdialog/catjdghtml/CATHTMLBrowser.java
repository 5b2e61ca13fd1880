// Stand-in for the host framework's browser description, read from the request's user agent.
package com.lanvebex.catjdialog.catjdghtml;

public class CATHTMLBrowser {
	public static final int OTHER = 0;
	public static final int INTERNET_EXPLORER = 1;

	private final String userAgent;

	public CATHTMLBrowser(String pUserAgent) {
		userAgent = pUserAgent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/** INTERNET_EXPLORER for an IE agent ("MSIE" or "Trident"), else OTHER. */
	public int getType() {
		String agent = userAgent.toLowerCase();
		return (agent.contains("msie") || agent.contains("trident")) ? INTERNET_EXPLORER : OTHER;
	}
}
