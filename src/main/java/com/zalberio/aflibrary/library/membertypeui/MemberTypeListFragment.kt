/*
 * Shows a library's member types in a list, fetched through MemberTypeApi once the view exists,
 * and opens screens for adding, editing or viewing them. memberTypes is the one list behind the
 * adapter, so the paging callback and the result handler change it in place and then notify the
 * adapter. Each launch uses request code 201 and first sets selectedMemberType. onActivityResult
 * reads that field to decide between appending the returned type and copying its values onto the
 * selected instance. The add button and the edit context item depend on LibrarySession permission
 * checks against this fragment's library.
 */
package com.zalberio.aflibrary.library.membertypeui

import android.annotation.SuppressLint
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.runIfNullElse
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
import java.lang.reflect.Field

class MemberTypeListFragment : Fragment() {
    companion object {
    }

    /**
     * Set before each launch: null for add, and the tapped or long-pressed item for view and edit.
     * onActivityResult reads it to decide where a returned type goes.
     */
    private var selectedMemberType: LibraryMemberType? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three launchers in this fragment use request code 201, so results from the add, edit
        // and view screens all take this path. Any other code, or a result that is not RESULT_OK,
        // is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            if (data != null) {
                // The safe cast yields null when the extra is missing or of another type, and
                // nothing is changed then.
                val vet: LibraryMemberType? =
                    data.getSerializableExtra(LibraryMemberType::class.java.name) as? LibraryMemberType

                if (vet != null) {
                    // With no selection (the add button cleared it), the returned type is
                    // appended. Otherwise the instance already in the list is updated, so the
                    // adapter keeps pointing at the same object.
                    selectedMemberType.runIfNullElse({
                        memberTypes.add(vet)
                    }, {
                        // Copy every field value of the returned member type into the edited one
                        if (selectedMemberType != null) {
                            try {
                                // Collects the declared fields of the returned object's class and
                                // of each superclass, so inherited fields are copied too. The walk
                                // ends when superclass returns null above Object.
                                val fields = ArrayList<Field>()
                                var currentClass: Class<*>? = vet.javaClass
                                while (currentClass != null) {
                                    try {
                                        fields.addAll(currentClass.declaredFields)
                                        currentClass = currentClass.superclass
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        break
                                    }
                                }
                                for (field in fields) {
                                    // Needed so that private fields of the model can be read and
                                    // written through reflection.
                                    field.isAccessible = true
                                    try {
                                        // Each field is copied on its own: a field that throws
                                        // IllegalAccessException only prints its trace, and the
                                        // loop goes on with the rest.
                                        field[selectedMemberType] = field[vet]

                                    } catch (e: IllegalAccessException) {
                                        e.printStackTrace()
                                    }
                                }

                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    })
                    // The adapter wraps memberTypes itself, so this redraw is what shows the added
                    // or updated entry.
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Passed by reference into the adapter in onViewCreated. It is only cleared and refilled,
     * never reassigned, so the adapter keeps seeing its contents.
     */
    private var memberTypes = ArrayList<LibraryMemberType>()

    /**
     * Receives the fetched types. A null list leaves the current entries untouched.
     */
    private val pagingCallback = object : PagingCallback<LibraryMemberType> {
        override fun onDataPagingResponse(
            list: List<LibraryMemberType>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {


            try {
                if (list != null) {
                    // Replaces rather than appends: a response of 5 types arriving after one of 3
                    // leaves 5 entries, not 8.
                    memberTypes.clear()
                    memberTypes.addAll(list)
                    adapter?.notifyDataSetChanged()

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onError(response: ErrorResponse?) {
            // The labeled this routes errors through the fragment rather than through this
            // anonymous callback object.
            this@MemberTypeListFragment.showErrors(response)
        }
    }
    override fun onContextItemSelected(item: MenuItem): Boolean {

        // The cast matches the menu registered on the member type ListView in onViewCreated.
        val menuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val position = menuInfo.position

        // Stored so that the result from the edit screen is copied onto this same instance.
        selectedMemberType = adapter!!.getItem(position) as LibraryMemberType?

        val args = LibraryArgs.companion.createLibraryArguments(library)

        args.putSerializable(
            LibraryMember::class.java.name,
            LibrarySession.Companion.member
        )
        args.putSerializable(
            LibraryMemberType::class.java.name,
            selectedMemberType
        )

        // Puts the session member again under the same key used above, so the bundle holds it once
        // either way.
        val member = LibrarySession.Companion.member
        if (member != null) {
            args.putSerializable(
                LibraryMember::class.java.name,
                member
            )
        }
        // Only the edit item launches anything; other items go straight to the superclass.
        if (item.itemId == ResourceIdGroupTwo.edit) {

            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity,
                MemberTypeEditFragment::class.java,
                args,
                201,
                0,
                true
            )

        }

        // The superclass result is returned even after the editor was launched.
        return super.onContextItemSelected(item)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The safe cast leaves library null when the argument is missing or is not a Library. The
        // later library!! calls rely on it having been set.
        library = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library::class.java.name) as?  Library
    }
    private var library: Library? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            ResourceIdGroupOne.fragmentMemberTypeList,
            container,
            false
        )
    }

    private var adapter: LibraryMemberTypeListAdapter? = null;
    /**
     * Clears the selection first, so the result comes back as a new type and is appended.
     */
    private val addClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            selectedMemberType = null
            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity,
                MemberTypeEditFragment::class.java,
                LibraryArgs.companion.createLibraryArguments(library!!),
                201,
                ResourceIdGroupTwo.addMemberType,
                true
            )
        }
    }
    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        registerForContextMenu(requireView().findViewById<ListView>(ResourceIds.memberTypeList))

