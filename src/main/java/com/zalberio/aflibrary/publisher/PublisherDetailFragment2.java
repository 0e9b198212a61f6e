/*
 * Shows one publisher's details. onCreate pulls a Publisher from the library arguments,
 * onCreateView inflates the detail layout, and onViewCreated fills in the name, address, HTML
 * description and logo from it. The publisher field is the only state carried between these
 * callbacks, so the argument must be present before onCreate; otherwise the views stay as
 * inflated.
 */
package com.zalberio.aflibrary.publisher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zalberio.afcommonlibrary.extensions.WebViewExtensionsKt;
import com.zalberio.afcommonlibrary.util.UrlBuilder;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Publisher;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PublisherDetailFragment2 extends Fragment {
    @NotNull
    public static final Companion Companion = new Companion(null);

    public PublisherDetailFragment2() {
    }
    /**
     * Null when the arguments hold no Publisher under its class name, in which case onViewCreated
     * skips all binding.
     */
    private Publisher publisher;


    @Override
    @SuppressLint("RestrictedApi")
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        WebView vDescriptionWebView = view.findViewById(R.id.vDescriptionWebView);
        Publisher publisher = this.publisher;
        if (publisher != null) {
            // getView() already returns the inflated layout here, because onCreateView has
            // returned before onViewCreated runs; the layout must hold vName, vAddress and vLogo.
            View nameRoot = getView();
            ((TextView) (nameRoot == null ? null : nameRoot.findViewById(R.id.vName))).setText(publisher.getName());
            View addressRoot = getView();
            ((TextView) (addressRoot == null ? null : addressRoot.findViewById(R.id.vAddress))).setText(publisher.getAddress());

            Intrinsics.checkNotNullExpressionValue(vDescriptionWebView, "vDescriptionWebView");
            // The about text is rendered as HTML in the WebView rather than shown as plain text.
            WebViewExtensionsKt.loadHtmlText(vDescriptionWebView, publisher.getAbout());
            Picasso picasso = Picasso.get();
            UrlBuilder instance = UrlBuilder.instance;
            androidx.fragment.app.FragmentActivity activity = getActivity();
            // Requires the fragment to be attached; a null activity throws here, before the logo
            // request is built.
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
            // The image_error drawable is the placeholder and event_gallery the error image; the
            // logo URL is resolved against the server base by UrlBuilder.
            RequestCreator request = picasso.load(instance.buildServerUrl(activity, publisher.getLogo_url()))
                    .placeholder(R.drawable.image_error)
                    .error(R.drawable.event_gallery);
            View logoRoot = getView();
            // Picasso loads asynchronously and shows the placeholder until the image arrives, or
            // the error drawable if the load fails.
            request.into((ImageView) (logoRoot == null ? null : logoRoot.findViewById(R.id.vLogo)));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = LibraryArgs.companion.getLibraryArguments(this);
        // The publisher is keyed by the Publisher class name; any other type stored under that key
        // yields null instead of a ClassCastException.
        Serializable serializable = arguments.getSerializable(Publisher.class.getName());
        this.publisher = (Publisher) (serializable instanceof Publisher ? serializable : null);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Only the inflated layout is returned; attachToRoot is false, so the fragment manager
        // adds it to the container.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_publisher_detail2, container, false);
    }



    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
