/*
 * Declares three UI requests: an item list, a confirm dialog and a text dialog.
 */
package com.talnevex.game2048;

public interface AndroidHandler {
	void showList(String[] items, ItemListener listener);
	void showConfirmDialog(DialogResponse response);
	void showTextDialog(String title, String text);
}
