// Stand-in for esafirm android-image-picker: a plain list of the images in the device's Pictures folder.
package com.esafirm.imagepicker.features;

/**
 * Only SINGLE; the library also has MULTIPLE.
 */
public enum ImagePickerMode {
    SINGLE
}
