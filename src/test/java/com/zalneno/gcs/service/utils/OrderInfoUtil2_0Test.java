/*
 * Checks that buildOrderParamMap fills Alipay app-pay fields from an order bean, and that
 * buildOrderParam joins them as URL-encoded key=value pairs sorted by key.
 */
package com.zalneno.gcs.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalneno.gcs.service.bean.orders.OrdersAllBean;

import java.util.Map;

import org.junit.Test;

public class OrderInfoUtil2_0Test {

    @Test
    public void orderParamsAreSortedUrlEncodedPairs() {
        OrdersAllBean bean = new OrdersAllBean();
        bean.setTicketId("T100");
        bean.setRevenue("1999.5");
        bean.setTotalprice("3000");
        bean.setServiceName("安装调试服务");
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("2021000000000000", false, bean);
        // The timestamp is the current time, so only its form is checked before it is pinned to a
        // fixed value for the expected string.
        assertTrue(params.get("timestamp").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        params.put("timestamp", "2024-01-02 03:04:05");

        // total_amount is the revenue with two decimals (1999.5 becomes 1999.50), not totalprice;
        // spaces encode as + and colons as %3A.
        assertEquals("app_id=2021000000000000"
                + "&biz_content=%7B%22out_trade_no%22%3A%22T100%22%2C%22total_amount%22%3A%221999.50%22"
                + "%2C%22subject%22%3A%22%E5%AE%89%E8%A3%85%E8%B0%83%E8%AF%95%E6%9C%8D%E5%8A%A1%22"
                + "%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%7D"
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA"
                + "&timestamp=2024-01-02+03%3A04%3A05&version=1.0",
                OrderInfoUtil2_0.buildOrderParam(params));
    }
}
