/*
 * Stands in for ImagePicker (com.lzy.imagepicker), which no registry serves: the picker's
 * settings and the result ImageGridActivity hands back. The grid picks one picture, as single
 * mode asks; it offers no camera tile and no crop, so showCamera and crop are only kept.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {

    /** Result code of ImageGridActivity when pictures were picked. */
    public static final int RESULT_CODE_ITEMS = 1004;
    /** Result extra: an ArrayList of ImageItem, the picked pictures. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean crop = true;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
