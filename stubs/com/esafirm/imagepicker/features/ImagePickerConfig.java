// Stand-in for esafirm android-image-picker: a plain list of the images in the device's Pictures folder.
package com.esafirm.imagepicker.features;

import java.io.Serializable;

/** How many images may be picked; mode and folder mode are accepted as asked. */
public class ImagePickerConfig implements Serializable {
    private int limit = Integer.MAX_VALUE;
    private ImagePickerMode mode = ImagePickerMode.MULTIPLE;
    private boolean folderMode;

    public int getLimit() {
        return mode == ImagePickerMode.SINGLE ? 1 : limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ImagePickerMode getMode() {
        return mode;
    }

    public void setMode(ImagePickerMode mode) {
        this.mode = mode;
    }

    public boolean isFolderMode() {
        return folderMode;
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
    }
}
