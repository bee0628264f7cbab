/*
 * ConnectThread opens the socket and hands it to ConnectedThread, which reads until the link drops
 * and writes on request. connect() and stop() cancel both current threads under the service's
 * monitor before anything else, so at most one of each is live. Every state change and read chunk
 * is posted to the Handler given at construction.
 */
package cn.eldario.sz.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.eldario.sz.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙串口(RFCOMM)通信服务：连接控控、读写数据。
 * 状态和读到的数据通过构造时传入的Handler发给界面：
 * what 1 状态变化(arg1 = 状态)，what 2 读到数据(arg1 = 长度，obj = byte[])，what 4 已连接的设备名(DEVICE_NAME)。
 */
public class BluetoothService {

	/** 串口服务的UUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** 一次读取的最大字节数 */
	private static final int BUFFER_SIZE = 1024;

	// 连接状态
	public static final int STATE_NONE = 0; // 未连接
	public static final int STATE_LISTEN = 1; // 连接失败或断开，等待重新连接
	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3; // 已连接

	// Handler消息
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 4;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	/**
	 * 设置当前状态并通知界面
	 */
	private synchronized void setState(int state) {
		LogUtil.log(getClass(), "setState " + mState + " -> " + state);
		mState = state;
		// arg1 carries the new state; arg2 is unused and set to -1.
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * 获取当前连接状态
	 */
	public synchronized int getState() {
		return mState;
	}

	/**
	 * 连接设备，已有的连接先断开
	 * 
	 * @param device
	 * @param secure
	 *            是否使用安全(需配对)的RFCOMM连接
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// The thread starts before the state is set, but a fast failure cannot overtake it.
		// connectionFailed() calls the synchronized setState, which waits until connect() releases
		// the monitor, so CONNECTING is posted before LISTEN.
		setState(STATE_CONNECTING);
	}

	/**
	 * 连接建立后开始收发数据
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// The finished ConnectThread is dropped without cancel(), because cancelling would close
		// the socket now handed to ConnectedThread.
		mConnectThread = null;
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothActivity.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// The device name is posted before CONNECTED, so the Handler receives it first.
		setState(STATE_CONNECTED);
	}

	/**
	 * 断开并停止所有线程
	 */
	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState(STATE_NONE);
	}

	/**
	 * 向已连接的设备写数据，未连接时不发送
	 * 
	 * @param out
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			// The thread reference is taken under the lock but the write is done outside it, so a
			// slow write does not hold up connect() or stop().
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * 连接失败
	 */
	private void connectionFailed() {
		setState(STATE_LISTEN);
	}

	/**
	 * 连接断开
	 */
	private void connectionLost() {
		setState(STATE_LISTEN);
	}

	/**
	 * 连接设备的线程
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private volatile boolean canceled = false;

		public ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				if (secure) {
					tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				}
			} catch (IOException e) {
				LogUtil.e(getClass(), "create socket failed : " + e.getMessage());
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			setName("BluetoothConnectThread");
			// 搜索会拖慢连接，连接前先停止
			if (mAdapter != null) {
				mAdapter.cancelDiscovery();
			}
			if (mmSocket == null) {
				connectionFailed();
				return;
			}
			try {
				mmSocket.connect();
			} catch (IOException e) {
				LogUtil.e(getClass(), "connect failed : " + e.getMessage());
				try {
					mmSocket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// cancel() closes the socket, which makes connect() throw; the flag keeps that
				// deliberate close from being reported as a failure.
				if (!canceled) {
					connectionFailed();
				}
				return;
			}
			// cancel() is only called from connect() and stop(), which hold this monitor. Checking
			// the flag under it means a cancelled attempt never becomes the active connection.
			synchronized (BluetoothService.this) {
				if (!canceled) {
					connected(mmSocket, mmDevice);
				}
			}
		}

		public void cancel() {
			canceled = true;
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 连接建立后收发数据的线程
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private volatile boolean canceled = false;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				LogUtil.e(getClass(), "get stream failed : " + e.getMessage());
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			setName("BluetoothConnectedThread");
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytes;
			while (!canceled) {
				try {
					// Blocks until data arrives; closing the socket in cancel() makes it throw,
					// which ends the loop.
					bytes = mmInStream.read(buffer);
					// End of stream is handled like a read error: the link is reported as lost.
					if (bytes < 0) {
						throw new IOException("stream closed");
					}
					// 每次读到的数据单独拷贝，界面处理时不会被下一次读取覆盖
					mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				} catch (Exception e) {
					// Only a drop not caused by cancel() moves the state to LISTEN.
					if (!canceled) {
						LogUtil.e(getClass(), "disconnected : " + e.getMessage());
						connectionLost();
					}
					break;
				}
			}
		}

		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
			} catch (Exception e) {
				// Write errors are only logged and leave the connection state unchanged.
				LogUtil.e(getClass(), "write failed : " + e.getMessage());
			}
		}

		public void cancel() {
			canceled = true;
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
