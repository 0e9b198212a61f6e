/*
 * Tests the library statistics screens end to end. Each case seeds a library where the logged-in
 * user is staff with only the inside-view right and adds dated requests or book issues. It then
 * opens the library page, picks an options-menu item and opens the started intent. The assertions
 * read the label of the first data set of the bar chart on a chosen pager tab, which carries the
 * total and the daily average. Other cases drive the date-range dialog, from the spinner and from
 * the masked date fields, and check what it writes back.
 */
package com.zalberio.aflibrary.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import com.zalberio.aflibrary.library.insides.models.DateRange;
import com.zalberio.aflibrary.utils.fragments.DateRangeMaskedEditTextFragment;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.utils.fragments.DateRangeTypeFragment;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Library statistics by period, the date range controls. */
public class LibraryStatisticsTest extends LibraryScreens {

    private long libraryWithActivity() {
        long id = addLibrary("Lake Library", "1 Lake Road");
        // Staff with only library_inside_view may view statistics but has no edit right. The book
        // test relies on this when it expects the edit controls to be hidden.
        server.addLibraryMember(id, userId, "staff", List.of("library_inside_view"));
        String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        // Two member requests today and one yesterday, each at 10:00 UTC, give the counts the
        // assertions expect for each range.
        for (String day : List.of(today, today, yesterday)) {
            server.insert("member-requests", Map.of("library_id", String.valueOf(id), "requested_at", day + "T10:00:00Z"));
        }
        return id;
    }

    /** Library page (a member) -> options menu "Member statistics". */
    private CommonActivity openMemberStatistics(long id) {
        CommonActivity page = openLibraryPage(id);
        // clickMenuItem runs the page's options-menu handling, and getNextStartedActivity pops the
        // intent that handling started.
        shadowOf(page).clickMenuItem(R.id.actionMemberStatistics);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The started intent must name the kind of statistics to show: "member" here, "book" for
        // book statistics.
        assertEquals("member", intent.getStringExtra("INSIDE_TYPE"));
        return open(intent);
    }

    private static BarChart chart(CommonActivity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The tab is selected first so the pager attaches that page, and then the page is taken
        // from the adapter. The result is null while the page has no view yet, and the waits poll
        // for that.
        pager.setCurrentItem(tab);
        waitFor(() -> true);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return page.getView() == null ? null : page.getView().findViewById(R.id.bar_chart);
    }

    private static String label(BarChart chart) {
        // The screen writes its totals into the first data set's label, so this text is what the
        // asserts compare.
        return ((BarDataSet) chart.getData().getDataSetByIndex(0)).getLabel();
    }

    /**
     * Covers the default range, a seven-day range, and a tap on a bar that brings up the marker.
     */
    @Test
    public void memberStatisticsByPeriodWithTotalAverageAndATappedBar() {
        CommonActivity screen = openMemberStatistics(libraryWithActivity());
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter() != null);
        assertEquals("Member statistics", ((TextView) screen.findViewById(R.id.tvStatisticTitle)).getText().toString());
        // Member statistics has two tabs: requests at 0 and joined members at 1.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Total: 2, Average:2.00", label(chart(screen, 0)));   // today: 2 requests
        assertEquals("Total: 1, Average:1.00", label(chart(screen, 1)));   // today: 1 member joined

        // last 7 days (ending yesterday): one bar a day
        Spinner range = screen.findViewById(R.id.dateRangeSpinner);
        range.setSelection(2);
        // The chart is rebuilt after the range changes, so this waits until its data holds one
        // entry for each of the seven days.
        waitFor(() -> chart(screen, 0) != null && chart(screen, 0).getData() != null && chart(screen, 0).getData().getEntryCount() == 7);
        BarChart requests = chart(screen, 0);
        // Within the seven days ending yesterday, only yesterday's single request counts: total 1,
        // average 1 / 7 = 0.142857, shown as 0.14.
        assertEquals("Total: 1, Average:0.14", label(requests));

