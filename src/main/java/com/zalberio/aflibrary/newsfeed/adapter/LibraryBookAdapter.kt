package com.zalberio.aflibrary.newsfeed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalberio.afcommonlibrary.extensions.loadImageUrl
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.models.LibraryBook

/**
 * Cards of library books with their cover and title. A tap hands the book to
 * onItemClickListener.
 */
class LibraryBookAdapter(private val context: Context?,
                         private val books: ArrayList<LibraryBook>) : RecyclerView.Adapter<LibraryBookAdapter.ViewHolder>() {

    var onItemClickListener: ((LibraryBook) -> Unit)? = null

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImageView: ImageView = view.findViewById(R.id.bookCoverImageView)
        val titleTextView: TextView = view.findViewById(R.id.bookTitleTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_library_book, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val libraryBook = books[position]
        holder.titleTextView.text = libraryBook.book?.title
        holder.coverImageView.loadImageUrl(libraryBook.book?.cover_url)
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(libraryBook) }
    }

    override fun getItemCount(): Int = books.size
}
