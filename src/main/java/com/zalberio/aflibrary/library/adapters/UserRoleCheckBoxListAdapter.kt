/*
 * Shows each role as a row with a checkbox for its title and optional subtitle and details text,
 * and tracks which roles are ticked. getView inflates or reuses a row, keeps its views in a
 * ViewHolder stored as the row's tag, and fills them. isRoleSelected sets each checkbox's initial
 * state, and clicks go to onCheckChanged, which edits selectedRoles.
 */
package com.zalberio.aflibrary.library.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.zalberio.afcommonlibrary.extensions.ifEmptyOrElse
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
import com.zalberio.afcommonlibrary.models.Role
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.ResourceLayouts

class UserRoleCheckBoxListAdapter(context: Context, allRoles: ArrayList<Role>, userRoles: ArrayList<Role>?) :
    ArrayAdapter<Role>(context, 0, allRoles)
{
    inner class ViewHolder {
        var checkBox: CheckBox? = null
        var subtitleView: TextView? = null
        var detailsView: TextView? = null
    }

    /**
     * Callers can read this list but not replace it. It stays empty when no user roles are passed
     * in.
     */
    var selectedRoles = ArrayList<Role>()
        private set

    init {
        if (userRoles != null) {
            // This keeps the caller's own list, not a copy, so ticking and unticking here also
            // changes that list.
            selectedRoles = userRoles
        }
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var v = convertView
        val role = getItem(position)
        var holder: ViewHolder? = null
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as
                LayoutInflater
        // Keeping the holder in the row's tag lets a recycled row reuse its views without calling
        // findViewById again.
        v.runIfNullElse({
            v = inflater.inflate(ResourceLayouts.userRoleCheckBoxItem, null)
            holder = ViewHolder()
            holder!!.checkBox = v!!.findViewById(ResourceIds.roleCheckBox)
            holder!!.subtitleView = v!!.findViewById(ResourceIds.roleSubtitle)
            holder!!.detailsView = v!!.findViewById(ResourceIds.roleDetails)
            v!!.tag = holder
        }, {
            holder = v?.tag as ViewHolder
        })
        val title = role!!.title()
        val subtitle = role.subtitle()
        val details = role.details()
        title.ifEmptyOrElse ({
            holder!!.checkBox!!.visibility = View.GONE
        }, {
            holder?.checkBox!!.visibility = View.VISIBLE
            holder?.checkBox!!.text = title
            holder?.checkBox?.isChecked = isRoleSelected(role)
        })
        // A recycled row gets a new listener here that replaces the old one, so a click acts on
        // the role now shown in that row.
        holder!!.checkBox?.setOnClickListener {
            onCheckChanged(role, holder!!)
        }
        subtitle.ifEmptyOrElse({
            holder!!.subtitleView!!.visibility = View.GONE
        }, {
            holder!!.subtitleView!!.visibility = View.VISIBLE
            holder!!.subtitleView!!.text = subtitle
        })
        details.ifEmptyOrElse({
            holder!!.detailsView!!.visibility = View.GONE
        }, {
            holder!!.detailsView!!.visibility = View.VISIBLE
            holder!!.detailsView!!.text = details
        })
        return v!!
    }

    /**
     * Compares by id, so a role from userRoles with id 3 counts as selected even if it is a
     * different object from the role in allRoles.
     */
    private fun isRoleSelected(role: Role): Boolean {
        var roles = ArrayList<Role>()
        selectedRoles.forEach {
            if (it.id == role.id) {
                roles.add(it)
            }
        }
        return roles.isNotEmpty()
    }

    private fun onCheckChanged(role: Role, holder: ViewHolder) {
        // The checkbox has already toggled when the click listener runs, so this is the new state.
        val isChecked = holder.checkBox?.isChecked ?: false
        if (isChecked) {
            selectedRoles.add(role)
        } else {
            selectedRoles.remove(role)
        }
    }
}
