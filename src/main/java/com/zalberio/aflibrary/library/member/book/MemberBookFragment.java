/*
 * Shows a fixed layout and nothing more, with no state, arguments or listeners of its own.
 */
package com.zalberio.aflibrary.library.member.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.LayoutIds;

public final class MemberBookFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // container only supplies layout params.
        return inflater.inflate(LayoutIds.memberBookFragment, container, false);
    }
}
