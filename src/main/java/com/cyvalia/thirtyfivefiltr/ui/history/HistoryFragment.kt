/*
 * Shows a two-column grid of the image files found in a folder under the public Pictures directory
 * and opens the result screen for a tapped file. onActivityCreated fills photoFiles and hands that
 * same list to PhotosAdapter. The adapter's click callback passes a position back to openPhoto,
 * which indexes photoFiles, so the adapter's list and photoFiles must stay in step. The folder
 * path is built by plain string concatenation, so the string resource value must supply any path
 * separator.
 */
package com.cyvalia.thirtyfivefiltr.ui.history

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.thirtyfivefiltr.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.photofilter.main.ui.history.PhotosAdapter
import app.photofilter.main.utils.PermissionUtils
import i.z.h_2
import java.io.File

class HistoryFragment: Fragment(R.layout.fragment_history) {

    private var adapter: PhotosAdapter? = null
    private var photoFiles = mutableListOf<File>()

    /**
     * The position must be a valid index into photoFiles. The file's path goes to the result
     * screen under "imgPath", the same key MainScreenFragment uses for a camera photo.
     */
    fun openPhoto(position: Int) {
        val photoFile = photoFiles[position]
        findNavController().navigate(R.id.action_historyFragment_to_resultFragment, Bundle().apply {putString("imgPath", photoFile.path)})
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val imagesDir: File = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString() + getString(R.string.picture_save_folder_name))

        adapter = PhotosAdapter({openPhoto(it)})

            Log.e("!!!", imagesDir.toString())
            photoFiles = mutableListOf()

            // Files are listed only when storage permission is granted and the folder exists.
            // Otherwise photoFiles stays empty and the empty-state text stays visible.
            if (PermissionUtils.hasExternalStoragePermission(this) && imagesDir.exists()) {
                for (photoFile in h_2.h(imagesDir.listFiles())) {
                    Log.e("!!!", photoFile.toString())
                    photoFiles.add(photoFile)
                }
            }

            if (photoFiles.isNotEmpty()) { // hide the empty-state text
                requireView().findViewById<TextView>(R.id.txt_no_recents).visibility = View.GONE
            }

            adapter?.submitList(photoFiles)

            // The adapter and the grid layout manager are set on every call, after the list is
            // submitted.
            requireView().findViewById<RecyclerView>(R.id.recycler_photos).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recycler_photos).layoutManager = GridLayoutManager(context, 2)

        requireView().findViewById<FloatingActionButton>(R.id.fab_back).setOnClickListener {
            findNavController().navigateUp()
        }
    }
}
