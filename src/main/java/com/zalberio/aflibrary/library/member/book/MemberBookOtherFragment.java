/*
 * Inflates a second fixed layout with no state or arguments, and differs from MemberBookFragment
 * only in the layout id it inflates.
 */
package com.zalberio.aflibrary.library.member.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.LayoutIds;

public final class MemberBookOtherFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.memberBookOtherFragment, container, false);
    }
}
