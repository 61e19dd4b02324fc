/*
 * Plain data holder for one video: title, id, duration, size and file path.
 */
package com.zalneno.gcs.service.achuanxin;

public class VideoEntity {


    public String title;
    public int ID;
    public int duration;
    public int size;
    public String filePath;


}