        // The add button starts hidden, and the checkLibraryPermission calls below are handed this
        // button view.
        requireView().findViewById <FloatingActionButton>(ResourceIds.addButton).visibility = View.GONE
        requireView().findViewById <FloatingActionButton>(ResourceIds.addButton).setOnClickListener(addClickListener)



        // This check runs only when there is a session member. The one after it runs every time,
        // with the same arguments.
        if (LibrarySession.Companion.member != null) {

            LibrarySession.Companion.checkLibraryPermission(
                library,
                AccessPermission.library_member_type_add,
                requireView().findViewById (ResourceIds.addButton)
            )
        }
        requireView().findViewById <FloatingActionButton>(ResourceIds.addButton).setOnClickListener(addClickListener)

        LibrarySession.Companion.checkLibraryPermission(
            library,
            AccessPermission.library_member_type_add,
            requireView().findViewById (ResourceIds.addButton)
        )


        requireView().findViewById <ListView>(ResourceIds.memberTypeList).onItemClickListener = itemClickListener


        // Built over memberTypes, which may still be empty here; the fetch below fills it through
        // pagingCallback.
        adapter = LibraryMemberTypeListAdapter(
            activity!!,
            ResourceIdGroupOne.memberTypeListItem,
            memberTypes,
            library
        )
        requireView().findViewById <ListView>(ResourceIds.memberTypeList).adapter = adapter
        // The progress bar view is handed to the API call along with the callback.
        MemberTypeApi(activity).getMemberTypes(library!!, pagingCallback, requireView().findViewById (ResourceIds.progressBar))


    }
    /**
     * Edit is offered only when a session member exists and the edit permission check passes for
     * this fragment's library. Otherwise a long press adds no edit item.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        if (v.id == ResourceIds.memberTypeList) {

            if (LibrarySession.Companion.member != null) {
                if (LibrarySession.Companion.checkLibraryPermission(library,AccessPermission.library_member_type_edit, null)) {
                    // The fourth argument is a title string resource, so ResourceIdGroupTwo.edit
                    // serves as both the item id and its title.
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

    /**
     * Tapping a row opens LibraryMemberTypeFragment for that type. Its result comes back through
     * request code 201 and is copied onto the tapped instance.
     */
    private var itemClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent: AdapterView<*>?, v: View?, position: Int, id: Long ->

            val vet: LibraryMemberType = parent?.getItemAtPosition(position) as LibraryMemberType
            selectedMemberType = vet
            val args = LibraryArgs.companion.createLibraryArguments(library)
            args.putSerializable(LibraryMemberType::class.java.name, vet)

            CommonActivity.launcher.launchFragmentWithBundleForResult(
                activity!!,
                LibraryMemberTypeFragment::class.java,
                args,
                201,
                0,
                true
            )
        }
}
