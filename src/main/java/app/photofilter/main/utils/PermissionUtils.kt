package app.photofilter.main.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtils {

    private const val PERMISSION_REQUEST = 990

    fun hasExternalStoragePermission(fragment: Fragment) = hasPermissions(
        fragment, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun hasCameraPermission(fragment: Fragment) = hasPermissions(fragment, Manifest.permission.CAMERA)

    /** True when all are granted; else asks for them through the fragment and answers false. */
    private fun hasPermissions(fragment: Fragment, vararg permissions: String): Boolean {
        if (permissions.all {
                ContextCompat.checkSelfPermission(fragment.requireContext(), it) == PackageManager.PERMISSION_GRANTED
            }) return true
        fragment.requestPermissions(permissions, PERMISSION_REQUEST)
        return false
    }
}
