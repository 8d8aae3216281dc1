/*
 * Callback that receives the zero-based index of the list item the user picked.
 */
package com.talnevex.game2048;

public interface ItemListener {
    void OnItemSelected(int which);
}
