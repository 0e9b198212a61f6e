/*
 * Searches for users by a term and lists them, and a tap on a result either opens that user's
 * profile or hands the user back to the calling activity. newInstance stores the term in the
 * arguments, and onCreate copies it into searchParams and builds the adapter over the users list.
 * onViewCreated wires the list view and creates the UserApi loader. setSearchParams copies fields
 * into the held params and calls loadResults, whose response arrives in callback and replaces the
 * list contents. The loader only exists after onViewCreated, so a search requested before then
 * copies the params but sends no request.
 */
package com.zalberio.aflibrary.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.models.SearchableParams
import com.zalberio.afcommonlibrary.models.User
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.afcommonlibrary.extensions.hideKeyboard
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.models.LibraryMember
import com.zalberio.aflibrary.models.LibraryBook
import com.zalberio.aflibrary.profile.ProfileFragment
import com.zalberio.aflibrary.profile.adapters.UserListAdapter
import com.zalberio.aflibrary.ui.http.UserApi
import com.zalberio.aflibrary.search.models.SearchUserParams
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.Collections

class UserSearchFragment : SearchFragment() {
    /**
     * Handed to the adapter in onCreate and not reassigned in this class; the callback clears and
     * refills it in place.
     */
    private var users = ArrayList<User>()
    /**
     * Holds the current query; setSearchParams overwrites this object's fields instead of
     * replacing the object.
     */
    private var searchParams: SearchableParams = SearchUserParams()

    private var member: LibraryMember? = null
    private var book: LibraryBook? = null

    private var loader: UserApi? = null
    private var adapter: UserListAdapter? = null

    /**
     * Each response replaces what is shown: reloadResults empties the list first and the new users
     * are appended after it, so results from an earlier search never mix with a later one. A null
     * data list makes the !! throw.
     */
    private val callback = object : PagingCallback<User> {
        override fun onDataPagingResponse(
            data: List<User>?,
            links: PagingLinks?,
            meta: PagingMeta?
        ) {
            reloadResults()
            users.addAll(data!!)

            adapter!!.notifyDataSetChanged()
        }

        override fun onError(error: ErrorResponse?) {
            this@UserSearchFragment.showErrors(error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The as? casts leave member and book null when an entry is missing or has another type;
        // page is the inherited value that itemClickListener branches on.
        val args = LibraryArgs.companion.getLibraryArguments(this)
        member = args.getSerializable(LibraryMember::class.java.name) as? LibraryMember
        book = args.getSerializable(LibraryBook::class.java.name) as? LibraryBook
        page = args.getInt(CommonActivity.pageKey)

        adapter = UserListAdapter(context!!, users)

        (args.getSerializable("ARG_SEARCH_PARAMS") as? String)?.let {
            // The term stored by newInstance seeds the first search; a missing or non-String value
            // leaves the term unchanged.
            searchParams.term = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts hidden; loadResults passes this bar to searchUsers.
        this.view?.findViewById<ProgressBar>(R.id.progress_bar)!!.visibility = View.GONE
        this.view?.findViewById<ListView>(R.id.list_view)!!.onItemClickListener = itemClickListener
        this.view?.findViewById<ListView>(R.id.list_view)!!.adapter = adapter

        // loadResults calls the loader null-safely, so nothing is sent until this line has run.
        loader = UserApi(context)
    }

    override fun reloadResults() {
        users.clear()
        adapter?.notifyDataSetChanged()
    }

    override fun getSearchParams(): SearchableParams = getSearchParams5()

    fun getSearchParams5(): SearchableParams {
        return searchParams
    }

    /**
     * Copies the fields of the given params onto the held object through reflection, then
     * searches; for example, a SearchUserParams with term "ann" sets term "ann" on the held
     * object. Fields come from the argument's class chain, so an argument of another class makes
     * field.set throw IllegalArgumentException, which the outer catch takes, ending the copy.
     */
    override fun setSearchParams(searchParams: SearchableParams) {
        val params = getSearchParams5()
        try {
            // Copy every field, inherited ones included, from the given params into the current ones
            var tmp: Class<*>? = searchParams::class.java
            val fields: MutableList<Field> = ArrayList()

            // Climbs the class chain until superclass returns null past Object, collecting the
            // declared fields at every level.
            while (tmp != null) {
                try {
                    Collections.addAll(fields, *tmp.declaredFields)
                    tmp = tmp.superclass
                } catch (e: Exception) {
                    e.printStackTrace()
                    break
                }
            }
            for (field in fields) {
                try {
                    // Private fields need this before get and set succeed.
                    field.isAccessible = true
                    field.set(params,  field.get( searchParams ))
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs even when copying stopped early, so the request uses whatever fields were copied.
        loadResults();
    }

    private fun loadResults() {
        loader?.searchUsers(getSearchParams5(), null, callback, view?.findViewById<ProgressBar>(R.id.progress_bar))
    }

    /**
     * When page is 0 the tapped user's profile opens; any other value returns the user as
     * RESULT_OK and closes the activity.
     */
    private var itemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
        val user = parent.getItemAtPosition(position) as User

        if (page == 0) {
            val args = Bundle()
            args.putSerializable(User::class.java.name, user)

            CommonActivity.launcher.launch(
                activity,
                ProfileFragment::class.java,
                args,
                0,
                true
            )
        } else {
            val data = Intent()
            data.putExtra(User::class.java.name, user)

            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()

            hideKeyboard()
        }
    }

    companion object Factory {
        /**
         * A null term is stored as null, and the as? cast in onCreate then skips it.
         */
        fun newInstance(term: String?): UserSearchFragment {
            val fragment = UserSearchFragment()
            val args = Bundle()

            args.putSerializable("ARG_SEARCH_PARAMS", term)
            fragment.arguments = args

            return fragment
        }
    }


}
