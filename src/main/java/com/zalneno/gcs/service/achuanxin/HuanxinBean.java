package com.zalneno.gcs.service.achuanxin;

import java.util.List;

/**
 * 聊天用户信息列表 (server/user/userInfoList), in the order of the ids asked.
 */
public class HuanxinBean {
    private String result;
    private List<HuanxinUserBean> body;

    public String getResult() {
        return result;
    }

    public List<HuanxinUserBean> getBody() {
        return body;
    }
}
