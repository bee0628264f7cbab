/*
 * Unpairs a Bluetooth device by calling BluetoothDevice's hidden removeBond method through
 * reflection.
 */
package cn.eldario.sz.bluetooth.newapi;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙的隐藏接口，通过反射调用
 */
public class ClsUtils {

	/**
	 * 解除与设备的配对
	 * 
	 * @param btDevice
	 * @return 系统是否接受了解除配对的请求
	 * @throws Exception
	 *             系统没有该接口或调用失败
	 */
	public static boolean removeBond(BluetoothDevice btDevice) throws Exception {
		// Throws NoSuchMethodException when the platform has no such method, and the caller
		// receives it through throws Exception.
		Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}
}
