/*
 * Runs the settings screen: three switches are loaded from and saved to boolean preferences under
 * the keys zoom, vibrate and laseranim. Tapping clear history opens a bottom sheet that asks for
 * confirmation before history is deleted through RealmClass. Other rows share the app as text,
 * open the store page, open the premium terms activity, or show Privacy_Policy for privacy or
 * terms, picked by a fileflag argument. Most actions also log an analytics event through Utils.
 */
package com.rennerel.qrapp.MainDashboard.Fragment_Item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.rennerel.qrapp.Activity.PremiumTerms;
import com.rennerel.qrapp.Fragments.Privacy_Policy;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.Util.Utils;

public class Settings_main extends Fragment{
    private ConstraintLayout clrhistory,rateus,pp,shareapp,tou,premiumTerms;
    private View view;
    private TextView searchtw;
    private Activity activity;
    private SwitchMaterial camerazoomswitch,vibrateswitch,laseranimationswitch;
    private com.rennerel.qrapp.Util.CustomSharedPreference csp;
    private Context context;
    private RealmClass realmClass;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container != null) {
            // The container's context is used when one is given; otherwise it falls back to the
            // application context.
            context = container.getContext();
        } else
            context = getActivity().getApplicationContext();
        // Only inflation is cached; the lookups and listener wiring below run again on every call,
        // against the same cached view.
        if (view==null){
            view = inflater.inflate(R.layout.fragment_settings_main, container, false);
        }
        Utils.analytics(context, "Settings_view");
        clrhistory = view.findViewById(R.id.clrhistory);
        pp = view.findViewById(R.id.pp);
        tou = view.findViewById(R.id.tou);
        shareapp=view.findViewById(R.id.shareapp);
        rateus=view.findViewById(R.id.rateus);
        searchtw = view.findViewById(R.id.searchtw);
        premiumTerms=view.findViewById(R.id.const_premium_terms);
        activity = getActivity();
        csp = new com.rennerel.qrapp.Util.CustomSharedPreference(context);
        camerazoomswitch=view.findViewById(R.id.camerazoomswitch);
        laseranimationswitch=view.findViewById(R.id.laseranimationswitch);
        vibrateswitch=view.findViewById(R.id.vibrateswitch);
        realmClass=new RealmClass();

        // The stored values are applied before any listener is attached, so setting the starting
        // state writes no preference and logs no event.
        camerazoomswitch.setChecked(csp.getBooleankeyvalue("zoom"));
        vibrateswitch.setChecked(csp.getBooleankeyvalue("vibrate"));
        laseranimationswitch.setChecked(csp.getBooleankeyvalue("laseranim"));


        clrhistory.setOnClickListener(v -> {
            Utils.analytics(context, "Settings_ClearHistory_tap");
            // A new bottom sheet is built on each tap, with buttons taken from the
            // delete_record_bottomsheet layout.
            BottomSheetDialog bottomSheetDialog_delete_records = new BottomSheetDialog(context, R.style.AppBottomSheetDialog2);
            bottomSheetDialog_delete_records.setDismissWithAnimation(true);
            bottomSheetDialog_delete_records.setContentView(R.layout.delete_record_bottomsheet);
            ConstraintLayout deleteRecordsLayout = bottomSheetDialog_delete_records.findViewById(R.id.deleteRecords);
            MaterialButton cancel = bottomSheetDialog_delete_records.findViewById(R.id.cancel);


            // Confirming clears history, dismisses the sheet, then shows the Snackbar on the
            // tapped settings row, because the sheet's own views are gone once it is dismissed.
            deleteRecordsLayout.setOnClickListener(view -> {
                Utils.analytics(context, "Settings_ClearHistory_Delete");
                realmClass.clearHistory();
                bottomSheetDialog_delete_records.dismiss();
                Snackbar.make(v, "History deleted successfully!", Snackbar.LENGTH_LONG)
                        .show();
            });
            cancel.setOnClickListener(view -> {
                Utils.analytics(context, "Settings_ClearHistory_Cancel");
                bottomSheetDialog_delete_records.dismiss();
            });

            bottomSheetDialog_delete_records.show();

        });
        // Each switch writes its new state under the same key read when the screen was built, so
        // the three key pairs must stay in step.
        vibrateswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                Utils.analytics(context, "Settings_VibrateOn");
            }else {
                Utils.analytics(context, "Settings_VibrateOff");
            }
            csp.setBooleankeyvalue("vibrate", isChecked);
        });
        laseranimationswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                Utils.analytics(context, "Settings_LaserOn");
            }else {
                Utils.analytics(context, "Settings_LaserOff");
            }
                    csp.setBooleankeyvalue("laseranim", isChecked);
        });
        camerazoomswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                Utils.analytics(context, "Settings_CameraZoomOn");
            }else {
                Utils.analytics(context, "Settings_CameraZoomOff");
            }
            csp.setBooleankeyvalue("zoom", isChecked);
        });

        shareapp.setOnClickListener(v ->{
            Utils.analytics(context, "Settings_Share");
            Intent shareIntent=new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Plain-text share message that includes the store link.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey there! Check out this amazing app that scans all barcodes super fast. Give it a try! https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
            shareIntent.setType("text/plain");

            // A null chooser title leaves the system's default chooser heading.
            Intent shareIntents = Intent.createChooser(shareIntent, null);
            startActivity(shareIntents);
        });


        rateus.setOnClickListener(v -> {
            // startActivity throws if no app can handle the link; the catch only logs, so the tap
            // does nothing in that case.
            try {
                Utils.analytics(context, "Settings_Rate");
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch(Exception e) {
                Log.d("plogd", getClass()+ "open_LogoutAlert_dialog : else");
            }
        });
        pp.setOnClickListener(v -> {
            Utils.analytics(context, "Settings_Privacy_tap");
            Privacy_Policy privacy_policy=new Privacy_Policy();
            Bundle bundle=new Bundle();
            // The privacy and terms rows open the same Privacy_Policy fragment and differ only in
            // this fileflag value, "p" here and "t" below.
            bundle.putString("fileflag", "p");
            privacy_policy.setArguments(bundle);

            ((Dashboard)activity).loadFragment(privacy_policy);
        });
        premiumTerms.setOnClickListener(v->{
            // Unlike the other rows, this one logs no analytics event before starting
            // PremiumTerms.
            startActivity(new Intent(requireActivity(),PremiumTerms.class));
        });

        tou.setOnClickListener(v ->  {
            Utils.analytics(context, "Settings_Terms_tap");
            Privacy_Policy privacy_policy=new Privacy_Policy();

            Bundle bundle=new Bundle();
            // Passing "t" where the privacy row passes "p" is what separates the terms view from
            // the privacy view.
            bundle.putString("fileflag", "t");
            privacy_policy.setArguments(bundle);
            ((Dashboard)activity).loadFragment(privacy_policy);
        });
        return view;
    }


}
