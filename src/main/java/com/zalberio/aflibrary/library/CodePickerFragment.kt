/*
 * Shows a dialog listing the missing codes of one type for a library and reports the tapped code
 * to a listener. onCreate reads the library, code type and length from the keys that create
 * writes. onViewCreated starts the fetch, and pagingCallback turns the returned list into the
 * codes array and the list adapter. A tap looks up the code at the same position in codes, passes
 * it to the listener set by setListener, and dismisses the dialog. Cancel only dismisses.
 */
package com.zalberio.aflibrary.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.api.models.PagingLinks
import com.zalberio.afcommonlibrary.api.models.PagingMeta
import com.zalberio.afcommonlibrary.callbacks.PagingCallback
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.members.LibraryBookRepository
import com.zalberio.aflibrary.library.members.LibraryMemberApi
import com.zalberio.aflibrary.library.models.AccessCodeSearchParams
import com.zalberio.aflibrary.models.Library
import kotlinx.android.synthetic.main.fragment_code_picker.*

class CodePickerFragment : DialogFragment() {
    // Optional. If setListener was never called, a tap still dismisses the dialog but reports
    // nothing.
    private var listener: OnCodeSelectedListener? = null
    // Backs the list rows: row position n shows codes[n], and onCodeItemClick reads that same
    // index back.
    private var codes: Array<String>? = null
    private var codeLength: Int? = null
    private var adapter: ArrayAdapter<String>? = null

    //Needed Arguments
    private var codeType: String? = null
    private var library: Library? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragment arguments come first and the host activity's intent extras are the fallback, so
        // either source must use the same keys.
        val bundle = (arguments ?: activity?.intent?.extras)
        library = bundle?.getSerializable(Library::class.java.name) as? Library
        codeType = bundle?.getString("ARG_CODE_TYPE")
        // Bundle.getInt yields 0 when the key is absent, which is the case whenever create was
        // given a null length.
        codeLength = bundle?.getInt("ARG_CODE_LEN")
    }

    fun setListener(listener: OnCodeSelectedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_code_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        selectCodeTV.text = String.format(getString(R.string.missing_s_codes), codeType)

        val accessCodeSearchParams = AccessCodeSearchParams()

        // The fetch starts only when both library and code type are present. The type "book" goes
        // to the book repository; every other value goes to the member API.
        library?.let { library ->
            codeType?.let { codeType ->
                if (codeType == "book") {
                    LibraryBookRepository(activity).getMissingBookCodes(library, accessCodeSearchParams, null, pagingCallback)
                } else {
                    LibraryMemberApi(requireActivity()).fetchMissingMemberCodes(library, accessCodeSearchParams, null, pagingCallback)
                }
            }
        }

        cancelButton.setOnClickListener(::onCancelClick)
        codeListView.setOnItemClickListener(::onCodeItemClick)
    }

    // Initialized when the fragment is constructed, so it already exists when onViewCreated passes
    // it to either fetch.
    private val pagingCallback: PagingCallback<String> = object : PagingCallback<String> {
        override fun onDataPagingResponse(list: List<String>?, links: PagingLinks?, meta: PagingMeta?) {
            list?.let { codeList ->
                codes = codeList.toTypedArray()
                // If the fragment is detached, the adapter becomes null. Once the view is gone, no list is updated.
                adapter = codes?.let { codeArray -> activity?.let { ArrayAdapter(it, android.R.layout.simple_spinner_dropdown_item, codeArray) } }
                if (view == null) return
                codeListView.adapter = adapter
            }
        }

        override fun onError(response: ErrorResponse?) {
            //errors are not shown
        }
    }

    private fun onCancelClick(view: View) {
        dialog?.dismiss()
    }

    private fun onCodeItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes the array the adapter was built from. Before the first response
        // there is no adapter and so no row to tap.
        listener?.onCodeSelected(codes?.get(position))
        dialog?.dismiss()
    }

    interface OnCodeSelectedListener {
        fun onCodeSelected(code: String?)
    }

    companion object {
        /**
         * Keys written here are the ones onCreate reads. Library and type are stored even when
         * null; the length is stored only when given.
         */
        fun create(library: Library?, codeType: String?, codeLength: Int?): CodePickerFragment {
            val fragment = CodePickerFragment()
            val bundle = Bundle()
            bundle.putSerializable(Library::class.java.name, library)
            bundle.putString("ARG_CODE_TYPE", codeType)
            codeLength?.let { bundle.putInt("ARG_CODE_LEN", it) }
            fragment.arguments = bundle
            return fragment
        }
    }
}
