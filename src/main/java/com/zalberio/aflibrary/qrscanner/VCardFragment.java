/*
 * Shows one vCard to the user and offers a button that inserts it as a contact.
 * Companion.newInstance turns a VCard into text and stores it in the fragment arguments. onCreate
 * reads that text back, and onViewCreated parses it, displays the card's rewritten text and wires
 * the share button to VCardExporter with the hosting activity. onCreate must run before
 * onViewCreated, which the fragment lifecycle guarantees.
 */
package com.zalberio.aflibrary.qrscanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.views.helpers.VCardExporter;

import ezvcard.Ezvcard;
import ezvcard.VCard;

public final class VCardFragment extends Fragment {

    /**
     * Serialized vCard read from the arguments; it stays null when the fragment was created
     * without arguments.
     */
    private String vCardText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one written in Companion.newInstance.
            vCardText = getArguments().getString("param_vcard");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(ResourceIdGroupOne.fragment_v_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the first card is used when the text holds several; with none, the method returns
        // early and the layout keeps its default content.
        VCard vCard = Ezvcard.parse(vCardText).first();

        if (vCard == null) {
            return;
        }

        TextView textView = getView().findViewById(ResourceIds.vcard_text);

        // The displayed text is the card written out again by the library, not the raw argument
        // string.
        textView.setText(vCard.write());

        View rootView = getView();
        // A missing root view or a layout without the button leaves the card shown but not
        // shareable.
        Button shareBtn = rootView == null ? null : rootView.findViewById(ResourceIds.share_btn);

        if (shareBtn == null) {
            return;
        }

        shareBtn.setOnClickListener(clickedView -> shareVCard(vCard, this, clickedView));
    }

    /**
     * The clicked view is passed in, but the contact insert depends only on the card and the
     * fragment's activity.
     */
    private static void shareVCard(VCard vCard, VCardFragment fragment, View v) {
        VCardExporter.insertContact(vCard, fragment.getActivity());
    }

    static public final class Companion {

        private Companion() {

        }

        /**
         * The card is stored as text because a Bundle cannot hold a VCard object directly;
         * onViewCreated parses it back.
         */
        public VCardFragment newInstance(VCard vCard) {
            VCardFragment fragment = new VCardFragment();
            Bundle args = new Bundle();
            args.putString("param_vcard", vCard.write());

            fragment.setArguments(args);

            return fragment;
        }
    }

    /**
     * Single shared factory instance, reached as VCardFragment.Companion.newInstance(...).
     */
    static public final Companion Companion = new Companion();
}
