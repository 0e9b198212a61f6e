/*
 * Shows a library's statistics as tabbed bar charts, with one tab for each counter. Creation reads
 * the library, a starting date range type and an inside type from the arguments. Once the view
 * exists, it fills a spinner with Daily, Monthly and Yearly choices, registers itself with the
 * embedded DateRangeTypeFragment, and loads the default range. Each change of range or spinner
 * goes through onDateRangeSelected, which numbers the request before calling the repository.
 * Responses pass through callbackFor, which keeps only the newest, and then reach
 * statisticsCallback, which builds book or member chart tabs inside a TabPagerAdapter.
 */
package com.zalberio.aflibrary.library.insides.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter
import com.zalberio.afcommonlibrary.api.models.ErrorResponse
import com.zalberio.afcommonlibrary.models.TopMenuItem
import com.zalberio.afcommonlibrary.callbacks.DataCallback
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView
import com.zalberio.afcommonlibrary.extensions.showErrors
import com.zalberio.aflibrary.R
import com.zalberio.aflibrary.library.args.LibraryArgs
import com.zalberio.aflibrary.library.insides.models.CurrentItemReselectedSpinner
import com.zalberio.aflibrary.library.insides.models.DateRange
import com.zalberio.aflibrary.library.insides.models.DateRangeType
import com.zalberio.aflibrary.library.insides.models.KeyValuePair
import com.zalberio.aflibrary.library.insides.models.LibraryInsideStatistic
import com.zalberio.aflibrary.library.insides.models.StatisticType
import com.zalberio.aflibrary.library.insides.chart.item.BarChartItem
import com.zalberio.aflibrary.library.members.LibraryStatisticsRepository
import com.zalberio.aflibrary.library.insides.statistics.StatisticsChartFragment.Companion as StatisticChart
import com.zalberio.aflibrary.models.Library
import com.zalberio.aflibrary.utils.fragments.DateRangeTypeFragment
import java.util.Locale

/**
 * Acts as the range picker's listener, and keeps the current picker and spinner choices in its
 * fields so that either event can start a load with the other's latest value.
 */
class LibraryInsideStatisticsFragment : Fragment() , DateRangeTypeFragment.DateRangeListener {
    private var library: Library? = null
    private var dateRangeType: DateRangeType? = null
    /**
     * Compared with "book" after lowercasing; any other value, including null, selects the member
     * charts.
     */
    private var insideType: String? = null
    /**
     * Set only by the spinner, so it stays null until the first selection event and is passed on
     * to the repository and the chart fragments as-is.
     */
    private var statisticType: StatisticType? = null
    /**
     * Last range from the picker, reused when only the spinner changes.
     */
    private var dateRange: DateRange? = null
    /**
     * Raised before every load. With requests 1 and 2 in flight, if 1 answers last its data is
     * dropped because 1 differs from 2.
     */
    private var latestRequest = 0

    /**
     * Captures the request number at send time and forwards data to statisticsCallback only while
     * that number is still the latest.
     */
    private fun callbackFor(request: Int): DataCallback<List<LibraryInsideStatistic>> =
        object : DataCallback<List<LibraryInsideStatistic>> {
            override fun onDataResponse(data: List<LibraryInsideStatistic>?, message: String?) {
                if (request == latestRequest) statisticsCallback.onDataResponse(data, message)
            }

            // Errors are forwarded without comparing the request number.
            override fun onError(error: ErrorResponse?) {
                statisticsCallback.onError(error)
            }
        }

    val statisticsCallback = object : DataCallback<List<LibraryInsideStatistic>> {
        override fun onDataResponse(data: List<LibraryInsideStatistic>?, message: String?) {
            // Skips binding once the view is gone, because both bind methods call requireView,
            // which throws without a view.
            if (data != null && view != null) {
                // Example: an inside type of "BOOK" lowercases to "book" and gets book tabs, while
                // "member" or null gets member tabs.
                when (insideType?.lowercase(Locale.getDefault())) {
                    "book" -> bindBookStatistics(data)
                    else -> bindMemberStatistics(data)
                }
            }
        }

        override fun onError(error: ErrorResponse?) {
            showErrors(error)
        }
    }

