/* Stand-in for Espressif's ESPTouch library (the modified fork the app calls; not available):
 * the smart-config task. */
package com.espressif.iot.esptouch.task;

import java.io.IOException;
import java.util.List;

public interface IEsptouchTask {

	void setEsptouchListener(IEsptouchListener esptouchListener);

	/**
	 * Sends the smart-config data until expectTaskResultCount devices answered, the task is
	 * interrupted or it times out. Blocks; call it off the main thread.
	 * 
	 * @return the devices that answered
	 * @throws IOException
	 *             when the data cannot be sent
	 */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws IOException;

	/**
	 * Marks whether the pairing succeeded by other means; reported by sendComplete when the task is
	 * interrupted.
	 */
	void setIsSucceed(boolean isSucceed);

	/**
	 * Stops sending; executeForResults returns soon after.
	 */
	void interrupt();
}
