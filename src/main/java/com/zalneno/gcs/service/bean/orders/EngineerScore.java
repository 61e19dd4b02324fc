package com.zalneno.gcs.service.bean.orders;

import java.io.Serializable;

/**
 * 评价: the stars ("1"-"5") for attitude and skill and the comment.
 */
public class EngineerScore implements Serializable {
    private String satisfaction;//服务态度
    private String speciality;//技术水平
    private String comment;//评价内容

    public String getSatisfaction() {
        return satisfaction;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getComment() {
        return comment;
    }
}
