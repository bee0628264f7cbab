/*
 * Saves whether Bluetooth is on and later turns it off if it was saved as off. saveBluetoothState
 * stores the enabled flag through SharedPrefHelper only when a default adapter exists.
 * resetBluetooth reads that flag back and disables an adapter that is on now but was saved as off,
 * so saving must happen first.
 */
package cn.eldario.sz.bluetooth;

import android.bluetooth.BluetoothAdapter;

import cn.eldario.sz.framework.spfs.SharedPrefHelper;

public class BluetoothUtil {
    public static void saveBluetoothState(){
        boolean blueToothValiable = isBlueToothValiable();
        if(blueToothValiable){
            SharedPrefHelper spr = SharedPrefHelper.getInstance();
            spr.setBluetoothStatues(isBlueToothOpen());
        }
    }

    public static boolean isBlueToothValiable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter!=null;
    }
    
    /**
     * Returns false, not an error, on hardware with no Bluetooth adapter.
     */
    public static boolean isBlueToothOpen() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ( mBluetoothAdapter == null )
        {
            return false;
        }
        return mBluetoothAdapter.isEnabled();
    }
    
    public static void resetBluetooth(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null)
            return;
        SharedPrefHelper spr = SharedPrefHelper.getInstance();
        boolean bluetoothStatues = spr.isBluetoothStatues();
        if(bluetoothStatues == false && isBlueToothOpen()){
            mBluetoothAdapter.disable();
        }
    }

}
