// A small stand-in for the com.theartofdev.edmodo image cropper library, written for this app,
// with only the members the app calls: the option enums, not the view itself.
package com.theartofdev.edmodo.cropper

/**
 * Holds the crop options passed to CropImage.ActivityBuilder.
 */
class CropImageView private constructor() {

    enum class Guidelines { OFF, ON_TOUCH, ON }

    enum class CropShape { RECTANGLE, OVAL }
}
