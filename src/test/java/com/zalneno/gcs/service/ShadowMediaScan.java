package com.zalneno.gcs.service;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

/**
 * The device's media scan, which Robolectric's media provider lacks: an app that targets below 30 hands the camera
 * a file uri, and the system scans that file into the media store first. This scan answers the file's own uri,
 * which opens the same file as the media uri that a device answers.
 */
@Implements(MediaStore.class)
public class ShadowMediaScan extends ShadowMediaStore {
    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
