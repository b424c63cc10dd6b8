/*
 * Shows photo files as thumbnails in a RecyclerView, and ListAdapter's DiffUtil picks which rows
 * change when a new list is submitted. Each bind reads the file twice: first only its size, then a
 * bitmap scaled down from that size. A tap reports the position read at tap time, so it stays
 * right after rows move.
 */
package app.photofilter.main.ui.history

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.thirtyfivefiltr.R
import java.io.File

/** Photo files as thumbnails; a tap calls onClick with the item's position. */
class PhotosAdapter(private val onClick: (Int) -> Unit) : ListAdapter<File, PhotosAdapter.PhotoHolder>(
    object : DiffUtil.ItemCallback<File>() {
        override fun areItemsTheSame(oldItem: File, newItem: File) = oldItem == newItem
        /**
         * Files are equal by path, so a file rewritten in place is not redrawn.
         */
        override fun areContentsTheSame(oldItem: File, newItem: File) = oldItem == newItem
    }) {

    class PhotoHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false) as ImageView)

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val path = getItem(position).path
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        /**
         * A 100 px wide photo gives 100 / 320 + 1 = 1, which is full size; a 1000 px photo gives
         * 4, a quarter of the width.
         */
        options.apply { inJustDecodeBounds = false; inSampleSize = outWidth / 320 + 1 }
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path, options))
        holder.imageView.setOnClickListener { onClick(holder.adapterPosition) }
    }
}
