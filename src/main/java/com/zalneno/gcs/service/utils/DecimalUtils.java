package com.zalneno.gcs.service.utils;

import java.util.Locale;

/**
 * 金额格式化
 */
public class DecimalUtils {

    /**
     * 保留两位小数，不分组，总是用"."作小数点（显示的文字还会被 Double.parseDouble 读回）
     */
    public static String format2Decimal(double value) {
        // Rounds to two places, so 12.5 gives "12.50" and 3 gives "3.00".
        return String.format(Locale.US, "%.2f", value);
    }
}
