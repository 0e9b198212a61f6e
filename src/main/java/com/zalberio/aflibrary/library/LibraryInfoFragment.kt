/*
 * Shows a library's details as a list of text rows, several of which open another screen when
 * tapped, and lets permitted members open the library form. onCreate reads the library from the
 * arguments. onViewCreated sets up the edit button and calls showLibrary, which builds the rows
 * and hands them to a TextFieldAdapter whose click handler is itemClickListener. When the library
 * has a founding member, the founded-at and founder rows are added later, once that member's
 * details arrive. A saved edit comes back through onActivityResult with request code 96, and the
 * list is rebuilt from the returned library.
 */
package com.zalberio.aflibrary.library

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.MapFragment
import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.models.FragmentItem
import com.zalberio.afcommonlibrary.models.UITextField
import com.zalberio.afcommonlibrary.models.UITextFieldContentType
import com.zalberio.afcommonlibrary.util.DateUtils
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.book.BookIssueHostFragment
import com.zalberio.aflibrary.library.members.LibraryMemberApi
import com.zalberio.aflibrary.library.members2.LibraryHostFragment
import com.zalberio.aflibrary.library.members2.LibraryMemberTabsFragment
import com.zalberio.aflibrary.library.membertypeui.MemberTypeListFragment
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.session.LibrarySession
import com.zalberio.aflibrary.views.helpers.PhoneCallFragment
import kotlinx.android.synthetic.main.fragment_library_info.*

class LibraryInfoFragment : Fragment() {
    private var library: Library? = null
    // Each tap starts from the library arguments and merges the row's own bundle over them, so a
    // row key with the same name replaces the library one. A row whose fragmentClass is null opens
    // nothing.
    private val itemClickListener: (UITextField) -> Unit = { field: UITextField ->
        val bundle = LibraryArgs.companion.createLibraryArguments(library!!)
        field.bundle?.let { bundle.putAll(it) }
        field.fragmentClass?.let { clazz ->
            CommonActivity.launcher.launchFragment(activity, clazz, bundle, 0, true)
        }
    }