        // tapping yesterday's bar shows its date and value
        requests.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        // The chart needs a size and one draw to work out its plot area before bar bounds can be
        // turned into pixels.
        requests.layout(0, 0, 600, 400);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        requests.draw(new Canvas(bitmap));
        RectF bar = new RectF();
        // Entry 6 is the last of the seven entries, which is yesterday's bar.
        requests.getBarBounds((BarEntry) requests.getData().getDataSetByIndex(0).getEntries().get(6), bar);
        long now = SystemClock.uptimeMillis();
        // The bar's base lies on the plot area's bottom edge, and RectF.contains excludes that
        // edge. Touching one pixel above it keeps the point inside both the bar and the plot area.
        requests.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.centerX(), bar.bottom - 1, 0));
        requests.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.centerX(), bar.bottom - 1, 0));
        // Drawing again after the tap draws the marker for the newly selected bar before its text
        // is read.
        requests.draw(new Canvas(bitmap));
        String shown = ((TextView) requests.getMarker().findViewById(R.id.tvContent)).getText().toString();
        // Only the ": 1" ending is checked, which is the value of yesterday's bar. The date before
        // it depends on the day the test runs.
        assertTrue(shown, shown.endsWith(": 1"));
    }

    /**
     * Picks a custom range of exactly one month in the dialog, switches to monthly bars and
     * confirms.
     */
    @Test
    public void aCustomRangeFromTheDialogWithItsLiveDifferenceAndMonthlyBars() {
        CommonActivity screen = openMemberStatistics(libraryWithActivity());
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter() != null);
        Spinner range = screen.findViewById(R.id.dateRangeSpinner);
        // Item 8 is the custom choice. It opens the "datePicker" dialog instead of applying a
        // range at once.
        range.setSelection(8);
        waitFor(() -> true);
        // The range-type fragment is a child of the hosted fragment, and its dialog sits in that
        // fragment's parent manager.
        DateRangeTypeFragment rangeType = (DateRangeTypeFragment) hosted(screen).getChildFragmentManager()
                .findFragmentById(R.id.dateRangeTypeFragment);
        DialogFragment dialog = (DialogFragment) rangeType.getParentFragmentManager().findFragmentByTag("datePicker");
        // Worked example: from is the 1st of the month two months back and to is the 1st of the
        // next month, so the live difference reads "1 month". DatePicker months start at 0, hence
        // getMonthValue() - 1 for both pickers.
        LocalDate from = LocalDate.now().minusMonths(2).withDayOfMonth(1);
        ((DatePicker) dialog.requireView().findViewById(R.id.fromDateDatePicker))
                .updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        LocalDate to = from.plusMonths(1);
        ((DatePicker) dialog.requireView().findViewById(R.id.toDateDatePicker))
                .updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        assertEquals("1 month", ((TextView) dialog.requireView().findViewById(R.id.differenceTextView)).getText().toString());

        ((Spinner) screen.findViewById(R.id.spinnerStatisticType)).setSelection(1);  // by month
        // The monthly type is chosen before confirming, so the reload that follows uses it.
        dialog.requireView().findViewById(R.id.confirmButton).performClick();
        // The chart should hold two entries, one for each month the range touches.
        waitFor(() -> chart(screen, 0) != null && chart(screen, 0).getData() != null && chart(screen, 0).getData().getEntryCount() == 2);
        // None of the seeded requests fall in the chosen range, so the total is 0 and the average
        // 0.00.
        assertEquals("Total: 0, Average:0.00", label(chart(screen, 0)));
        // After confirming, the spinner's item text shows the custom range.
        assertTrue(range.getSelectedItem().toString().startsWith("Custom ("));
    }

    /**
     * The masked fields, hosted alone, take the dialog's dates and also a typed date.
     */
    @Test
    public void theMaskedFromAndToDateFieldsTakeTheDialogsRangeAndATypedDate() {
        // the fields as the book issue screen embeds them
        CommonActivity screen = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), DateRangeMaskedEditTextFragment.class));
        // A one-element array lets the listener lambda store the range, because a local that a
        // lambda captures must stay effectively final.
        DateRange[] told = new DateRange[1];
        ((DateRangeMaskedEditTextFragment) hosted(screen)).setListener((range, type) -> told[0] = range);

        // The fragment is hosted directly in the activity, so its dialog is found in the
        // activity's own fragment manager.
        screen.findViewById(R.id.endDateImageButton).performClick();
        waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker");
        ((DatePicker) dialog.requireView().findViewById(R.id.fromDateDatePicker)).updateDate(2026, 0, 5);
        ((DatePicker) dialog.requireView().findViewById(R.id.toDateDatePicker)).updateDate(2026, 1, 15);
        // Worked example: 5 January plus one month is 5 February, and 10 more days reach 15
        // February, so the text is "1 month 10 days".
        assertEquals("1 month 10 days", ((TextView) dialog.requireView().findViewById(R.id.differenceTextView)).getText().toString());
        dialog.requireView().findViewById(R.id.confirmButton).performClick();
        waitFor(() -> true);

        EditText from = screen.findViewById(R.id.startDateEditText);
        // The fields show dates as day/month/year.
        assertEquals("05/01/2026", from.getText().toString());
        assertEquals("15/02/2026", ((EditText) screen.findViewById(R.id.endDateEditText)).getText().toString());
        assertEquals("1 month 10 days", ((TextView) screen.findViewById(R.id.dateDifferenceTextView)).getText().toString());
        // The listener received the range with its end date, formatted here with the given
        // pattern.
        assertEquals("2026-02-15", told[0].getToDate("yyyy-MM-dd"));

        // typed digits get the mask's slashes
        from.setText("");
        // Clearing the field and then appending mimics typing, so the mask reacts to the insert
        // and adds the slashes: 07022026 becomes 07/02/2026.
        from.append("07022026");
        assertEquals("07/02/2026", from.getText().toString());
    }

    @Test
    public void bookStatisticsHaveTheirFourChartsAndStaffWithoutEditRightsGetNoEditControls() {
        long id = libraryWithActivity();
        String today = LocalDate.now().toString();
        // Two book issues today, which the Issued tab should count.
        for (int i = 0; i < 2; i++) {
            server.insert("book-issues", Map.of("library_id", String.valueOf(id), "issued_at", today + "T09:00:00Z"));
        }
        CommonActivity page = openLibraryPage(id);
        // Without an edit right, the logo-change and edit views are hidden.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.changeLogoImageView).getVisibility());
        assertEquals(android.view.View.GONE, page.findViewById(R.id.editLibraryView).getVisibility());

        shadowOf(page).clickMenuItem(R.id.actionBookStatistics);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("book", intent.getStringExtra("INSIDE_TYPE"));
        CommonActivity screen = open(intent);
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter() != null);
        assertEquals("Book statistics", ((TextView) screen.findViewById(R.id.tvStatisticTitle)).getText().toString());
        // Tab 1 is Issued: the two issues today give total 2 and average 2 / 1 = 2.00.
        assertEquals(List.of("Requested", "Issued", "Collected", "Finished"), tabTitles(screen));
        assertEquals("Total: 2, Average:2.00", label(chart(screen, 1)));
    }
}