    /**
     * Builds four tabs in the order Requested, Issued, Collected, Finished, each charting one
     * counter from the same rows; the pager's offscreen limit equals the tab count, so no page
     * goes beyond it.
     */
    private fun bindBookStatistics(data: List<LibraryInsideStatistic>) {
        val textViewListHead = requireView().findViewById<TextView>(R.id.tvStatisticTitle)
        textViewListHead.text = getString(R.string.book_statistics)

        val list = arrayListOf<TopMenuItem>()
        val fragmentRequested = StatisticChart.newInstance(statisticType, buildRequestedEntries(data))
        list.add(TopMenuItem(
            fragmentRequested,
            getString(R.string.requested), null, null
        ))
        val fragmentIssued = StatisticChart.newInstance(statisticType, buildIssuedEntries(data))
        list.add(TopMenuItem(
            fragmentIssued,
            getString(R.string.issued), null, null
        ))
        val fragmentCollected = StatisticChart.newInstance(statisticType, buildCollectedEntries(data))
        list.add(TopMenuItem(
            fragmentCollected,
            getString(R.string.collected), null, null
        ))
        val fragmentFinished = StatisticChart.newInstance(statisticType, buildFinishedEntries(data))
        list.add(TopMenuItem(
            fragmentFinished,
            getString(R.string.finished), null, null
        ))

        // Init Pager adapter
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = list.size
        // The adapter is created with childFragmentManager, so the chart fragments belong to this
        // screen.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = TabPagerAdapter(childFragmentManager, list)
        // Init Tabs
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setDividerColors(ContextCompat.getColor(requireActivity(),
            R.color.tab_color))
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.tab_color))
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setSelectedIndicatorColors(ContextCompat.getColor(requireActivity(),
            R.color.tab_color))
        // Links the tab strip to the same pager whose adapter was assigned above.
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }
    /**
     * Same steps as bindBookStatistics, but with two tabs: member Requested and Joined.
     */
    private fun bindMemberStatistics(data: List<LibraryInsideStatistic>) {
        val textViewListHead = requireView().findViewById<TextView>(R.id.tvStatisticTitle)
        textViewListHead.text = getString(R.string.member_statistics)

        val list = arrayListOf<TopMenuItem>()
        val fragmentRequested = StatisticChart.newInstance(statisticType, buildMemberRequestedEntries(data))
        list.add(TopMenuItem(
            fragmentRequested,
            getString(R.string.requested), null, null
        ))
        val fragmentJoined = StatisticChart.newInstance(statisticType, buildJoinedEntries(data))
        list.add(TopMenuItem(
            fragmentJoined,
            getString(R.string.joined), null, null
        ))

        // Init Pager adapter
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = list.size
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = TabPagerAdapter(childFragmentManager, list)
        // Init Tabs
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setDividerColors(ContextCompat.getColor(requireActivity(),
            R.color.tab_color))
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setTextColor(ContextCompat.getColor(requireActivity(),
            R.color.tab_color))
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setSelectedIndicatorColors(ContextCompat.getColor(requireActivity(),
            R.color.tab_color))
        requireView().findViewById<SlidingTabView>(R.id.slidingTabs).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * One bar per row, labelled with dated_at and sized by the count as a Float; bars keep the
     * input order, and an empty list gives an empty chart.
     */
    private fun buildCollectedEntries(data: List<LibraryInsideStatistic>): ArrayList<BarChartItem> {
        val entries = arrayListOf<BarChartItem>()
        for(one in data) {
            entries.add(BarChartItem(one.dated_at, one.total_book_collected.toFloat()))
        }
        return entries
    }

    /**
     * Same mapping, using the finished count.
     */
    private fun buildFinishedEntries(data: List<LibraryInsideStatistic>): ArrayList<BarChartItem> {
        val entries = arrayListOf<BarChartItem>()
        for(one in data) {
            entries.add(BarChartItem(one.dated_at, one.total_book_finished.toFloat()))
        }
        return entries
    }

    /**
     * Same mapping, using the issued count.
     */
    private fun buildIssuedEntries(data: List<LibraryInsideStatistic>): ArrayList<BarChartItem> {
        val entries = arrayListOf<BarChartItem>()
        for(one in data) {
            entries.add(BarChartItem(one.dated_at, one.total_book_issued.toFloat()))
        }
        return entries
    }

    /**
     * Same mapping, using the book requested count, not the member one.
     */
    private fun buildRequestedEntries(data: List<LibraryInsideStatistic>): ArrayList<BarChartItem> {
        val entries = arrayListOf<BarChartItem>()
        for(one in data) {
            entries.add(BarChartItem(one.dated_at, one.total_book_requested.toFloat()))
        }
        return entries
    }

    /**
     * Same mapping, using the member joined count.
     */
    private fun buildJoinedEntries(data: List<LibraryInsideStatistic>): ArrayList<BarChartItem> {
        val entries = arrayListOf<BarChartItem>()
        for(one in data) {
            entries.add(BarChartItem(one.dated_at, one.total_member_joined.toFloat()))
        }
        return entries
    }
    /**
     * Same mapping, using total_member_requested for the member Requested tab.
     */
    private fun buildMemberRequestedEntries(data: List<LibraryInsideStatistic>): ArrayList<BarChartItem> {
        val entries = arrayListOf<BarChartItem>()
        for(one in data) {
            entries.add(BarChartItem(one.dated_at, one.total_member_requested.toFloat()))
        }
        return entries
    }

    /**
     * Fullscreen is set on the host activity's window, so it applies to the whole activity, not
     * just this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // A missing or non-Library entry leaves library null, and then onDateRangeSelected never
        // starts a load.
        val bundle = LibraryArgs.companion.getLibraryArguments(this)
        library = bundle.getSerializable(Library::class.java.name) as? Library
        // A missing or non-DateRangeType entry leaves the type null, and then the auto-load in
        // onViewCreated is skipped.
        dateRangeType = bundle.getSerializable("DAY_RANGE_TYPE") as? DateRangeType
        insideType = bundle.getString("INSIDE_TYPE")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_inside_statistics, container, false)
    }

    /**
     * Stores the type and range before checking them, so a later spinner change reuses them; a
     * null library or range skips the load without raising the counter.
     */
    override fun onDateRangeSelected(range: DateRange?, type: DateRangeType?) {
        dateRangeType = type
        dateRange = range
        library?.let {lib->
            range?.let {currentRange->
                val loader = LibraryStatisticsRepository(activity)
                // A new loader is built on every call, so changing the spinner or the range starts
                // another request, and only the response to the latest request binds.
                val request = ++latestRequest
                // Before the view exists, or after it is destroyed, the progress bar argument is
                // null.
                loader.getStatistics(lib.id, currentRange, statisticType, callbackFor(request), view?.findViewById<ProgressBar>(R.id.progressBar))
            }
        }
    }

    /**
     * The spinner and its listener are set up before the picker is hooked up and before the first
     * load, so the spinner's first selection can reload with the chosen statistic type.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each pair holds a StatisticType key and a fixed English label.
        var list = arrayListOf<KeyValuePair>()
        list.add(KeyValuePair(StatisticType.Daily, "By Day Wise"))
        list.add(KeyValuePair(StatisticType.Monthly, "By Month Wise"))
        list.add(KeyValuePair(StatisticType.Yearly, "By Year Wise"))


        // ArrayAdapter shows each KeyValuePair using its toString.
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, list)
        requireView().findViewById<CurrentItemReselectedSpinner>(R.id.spinnerStatisticType).adapter = adapter
        requireView().findViewById<CurrentItemReselectedSpinner>(R.id.spinnerStatisticType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Reads the spinner's selected item instead of using position; the safe cast on
                // the key gives null for a key that is not a StatisticType.
                val selectedCategory = requireView().findViewById<CurrentItemReselectedSpinner>(R.id.spinnerStatisticType).selectedItem as KeyValuePair
                statisticType = selectedCategory.key as? StatisticType
                // Reloads with the stored range and type; if no range has been chosen yet, range
                // is null and nothing loads.
                onDateRangeSelected(dateRange, dateRangeType)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        (childFragmentManager.findFragmentById(R.id.dateRangeTypeFragment) as DateRangeTypeFragment).setListener(this)
        // Copied to a local so the null check holds for the call below.
        val type = dateRangeType
        if(type != null) {
            // The starting range comes from the type given in the arguments; this load may run
            // before the spinner has set statisticType, and the request counter makes any later
            // spinner-driven response the one that binds.
            onDateRangeSelected(range = DateRange.getRange(type), type)
        }
    }
}
