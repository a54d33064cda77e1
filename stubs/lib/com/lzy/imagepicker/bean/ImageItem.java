/*
 * Stands in for ImagePicker (com.lzy.imagepicker), which no registry serves: one picture on the
 * device.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** The picture's file. */
    public String path;
}
