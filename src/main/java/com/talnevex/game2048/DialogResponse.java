/*
 * Callback given whether a dialog's answer was positive.
 */
package com.talnevex.game2048;

public interface DialogResponse {
	void onResponse(boolean wasPositive);
}
