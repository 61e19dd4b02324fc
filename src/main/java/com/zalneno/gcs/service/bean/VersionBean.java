package com.zalneno.gcs.service.bean;

/**
 * 版本信息: versions below limitVersion must upgrade, below lastVersion may.
 */
public class VersionBean {
    private String limitVersion;
    private String lastVersion;
    private String content;

    public String getLimitVersion() {
        return limitVersion;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getContent() {
        return content;
    }
}
