/*
 * Binds a list of users to rows built from item_users, showing each user's avatar, full name and,
 * when present, mobile number. Rows are reused: a new row gets a ViewHolder stored in its tag, and
 * a recycled row gets its holder back from that tag, so the findViewById lookups run once per row.
 */
package com.zalberio.aflibrary.profile.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.views.helpers.AvatarBinder

class UserListAdapter(
    context: Context,
    items: List<User?>
) :
    ArrayAdapter<User?>(context, 0, items) {
    private val inflater: LayoutInflater

    init {
        // The inflater is taken once from the constructor's context and reused for every new row.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val user = getItem(position)
        val viewHolder: ViewHolder
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_users, null)
            viewHolder = ViewHolder()
            viewHolder.nameView = convertView.findViewById<View>(R.id.name) as TextView
            viewHolder.mobileView = convertView.findViewById<View>(R.id.mobile) as TextView
            viewHolder.avatarView = convertView.findViewById<View>(R.id.icon) as CircularImageView
            convertView.tag = viewHolder
        } else viewHolder = convertView.tag as ViewHolder
        // The avatar is bound only when the row layout has an icon view, and the item must then be
        // non-null.
        if (viewHolder.avatarView != null) AvatarBinder.loadUserPhoto(viewHolder.avatarView!!, user!!, false, null)
        viewHolder.nameView!!.text = user?.fullName
        // Visibility is set both ways because a recycled row may still carry the hidden state from
        // a user who had no mobile.
        if (user?.mobile == null) viewHolder.mobileView!!
            .visibility = View.GONE else {
            viewHolder.mobileView!!.visibility = View.VISIBLE
            viewHolder.mobileView!!.text = user.mobile
        }
        return convertView!!
    }

    private inner class ViewHolder {
        var nameView: TextView? = null
        var mobileView: TextView? = null
        var avatarView: CircularImageView? = null
    }
}
