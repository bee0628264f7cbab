/* Stand-in for Espressif's ESPTouch library (the modified fork the app calls; not available):
 * callbacks of a running EsptouchTask, called on the thread that runs executeForResults. */
package com.espressif.iot.esptouch.task;

public interface IEsptouchListener {

	/**
	 * A device answered the smart-config data.
	 */
	void onEsptouchResultAdded(IEsptouchResult result);

	/**
	 * Sending has ended (time-out, interrupt, or all expected devices answered).
	 * 
	 * @param isSuccess
	 *            true when the expected devices answered or the caller marked the task as succeeded
	 *            (setIsSucceed(true)) before interrupting it
	 */
	void sendComplete(boolean isSuccess);
}
