/* Stand-in for Espressif's ESPTouch library (the modified fork the app calls; not available):
 * one device that answered the smart-config broadcast. The app only receives it. */
package com.espressif.iot.esptouch.task;

public interface IEsptouchResult {
}
