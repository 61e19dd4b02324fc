/*
 * Wraps a list of OrdersAllBean in a package-visible field named body.
 */
package com.zalneno.gcs.service.bean.orders;

import java.util.List;

public class OrdersAllBeanList {
    List<OrdersAllBean> body;

    public List<OrdersAllBean> getBody() {
        return body;
    }

    public void setBody(List<OrdersAllBean> body) {
        this.body = body;
    }
}
