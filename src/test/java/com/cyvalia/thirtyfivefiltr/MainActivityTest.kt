/*
 * Robolectric tests that drive MainActivity by clicking buttons and feeding back activity results,
 * then check the current nav destination. Analytics events are counted as log lines with the
 * EventForwarder tag, and the count grows through a test: one for startup and one per button
 * click. Photos are written as PNGs of distinct widths, so the width of the shown bitmap tells
 * which file was displayed.
 */
package com.cyvalia.thirtyfivefiltr

import android.Manifest.permission.*
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.*
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat.PNG
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment.DIRECTORY_PICTURES
import android.os.Environment.getExternalStoragePublicDirectory
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.thirtyfivefiltr.ui.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets a freshly created and resumed
     * activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity get() = controller.get()
    private val shadow get() = shadowOf(activity)
    /**
     * MainActivity marks its NavHostFragment primary, which is how the controller is found here.
     */
    private val nav get() = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
    /**
     * The folder the recent-edits screen is expected to list, as the last test checks.
     */
    private val recents = File(getExternalStoragePublicDirectory(DIRECTORY_PICTURES).path + "/35filtr")

    /**
     * Idling the main looper first lets queued navigation and fragment transactions finish before
     * the lookup.
     */
    private fun <T : View> view(id: Int): T = shadowOf(activity.mainLooper).idle().let { activity.findViewById(id) }
    private fun click(id: Int) = view<View>(id).performClick()
    private fun events() = ShadowLog.getLogsForTag("EventForwarder").size
    private fun at() = nav.currentDestination!!.id
    private fun arg(key: String) = nav.currentBackStackEntry!!.arguments!!.getString(key)
    private fun shownWidth() = (view<ImageView>(R.id.img_result).drawable as BitmapDrawable).bitmap.width
    /**
     * Writes a bitmap 9 px tall with the chosen width; the quality argument is ignored because PNG
     * is lossless.
     */
    private fun writePhoto(file: File, width: Int) = file.apply { parentFile!!.mkdirs() }.outputStream()
        .use { Bitmap.createBitmap(width, 9, Bitmap.Config.RGB_565).compress(PNG, 0, it) }
    private fun grantStorage() = shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE)
    /**
     * Registers an activity for image capture, so the capture intent resolves to something.
     */
    private fun addCamera() = shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "Cam" } })

    @Test
    fun startShowsStartScreenAndForwardsOneEvent() {
        for (id in listOf(R.id.btn_start_choose_photo, R.id.btn_start_take_photo, R.id.btn_recent_edits, R.id.btn_quit))
            assertTrue(view<View>(id).isShown)
        assertEquals(R.id.startFragment to 1, at() to events())
    }

    @Test
    fun quitFinishes() {
        click(R.id.btn_quit)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choosePhotoShowsPickedImageAndIgnoresEmptyResults() {
        grantStorage()
        // One click plus one result; returns the intent the click started so its extras can be
        // checked.
        fun choose(code: Int, data: Intent?) = click(R.id.btn_start_choose_photo).let {
            shadow.nextStartedActivityForResult.intent.also { shadow.receiveResult(it, code, data) }
        }
        val chooser = choose(RESULT_CANCELED, Intent().setData(Uri.EMPTY))
        choose(RESULT_OK, null)
        choose(RESULT_OK, Intent())
        // Startup plus three clicks gives 4, so the cancelled and data-less results navigate
        // nowhere and add no events.
        assertEquals(R.id.startFragment to 4, at() to events())
        assertEquals(activity.getString(R.string.select_picture), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val pick = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)

        val picked = Uri.fromFile(File(activity.cacheDir, "p.png").also { writePhoto(it, 70) })
        choose(RESULT_OK, Intent().setData(picked))
        assertEquals(R.id.resultFragment to picked.toString(), at() to arg("imgUri"))
        assertEquals(70, shownWidth())
    }

    @Test
    fun takePhotoShowsTakenPhoto() {
        shadowOf(activity.application).grantPermissions(CAMERA)
        addCamera()
        click(R.id.btn_start_take_photo)
        val capture = shadow.nextStartedActivityForResult.intent
        // Startup plus this click gives 2.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 2, capture.action to events())
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(activity.getString(R.string.file_provider_authority), output.authority)

        // The click made exactly one file in the app's Pictures folder; writing 80 px into it acts
        // as the camera would.
        val photo = activity.getExternalFilesDir(DIRECTORY_PICTURES)!!.listFiles()!!.single()
        writePhoto(photo, 80)
        controller.recreate() // turned while the camera is open
        // No data comes back, so the path to show has to come from the app's saved state after the
        // recreate.
        shadow.receiveResult(capture, RESULT_OK, null)
        assertEquals(R.id.resultFragment to photo.path, at() to arg("imgPath"))
        assertEquals(80, shownWidth())
    }

    @Test
    fun withoutPermissionButtonsOnlyAskForIt() {
        addCamera()
        click(R.id.btn_start_choose_photo)
        assertEquals(READ_EXTERNAL_STORAGE, shadow.lastRequestedPermission.requestedPermissions.single())
        click(R.id.btn_start_take_photo)
        assertEquals(CAMERA, shadow.lastRequestedPermission.requestedPermissions.single())
        click(R.id.btn_recent_edits)
        // Pulls every started activity until none is left; all is true for an empty sequence, so
        // starting nothing also passes.
        assertTrue(generateSequence { shadow.nextStartedActivityForResult }
            .all { it.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS })
        // Startup plus three clicks: each click still forwards an event even though nothing
        // opened.
        assertEquals(R.id.startFragment to 4, at() to events())
    }

    @Test
    fun recentEditsListOpenAndBack() {
        grantStorage()
        for (step in 0..2) { // the folder missing, then empty, then holding two photos
            if (step == 1) recents.mkdirs()
            // Widths under 320 keep the adapter's sample size at 1, so thumbnails keep their full
            // width.
            if (step == 2) for (width in listOf(90, 100)) writePhoto(File(recents, "$width.png"), width)
            click(R.id.btn_recent_edits)
            val count = view<RecyclerView>(R.id.recycler_photos).adapter!!.itemCount
            // The history screen opens at every step; only the third holds two items.
            assertEquals(R.id.historyFragment to (step == 2), at() to (count == 2))
            // The no-recents text shows while the folder is missing or empty.
            assertEquals(step < 2, view<View>(R.id.txt_no_recents).isShown)
            click(R.id.fab_back)
            assertEquals(R.id.startFragment, at())
        }
        click(R.id.btn_recent_edits)
        val recycler = view<RecyclerView>(R.id.recycler_photos)
        assertEquals(2, (recycler.layoutManager as GridLayoutManager).spanCount)
        // No order of files in the list is assumed; the tapped thumbnail's width names its file.
        val tapped = recycler.findViewHolderForAdapterPosition(1)!!.itemView as ImageView
        tapped.performClick()
        val width = (tapped.drawable as BitmapDrawable).bitmap.width
        assertEquals(R.id.resultFragment to "$recents/$width.png", at() to arg("imgPath"))
    }
}
