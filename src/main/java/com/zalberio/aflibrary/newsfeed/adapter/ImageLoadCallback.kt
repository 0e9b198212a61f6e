/*
 * Hides the row's progress bar when the image request ends, whether it succeeded or failed.
 */
package com.zalberio.aflibrary.newsfeed.adapter

import android.view.View
import com.squareup.picasso.Callback

class ImageLoadCallback(private val holder: PostAdapter.ViewHolder) : Callback {

    override fun onSuccess() {
        holder.progressBar.visibility = View.GONE
    }

    override fun onError(e: Exception?) {
        holder.progressBar.visibility = View.GONE
    }

}
