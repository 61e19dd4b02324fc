/*
 * Wraps the construction photo list, with one string reference per picture.
 */
package com.zalneno.gcs.service.bean.orders;

import java.util.List;

/**
 * 施工照片 URLs.
 */
public class PictureList {
    private List<String> pictureList;

    public List<String> getPictureList() {
        return pictureList;
    }
}
