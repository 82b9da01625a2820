/*
 * Loads one of two bundled HTML pages into a WebView. The back button has two exits, chosen by an
 * argument that names the host.
 */
package com.rennerel.qrapp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.R;

public class Privacy_Policy extends Fragment {
    private WebView privacypolicy_webview;
    private TextView pp_back;
    private Context context;

    /**
     * Argument "fileflag": "p" shows the privacy policy page, "t" the terms of use page (both local
     * assets). Argument "flag" "premium" means the fragment sits in Premium's fragContainer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy__policy, container, false);
        // The host activity. The non-premium back branch casts it to Dashboard, so that branch
        // needs a Dashboard host.
        context = getActivity();
        privacypolicy_webview = view.findViewById(R.id.privacypolicy_webview);
        pp_back = view.findViewById(R.id.pp_back);
        String fileflag = getArguments().getString("fileflag");
        // Defaults to an empty string, so a missing argument takes the Dashboard branch instead of
        // failing in equals.
        String flag = getArguments().getString("flag", "");

        // Any fileflag other than "t", including null, shows the privacy policy page.
        if ("t".equals(fileflag)) {
            privacypolicy_webview.loadUrl("file:///android_asset/terms_of_use.html");
        } else {
            privacypolicy_webview.loadUrl("file:///android_asset/privacy_policy.html");
        }

        pp_back.setOnClickListener(v -> {
            if (flag.equals("premium")) {
                // Pops the back stack of the fragment manager that holds this fragment, so only
                // this page closes.
                getParentFragmentManager().popBackStack();
            } else {
                ((Dashboard) context).onBackPressed();
            }
        });
        return view;
    }
}
