// Stand-in for the host framework's request: query parameters in, content type and page out.
package com.lanvebex.catjsystem;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class CATServletRequest {
	private final Hashtable<String, String> parameters = new Hashtable<String, String>();
	private final OutputStream output;
	private String contentType;

	/** pQuery is the request's query string, such as "uuid=123&x=y"; the page goes to pOutput. */
	public CATServletRequest(String pQuery, OutputStream pOutput) throws UnsupportedEncodingException {
		output = pOutput;
		for (String pair : pQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				parameters.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void setContentType(String type) {
		contentType = type;
	}

	public OutputStream getOutput() {
		return output;
	}
}
