/*
 * Utility object that builds a fragment from its class by reflection and turns a content URI into
 * a file path by querying the content resolver. The two functions are independent.
 */
package com.zalberio.afcommonlibrary.ui.fragments

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment

object FragmentCreator {

    /**
     * @param c fragment
     * Fragment class
     * @return Fragment
     */
    fun createFragment(c: Class<*>): Fragment {
        try {
            // The class needs a public no-argument constructor. On InstantiationException or
            // IllegalAccessException a plain Fragment is returned instead.
            return c.newInstance() as Fragment
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return Fragment()
    }

    /**
     * @param context contecnt
     * Context
     * @param contentURI uri
     * FUri
     * @return String
     */
    fun getRealPathFromUri(context: Context?, contentURI: Uri): String? {
        val cursor = context?.contentResolver?.query(contentURI, null, null, null, null)

        // With no context or no cursor, the URI's own path is returned.
        return if (cursor == null) {
            contentURI.path
        } else {
            cursor.use {
                it.moveToFirst()
                it.getString(it.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
            }
        }
    }
}
