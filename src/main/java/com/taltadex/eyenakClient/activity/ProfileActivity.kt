/*
 * Shows the signed-in user's profile screen and handles its actions: switching between English and
 * Arabic, opening the password and notification screens, logging out, and replacing the profile
 * image. The image path runs from the camera icon through a permission check to a picker dialog,
 * then to the camera or gallery, then to an oval crop, and ends in a multipart upload through the
 * view model. The upload response writes the new image name into the stored user details. The
 * `uri` field and the two request-code fields link each launched screen to its branch in
 * onActivityResult. Logging out clears the token and the stored user, then returns to the login
 * screen.
 */
package com.taltadex.eyenakClient.activity

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.base.BaseDarkActivity
import com.taltadex.eyenakClient.databinding.ActivityProfileBinding
import com.taltadex.eyenakClient.models.AppVersion
import com.taltadex.eyenakClient.models.UploadImageResp
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.AppSession
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.DialogUtils
import com.taltadex.eyenakClient.utils.FileUtils
import com.taltadex.eyenakClient.utils.MyApplication
import com.taltadex.eyenakClient.utils.observerViewModel
import com.taltadex.eyenakClient.viewModel.ProfileViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_profile.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileActivity :
    BaseDarkActivity<ActivityProfileBinding, ProfileViewModel>(ProfileViewModel::class.java),
    View.OnClickListener {


    /**
     * Holds the cropped image from the last crop result; it is set just before the multipart part
     * is built from it.
     */
    private var file: File? = null
    private var part: MultipartBody.Part? = null
    /**
     * Assigned in takePicture before the camera opens and read when the camera result arrives;
     * reading a lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uri: Uri
    /**
     * Always this same instance; used as the Context and the launching Activity throughout.
     */
    private var currActivity: Activity = this@ProfileActivity
    /**
     * REQUEST_CAMERA and RESULT_LOAD are matched in onActivityResult; their distinct values (430
     * and 420) are what separate a camera result from a gallery result.
     */
    private var REQUEST_CAMERA = 430
    private var RESULT_LOAD = 420


    override fun getLayout(): Int {
        return R.layout.activity_profile
    }

    /**
     * Order matters: setData writes a default version into tvVersion, and getVersionName then
     * overwrites it with the installed versionName; if the package lookup fails, the default
     * stays.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.profileViewModel = viewModel
        setListener()
        // The label names the language the user would switch to: "en" shows the Arabic label, and
        // any other locale shows the English one.
        if (AppSession.locale == "en") {
            tvLanguage.text = getString(R.string.arabic)
        } else {
            tvLanguage.text = getString(R.string.english)
        }
        setData()
        getVersionName()
    }

    private fun setListener() {
        llLanguageChange.setOnClickListener(this)
        llLogout.setOnClickListener(this)
        ivCamera.setOnClickListener(this)
        llChangePassword.setOnClickListener(this)
        ivProfileBack.setOnClickListener(this)
        llNotification.setOnClickListener(this)
        // The view-model observers are attached here, so results reach their handlers only because
        // onCreate calls setListener.
        viewModelInitialize()
    }

    /**
     * Looks up this app's own package with flags 0 and shows its versionName.
     */
    private fun getVersionName() {
        val pInfo: PackageInfo
        try {
            pInfo = currActivity.packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            tvVersion.text = version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Routes the error, logout and image-upload streams to their handlers, with this activity as
     * the owner.
     */
    private fun viewModelInitialize() {
        observerViewModel(this, viewModel.errorResponse, this::onHandleErrorRes)
        observerViewModel(this, viewModel.liveLogoutApiResponse, this::onHandleLogoutApiResponse)
        observerViewModel(this, viewModel.liveDataImageData, this::onHandleImageResponse)
    }

    /**
     * Always hides the progress dialog, but acts only on an UploadImageResp: it copies the new
     * image name into the stored user details and saves them, so the next setData builds its URL
     * from the new name. If no user details are stored, nothing is saved.
     */
    private fun onHandleImageResponse(res: Any) {
        progressDialog?.dismiss()
        if (res is UploadImageResp) {
            val imageStr = res.profile_image
            val userDetails = AppPreferences.getInstance(this@ProfileActivity).userDetails
            if (userDetails != null) {
                userDetails.user.profile_image = imageStr
                AppPreferences.getInstance(this@ProfileActivity).saveUserDetails(userDetails)
            }

        }

    }

    /**
     * Does not inspect the result. It clears the token from the session and preferences, drops the
     * stored user, opens login, and finishes so that Back cannot return to this screen.
     */
    private fun onHandleLogoutApiResponse(result: Any) {
        progressDialog?.dismiss()
        AppSession.userToken = ""
        AppPreferences.getInstance(MyApplication.appContext).clearFromPref(Constants.KEY_TOKEN)
        AppPreferences.getInstance(this@ProfileActivity).clearUserDetails()
        LoginActivity.open(currActivity)
        finish()
    }


    /**
     * Shared failure path for logout and upload: it hides the progress dialog shown before either
     * call, then prints the message and shows it as a toast.
     */
    private fun onHandleErrorRes(error: String) {
        progressDialog?.dismiss()
        println(error)
        DialogUtils.showToast(this@ProfileActivity, error, true)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setData() {
        val appVersion = AppVersion()
        tvVersion.text = appVersion.app_version
        val userDetails = AppPreferences.getInstance(currActivity).userDetails
        if (userDetails != null) {
            // The base constant and the stored name are joined with no separator; for a name
            // "u7.png" the URL is USER_IMAGE_URL followed directly by "u7.png".
            val imageUrl =
                Constants.USER_IMAGE_URL + userDetails.user.profile_image
            FileUtils.setPicassoImage(imageUrl, ivUserProfiles, R.drawable.ic_user)
            tvUserName.text = userDetails.user.name
            tvUserEmail.text = userDetails.user.email
        }

    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivCamera -> {
                // Returns true only when all three permissions are already held. Otherwise it
                // requests them with code 100, and the picker opens later from
                // onRequestPermissionsResult.
                val readWrite = checkCameraPermission(currActivity, 100, null)
                if (readWrite) {
                    choosePicker()
                }
            }
            R.id.ivProfileBack -> onBackPressed()

            R.id.llLanguageChange -> {
                // Toggles en to ar and ar to en, and treats any other value as a switch to en.
                // Each branch saves the choice, updates localeEnglish, reopens HomeActivity with
                // 1, and finishes this screen.
                when (AppSession.locale) {
                    "en" -> {
                        AppSession.locale = "ar"
                        AppPreferences.getInstance(currActivity)
                            .saveInPreference(Constants.KEY_PREF_USER_LANGUAGE, AppSession.locale)
                        AppSession.localeEnglish = false
                        HomeActivity.open(currActivity, 1)
                        finish()
                    }
                    "ar" -> {
                        AppSession.locale = "en"
                        AppPreferences.getInstance(currActivity)
                            .saveInPreference(Constants.KEY_PREF_USER_LANGUAGE, AppSession.locale)
                        AppSession.localeEnglish = true
                        HomeActivity.open(currActivity, 1)
                        finish()
                    }
                    else -> {
                        AppSession.locale = "en"
                        AppPreferences.getInstance(currActivity)
                            .saveInPreference(Constants.KEY_PREF_USER_LANGUAGE, AppSession.locale)
                        AppSession.localeEnglish = true
                        HomeActivity.open(currActivity, 1)
                        finish()
                    }
                }
            }

            R.id.llChangePassword -> ChangePasswordActivity.open(currActivity)

            R.id.llNotification -> {
                NotificationActivity.open(currActivity)

            }

            R.id.llLogout -> {
                // Calls logout only when the connection check passes. The progress dialog shown
                // here is dismissed by the logout handler or the error handler.
                if (checkInternetConnection()) {
                    progressDialog?.show()
                    viewModel.executeLogoutApi(AppSession.deviceId)
                }
            }

        }
    }

    /**
     * Builds a cancelable picker dialog. Each option dismisses the dialog before it launches the
     * camera or the gallery, so the dialog is gone when control returns.
     */
    private fun choosePicker() {

        val dialog = Dialog(currActivity, R.style.DialogOtp)
        val view = currActivity.layoutInflater.inflate(R.layout.dialog_pick_image, null)
        dialog.setContentView(view)
        dialog.setCancelable(true)

        view.findViewById<LinearLayout>(R.id.llCamera).setOnClickListener {
            dialog.dismiss()
            takePicture()
        }

        view.findViewById<LinearLayout>(R.id.llGallery).setOnClickListener {
            dialog.dismiss()
            galleryIntent()
        }

        view.findViewById<ImageView>(R.id.ivCloses).setOnClickListener {
            dialog.dismiss()
        }
        // Fills the whole window, anchored at the bottom, with a transparent background, so only
        // the inflated layout draws.
        dialog.window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

    }

    private fun takePicture() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val mediaFile: File = getOutputMediaFile()!!
            uri = Uri.fromFile(mediaFile)
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                currActivity,
                currActivity.applicationContext.packageName + ".provider",
                mediaFile
            ) else Uri.fromFile(mediaFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Setting flags replaces any existing flags with read access; addFlags then adds write
            // access for the camera app.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the app-specific external directory for DIRECTORY_DOWNLOADS + "/Media", with an
     * "Images" subfolder. It returns null only when that folder is missing and cannot be created.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(
            currActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/Media"), "Images"
        )

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }

        // The file name follows IMG_<yyyyMMdd_HHmmss>.jpg, to the second, in the default locale's
        // formatting.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile: File = File(
            "${mediaStorageDir.path}" + File.separator + "IMG_" + timeStamp + ".jpg"
        )

        return mediaFile
    }

    /**
     * The chosen image comes back in data.data under RESULT_LOAD.
     */
    private fun galleryIntent() {
        try {
            val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(i, RESULT_LOAD)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The three checkSelfPermission results are summed and compared with PERMISSION_GRANTED (0).
     * Granted is 0 and denied is -1, so only all-granted gives 0; for example, 0 + -1 + 0 = -1
     * triggers the request. Below API 23 it returns true without checking. The request goes
     * through the fragment if one is given, otherwise through this activity.
     */
    fun checkCameraPermission(
        activity: Activity,
        permissionCode: Int,
        fragment: Fragment?
    ): Boolean {
        var isPermissionGranted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    currActivity, permission.CAMERA
                ) + ContextCompat.checkSelfPermission(
                    activity, permission.WRITE_EXTERNAL_STORAGE
                ) + ContextCompat.checkSelfPermission(
                    activity, permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                isPermissionGranted = false
                if (fragment != null) {
                    fragment.requestPermissions(
                        arrayOf(
                            permission.CAMERA,
                            permission.WRITE_EXTERNAL_STORAGE,
                            permission.READ_EXTERNAL_STORAGE
                        ), permissionCode
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        currActivity,
                        arrayOf(
                            permission.CAMERA,
                            permission.WRITE_EXTERNAL_STORAGE,
                            permission.READ_EXTERNAL_STORAGE
                        ),
                        permissionCode
                    )
                }
            }
        }
        return isPermissionGranted
    }

    /**
     * Handles only code 100. The fast path checks the first two results, CAMERA and
     * WRITE_EXTERNAL_STORAGE, and does not look at READ_EXTERNAL_STORAGE.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                choosePicker()
            } else {
                // Checks all three permissions again without asking: opens the picker if they are
                // all held. A denial is not asked again here, so "don't ask again" cannot loop, and
                // an interrupted request (empty arrays) opens nothing.
                if (grantResults.isNotEmpty() &&
                    permissions.all { ContextCompat.checkSelfPermission(currActivity, it) == PackageManager.PERMISSION_GRANTED }
                ) choosePicker()
            }
        }
    }

    /**
     * Dispatches by request code: camera and gallery results go to the cropper, and the crop
     * result is uploaded. Both crop launches use a 150:150 (square) aspect ratio with an oval
     * overlay and guidelines.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A camera result carries no image data; the photo was written to the `uri` passed as
        // EXTRA_OUTPUT, so the field is used instead.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                CropImage.activity(uri).setAspectRatio(150, 150)
                    .setGuidelines(CropImageView.Guidelines.ON).setCropShape(
                        CropImageView.CropShape.OVAL
                    ).start(this)
            }
        } else if (requestCode == RESULT_LOAD) {
            if (resultCode == RESULT_OK && null != data) {
                try {
                    // A result with no Uri makes the !! throw; the catch logs it and no crop
                    // starts.
                    val selectedImage = data.data!!
                    CropImage.activity(selectedImage).setAspectRatio(150, 150)
                        .setGuidelines(CropImageView.Guidelines.ON).setCropShape(
                            CropImageView.CropShape.OVAL
                        ).start(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked, so the error branch can use it
            // too.
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                val resultUri = result.uri
                file = File(resultUri.path!!)
                val requestBody =
                    RequestBody.create("image/*".toMediaTypeOrNull(), file!!)
                part =
                    MultipartBody.Part.createFormData("profile_image", file!!.name, requestBody)
                Glide.with(currActivity).load(file!!)
                    .centerCrop()
                    .placeholder(R.drawable.user_placeholder)
                    .into(ivUserProfiles)
                progressDialog?.show()
                viewModel.uploadProfileImage(part)


                var PathHolder: ArrayList<String> = ArrayList()

                PathHolder.add(resultUri.toString())

                Log.d("", "" + PathHolder)

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                DialogUtils.showToast(this@ProfileActivity, error.toString(), true)
            }
        }
    }

    companion object {
        /**
         * Starts this screen from the given activity with no extras.
         */
        fun open(currActivity: Activity) {
            val intent = Intent(currActivity, ProfileActivity::class.java)
            currActivity.startActivity(intent)
        }
    }
}
