/*
 * Callback that hands back a key object when a dismissal is reported.
 */
package com.zalneno.gcs.service.view;

public interface OnDismissListener {

    void onDismiss(Object key);

}
