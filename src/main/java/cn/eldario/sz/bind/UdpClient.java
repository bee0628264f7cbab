package cn.eldario.sz.bind;

/**
 * 向设备发送UDP信令。每次发送用一个 UdpConnector 连到目标后发出，再关闭；
 * 目标可以是广播地址，所以打开了广播。
 */
public class UdpClient {

	private static UdpClient instance;

	private UdpClient() {
	}

	public static synchronized UdpClient getInstance() {
		if (instance == null) {
			instance = new UdpClient();
		}
		return instance;
	}

	/**
	 * 发送一个数据报
	 * 
	 * @param address
	 *            目标地址(可以是广播地址)
	 * @param port
	 *            目标端口
	 * @param data
	 *            数据
	 * @throws Exception
	 *             地址无效或发送失败
	 */
	public void sendBroadCastSignaling(String address, int port, byte[] data) throws Exception {
		UdpConnector connector = new UdpConnector(address, port);
		try {
			connector.getUdpSocket().setBroadcast(true);
			connector.connect();
			connector.sendBroadCastBuffer(data);
		} finally {
			connector.getUdpSocket().close();
		}
	}
}
