/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalneno.gcs.service.activity.news;

public class C {
}
