// Stand-in for esafirm android-image-picker: a plain list of the images in the device's Pictures folder.
package com.esafirm.imagepicker.features;

import java.io.Serializable;

/** The picker's settings, accepted as asked: the stand-in picker answers with one image. */
public class ImagePickerConfig implements Serializable {
    public void setLimit(int limit) {
    }

    public void setMode(ImagePickerMode mode) {
    }

    public void setFolderMode(boolean folderMode) {
    }
}
