// Stand-in for the host framework's HTML utilities: URL rewriting for portal (WSRP) mode.
package com.lanvebex.catjdialog.catjdghtml;

import com.lanvebex.catjsystem.CATSession;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CATHTMLUtilities {
	private static final Pattern URL_ATTRIBUTE = Pattern.compile("(href|src)=(['\"])(.*?)\\2");

	/**
	 * When the current session holds a proxy URL under "CATJDialogProxy.URL", every href and src
	 * URL in pHtml is rewritten to go through that proxy; else pHtml is returned unchanged.
	 */
	public static String convertURL(String pHtml) {
		Object proxy = CATSession.getCurrentSession().getProperty("CATJDialogProxy.URL");
		if (proxy == null) {
			return pHtml;
		}
		Matcher m = URL_ATTRIBUTE.matcher(pHtml);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String url = proxy + URLEncoder.encode(m.group(3), StandardCharsets.UTF_8);
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + "=" + m.group(2) + url + m.group(2)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
