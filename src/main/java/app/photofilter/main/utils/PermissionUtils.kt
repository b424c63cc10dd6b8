/*
 * Tells whether storage or camera permission is held. When it isn't, it asks the system through
 * the fragment and returns false. The caller then has to act on the grant later in the fragment's
 * permission result, where both kinds of request arrive under code 990.
 */
package app.photofilter.main.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtils {

    private const val PERMISSION_REQUEST = 990

    fun hasExternalStoragePermission(fragment: Fragment) =
        hasPermission(fragment, Manifest.permission.READ_EXTERNAL_STORAGE)

    fun hasCameraPermission(fragment: Fragment) = hasPermission(fragment, Manifest.permission.CAMERA)

    /** True when granted; else asks for it through the fragment and answers false. */
    private fun hasPermission(fragment: Fragment, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED)
            return true
        fragment.requestPermissions(arrayOf(permission), PERMISSION_REQUEST)
        return false
    }
}
