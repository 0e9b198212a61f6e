/*
 * Binds LibraryMember items to the rows of an Android list and reuses row views through a
 * ViewHolder kept in each row's tag. getView inflates item_library_member only when no convertView
 * is passed and looks up the child views once. On every call it then sets the text or visibility
 * of each view from the current item, so a recycled row shows only this member. Optional fields
 * such as the code, address, member type and remarks are set to GONE when they are absent.
 */
package com.zalberio.aflibrary.library.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.zalberio.afcommonlibrary.extensions.NullChecksKt.runIfNullElse
import com.zalberio.afcommonlibrary.utils.imgs.CircularImageView
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.views.helpers.AvatarBinder

class LibraryMemberListViewAdapter(context: Context, @LayoutRes layoutId: Int, items: MutableList<LibraryMember>)
    : ArrayAdapter<LibraryMember>(context, layoutId, items) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Caches the child views of one row. The fields stay null until getView fills them for a newly
     * inflated row, and the holder is then reused through the row's tag.
     */
    class ViewHolder {
        var memberCodeTv: TextView? = null
        var memberNameTv: TextView? = null
        var addressTv: TextView? = null
        var fullNameTv: TextView? = null
        var memberTypeTv: TextView? = null
        var dateRangeTv: TextView? = null
        var memberImage: CircularImageView? = null
        var totalReadBooksTv: TextView? = null
        var totalReadingBooksTv: TextView? = null
        var remarksTv: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val rowView: View?
        if (convertView == null) {
            // Inflation happens only here, when the list has no recycled row to offer.
            rowView = inflater.inflate(R.layout.item_library_member, null)
            holder = ViewHolder()

            holder.memberCodeTv = rowView!!.findViewById(R.id.memberCodeTextView)
            holder.memberNameTv = rowView.findViewById(R.id.memberNameTv)
            holder.addressTv = rowView.findViewById(R.id.memberAddressTextView)
            holder.fullNameTv = rowView.findViewById(R.id.memberFullNameTextView)
            holder.memberTypeTv = rowView.findViewById(R.id.memberTypeNameTv)
            holder.dateRangeTv = rowView.findViewById<View>(R.id.memberDateRangeTextView) as TextView

            holder.memberImage = rowView.findViewById(R.id.memberImageView)
            holder.totalReadBooksTv = rowView.findViewById(R.id.totalReadBooksTextView)
            holder.totalReadingBooksTv = rowView.findViewById(R.id.totalReadingBooksTextView)
            holder.remarksTv = rowView.findViewById(R.id.remarksTextView)
            // Storing the holder in the tag lets the else branch get it back. A convertView whose
            // tag is not a ViewHolder would throw ClassCastException there.
            rowView.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ViewHolder
        }


        // The !! means a null entry in the backing list throws here and no empty row is bound.
        var item = getItem(position)!!

        val user = item.user
        // With no user, the code and address are hidden and the name cleared, so a recycled row
        // shows nothing of the member it showed before.
        if (user != null) {
            // isNullOrEmpty treats both a null code and "" as no code, so the code view is hidden
            // in both cases.
            val menberHasCode = !item.member_code.isNullOrEmpty()
            if (menberHasCode) {
                holder.memberCodeTv?.visibility = View.VISIBLE
                holder.memberCodeTv!!.text = item.getFormattedMemberCode()
            } else {
                holder.memberCodeTv?.visibility = View.GONE
            }
            holder?.memberNameTv!!.text = user.fullName
            if (user.address.isNullOrEmpty()) {
                holder?.addressTv?.visibility = View.GONE
            } else {
                holder?.addressTv?.visibility = View.VISIBLE
                holder?.addressTv!!.text = user.address
            }
        } else {
            holder.memberCodeTv?.visibility = View.GONE
            holder.memberNameTv?.text = ""
            holder.addressTv?.visibility = View.GONE
        }

        // When member_type is null, only the visibility changes; the old text stays in the hidden
        // view.
        if (item.member_type != null) {
            holder.memberTypeTv!!.text = item.member_type!!.name
            holder?.memberTypeTv!!.visibility = View.VISIBLE
        } else {
            holder?.memberTypeTv!!.visibility = View.GONE
        }

        // This is set on every call with no null check, so a recycled row always gets this item's
        // range.
        holder?.dateRangeTv!!.text = item.getMemberDateRange(context)

        runIfNullElse(item.remarks, {
            holder?.remarksTv?.visibility = View.GONE
        },{
            holder?.remarksTv?.visibility = View.VISIBLE
            holder?.remarksTv!!.text = item.remarks
        })
        // The counts are shown as plain numbers, so 3 becomes "3".
        holder?.totalReadBooksTv!!.text = item.total_has_read_books.toString()
        holder?.totalReadingBooksTv!!.text = item.total_reading_books.toString()


        // The avatar is bound last; a null user gets the default avatar.
        try{
            holder?.memberImage?.let {
                AvatarBinder.loadUserPhoto(it, item.user, false, null)
            }
        }catch (jEx : KotlinNullPointerException){
            jEx.printStackTrace()
        }catch (ex : Exception){
            ex.printStackTrace()
        }
        return rowView
    }

}
