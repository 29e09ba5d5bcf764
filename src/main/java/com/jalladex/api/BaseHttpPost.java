package com.jalladex.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import tw.raltelor.app.icecream.R;

/**
 * Posts a controller action to the server at R.string.server_url and returns the reply body.
 * Any failure (network, HTTP status, missing file) gives "", never null.
 */
public class BaseHttpPost {
	private static final String BOUNDARY = "----IceCreamFormBoundary";

	public static String executePost(String controller, String action, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value(pair), "UTF-8"));
			}
			return post(controller, action, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Same as executePost as multipart/form-data: the pair named "file" holds a local path and is
	 * sent as a file part, every other pair as a text part.
	 */
	public static String executeMultiPost(String controller, String action, List<NameValuePair> params) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (NameValuePair pair : params) {
				body.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
				if (pair.getName().equals("file")) {
					File file = new File(pair.getValue());
					body.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					copy(new FileInputStream(file), body);
				} else {
					body.write(("Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n" + value(pair)).getBytes("UTF-8"));
				}
				body.write("\r\n".getBytes("UTF-8"));
			}
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return post(controller, action, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** A pair without a value (e.g. an ANDROID_ID the device does not give) is sent empty. */
	private static String value(NameValuePair pair) {
		return pair.getValue() == null ? "" : pair.getValue();
	}

	private static String post(String controller, String action, String contentType, byte[] body) throws Exception {
		String server = SharedPreferencesUtility.mContext.getString(R.string.server_url);
		HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + controller + "/" + action).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(connection.getInputStream(), reply);
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		} finally {
			in.close();
		}
	}
}
