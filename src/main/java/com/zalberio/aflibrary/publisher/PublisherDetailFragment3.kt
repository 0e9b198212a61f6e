/*
 * Shows one publisher, read from the library arguments, as a header with its logo and name above a
 * ViewPager of three tabs. onCreate must store the publisher before onCreateView runs, because the
 * view code dereferences it with !! for the header and passes it to the About tab. The tab list is
 * rebuilt on each view creation and given to a TabPagerAdapter on the child fragment manager.
 */
package com.zalberio.aflibrary.publisher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.models.TopMenuItem
import com.zalberio.afcommonlibrary.extensions.loadImage
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.afcommonlibrary.extensions.showToast
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.models.Publisher
import com.zalberio.aflibrary.library.args.LibraryArgs

class PublisherDetailFragment3 : Fragment() {
    /**
     * Set once in onCreate from the arguments bundle, keyed by the Publisher class name.
     */
    private var publisher: Publisher? = null

    lateinit var mViewPager: ViewPager
    lateinit var mDemoCollectionPagerAdapter: TabPagerAdapter
    /**
     * Rebuilt from scratch in every onCreateView call.
     */
    private val tabs: ArrayList<TopMenuItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intentExtras = LibraryArgs.companion.getLibraryArguments(this)
        publisher = intentExtras.getSerializable(Publisher::class.java.name) as Publisher
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.x_scrollable_tabs, container, false)

        // onCreateView can run again on the same instance, for example after returning from the
        // back stack, so clearing keeps the tabs from being added twice.
        tabs.clear()
        // Books tab
        val publisherTabFragment = Fragment()
        tabs.add(TopMenuItem(publisherTabFragment, getString(R.string.books), null, null))

        // Authors tab
        val publicationsTabFragment = Fragment()
        tabs.add(TopMenuItem(publicationsTabFragment, getString(R.string.authors_singular_or_plural), null, null))
        // About tab: the publisher's details loaded from the server
        tabs.add(TopMenuItem(PublisherDetailFragment.newInstance(publisher), getString(R.string.about), null, null))

        // The child fragment manager is used, so the tab pages
        // belong to this fragment.
        mDemoCollectionPagerAdapter = TabPagerAdapter(childFragmentManager, tabs)
        mViewPager = view.findViewById(R.id.pager)
        mViewPager.adapter = mDemoCollectionPagerAdapter
        val txtPublisherName = view.findViewById<TextView>(R.id.txt_publisherName)
        val txtPublisherPlace = view.findViewById<TextView>(R.id.txt_publisherPlace)
        val bookImageView = view.findViewById<ImageView>(R.id.img_logo)
        // The placeholder drawable is shown while the logo loads and the error drawable is shown
        // if it fails.
        bookImageView.loadImage(publisher!!.logo_url, R.drawable.img_placeholder, R.drawable.img_error)
        txtPublisherName.text = publisher!!.title()

        return view

    }

    /**
     * On success it shows the response text as a toast, and on failure it passes the error
     * response to showErrors.
     */
    private var loadListener: DataCallback<String> = object :
        DataCallback<String> {
        override fun onDataResponse(response: String?, data: String?) {
                showToast(response!!, true)
        }

        override fun onError(errorResponse: ErrorResponse?) {
            showErrors(errorResponse)
        }
    }
}
