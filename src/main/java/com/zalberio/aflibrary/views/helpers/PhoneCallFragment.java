/*
 * Shows a phone number and places a call to it. onCreate reads the number from the library
 * arguments under "mobile". onViewCreated writes it into the text view and wires the call button.
 * A click asks for the CALL_PHONE permission through Dexter before starting an ACTION_CALL intent
 * with a tel: URI. onCreate must run before onViewCreated, since the view reads the stored number.
 */
package com.zalberio.aflibrary.views.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;

import java.util.List;

public final class PhoneCallFragment extends Fragment {
    /**
     * Set once in onCreate; null when the arguments have no "mobile" entry.
     */
    private String mobile;

    private static final void requestCallPermission(final PhoneCallFragment fragment, View view) {
        Dexter.withActivity(fragment.getActivity()).withPermissions("android.permission.CALL_PHONE").withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing lets the system permission dialog appear even when a rationale would
                // be due.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The call starts only when the permission is granted; a denial does nothing
                // visible.
                if (report.areAllPermissionsGranted()) {
                    Intent intent = new Intent("android.intent.action.CALL");
                    intent.setData(Uri.parse("tel:" + fragment.mobile));
                    fragment.startActivity(intent);
                }
                report.isAnyPermissionPermanentlyDenied();
            }
        }).withErrorListener(dexterError -> showPermissionError(fragment, dexterError)).onSameThread().check();
    }

    private static final void showPermissionError(PhoneCallFragment fragment, DexterError dexterError) {
        // Shown with fixed text and short duration (0 is LENGTH_SHORT), whatever the error was.
        Toast.makeText(fragment.getActivity(), "Some Error! ", 0).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        this.mobile = args.getString("mobile");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(ResourceIdGroupOne.fragmentPhoneCall, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        String str = this.mobile;
        // Without a number the text view keeps its layout default, but the call button is still
        // wired.
        if (str != null) {
            View rootView = getView();
            View mobileView = rootView == null ? null : rootView.findViewById(ResourceIds.tvMobile);
            ((TextView) mobileView).setText(str);
        }
        View rootView = getView();
        View callButton = rootView == null ? null : rootView.findViewById(ResourceIds.floatingActionButtonCall);
        PhoneCallFragment fragment = this;
        ((FloatingActionButton) callButton).setOnClickListener(clicked -> requestCallPermission(fragment, clicked));
    }
}
