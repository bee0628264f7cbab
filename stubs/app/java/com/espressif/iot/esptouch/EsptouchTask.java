/* Stand-in for Espressif's ESPTouch library (the modified fork the app calls, with sendComplete and
 * setIsSucceed; not available). Instead of encoding the Wi-Fi credentials into broadcast packet
 * lengths, it sends them as one JSON datagram, repeated every SEND_INTERVAL_MS, to the loopback
 * address on the UDP port named by the system property "esptouch.standin.port" (default 7001),
 * where the device stand-in listens:
 *   {"ssid":..., "bssid":..., "pwd":..., "hidden":false, "ip":<phone address>, "port":<reply port>}
 * A device answers to ip:port with {"bssid":<device mac>, "ip":<device address>}; each distinct
 * answer becomes an IEsptouchResult. The total time is "esptouch.standin.timeout" ms (default
 * 58000, as the real library). */
package com.espressif.iot.esptouch;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.task.IEsptouchListener;
import com.espressif.iot.esptouch.task.IEsptouchResult;
import com.espressif.iot.esptouch.task.IEsptouchTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EsptouchTask implements IEsptouchTask {

	public static final String PROPERTY_PORT = "esptouch.standin.port";
	public static final String PROPERTY_TIMEOUT = "esptouch.standin.timeout";
	private static final int DEFAULT_PORT = 7001;
	private static final long DEFAULT_TIMEOUT_MS = 58000;
	private static final int SEND_INTERVAL_MS = 500;

	private final String mApSsid;
	private final String mApBssid;
	private final String mApPassword;
	private final boolean mIsSsidHidden;

	private IEsptouchListener mListener;
	private volatile boolean mIsInterrupted = false;
	private volatile boolean mIsSucceed = false;
	private volatile DatagramSocket mSocket;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
			Context context) {
		mApSsid = apSsid;
		mApBssid = apBssid;
		mApPassword = apPassword;
		mIsSsidHidden = isSsidHidden;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener esptouchListener) {
		mListener = esptouchListener;
	}

	@Override
	public void setIsSucceed(boolean isSucceed) {
		mIsSucceed = isSucceed;
	}

	@Override
	public void interrupt() {
		mIsInterrupted = true;
		DatagramSocket socket = mSocket;
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws IOException {
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		Set<String> answered = new LinkedHashSet<String>();
		int port = Integer.getInteger(PROPERTY_PORT, DEFAULT_PORT);
		long timeout = Long.getLong(PROPERTY_TIMEOUT, DEFAULT_TIMEOUT_MS);
		long deadline = System.currentTimeMillis() + timeout;
		try {
			if (mIsInterrupted) {
				return results;
			}
			DatagramSocket socket = new DatagramSocket();
			mSocket = socket;
			InetSocketAddress target = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
			// Connecting picks the local address the device can answer to.
			socket.connect(target);
			JSONObject config = new JSONObject();
			config.put("ssid", mApSsid);
			config.put("bssid", mApBssid);
			config.put("pwd", mApPassword);
			config.put("hidden", mIsSsidHidden);
			config.put("ip", socket.getLocalAddress().getHostAddress());
			config.put("port", socket.getLocalPort());
			byte[] data = config.toJSONString().getBytes("UTF-8");
			socket.setSoTimeout(SEND_INTERVAL_MS);
			byte[] buffer = new byte[512];
			while (!mIsInterrupted && results.size() < expectTaskResultCount
					&& System.currentTimeMillis() < deadline) {
				try {
					socket.send(new DatagramPacket(data, data.length));
				} catch (IOException e) {
					// Nobody listens on the port yet (ICMP unreachable on a connected socket):
					// keep sending until the time-out, as a broadcast would.
					if (mIsInterrupted) {
						break;
					}
				}
				try {
					DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
					socket.receive(reply);
					String text = new String(reply.getData(), reply.getOffset(), reply.getLength(), "UTF-8");
					JSONObject answer = JSONObject.parseObject(text);
					String bssid = answer == null ? null : answer.getString("bssid");
					if (bssid != null && answered.add(bssid)) {
						EsptouchResult result = new EsptouchResult(bssid, answer.getString("ip"));
						results.add(result);
						if (mListener != null) {
							mListener.onEsptouchResultAdded(result);
						}
					}
				} catch (SocketTimeoutException e) {
					// no answer in this interval
				} catch (IOException e) {
					if (mIsInterrupted) {
						break;
					}
					// ICMP port unreachable from the previous send: wait out the interval
					sleepQuietly(SEND_INTERVAL_MS);
				} catch (RuntimeException e) {
					// not a JSON answer: ignored
				}
			}
			return results;
		} finally {
			DatagramSocket socket = mSocket;
			if (socket != null) {
				socket.close();
			}
			boolean success = mIsSucceed || results.size() >= expectTaskResultCount;
			if (mListener != null) {
				mListener.sendComplete(success);
			}
		}
	}

	private void sleepQuietly(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			mIsInterrupted = true;
		}
	}

	/** One device that answered. */
	private static class EsptouchResult implements IEsptouchResult {
		private final String bssid;
		private final String ip;

		EsptouchResult(String bssid, String ip) {
			this.bssid = bssid;
			this.ip = ip;
		}

		@Override
		public String toString() {
			return "EsptouchResult{bssid=" + bssid + ", ip=" + ip + "}";
		}
	}
}
