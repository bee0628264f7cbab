/* Stand-in for the Umeng feedback SDK (com.umeng.fb, not available): the HTTP call to the feedback
 * service, which here is the backend stand-in at http://SERIP:SERPORT/feedback (the app's server
 * settings). Body and answer are JSON; see standin.FeedbackService for the keys. Internal to the
 * stand-in. */
package com.umeng.fb;

import cn.eldario.sz.framework.spfs.SharedPrefHelper;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FeedbackServer {

	private static final int TIMEOUT_MS = 15000;

	private FeedbackServer() {
	}

	/**
	 * Posts the body and returns the parsed answer; blocks.
	 * 
	 * @return the answer, or null when the server cannot be reached or answers badly
	 */
	public static JSONObject post(JSONObject body) {
		HttpURLConnection connection = null;
		try {
			SharedPrefHelper sph = SharedPrefHelper.getInstance();
			URL url = new URL(String.format("http://%s:%s/feedback", sph.getServerAddress(),
					sph.getServerAddressPort()));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toJSONString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int len;
			while ((len = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, len);
			}
			in.close();
			return JSONObject.parseObject(new String(buffer.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
