/*
 * Stand-in for xUtils 2's RequestParams, written for this app: body parameters (text or files) in the order added,
 * written as a UTF-8 form or, once a file is added, as multipart/form-data.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/**
	 * Every multipart request uses this one fixed boundary, while xUtils' multipart entity
	 * generates a random boundary for each.
	 */
	private static final String BOUNDARY = "----xUtilsFormBoundary7d4a6d158c9";

	/** name, then a String or a File */
	private final List<Object[]> params = new ArrayList<Object[]>();
	private boolean hasFile;

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
		hasFile = true;
	}

	/** The parameters as "?name=value&..." for logs. */
	public String paramsToString() {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : params) {
			sb.append(sb.length() == 0 ? "?" : "&").append(p[0]).append('=').append(p[1]);
		}
		return sb.toString();
	}

	/** The text parameters URL-encoded, for a form body. */
	public String toFormString() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] p : params) {
			if (p[1] instanceof File) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
					.append(p[1] == null ? "" : URLEncoder.encode((String) p[1], "UTF-8"));
		}
		return sb.toString();
	}

	public String getContentType() {
		return hasFile ? "multipart/form-data; boundary=" + BOUNDARY
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public void writeBody(OutputStream out) throws IOException {
		if (!hasFile) {
			out.write(toFormString().getBytes("UTF-8"));
			return;
		}
		for (Object[] p : params) {
			StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				File file = (File) p[1];
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				head.append(p[1] == null ? "" : (String) p[1]);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
