/*
 * Displays a single piece of text. Companion.newInstance stores it under "param1" in the
 * arguments, onCreate copies it into text, and onViewCreated puts it in the vText view.
 */
package com.zalberio.aflibrary.qrscanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.R;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Null when no arguments were set or the string was null; the TextView then shows empty text.
     */
    private String text;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final TextFragment newInstance(@Nullable String str) {
            TextFragment textFragment = new TextFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param1", str);
            Unit unit = Unit.INSTANCE;
            textFragment.setArguments(bundle);
            return textFragment;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are absent only when the fragment was built without newInstance, and text then
        // stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.text = arguments.getString("param1");
        }
    }

    @Override // androidx.fragment.app.Fragment
    @NotNull
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_text, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // getView() is the layout from onCreateView, which must contain vText.
        View root = getView();
        ((TextView) (root == null ? null : root.findViewById(R.id.vText))).setText(this.text);
    }
}
