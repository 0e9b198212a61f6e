/*
 * Shows one stall: a header with its name, logo, stall numbers and address, a location button that
 * opens a map screen, and tabs for the stall's publisher. newInstance stores the Stall as a
 * Serializable argument keyed by the Stall class name. onCreate reads it back, and onViewCreated
 * binds the header, wires the button and builds the tab pager. The map opens at once if either
 * fine or coarse location is already granted. Otherwise it asks for both and opens the map from
 * onRequestPermissionsResult when one is granted. The Books and About tabs appear only when the
 * stall has a publisher.
 */
package com.zalberio.aflibrary.stall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.adapters.TabPagerAdapter;
import com.zalberio.afcommonlibrary.constants.Limits;
import com.zalberio.afcommonlibrary.models.TopMenuItem;
import com.zalberio.afcommonlibrary.slidingtab.SlidingTabView;
import com.zalberio.afcommonlibrary.util.ToastHelper;
import com.zalberio.afcommonlibrary.util.UrlBuilder;
import com.zalberio.aflibrary.ColorIds;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.event.models.Exhibitor;
import com.zalberio.aflibrary.event.models.Stall;
import com.zalberio.aflibrary.models.Publisher;
import com.zalberio.aflibrary.publisher.PublisherDetailFragment;
import com.zalberio.aflibrary.search.SearchBookListFragment;
import com.zalberio.aflibrary.search.models.BookSearchParams;
import com.zalberio.aflibrary.session.LibrarySession;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class StallDetailFragment extends Fragment {
    public static final Companion Companion = new Companion(null);

    /**
     * Built on each onViewCreated over menuItems, using the child fragment manager.
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * Null when the arguments hold no Stall under the expected key. Every use here checks for null
     * first.
     */
    private Stall stall;

    /**
     * A field that outlives the view, so it is cleared each time the tabs are rebuilt.
     */
    private final ArrayList<TopMenuItem> menuItems = new ArrayList();

    /**
     * The pager page selected after the tabs are built.
     */
    private int startPage;

    private static final void onLocationButtonClicked(StallDetailFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Context context = this$0.getContext();
        Intrinsics.checkNotNull(context);
        // A result of 0 means granted. The map opens at once when either permission is held, and
        // the request is made only when both are missing.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this$0.requireContext(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            FragmentActivity activity = this$0.getActivity();
            if (activity != null) {
                // The request code comes from Limits.INSTANCE.getDefaultLimit(), and
                // onRequestPermissionsResult receives that same code. With no activity, nothing
                // happens.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, Limits.INSTANCE.getDefaultLimit());
            }
        } else {
            this$0.openStallLocation();
        }
    }

    private final void bindStallDetails() {
        String exhibitorLogo;
        String title;
        Stall stall = this.stall;
        String name = null;
        // Title and logo come from the exhibitor, else the publisher, else the stall itself.
        if ((stall == null ? null : stall.getExhibitor()) != null) {
            Stall exhibitorStall = this.stall;
            Exhibitor exhibitor = exhibitorStall == null ? null : exhibitorStall.getExhibitor();
            String exhibitorName = exhibitor == null ? null : exhibitor.getName();
            // String.valueOf turns a null name into the text "null" rather than leaving the title
            // empty.
            title = String.valueOf(exhibitorName);
            Stall logoStall = this.stall;
            Exhibitor logoExhibitor = logoStall == null ? null : logoStall.getExhibitor();
            exhibitorLogo = logoExhibitor != null ? logoExhibitor.getLogo_url() : null;
        } else {
            Stall publisherStall = this.stall;
            if ((publisherStall == null ? null : publisherStall.getPublisher()) != null) {
                Stall nameStall = this.stall;
                Publisher publisher = nameStall == null ? null : nameStall.getPublisher();
                String publisherName = publisher == null ? null : publisher.getName();
                title = String.valueOf(publisherName);
                Stall logoStall = this.stall;
                Publisher logoPublisher = logoStall == null ? null : logoStall.getPublisher();
                exhibitorLogo = logoPublisher != null ? logoPublisher.getLogo_url() : null;
            } else {
                Stall nameStall = this.stall;
                title = String.valueOf(nameStall == null ? null : nameStall.getName());
                Stall logoStall = this.stall;
                exhibitorLogo = logoStall == null ? null : logoStall.getLogo_url();
            }
        }
        // A null logo URL likewise becomes the text "null" before it is passed to UrlBuilder.
        String logoUrl = String.valueOf(exhibitorLogo);
        View titleRoot = getView();
        ((TextView) (titleRoot == null ? null : titleRoot.findViewById(ResourceIds.stallName))).setText(title);
        Picasso picasso = Picasso.get();
        UrlBuilder urlBuilder = UrlBuilder.instance;
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Picasso shows the placeholder while the image loads and the error drawable if the load
        // fails.
        RequestCreator request = picasso.load(urlBuilder.buildServerUrl(activity, logoUrl)).placeholder(DrawableIds.placeholderImage).error(DrawableIds.errorImage);
        View logoRoot = getView();
        request.into((ImageView) (logoRoot == null ? null : logoRoot.findViewById(ResourceIds.stallLogo)));
        Stall numbersStall = this.stall;
        CharSequence stall_numbers = numbersStall == null ? null : numbersStall.getStall_numbers();
        // A null or empty numbers value hides the whole row (8 is GONE). Any non-empty value shows
        // the row (0 is VISIBLE) with that text.
        if (stall_numbers == null || stall_numbers.length() == 0) {
            View numbersRoot = getView();
            ((LinearLayout) (numbersRoot == null ? null : numbersRoot.findViewById(ResourceIds.stallNumbersLayout))).setVisibility(8);
        } else {
            View numbersRoot = getView();
            ((LinearLayout) (numbersRoot == null ? null : numbersRoot.findViewById(ResourceIds.stallNumbersLayout))).setVisibility(0);
            View numbersTextRoot = getView();
            TextView textView = (TextView) (numbersTextRoot == null ? null : numbersTextRoot.findViewById(ResourceIds.stallNumbers));
            Stall textStall = this.stall;
            textView.setText(textStall == null ? null : textStall.getStall_numbers());
        }
        Stall addressStall = this.stall;
        CharSequence address1 = addressStall == null ? null : addressStall.getAddress1();
        View addressRoot = getView();
        // The address row follows the same rule, based on address1 alone.
        if (address1 == null || address1.length() == 0) {
            ((LinearLayout) (addressRoot == null ? null : addressRoot.findViewById(ResourceIds.stallAddressLayout))).setVisibility(8);
        } else {
            ((LinearLayout) (addressRoot == null ? null : addressRoot.findViewById(ResourceIds.stallAddressLayout))).setVisibility(0);
            View addressTextRoot = getView();
            TextView textView2 = (TextView) (addressTextRoot == null ? null : addressTextRoot.findViewById(ResourceIds.stallAddress));
            Stall textStall = this.stall;
            if (textStall != null) {
                name = textStall.getAddress1();
            }
            textView2.setText(name);
        }
    }

    private final void openStallLocation() {
        Bundle bundle = new Bundle();
        // Uses the same class-name key that newInstance and onCreate use.
        bundle.putSerializable(Stall.class.getName(), this.stall);
        CommonActivity.launcher.launch(getActivity(), StallMapFragment.class, bundle, 0, true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Stall.class.getName());
        // An absent value or a value of another type leaves stall null.
        this.stall = serializable instanceof Stall ? (Stall) serializable : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.fragmentStallDetail, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Indexes 0 and 1 are read only when present; an empty result (as when a request is
        // cancelled) shows the toast. Granted is 0, so either permission granted opens the map.
        if (permissions.length > 0 && grantResults.length > 0 && Intrinsics.areEqual(permissions[0], "android.permission.ACCESS_FINE_LOCATION") && grantResults[0] == 0 || permissions.length > 1 && grantResults.length > 1 && Intrinsics.areEqual(permissions[1], "android.permission.ACCESS_COARSE_LOCATION") && grantResults[1] == 0) {
            // Granting only coarse location, as index 1, is enough to open the map.
            openStallLocation();
        } else {
            // The same toast shows for a denial and for a cancelled request.
            ToastHelper.instance.showFragmentToast(this, "Location permission required.", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The header is bound before the button and tabs are set up.
        bindStallDetails();
        Stall stall = this.stall;
        Unit unit = null;
        // The button is made visible only when the stall has coordinates.
        if (stall != null && stall.getLatLng() != null) {
            View buttonRoot = getView();
            ((ImageButton) (buttonRoot == null ? null : buttonRoot.findViewById(ResourceIds.locationButton))).setVisibility(0);
            unit = Unit.INSTANCE;
        }
        // With no stall or no coordinates, the button is passed to LibrarySession's check for
        // stall_location_update instead.
        if (unit == null) {
            LibrarySession.CompanionObject companion = LibrarySession.Companion;
            AccessPermission accessPermission = AccessPermission.stall_location_update;
            View permissionRoot = getView();
            companion.checkPermission(accessPermission, permissionRoot == null ? null : permissionRoot.findViewById(ResourceIds.locationButton));
        }
        View listenerRoot = getView();
        ((ImageButton) (listenerRoot == null ? null : listenerRoot.findViewById(ResourceIds.locationButton))).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                StallDetailFragment.onLocationButtonClicked(StallDetailFragment.this, view2);
            }
        });
        // onViewCreated can run again on a new view for the same fragment. Without clearing, the
        // tabs would be added twice.
        this.menuItems.clear();
        Stall publisherStall = this.stall;
        // A stall with a publisher gets two tabs, Books then About. Without a publisher the pager
        // receives an empty list.
        if (publisherStall != null) {
            Publisher publisher = publisherStall.getPublisher();
            if (publisher != null) {
                BookSearchParams bookSearchParams = new BookSearchParams();
                // The book search is limited to this publisher's id.
                bookSearchParams.setPublisher_id(publisher.getId());
                bookSearchParams.set_authorized(true);
                ArrayList<TopMenuItem> arrayList = this.menuItems;
                SearchBookListFragment newInstance = SearchBookListFragment.Companion.newInstance(bookSearchParams, false, true, true);
                String booksTitle = getString(StringIds.books);
                Intrinsics.checkNotNullExpressionValue(booksTitle, "getString(R.string.books)");
                // The two nulls leave the placeholder and drawable of the TopMenuItem unset.
                arrayList.add(new TopMenuItem(newInstance, booksTitle, null, null));
            }
            Publisher publisher2 = publisherStall.getPublisher();
            if (publisher2 != null) {
                this.menuItems.add(new TopMenuItem(PublisherDetailFragment.Companion.newInstance(publisher2), getString(StringIds.about), null, null));
            }
        }
        // The adapter uses this fragment's child fragment manager, so tab fragments belong to
        // this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        this.pagerAdapter = new TabPagerAdapter(fragmentManager, this.menuItems);
        View pagerRoot = getView();
        ((ViewPager) (pagerRoot == null ? null : pagerRoot.findViewById(ResourceIds.viewPager))).setAdapter(this.pagerAdapter);
        View dividerRoot = getView();
        ((SlidingTabView) (dividerRoot == null ? null : dividerRoot.findViewById(ResourceIds.stallTabs))).setDividerColors(new int[]{ContextCompat.getColor(requireActivity(), ColorIds.tabColor)});
        View textColorRoot = getView();
        ((SlidingTabView) (textColorRoot == null ? null : textColorRoot.findViewById(ResourceIds.stallTabs))).setTextColor(ContextCompat.getColor(requireActivity(), ColorIds.tabColor));
        View indicatorRoot = getView();
        ((SlidingTabView) (indicatorRoot == null ? null : indicatorRoot.findViewById(ResourceIds.stallTabs))).setSelectedIndicatorColors(ContextCompat.getColor(requireActivity(), ColorIds.tabColor));
        // The pager is attached to the same stallTabs view that the colours went to.
        View tabsRoot = getView();
        SlidingTabView slidingTabView = (SlidingTabView) (tabsRoot == null ? null : tabsRoot.findViewById(ResourceIds.stallTabs));
        View tabsPagerRoot = getView();
        // The tab strip is linked to the pager only after the pager has its adapter.
        slidingTabView.setViewPager((ViewPager) (tabsPagerRoot == null ? null : tabsPagerRoot.findViewById(ResourceIds.viewPager)));
        View currentItemRoot = getView();
        ((ViewPager) (currentItemRoot == null ? null : currentItemRoot.findViewById(ResourceIds.viewPager))).setCurrentItem(this.startPage);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Stores the stall under its class name, which is the key onCreate reads back.
         */
        public final StallDetailFragment newInstance(Stall stall) {
            StallDetailFragment stallDetailFragment = new StallDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Stall.class.getName(), stall);
            stallDetailFragment.setArguments(bundle);
            return stallDetailFragment;
        }
    }
}
