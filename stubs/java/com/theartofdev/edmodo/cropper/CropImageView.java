package com.theartofdev.edmodo.cropper;

/**
 * Stands in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper,
 * not served): only the guideline choice the app passes to the cropper.
 */
public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
