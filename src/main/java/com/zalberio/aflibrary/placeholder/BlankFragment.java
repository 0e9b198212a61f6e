/*
 * Shows a fixed layout resource and adds no data or behavior of its own.
 */
package com.zalberio.aflibrary.placeholder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.ResourceIdGroupOne;

public final class BlankFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery, while the container
        // still supplies layout parameters.
        return inflater.inflate(ResourceIdGroupOne.fragment_blank, container, false);
    }
}
