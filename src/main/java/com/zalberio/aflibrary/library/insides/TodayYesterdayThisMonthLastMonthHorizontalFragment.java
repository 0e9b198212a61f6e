/*
 * Displays an optional title and a horizontal list of label/value items, and opens a screen when
 * an item is tapped. The host calls renderList after the view exists. renderList sets the title's
 * visibility, attaches a LabelValueAdapter whose clicks go to ItemClickHandler, and sets a
 * horizontal layout manager. The handler launches the item's fragment class with two arguments:
 * the library captured from the session in onCreate, and the item's key as a date range.
 */
package com.zalberio.aflibrary.library.insides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.insides.adapters.LabelValueAdapter;
import com.zalberio.aflibrary.library.insides.models.DateRangeType;
import com.zalberio.aflibrary.library.insides.models.LabelValueItem;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

public final class TodayYesterdayThisMonthLastMonthHorizontalFragment extends Fragment {
    private Library library;
    /**
     * Built once per fragment and passed to every adapter that renderList creates.
     */
    private final Function1<LabelValueItem, Unit> onItemClick = new ItemClickHandler();

    /**
     * Bit 2 of the mask marks the title as omitted; for example, a mask of 2 calls renderList with
     * a null title.
     */
    public static void showItems$default(TodayYesterdayThisMonthLastMonthHorizontalFragment todayYesterdayThisMonthLastMonthHorizontalFragment, ArrayList arrayList, String str, int i, Object obj) {
        if ((i & 2) != 0) {
            str = null;
        }
        todayYesterdayThisMonthLastMonthHorizontalFragment.renderList(arrayList, str);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here, so a session library change after creation is not seen by item
        // clicks.
        this.library = LibrarySession.Companion.getLibrary();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_library_day_stats, container, false);
    }

    public final void renderList(ArrayList<LabelValueItem> list, String title) {
        View view = getView();
        TextView textView = (TextView) (view == null ? null : view.findViewById(ResourceIds.titleText));
        int visibility;
        // A null or empty title hides the text view (8, GONE); otherwise the text is set and the
        // view is shown (0, VISIBLE).
        if (title == null || title.length() == 0) {
            visibility = 8;
        } else {
            View view2 = getView();
            ((TextView) (view2 == null ? null : view2.findViewById(ResourceIds.titleText))).setText(title);
            visibility = 0;
        }
        textView.setVisibility(visibility);
        // A null list keeps whatever adapter was attached before; only the layout manager below is
        // replaced.
        if (list != null) {
            LabelValueAdapter labelValueAdapter = new LabelValueAdapter(getContext(), list);
            labelValueAdapter.setOnItemClickListener(this.onItemClick);
            View view3 = getView();
            ((RecyclerView) (view3 == null ? null : view3.findViewById(ResourceIds.itemList))).setAdapter(labelValueAdapter);
        }
        View view4 = getView();
        ((RecyclerView) (view4 != null ? view4.findViewById(ResourceIds.itemList) : null)).setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
    }

    // Opens the item's screen with the current library and the item's date range.
    private final class ItemClickHandler extends Lambda<Unit> implements Function1<LabelValueItem, Unit> {
        ItemClickHandler() {
            // The argument 1 is the lambda's arity, matching the single item parameter of invoke.
            super(1);
        }

        @Override
        public Unit invoke(LabelValueItem it) {
            openItem(it);
            return Unit.INSTANCE;
        }

        public final void openItem(LabelValueItem it) {
            Intrinsics.checkNotNullParameter(it, "it");
            try {
                Class fragmentClass = it.getFragmentClass();
                // Items without a fragment class ignore the tap.
                if (fragmentClass != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Library.class.getName(), library);
                    Object key = it.getKey();
                    // A key that is not a DateRangeType is stored as null under DAY_RANGE_TYPE.
                    bundle.putSerializable("DAY_RANGE_TYPE", key instanceof DateRangeType ? (DateRangeType) key : null);
                    CommonActivity.launcher.launch(getActivity(), fragmentClass, bundle, 0, true);
                }
            } catch (Exception e) {
                // Any failure while building the arguments or launching is printed and swallowed,
                // so a bad item cannot crash the list.
                e.printStackTrace();
            }
        }
    }
}
