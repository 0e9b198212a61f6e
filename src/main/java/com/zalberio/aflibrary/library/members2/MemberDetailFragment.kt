/*
 * Shows a read-only list of details for one library member. onCreate reads the member from the
 * fragment's library arguments. Once the view exists, onViewCreated turns the member into labelled
 * text rows and hands them to a RecyclerView through TextFieldAdapter.
 */
package com.zalberio.aflibrary.library.members2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter
import com.zalberio.afcommonlibrary.models.UITextField
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.models.LibraryMember

class MemberDetailFragment : Fragment() {
    /**
     * Assigned in onCreate, before any view callback runs, so populateMemberDetails already sees
     * the member when onViewCreated calls it.
     */
    private var member: LibraryMember? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument bundle must hold a LibraryMember under its class name, or this non-null
        // cast throws.
        member = LibraryArgs.companion.getLibraryArguments(this)
            .getSerializable(LibraryMember::class.java.name) as LibraryMember
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_member_detail,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateMemberDetails(member)
    }

    /**
     * Rows are added in a fixed order: code, address, period, mobile, email. Optional user fields
     * are skipped when null, so a member with no user shows only the code and period rows.
     */
    private fun populateMemberDetails(member: LibraryMember?) {
        member?.let {
            val fields = ArrayList<UITextField>()

            // Member Code
            run {
                // member_code only decides whether the row exists; the row itself displays
                // formattedMemberCode.
                it.member_code
            }?.let { it1 ->
                UITextField(
                    getString(R.string.member_code),
                    it.formattedMemberCode
                )
            }?.let { it2 ->
                fields.add(
                    it2
                )
            }
            (if (it.user != null && it.user!!.address != null) UITextField(
                getString(R.string.address), it.user!!.address!!
            ) else null)?.let { it1 -> fields.add(it1) }
            // The date range comes from the fragment's own member
            fields.add(
                UITextField(
                    getString(R.string.membership_period),
                    this.member?.getMemberDateRange(requireContext())
                )
            )
            if (it.user != null && it.user!!.mobile != null)
                fields.add(
                    UITextField(
                        getString(R.string.mobile),
                        it.user!!.mobile!!
                    )
                )
            if (it.user != null && it.user!!.email != null)
                fields.add(
                    UITextField(
                        getString(R.string.email),
                        it.user!!.email!!
                    )
                )
            val adapter = TextFieldAdapter(requireActivity(), fields)
            // This needs the inflated layout, which is why the method runs from onViewCreated and
            // not from onCreate; the layout must contain recyclerView.
            view?.findViewById<RecyclerView>(R.id.recyclerView)!!.setAdapter(adapter)
        }
    }
}
