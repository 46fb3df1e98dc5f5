package com.taltadex.eyenakClient.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runtime permission checks for taking and attaching photos and files.
 */
object PermissionUtility {

    /**
     * Asked in this order, so grantResults[0..2] are camera, write and read.
     */
    private val CAMERA_PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * True when camera and storage permissions are all granted. Otherwise requests them under
     * permissionCode, through fragment when given so its onRequestPermissionsResult gets the
     * answer, and returns false.
     */
    fun checkCameraPermission(activity: Activity, permissionCode: Int, fragment: Fragment?): Boolean {
        val allGranted = CAMERA_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) return true

        if (fragment != null) {
            @Suppress("DEPRECATION")
            fragment.requestPermissions(CAMERA_PERMISSIONS, permissionCode)
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, permissionCode)
        }
        return false
    }
}
