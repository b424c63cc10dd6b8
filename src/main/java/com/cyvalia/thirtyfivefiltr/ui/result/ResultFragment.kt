/*
 * Shows one photo at full size, decoded from the file path under "imgPath" or from the content URI
 * under "imgUri". If both are given, the URI's image wins because it is set last.
 */
package com.cyvalia.thirtyfivefiltr.ui.result

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.cyvalia.thirtyfivefiltr.R

/** Shows the photo under "imgPath" (a taken or recent one's file) or "imgUri" (a picked one). */
class ResultFragment : Fragment(R.layout.fragment_result) {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val imageView = requireView().findViewById<ImageView>(R.id.img_result)
        arguments?.getString("imgPath")?.let { imageView.setImageBitmap(BitmapFactory.decodeFile(it)) }
        arguments?.getString("imgUri")?.let { uri ->
            requireContext().contentResolver.openInputStream(Uri.parse(uri))?.use {
                imageView.setImageBitmap(BitmapFactory.decodeStream(it))
            }
        }
    }
}
