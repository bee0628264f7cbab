package cn.eldario.sz.bind;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Sends datagrams to one fixed host and port. Packets only go out after connect() has been called.
 */
public class UdpConnector {
	
	/** ip地址 */
	private String host;
	/** 端口 */
	private int port;
	/** 目标地址 */
	private InetSocketAddress address;
	/** udp socket */
	private DatagramSocket udpSocket;
	
	/**
	 * 
	 * 构造函数
	 * @param host
	 * @param port
	 * @throws SocketException
	 */
	public UdpConnector(String host, int port) throws SocketException {
		this.host = host;
		this.port = port;
		// The target is fixed here. setHost and setPort change only the stored fields, not this
		// address, so the socket keeps its first target.
		address = new InetSocketAddress(host, port);
		udpSocket = new DatagramSocket();
		// A receive on this socket waits at most 200 ms, then throws SocketTimeoutException.
		udpSocket.setSoTimeout(200);

	}

	/**
	 * 建立连接
	 * 
	 * @throws SocketException
	 */
	public void connect() throws SocketException {
		// A UDP connect sends nothing. It only fixes the peer, so later packets need no address of
		// their own.
		udpSocket.connect(address);
	}

	/**
	 * 已连接时发送数据
	 * 
	 * @param sendBuffer
	 * @throws IOException
	 * 
	 */
	public void sendBroadCastBuffer(byte[] sendBuffer) throws IOException {
		// Before connect(), the buffer is dropped without any exception.
		if (isConnected()) {
			// The packet has no address; the connected socket supplies it. The whole array is
			// sent.
			DatagramPacket sendPacket = new DatagramPacket(sendBuffer,
					sendBuffer.length);
			udpSocket.send(sendPacket);
		}
	}

	/**
	 * 
	 * 判断是否链接
	 * @return
	 */
	private boolean isConnected() {
		return udpSocket.isConnected();
	}

	/**
	 * 
	 * 获取ip地址
	 * @return
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 
	 * 设置ip地址
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 
	 * 获取端口
	 * @return
	 */
	public int getPort() {
		return port;
	}

	
	/**
	 * 
	 * 设置端口
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * 
	 * 获取socket
	 * @return
	 */
	public DatagramSocket getUdpSocket(){
		return udpSocket;
	}

}
