/*
 * Compares dotted version strings numerically.
 */
package com.zalneno.gcs.service.utils;

/**
 * 版本号比较
 */
public class CompareUtils {

    /**
     * 按"."分段逐段比较数字，缺少的段按0算，如 1.2 < 1.10，1.0 = 1
     * @return 第一个小返回-1，相等返回0，第一个大返回1
     */
    public static int compareStr(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Segments are parsed as ints, so "1.2" against "1.10" compares 2 with 10 and returns
            // -1. A segment that is not a number throws NumberFormatException.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }
}
