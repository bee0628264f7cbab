/* Stand-in for the iFlytek MSC speech SDK (not available): told when a recognizer or recognizer
 * dialog is ready (code 0). */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
