/*
 * Wires each type tile of the create layout to open an Enter_QR_Value fragment whose "type"
 * argument is that tile's string. The fragment is pushed through Dashboard.loadFragment, so back
 * returns to this list, and the host activity must be a Dashboard.
 */
package com.rennerel.qrapp.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.R;

/**
 * The create screen's list of code types: each tile opens Enter_QR_Value with its type string.
 */
public class Generate_Category extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_generate__category, container, false);
        view.findViewById(R.id.qrgenerate_back).setOnClickListener(v -> getActivity().onBackPressed());
        // Tile ids and the type strings Enter_QR_Value.setView handles, in the same order.
        int[] tiles = {R.id.email, R.id.phonenumber, R.id.sms, R.id.location, R.id.contact, R.id.website,
                R.id.notes, R.id.youtube, R.id.instagramfeed, R.id.instagramprofile, R.id.fblike, R.id.fbprofile,
                R.id.twittertweet, R.id.twitterprofile, R.id.linkedinpost, R.id.linkedinprofile};
        // The loop is bounded by tiles.length alone, so types must hold at least as many entries,
        // paired by index.
        String[] types = {"Email", "Phone", "Sms", "GEO Location", "Contact", "Website",
                "Notes", "Youtube", "Instagram Post", "Instagram Profile", "Facebook Post", "Facebook Profile",
                "Twitter Post", "Twitter Profile", "LinkedIn Post", "LinkedIn Profile"};
        for (int i = 0; i < tiles.length; i++) {
            // Copied into a local on each pass so every click listener captures its own string.
            // The changing loop index could not be captured.
            String type = types[i];
            view.findViewById(tiles[i]).setOnClickListener(v -> {
                Enter_QR_Value fragment = new Enter_QR_Value();
                Bundle args = new Bundle();
                args.putString("type", type);
                fragment.setArguments(args);
                ((Dashboard) getActivity()).loadFragment(fragment);
            });
        }
        return view;
    }
}
