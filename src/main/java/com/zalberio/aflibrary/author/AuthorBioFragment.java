/*
 * Shows an author's biography as HTML in a WebView. onCreate reads an Author from the library
 * argument bundle, onCreateView inflates the bio layout, and onViewCreated hides the vertical
 * scrollbar and then loads the bio text only when an author was found.
 */
package com.zalberio.aflibrary.author;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.extensions.WebViewExtensionsKt;
import com.zalberio.aflibrary.LayoutIds;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Author;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class AuthorBioFragment extends Fragment {
    private Author author;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Author is stored under its fully qualified class name, so whoever fills the
        // arguments must use the same key.
        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        String key = Author.class.getName();
        Serializable serializable = args.getSerializable(key);
        // The instanceof check turns a missing entry or one of another type into null instead of a
        // ClassCastException, and null later skips loading the bio.
        this.author = (serializable instanceof Author ? (Author) serializable : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragment_author_bio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((WebView) (this.getView() == null ? null : this.getView().findViewById(ResourceIds.authorBioWebView))).setVerticalScrollBarEnabled(false);
        Author author = this.author;
        if (author != null) {
            View rootView = this.getView();
            WebView authorBioWebView = (WebView) (rootView == null ? null : rootView.findViewById(ResourceIds.authorBioWebView));
            Intrinsics.checkNotNullExpressionValue(authorBioWebView, "authorBioWebView");
            // The bio string goes through the shared WebView extension, which renders it as HTML
            // text rather than loading a URL.
            WebViewExtensionsKt.loadHtmlText(authorBioWebView, author.getBio());
        }
    }
}
