/*
 * Binds LibraryMemberRequest items to list rows that show the requester's name and avatar, the
 * member type, and how long ago the request was made. It recycles rows the same way, with a
 * ViewHolder stored in the row tag. The request time is shown relative to the current clock time
 * through DateUtils.
 */
package com.zalberio.aflibrary.library.adapters

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.models.LibraryMemberRequest
import com.zalberio.aflibrary.views.helpers.AvatarBinder
import java.util.Calendar

class LibraryMemberRequestListAdapter(context: Context, items: MutableList<LibraryMemberRequest>)
    : ArrayAdapter<LibraryMemberRequest>(context, 0, items) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private class ViewHolder {
        // These are lateinit, so reading one before it is assigned throws. All four are assigned
        // right after inflation, before any read.
        lateinit var memberImage: CircularImageView
        lateinit var memberNameTv: TextView
        lateinit var memberTypeTextView: TextView
        lateinit var memberRequestedAtTextView: TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View?
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_library_member_request, null)
            holder = ViewHolder()

            holder.memberImage = rowView!!.findViewById(R.id.memberImageView)
            holder.memberNameTv = rowView.findViewById(R.id.memberNameTv)
            holder.memberTypeTextView = rowView.findViewById(R.id.memberTypeTextView)
            holder.memberRequestedAtTextView = rowView.findViewById(R.id.memberRequestedAtTextView)
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }


        var item = getItem(position)

        item?.let {
            val user = it.user
            if(user != null){
                holder.memberNameTv.text = user.fullName
                AvatarBinder.loadUserPhoto(holder.memberImage, user, false, null)
            }
        }

        // The safe call means a null item also hides the type view.
        if (item?.member_type != null) {
            holder?.memberTypeTextView?.visibility = View.VISIBLE
            holder?.memberTypeTextView?.text = item.member_type!!.name
        } else {
            holder?.memberTypeTextView?.visibility = View.GONE
        }

        val createdDate = item?.requested_at
        var temp : CharSequence? = null
        // requested_at is read as epoch milliseconds and compared with now at one-second
        // resolution. For example, a request made 300000 ms ago is shown as "5 minutes ago".
        if(createdDate != null){
            val utc = createdDate.time
            val now = Calendar.getInstance().timeInMillis
            val minResolution = DateUtils.SECOND_IN_MILLIS // 1000
            temp = DateUtils.getRelativeTimeSpanString(utc, now, minResolution)
        }
        // When there is no request date, temp stays null and the TextView shows empty text.
        holder.memberRequestedAtTextView.text = temp
        return rowView
    }

}
