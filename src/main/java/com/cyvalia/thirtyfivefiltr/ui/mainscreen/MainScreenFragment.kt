/*
 * Start screen from which the user picks an image through a content chooser, takes a camera photo,
 * opens the history screen or quits; a chosen image is passed on to the result screen. Camera
 * capture writes into a file created before launch. Its path is kept in photoPath, saved in
 * onSaveInstanceState and restored in onActivityCreated so that it outlives the round trip to the
 * camera app. onActivityResult routes by request code: a camera result goes through
 * loadScaledPhoto, and a picked URI goes straight to navigateToResult. Screen creation and each
 * click on the choose-photo, take-photo and recent-edits buttons also report through EventTracker
 * with EventForwarder callbacks.
 */
package com.cyvalia.thirtyfivefiltr.ui.mainscreen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.cyvalia.thirtyfivefiltr.R
import com.cyvalia.thirtyfivefiltr.ui.MainActivity
import app.photofilter.main.utils.ImageFileUtils
import app.photofilter.main.utils.PermissionUtils
import app.analytics.sdk.forwarding.EventForwarder
import app.analytics.sdk.tracking.EventTracker
import java.io.File
import java.io.IOException
import kotlin.math.max

class MainScreenFragment : Fragment(R.layout.fragment_start) {

    /**
     * Path of the file the camera app writes into. It is set in takePhoto before launch and read
     * in loadScaledPhoto and navigateToResult after the result.
     */
    private var photoPath: String? = null

    companion object {
        /**
         * These codes only need to differ so that onActivityResult can tell the camera result from
         * the picker result.
         */
        private const val TAKE_PHOTO_REQUEST = 992
        private const val PICK_PHOTO_REQUEST = 991
    }

    /**
     * Opens default camera app, sends path for the expected photo
     */
    fun takePhoto() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // resolveActivity returns null when no app handles image capture, and then the click does
        // nothing.
        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {

            // Create the File where the photo should go
            var fileAndPath: Pair<File, String>? = null
            // On IOException fileAndPath stays null and the camera is not launched.
            try {
                fileAndPath = ImageFileUtils.createImageFile(requireContext())
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            if (fileAndPath != null) {
                // Stored before launch because the camera result Intent is not read; the photo is
                // found again through this path.
                photoPath = fileAndPath.second
                // Continue only if the File was successfully created

                val photoURI: Uri =
                    FileProvider.getUriForFile( // Will send file locally via provided authority string!
                        requireContext(),
                        getString(R.string.file_provider_authority),
                        fileAndPath.first
                    )
                // The camera app writes the full-size image to this content URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST)
            }
        }
    }

    /**
     * Decodes the file at photoPath downsampled to roughly the size of the layout holding the
     * choose-photo button, then navigates on success.
     */
    fun loadScaledPhoto() {
        // Get the dimensions of the View
        val containerWidth =
            (requireView().findViewById<Button>(R.id.btn_start_choose_photo).parent as ConstraintLayout).width
        val containerHeight =
            (requireView().findViewById<Button>(R.id.btn_start_choose_photo).parent as ConstraintLayout).height

        // Get the dimensions of the bitmap
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true // Get decode info (width and height without loading the whole image)
        BitmapFactory.decodeFile(photoPath, bmOptions)
        val photoW: Int = bmOptions.outWidth // pic width
        val photoH: Int = bmOptions.outHeight // pic height

        // Determine how much to scale down the image
        val scaleFactor: Int = max(1, minOf(photoW/containerWidth, photoH/containerHeight))

        // Decode the image file into a Bitmap large enough to fill the container
        bmOptions.apply {
            inJustDecodeBounds = false
            inSampleSize = scaleFactor // kinda resolution divider
            inPurgeable = true
        }
        // decodeFile returns null when the file cannot be decoded, and then no navigation happens.
        val takenBitmap: Bitmap? = BitmapFactory.decodeFile(photoPath, bmOptions)
        if (takenBitmap != null) {
            // The bitmap only signals success; navigateToResult sends photoPath, not the bitmap.
            navigateToResult(null, takenBitmap)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The elvis operator keeps the current photoPath when there is no saved state or no saved
        // key.
        photoPath = savedInstanceState?.getString("photoPath") ?: photoPath

        EventTracker.trackEvent(
                activity as MainActivity,
                { key: String, activity: Activity -> EventForwarder.forward(key, activity) },
                { appKey: String, key: String, activity: Activity -> EventForwarder.forward(appKey, key, activity) }
        )

        requireView().findViewById<Button>(R.id.btn_quit).setOnClickListener {
            (activity as MainActivity).finish()
        }

        requireView().findViewById<Button>(R.id.btn_start_choose_photo).setOnClickListener {
            EventTracker.trackEvent(
                    activity as MainActivity,
                    { key: String, activity: Activity -> EventForwarder.forward(key, activity) },
                    { appKey: String, key: String, activity: Activity -> EventForwarder.forward(appKey, key, activity) }
            )
            // The chooser opens only when hasExternalStoragePermission returns true.
            if (PermissionUtils.hasExternalStoragePermission(this)) {
                val pickImageIntent = Intent().apply {
                    type = "image/*"
                    action = Intent.ACTION_GET_CONTENT
                }
                startActivityForResult(
                    Intent.createChooser(pickImageIntent, getString(R.string.select_picture)),
                    PICK_PHOTO_REQUEST
                )
            }
        }

        requireView().findViewById<Button>(R.id.btn_start_take_photo).setOnClickListener {
            EventTracker.trackEvent(
                    activity as MainActivity,
                    { key: String, activity: Activity -> EventForwarder.forward(key, activity) },
                    { appKey: String, key: String, activity: Activity -> EventForwarder.forward(appKey, key, activity) }
            )
            if (PermissionUtils.hasCameraPermission(this))
                takePhoto()
        }

        requireView().findViewById<Button>(R.id.btn_recent_edits).setOnClickListener {
            EventTracker.trackEvent(
                    activity as MainActivity,
                    { key: String, activity: Activity -> EventForwarder.forward(key, activity) },
                    { appKey: String, key: String, activity: Activity -> EventForwarder.forward(appKey, key, activity) }
            )
            if (PermissionUtils.hasExternalStoragePermission(this)) {
                findNavController().navigate(R.id.action_startFragment_to_historyFragment)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same key that onActivityCreated reads back.
        outState.putString("photoPath", photoPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera branch ignores data and relies on photoPath. The picker branch needs a
        // non-null data URI.
        if (requestCode == TAKE_PHOTO_REQUEST && resultCode == Activity.RESULT_OK) {
            loadScaledPhoto()
        } else if (requestCode == PICK_PHOTO_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val choosedImageUri = data.data
            if (choosedImageUri != null)
                navigateToResult(choosedImageUri, null)
        }
    }

    /**
     * Uri is present for picked image, bitmap is present for taken photo
     */
    fun navigateToResult(imgUri: Uri?, imgBitmap: Bitmap?) {
        // For a picked image only "imgUri" is set, holding the URI string. For a camera photo a
        // non-null bitmap puts photoPath under "imgPath". If both arguments are non-null, both
        // keys are written.
        findNavController().navigate(R.id.action_startFragment_to_resultFragment, Bundle().apply {
            imgUri?.apply { putString("imgUri", this.toString()) }
            imgBitmap?.apply { putString("imgPath", photoPath) }
        })
    }

}
