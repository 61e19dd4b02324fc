/*
 * Callback that reports a selected item by its integer position.
 */
package com.zalneno.gcs.service.view;

public interface OnItemSelectedListener {

    void onItemSelected(int position);

}
