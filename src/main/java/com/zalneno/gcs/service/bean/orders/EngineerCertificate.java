/*
 * Serializable so a certificate can travel inside Intent or Bundle extras.
 */
package com.zalneno.gcs.service.bean.orders;

import java.io.Serializable;

/**
 * 工程师证书.
 */
public class EngineerCertificate implements Serializable {
    private String cfName;//证书名称

    public String getCfName() {
        return cfName;
    }
}
