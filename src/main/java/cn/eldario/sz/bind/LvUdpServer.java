/*
 * The socket and the Wi-Fi multicast lock are both acquired in the constructor and released
 * together in interrupt(). The volatile flag lets interrupt() from another thread stop further
 * reads and silence the error that closing the socket causes in a blocked receive.
 */
package cn.eldario.sz.bind;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.eldario.sz.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * 本地UDP监听：配对时在固定端口上等待设备发来的信令(一个数据报)。
 * 构造时绑定端口，receiveSpecLenBytes() 阻塞读取一个数据报，interrupt() 关闭端口使读取返回。
 */
public class LvUdpServer {

	/** 一个数据报最多读取的字节数 */
	private static final int MAX_LENGTH = 1024;

	/** 监听端口 */
	private int port;
	/** udp socket */
	private DatagramSocket udpSocket;
	/** 组播锁，Wi-Fi下不持有时收不到设备的广播包 */
	private WifiManager.MulticastLock multicastLock;
	/** 是否已关闭 */
	private volatile boolean isInterrupted = false;

	/**
	 * @param port
	 *            监听端口
	 * @param timeout
	 *            等待超时(毫秒)，不大于0时一直等待
	 * @param context
	 */
	public LvUdpServer(int port, int timeout, Context context) {
		this.port = port;
		try {
			// Created unbound so that SO_REUSEADDR can be set before bind, where it takes effect.
			udpSocket = new DatagramSocket(null);
			udpSocket.setReuseAddress(true);
			udpSocket.bind(new InetSocketAddress(port));
			// A timeout of zero makes receive block indefinitely; otherwise receive gives up after
			// that many milliseconds and the method returns null.
			udpSocket.setSoTimeout(timeout > 0 ? timeout : 0);
		} catch (SocketException e) {
			LogUtil.e(getClass(), "bind udp port " + port + " failed : " + e.getMessage());
			if (udpSocket != null) {
				udpSocket.close();
				udpSocket = null;
			}
		}
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
			// The lock is not reference counted, so the one release in interrupt() frees it. It
			// stays held until then, even when binding failed.
			multicastLock.setReferenceCounted(false);
			multicastLock.acquire();
		}
	}

	/**
	 * 阻塞等待一个数据报
	 * 
	 * @return 数据报的UTF-8文本；端口未打开、超时、出错或已关闭时返回null
	 */
	public String receiveSpecLenBytes() {
		if (udpSocket == null || isInterrupted) {
			return null;
		}
		// Datagrams longer than 1024 bytes are cut to the buffer size.
		byte[] buffer = new byte[MAX_LENGTH];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		try {
			udpSocket.receive(packet);
			String result = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
			LogUtil.log(getClass(), "receive from " + packet.getAddress() + ":" + packet.getPort() + " on " + port);
			return result;
		} catch (IOException e) {
			// interrupt() sets the flag before closing, so the exception caused by its own close
			// is not logged.
			if (!isInterrupted) {
				LogUtil.e(getClass(), "receive failed : " + e.getMessage());
			}
			return null;
		}
	}

	/**
	 * 关闭监听，正在阻塞的读取随即返回null
	 */
	public void interrupt() {
		isInterrupted = true;
		if (udpSocket != null) {
			udpSocket.close();
		}
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
	}
}
