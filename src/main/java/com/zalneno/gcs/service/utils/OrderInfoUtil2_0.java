/*
 * Builds the parameter set for an app payment request from an order, then serializes it into a
 * sorted query string. buildOrderParamMap fills the fixed request fields and a JSON biz_content,
 * and buildOrderParam turns that map into one string.
 */
package com.zalneno.gcs.service.utils;

import com.zalneno.gcs.service.bean.orders.OrdersAllBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝订单参数（签名由服务器完成）
 */
public class OrderInfoUtil2_0 {

    /**
     * 由订单生成支付参数
     * @param appId 支付宝分配的应用id
     * @param rsa2 签名类型 true 为 RSA2，false 为 RSA
     * @param bean 订单，金额取工程师收益，没有时取工单金额
     */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, OrdersAllBean bean) {
        String price = bean.getRevenue() != null ? bean.getRevenue() : bean.getTotalprice();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("out_trade_no", bean.getTicketId());
            // The amount string is read as a double and reformatted with two decimals, so "88.5"
            // becomes "88.50".
            bizContent.put("total_amount", DecimalUtils.format2Decimal(Double.parseDouble(price)));
            bizContent.put("subject", bean.getServiceName());
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        // Uses the device's default time zone and locale.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        params.put("version", "1.0");
        params.put("biz_content", bizContent.toString());
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return params;
    }

    /**
     * 按key排序拼成 key=value&key=value，value 做 URL 编码
     */
    public static String buildOrderParam(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // TreeMap orders the keys alphabetically: app_id, biz_content, charset, method,
            // sign_type, timestamp, version. Only values are encoded, so the space in timestamp
            // becomes "+" and ":" becomes "%3A".
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
