package com.zalneno.gcs.service.achuanxin;

/**
 * 聊天用户: the chat id, the name and the picture URL.
 */
public class HuanxinUserBean {
    private String userId;
    private String appellation;
    private String headPortrait;

    public String getUserId() {
        return userId;
    }

    public String getAppellation() {
        return appellation;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }
}