    // A null library leaves the list as it was.
    private fun showLibrary(library: Library?) {
        if (library == null) return
        val items = ArrayList<UITextField>()
        // The about text is shown as HTML, so newlines are turned into breaks: "a\nb" becomes
        // "a<br/>b".
        library.about?.let { items.add(UITextField(null, it.replace("\n", "<br/>"), UITextFieldContentType.HtmlText)) }
        library.govt_reg_no?.let { items.add(UITextField(getString(R.string.lib_registration_no), it, UITextFieldContentType.PlainText, null)) }
        // Both counts are always shown, even when zero.
        items.add(UITextField(getString(R.string.total_books), library.total_books.toString(), UITextFieldContentType.PlainText, BookIssueHostFragment::class.java))
        items.add(UITextField(getString(R.string.total_members), library.total_members.toString(), UITextFieldContentType.PlainText, LibraryHostFragment::class.java))
        library.address?.let { items.add(UITextField(getString(R.string.address), it, UITextFieldContentType.PlainText, MapFragment::class.java)) }

        //show founded at date, together with the founder's details when founded_by_member_id is set
        var foundedAtField: UITextField? = null
        // Built here but added to items in only one of the two branches below, so where it ends up
        // depends on whether a founder is set.
        library.founded_at?.let {
            // With the output pattern dd MMMM yyyy, a date on 5 March 2019 reads as 05 March 2019.
            foundedAtField = UITextField(getString(R.string.founded_at), DateUtils.formatDate(it, "yyyy-MM-dd'T'HH:mm:ss", "dd MMMM yyyy"))
        }
        // With a founding member, the founded-at and founder rows are appended inside the
        // callback, which runs after the rows below were added, so both end up last. Without one,
        // the founded-at row goes in right away, before mobile and email.
        library.founded_by_member_id?.let {
            val memberAPI = LibraryMemberApi(requireActivity())
            memberAPI.fetchMemberDetails(library.id, it, object : DataCallback<LibraryMember> {
                override fun onDataResponse(member: LibraryMember?, message: String?) {
                    // The reply can arrive after the user has left this screen. In that case
                    // getString and recyclerView are not usable, so the reply is dropped.
                    if (!isAdded || view == null) return
                    foundedAtField?.let { field -> items.add(field) }
                    items.add(UITextField(
                            getString(R.string.founded_by),
                            "${member?.user?.first_name} ${member?.user?.surname}",
                            UITextFieldContentType.PlainText,
                            LibraryMemberTabsFragment::class.java,
                            Bundle().apply {
                                // The founder row carries both the library and the member for the
                                // member tabs screen it opens.
                                putSerializable(Library::class.java.name, this@LibraryInfoFragment.library)
                                putSerializable(LibraryMember::class.java.name, member)
                            }))

                    // items is the list passed to the adapter further down. After adding to it,
                    // the adapter is told its data changed.
                    recyclerView.adapter?.notifyDataSetChanged()
                }

                override fun onError(response: ErrorResponse?) {
                    // On error neither the founded-at nor the founder row is added; only the error
                    // response is shown.
                    response?.showErrors(activity)
                }
            })
        } ?: kotlin.run {
            foundedAtField?.let { items.add(it) }
        }
        library.mobile?.let { items.add(UITextField(getString(R.string.mobile), it, UITextFieldContentType.PlainText, PhoneCallFragment::class.java, Bundle().apply { putString("mobile", it) })) }
        library.email?.let { items.add(UITextField(getString(R.string.email), it)) }
        // member types entry only for libraries that use member types
        if (library.has_member_type) {
            // The empty value makes this row only a link to the member type list.
            items.add(UITextField(getString(R.string.member_types), "", UITextFieldContentType.PlainText, MemberTypeListFragment::class.java))
        }

        //load adapter and render the list items
        val itemAdapter = TextFieldAdapter(requireContext(), items)
        itemAdapter.onItemClick = itemClickListener
        recyclerView.adapter = itemAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 96 is the request code of the library edit form
        if (resultCode == Activity.RESULT_OK && requestCode == 96) {
            // The list is rebuilt from the library the form returned. If the result carries none,
            // library becomes null and showLibrary leaves the list untouched.
            library = data?.getSerializableExtra(Library::class.java.name) as? Library
            showLibrary(library)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library::class.java.name) as? Library
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_library_info, container, false)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hidden first; setupEditPermission then decides whether it may appear.
        fab.visibility = View.GONE
        setupEditPermission(LibrarySession.Companion.member)

        val fragmentItems = ArrayList<FragmentItem>()
        fragmentItems.add(FragmentItem(LibraryMapFragment::class.java, getString(R.string.location), "5", 0))

        showLibrary(library)
    }

    @SuppressLint("RestrictedApi")
    fun setupEditPermission(member: LibraryMember?) {
        // Any exception while setting up the button is printed, and the screen carries on without
        // it.
        try {
            // With no session member the edit button stays hidden. Otherwise the button is passed
            // to checkLibraryPermission with the library_edit permission for this library.
            member.runIfNullElse({
                fab.visibility = View.GONE
            }, {
                member?.let {
                    LibrarySession.Companion.checkLibraryPermission(library, AccessPermission.library_edit, fab)
                    fab?.setOnClickListener {
                        // The form is opened for this fragment's library. Its
                        // result comes back through request code 96.
                        CommonActivity.launcher.launchFragmentWithBundleForResult(activity, LibraryFormFragment::class.java,
                                LibraryArgs.companion.createLibraryArguments(library), 96,
                                0, true)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Stores the library under its class-name key, the key onCreate reads back.
         */
        fun newInstance(library: Library?): LibraryInfoFragment {
            val fragment = LibraryInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable(Library::class.java.name, library)
            fragment.arguments = bundle
            return fragment
        }
    }
}
