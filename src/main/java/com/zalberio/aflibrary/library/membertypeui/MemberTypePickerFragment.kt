/*
 * Lets the user pick one of a library's member types and hands the choice back to the host
 * activity as its result. onCreate reads the library from the arguments, and onViewCreated wires
 * the list and requests the types through MemberTypeApi. The paging callback then builds a fresh
 * adapter around each returned list. A tap returns the chosen type under its class name key and
 * finishes the activity. A long press may instead offer an edit screen, gated by a LibrarySession
 * permission check.
 */
package com.zalberio.aflibrary.library.membertypeui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIdGroupTwo
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.auth.models.AccessPermission
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType
import com.zalberio.aflibrary.library.membertype.adapters.LibraryMemberTypeListAdapter
import com.zalberio.aflibrary.library.members.MemberTypeApi
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.session.LibrarySession

class MemberTypePickerFragment : Fragment() {
    companion object {
    }

    /**
     * Created in onViewCreated and used here only for the single fetch.
     */
    private var presenter: MemberTypeApi? = null


    override fun onContextItemSelected(item: MenuItem): Boolean {

        val menuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val position = menuInfo.position

        // The nullable cast lets a null item pass into the bundle instead of failing here.
        val selectedMemberType = adapter!!.getItem(position) as LibraryMemberType?

        val args = Bundle()
        // This is a plain Bundle with the library under its class name key, not one built by
        // LibraryArgs as on the list screen.
        args.putSerializable(Library::class.java.name, library)
        // The selected member type is stored under the LibraryMemberType key, which the editor
        // reads; a session member goes under the LibraryMember key below.
        args.putSerializable(
            LibraryMemberType::class.java.name,
            selectedMemberType
        )

        val member = LibrarySession.Companion.member
        if (member != null) {
            args.putSerializable(
                LibraryMember::class.java.name,
                member
            )
        }
        if (item.itemId == ResourceIdGroupTwo.edit) {

            // Launched with request code 96 and with ResourceIdGroupTwo.edit as the sixth
            // argument, where the list screen's edit launch passes 201 and 0.
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity,
                MemberTypeEditFragment::class.java,
                args,
                96,
                ResourceIdGroupTwo.edit,
                true
            )

        }

        return super.onContextItemSelected(item)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The hard cast throws when the argument is absent or is not a Library, so this screen
        // needs a library passed to it.
        library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library::class.java.name) as Library
    }
    private var library: Library? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            ResourceIdGroupOne.fragmentMemberTypePicker,
            container,
            false
        )
    }

    private var adapter: LibraryMemberTypeListAdapter? = null;

    /**
     * The result uses the LibraryMemberType class name as its extra key, the same key
     * MemberTypeListFragment reads back.
     */
    private var itemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, v: View?, i: Int, l: Long ->
        val vet: LibraryMemberType = parent!!.getItemAtPosition(i) as LibraryMemberType
        val intent = Intent()
        intent.putExtra(LibraryMemberType::class.java.name, vet)
        // Both calls are skipped when the fragment is detached, because activity is null then.
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById <ListView>(ResourceIds.memberTypeList).onItemClickListener = itemClickListener
        registerForContextMenu(requireView().findViewById<ListView>(ResourceIds.memberTypeList))


        presenter = MemberTypeApi(activity)

        // Uses the overload that takes no progress bar view.
        presenter!!.getMemberTypes(library!!, pagingCallback)

    }

    private val pagingCallback = object : PagingCallback<LibraryMemberType> {
        override fun onDataPagingResponse(
            list: List<LibraryMemberType>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {
            try {
                // A new adapter is made for each response around the returned list. A null list
                // makes list!! throw; the catch prints the trace and leaves any earlier adapter in
                // place.
                adapter = LibraryMemberTypeListAdapter(
                    activity!!,
                    ResourceIdGroupOne.memberTypeListItem,
                    list!!,
                    library
                )
                val lv = requireView().findViewById <ListView>(ResourceIds.memberTypeList)
                lv.adapter = adapter
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onError(response: ErrorResponse?) {
            this@MemberTypePickerFragment.showErrors(response)
        }
    }

    /**
     * The edit item appears only when there is a session member and the edit permission check
     * passes.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (v.id == ResourceIds.memberTypeList) {


            if (LibrarySession.Companion.member != null) {
                // This checks against LibrarySession.Companion.library, not the library passed to this
                // fragment.
                if (LibrarySession.Companion.checkLibraryPermission(LibrarySession.Companion.library,AccessPermission.library_member_type_edit, null)) {
                    menu.add(
                        Menu.NONE,
                        ResourceIdGroupTwo.edit,
                        Menu.NONE,
                        ResourceIdGroupTwo.edit
                    )
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo)
    }
}
