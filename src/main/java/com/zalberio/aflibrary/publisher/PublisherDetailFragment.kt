/*
 * Shows a publisher's details as a list of tappable text rows. The publisher given to newInstance
 * is read back in onCreate and reloaded through PublisherApi once the view exists. The response
 * becomes rows for about, address, phone and email, in that order, each added only when that value
 * is non-empty. Rows carrying a fragment class open it through CommonActivity.launcher with the
 * row's bundle. The click listener launches nothing for the other rows.
 */
package com.zalberio.aflibrary.publisher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalberio.afcommonlibrary.CommonActivity
import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.models.UITextField
import com.zalberio.afcommonlibrary.models.UITextFieldContentType
import com.zalberio.aflibrary.ResourceIdGroupOne
import com.zalberio.aflibrary.ResourceIdGroupTwo
import com.zalberio.aflibrary.ResourceIds
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.models.Publisher
import com.zalberio.aflibrary.publisher.api.PublisherApi
import com.zalberio.aflibrary.views.helpers.PhoneCallFragment

class PublisherDetailFragment : Fragment() {
    private var publisher: Publisher? = null

    companion object {
        /**
         * Stores the publisher under its class name, the key onCreate reads. A null publisher
         * means onViewCreated loads nothing and the list stays empty.
         */
        fun newInstance(publisher: Publisher?): PublisherDetailFragment {
            val fragment = PublisherDetailFragment()
            fragment.arguments = Bundle().apply { putSerializable(Publisher::class.java.name, publisher) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read through LibraryArgs rather than arguments directly; as? yields null when the key is
        // missing or holds another type.
        val t = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Publisher::class.java.name) as? Publisher
        this.publisher = t
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(ResourceIdGroupOne.fragmentPublisherDetail, container, false)
        return v
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val publisher = this.publisher
        // Without a publisher no request is made, and load errors are ignored, so in both cases
        // the list stays empty.
        if (publisher != null)
            PublisherApi(activity).loadPublisher(publisher, object : DataCallback<Publisher> {
                override fun onDataResponse(response: Publisher?, message: String?) {
                    // The response can arrive after the view is destroyed or the fragment
                    // detached, when view!! and getString in buildItems would fail.
                    if (this@PublisherDetailFragment.view == null || activity == null) return
                    buildItems(response)
                }

                override fun onError(errorResponse: ErrorResponse?) {

                }

            })
    }

    /**
     * The row's bundle is copied into a fresh Bundle before launching, so the row keeps its own.
     */
    private val itemClickListener: (UITextField) -> Unit = { item ->
        val arg = Bundle()
        item.bundle?.let { arg.putAll(it) }
        item.fragmentClass?.let { CommonActivity.launcher.launch(activity, it, arg, 0, true) }
    }

    private fun buildItems(response: Publisher?) {
        response?.let { out ->
            val listItems = ArrayList<UITextField>()
            // Newlines become "<br/>" before the length check, so each one adds four characters to
            // the count. For example, a 130-character text without newlines shows its first 110
            // characters, a space and the read-more string. The row opens PublisherDetailFragment2
            // with the whole publisher.
            if (!out.about.isNullOrEmpty()) {
                var str = out.about?.replace("\n", "<br/>")
                // Long texts are cut and followed by a "read more" label
                if (str?.length!! > 110)
                    str = "${str.substring(0, 110)} ${getString(ResourceIdGroupTwo.readMore)}"

                val args = Bundle()
                args.putSerializable(Publisher::class.java.name, out)
                listItems.add(
                    UITextField(
                        label = null,
                        content = str,
                        contentType = UITextFieldContentType.HtmlText,
                        fragmentClass = PublisherDetailFragment2::class.java,
                        bundle = args
                    )
                )
            }
            if (!out.address.isNullOrEmpty())
                listItems.add(
                    UITextField(
                        label = getString(ResourceIdGroupTwo.address),
                        content = "${out.address}",
                        contentType = UITextFieldContentType.PlainText,
                        fragmentClass = null
                    )
                )

            // The number is passed to PhoneCallFragment under the key "mobile".
            if (!out.phone.isNullOrEmpty()) {
                val args = Bundle()
                args.putString("mobile", out.phone)
                listItems.add(
                    UITextField(
                        label = getString(ResourceIdGroupTwo.phone),
                        content = "${out.phone}",
                        contentType = UITextFieldContentType.PlainText,
                        fragmentClass = PhoneCallFragment::class.java,
                        bundle = args
                    )
                )
            }

            // The email row sets only label and content and leaves the other UITextField
            // parameters at their defaults.
            if (!out.email.isNullOrEmpty())
                listItems.add(
                    UITextField(
                        label = getString(ResourceIdGroupTwo.email),
                        content = out.email,
                    )
                )
            // Each response replaces the adapter, so the list always reflects the latest load.
            val adapter = TextFieldAdapter(activity, listItems)
            adapter.onItemClick = itemClickListener
            view!!.findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = adapter

        }
    }

}
