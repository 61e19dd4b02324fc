package com.zalneno.gcs.service.activity.order;

//服务订单Fragment接口回调的传值
public interface IOrderFragmentPassValue {
    //传值给主Activity，更改status
    public void passValue(String value);
}
