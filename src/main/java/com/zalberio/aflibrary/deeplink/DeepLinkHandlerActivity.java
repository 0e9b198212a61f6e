/*
 * Turns an incoming deep-link Uri into a detail screen. onCreate reads a Uri from the "DEEP_LINK"
 * intent extra, splits its path on '/', and picks a branch from the second segment. For
 * "libraries" it fetches a Library by the next segment, launches LibraryDetailFragment through
 * CommonActivity.launcher, and then finishes. For "stalls" it loads a Stall by username and places
 * StallDetailFragment into R.id.fragment_container. Any other path leaves only the layout set in
 * onCreate.
 */
package com.zalberio.aflibrary.deeplink;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.ActivityExtensionsKt;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.event.models.Stall;
import com.zalberio.aflibrary.library.LibraryDetailFragment;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.repository.StallRepository;
import com.zalberio.aflibrary.stall.StallDetailFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

public final class DeepLinkHandlerActivity extends CommonActivity {
    /**
     * Handles the library lookup. On success, finish() sits in finally, so the handler closes even
     * when building the arguments or launching throws. On error it only shows the errors, and this
     * activity stays open.
     */
    private final DataCallback<Library> libraryCallback = new DataCallback<Library>() {
        @Override
        public void onDataResponse(Library library, String str) {
            try {
                CommonActivity.launcher.launch(DeepLinkHandlerActivity.this, LibraryDetailFragment.class, LibraryArgs.companion.createLibraryArguments(library), 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DeepLinkHandlerActivity.this.finish();
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            ActivityExtensionsKt.showErrors(DeepLinkHandlerActivity.this, errorResponse, null);
        }
    };

    /**
     * Commits a replace of R.id.fragment_container and returns the same fragment so calls can be
     * chained. A null fragment commits nothing and yields null.
     */
    private final Fragment replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
        return fragment;
    }

    /**
     * Static bridge, called from the anonymous stall callback, that reaches the private
     * replaceFragment.
     */
    public static final Fragment replaceFragmentAndReturn(DeepLinkHandlerActivity activity, Fragment fragment) {
        return activity.replaceFragment(fragment);
    }

    /**
     * Static bridge that hands the fragment to CommonActivity.setFragment.
     */
    public static final void showFragment(DeepLinkHandlerActivity activity, Fragment fragment) {
        activity.setFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_deep_link_handler);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A missing extra, or an extra that is not a Uri, gives a null path, so neither branch
        // runs.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("DEEP_LINK");
        List<String> list = null;
        Uri uri = parcelableExtra instanceof Uri ? (Uri) parcelableExtra : null;
        String path = uri == null ? null : uri.getPath();
        if (path != null) {
            // The leading slash yields an empty first element. For example, "/libraries/42" splits
            // to ["", "libraries", "42"], so the section name is at index 1 and the id is at index
            // 2.
            list = StringsKt.split(path, new char[]{'/'}, false, 0);
        }
        System.out.print(list);
        // A list shorter than two elements gives null, which matches neither section name.
        String str = list == null || list.size() < 2 ? null : list.get(1);
        // The size check requires an id segment. A bare "/libraries" gives ["", "libraries"] and
        // is skipped.
        if (Intrinsics.areEqual(str, "libraries") && list.size() > 2) {
            String str2 = list.get(2);
            new LibraryRepository(this).getLibrary(str2, this.libraryCallback);
        } else if (Intrinsics.areEqual(str, "stalls") && list.size() > 2) {
            // A Stall with only its username set serves as the lookup key for loadStall.
            Stall stall = new Stall();
            stall.setUsername(list.get(2));
            new StallRepository(this).loadStall(stall, new DataCallback<Stall>() {
                @Override
                public void onDataResponse(Stall stall, String str) {
                    // The fragment is committed into the container first and then passed to
                    // setFragment. A null stall gives a null fragment, so no transaction is
                    // committed.
                    DeepLinkHandlerActivity.showFragment(DeepLinkHandlerActivity.this, DeepLinkHandlerActivity.replaceFragmentAndReturn(DeepLinkHandlerActivity.this, stall == null ? null : StallDetailFragment.Companion.newInstance(stall)));
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                }
            });
        }
    }
}
