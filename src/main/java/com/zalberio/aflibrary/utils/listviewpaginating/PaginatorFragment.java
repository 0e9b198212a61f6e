/*
 * Shows a paging line giving how many items have been reached out of the total, and hides itself
 * when there is no paging data. The view starts hidden and becomes visible only when updatePaging
 * receives non-null meta.
 */
package com.zalberio.aflibrary.utils.listviewpaginating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.ResourceLayouts;

public final class PaginatorFragment extends Fragment {

    public final void hide(){
        View view = getView();
        if(view != null){
            view.setVisibility(View.GONE);
        }
    }

    public final void updatePaging(PagingMeta paging){
        if(paging != null){
            View view = getView();
            if(view != null){
                view.setVisibility(View.VISIBLE);
            }

            // End index of the current page, capped at the total: page 2 with 20 per page and a
            // total of 45 gives "40 of 45"; page 3 gives 60, which is capped to "45 of 45".
            long from = paging.getCurrent_page()*paging.getPer_page();
            from = from > paging.getTotal()? paging.getTotal(): from;

            if(view != null){
                ((TextView)view.findViewById(ResourceIds.pagingTextView)).setText(from+" of "+paging.getTotal());
            }
        }
        else{
            View view = getView();
            if(view != null){
                view.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceLayouts.fragmentPaginator,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays hidden until the first non-null updatePaging call.
        view.setVisibility(View.GONE);
    }
}
