/*
 * Declares an empty interface with no methods in this package.
 */
package com.zalneno.gcs.service.achuanxin;

public interface onStaffInterface {

}
