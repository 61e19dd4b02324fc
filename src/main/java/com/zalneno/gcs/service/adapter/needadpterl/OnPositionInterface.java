/*
 * Callback contract for reporting a clicked list position as an int.
 */
package com.zalneno.gcs.service.adapter.needadpterl;

public interface OnPositionInterface {
    public void setPositionClick(int position);
}
