/*
 * Helpers that read and write a Library under its class-name key, in fragment arguments and in an
 * activity's launch intent, so that senders and receivers use the same key.
 */
package com.zalberio.aflibrary.library.args;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.extensions.FragmentArgs;
import com.zalberio.aflibrary.models.Library;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LibraryArgs {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        /**
         * Delegates to FragmentArgs.getMergedArguments; callers in this package look up the
         * Library in the result by its class name.
         */
        public final Bundle getLibraryArguments(@NotNull Fragment fragment) {
            Intrinsics.checkNotNullParameter(fragment, "fragment");
            return FragmentArgs.INSTANCE.getMergedArguments(fragment);
        }

        @NotNull
        public final Bundle createLibraryArguments(@Nullable Library library) {
            // A null library gives an empty bundle, so a reader then finds no Library under the
            // key.
            Bundle arguments = new Bundle();
            if (library != null)
                arguments.putSerializable(Library.class.getName(), library);
            return arguments;
        }

        /**
         * Does nothing when there is no activity, intent or extras bundle; a null library is still
         * stored, replacing any previous value under the key.
         */
        public final void putLibraryExtra(@Nullable Activity activity, @Nullable Library library) {
            Intent intent = activity == null ? null : activity.getIntent();
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle != null) {
                bundle.putSerializable(Library.class.getName(), library);
                // getExtras() hands out a copy, so the updated bundle is written back to the intent
                intent.replaceExtras(bundle);
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


}
