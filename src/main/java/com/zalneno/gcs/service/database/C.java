/*
 * Declares an empty class in the database package, with no fields or methods.
 */
package com.zalneno.gcs.service.database;

public class C {
}
