/*
 * Shows the saved generated QR records from Realm in a RecyclerView, newest-first by reversing the
 * query result, and lets the user drag to reorder, rename, delete or share them. The create
 * buttons open Generate_Category; non-premium users see an interstitial ad first, and navigation
 * then happens from the ad callback. The list in generateQRModels is shared by the adapter, the
 * drag callback and the delete and rename handlers, so a position means the same item in all of
 * them. onCreate must capture the context before onCreateView runs initialization, which must come
 * before DefaultTask, because DefaultTask reads the views, realmClass and csp set there; onResume
 * then reloads the list from Realm.
 */
package com.rennerel.qrapp.MainDashboard.Fragment_Item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.rennerel.qrapp.Adapter.CustomQR_Adapter;
import com.rennerel.qrapp.Fragments.Generate_Category;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.GenerateQRModel;
import com.rennerel.qrapp.Util.Utils;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class Custom_main extends Fragment implements CustomQR_Adapter.DeleteIntf {
    private ConstraintLayout create_barcode, emptyView;
    private RecyclerView customQrRV;
    private View view;
    /**
     * Replaced by a fresh query result on each onResume and handed to the adapter, so the fragment
     * and adapter must work on the same list for positions to line up.
     */
    private ArrayList<GenerateQRModel> generateQRModels;
    private Context context;
    private TextView emptyTW, createButton, head;
    private RealmClass realmClass;
    private CustomQR_Adapter customQR_adapter;
    private Realm realm;
    private ItemTouchHelper itemTouchHelper;
    private com.rennerel.qrapp.Util.CustomSharedPreference csp;
    /**
     * Holds one loaded interstitial; null until a load succeeds, after a failed load, and once an
     * ad has been shown.
     */
    private InterstitialAd mInterstitialAd_file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later call that needs a Context uses this field, so it has to be set before
        // onCreateView runs.
        context = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // The cached view means inflation and listener wiring happen once per fragment
            // instance, even when onCreateView runs again after returning from the back stack.
            view = inflater.inflate(R.layout.fragment_custom_main, container, false);
            initialization(view);
            DefaultTask();
            ClickEvent();
        }
        // Runs on every onCreateView call, not only on first inflation, so each return to this
        // screen logs a view event.
        Utils.analytics(context, "Generate_view");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up records added while Generate_Category was showing;
        // reversing puts the last record returned by the query at the top.
        generateQRModels = realmClass.selectGenerateQRModel();
        Collections.reverse(generateQRModels);
        customQR_adapter.updateAdapter(generateQRModels);
        setEmptyView();
    }

    private void setEmptyView() {
        // Empty list shows the empty view and hides both the list and the bottom create button;
        // one or more items does the opposite.
        if(generateQRModels.size()<1){
            emptyView.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.GONE);
            customQrRV.setVisibility(View.GONE);
        }
        else{
            emptyView.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
            customQrRV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading is asynchronous; the result only reaches mInterstitialAd_file through the callbacks,
     * so showAd may run before any ad is ready.
     */
    private void loadAdFile() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.

                        mInterstitialAd_file = interstitialAd;
                        Log.i("ContentValues", "onAdLoaded");


                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("ContentValues", loadAdError.getMessage());
                        mInterstitialAd_file = null;


                    }
                });

    }

    private void showAd() {
        // With an ad ready, navigation waits for the dismiss or failure callback; without one, the
        // user goes straight to Generate_Category and a new load starts for the next tap.
        if (mInterstitialAd_file != null) {
            mInterstitialAd_file.show(getActivity());
            // The dismiss and show-failure callbacks both navigate and start a reload, so the
            // create flow goes on whatever the ad does.
            mInterstitialAd_file.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                    Generate_Category generateCategory = new Generate_Category();
                    ((Dashboard) context).loadFragment(generateCategory);
                    loadAdFile();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                    Generate_Category generateCategory = new Generate_Category();
                    ((Dashboard) context).loadFragment(generateCategory);
                    loadAdFile();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd_file = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            Generate_Category generateCategory = new Generate_Category();
            ((Dashboard) context).loadFragment(generateCategory);
            loadAdFile();
        }
    }


    private void DefaultTask() {

        // Premium users skip SDK setup entirely, so no ad is loaded for them.
        if(!Utils.isPremium(context)) {
            Utils.adInit();
            // loadAdFile is called only after the SDK reports initialization, inside this
            // callback.
            MobileAds.initialize(context, initializationStatus -> loadAdFile());
        }

        generateQRModels = realmClass.selectGenerateQRModel();
        Collections.reverse(generateQRModels);
        // The adapter gets this fragment as its DeleteIntf, so deleteItemMethod, shareQR and
        // onListPopupMenuClick are called back from list rows.
        customQR_adapter = new CustomQR_Adapter(context, generateQRModels, this);
        customQrRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        customQrRV.setAdapter(customQR_adapter);
        itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(customQrRV);
        // The stored preference value is inserted as-is, e.g. a stored "10" gives "You can create
        // upto 10 QR codes.".
        String limitCount=csp.getkeyvalue("QRGenerate");
        emptyTW.setText("You can create upto "+limitCount+" QR codes.");

    }

    private void ClickEvent() {

        // Same behaviour as createButton below: log the tap, then show an ad first for non-premium
        // users or open Generate_Category directly.
        create_barcode.setOnClickListener(v -> {
            Utils.analytics(context, "Generate_Create");
            if(!Utils.isPremium(context)) {
                showAd();
            }else{
                Generate_Category generateCategory = new Generate_Category();
                ((Dashboard) context).loadFragment(generateCategory);
            }
        });

        createButton.setOnClickListener(v -> {
            Utils.analytics(context, "Generate_Create");
            if(!Utils.isPremium(context)) {
                showAd();
            }else{
                Generate_Category generateCategory = new Generate_Category();
                ((Dashboard) context).loadFragment(generateCategory);
            }

        });


    }
    // Drag up and down to reorder the list; swiping is disabled
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Rows of different view types are not swapped; returning false leaves the dragged row
            // in place.
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            // A long drag calls onMove once per row passed, so moving row 0 to row 3 is three
            // adjacent swaps, 0↔1, 1↔2, 2↔3, applied to the shared list.
            Collections.swap(generateQRModels, fromPosition, toPosition);
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }


    };
    /**
     * Looks up views and creates the helpers that DefaultTask and the click handlers use; the
     * empty list here is replaced by the Realm query in DefaultTask.
     */
    private void initialization(View view) {
        create_barcode = view.findViewById(R.id.create_barcode);
        customQrRV = view.findViewById(R.id.customQrRV);
        generateQRModels = new ArrayList<>();
        emptyTW = view.findViewById(R.id.emptyTW);
        realmClass = new RealmClass();
        emptyView = view.findViewById(R.id.emptyView);
        createButton = view.findViewById(R.id.createButton);
        head = view.findViewById(R.id.head);
        csp = new com.rennerel.qrapp.Util.CustomSharedPreference(context);
        // This default Realm instance is used only for the write transaction in the rename dialog.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void shareQR(Bitmap qrImageBitmap, Uri qrImageUri) {
            shareMethod(qrImageBitmap, qrImageUri);
    }

    private void shareMethod(Bitmap bmp1, Uri qrImageUri) {
        // The URI's string form is opened as a file path; on success the decoded file replaces the
        // bitmap argument, and on an IOException the bitmap passed in is kept.
        try (FileInputStream in = new FileInputStream(qrImageUri+"")) {
            bmp1 = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri bmpUri = null;
        try {
            // Written to the app's external pictures folder under a fixed name, so each share
            // overwrites the previous file.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");
            FileOutputStream out = new FileOutputStream(file);
            bmp1.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority is the package name plus ".provider", which has to match the
            // FileProvider declared in the manifest for getUriForFile to succeed.
            bmpUri = FileProvider.getUriForFile(context, Realm.getApplicationContext().getPackageName() + ".provider", file);

        } catch (IOException e) {
            Log.d("ContentValues", "IOException while trying to write file for sharing: " + e.getMessage());
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Lets the app chosen in the chooser read the content URI without holding storage
        // permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "QR Scanner"));
    }

    @Override
    public void deleteItemMethod(int position, String id) {
        deleteMethod(position, id);
    }

    private void deleteMethod(int position, String id) {
        // The record is removed from Realm by id and from the list by position, so the caller must
        // pass the position and id of the same item.
        realmClass.deleteGenerateQRModel(id);
        generateQRModels.remove(position);
        customQR_adapter.notifyDataSetChanged();
        // Deleting the last item switches the screen to the empty view.
        setEmptyView();
    }

    @Override
    public void onListPopupMenuClick(int position) {
        Utils.analytics(context, "Generate_Rename");
        try {
            EditText rename = new EditText(context);
            rename.setImeOptions(EditorInfo.IME_ACTION_DONE);
            rename.setSingleLine(true);
            // Titles are capped at 30 characters and kept to one line, with Done as the keyboard
            // action.
            rename.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.RoundedCornerDialog);
            builder.
                    setView(rename).
                    setTitle("Edit Title").
                    setPositiveButton("Save", (dialog, which) -> {
                        Utils.analytics(context, "Generate_Rename_Save");
                        // Input that is empty or only whitespace is ignored; otherwise the
                        // untrimmed text is stored.
                        if (!rename.getText().toString().trim().equals("")) {
                            realmClass.changeItemNameGenerateQRModel(generateQRModels.get(position).getId(), rename.getText().toString());
                            // After the stored record is renamed by id, the in-list object is
                            // changed inside a write transaction too, so the row shows the new
                            // title without reloading from Realm.
                            realm.executeTransaction(realm1 -> generateQRModels.get(position).setQrGenDes(rename.getText().toString()));
                            customQR_adapter.notifyDataSetChanged();
                        }
                    }).
                    setNegativeButton("Cancel", (dialog, which) -> {
                    });
            builder.show();
            // The 300 ms delay lets the dialog's window appear before focus and the soft keyboard
            // are requested for the text field.
            new Handler().postDelayed(() -> {
                rename.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(rename, InputMethodManager.SHOW_IMPLICIT);
            }, 300);
        } catch (Exception e) {
        }
    }

}
