/*
 * Shows the scan history screen. It has a row of folders, a row of category chips and a list of
 * scans that belong to no folder, all loaded through RealmClass. Each dataset is kept twice: the
 * stored models (FolderModel, QRModel) and display copies (FolderModelNew, QRModelNew) that carry
 * a selection flag and are what the adapters draw. Edit mode lets the user select items and then
 * share them as an .xls file written with Apache POI on a background task, move them into a
 * folder, or delete them. Move and delete write through RealmClass, reload with refreshQRModel and
 * leave edit mode with doneClick. Tapping a scan outside edit mode turns its raw data into an
 * intent or a Default_Page screen, chosen by category; non-premium users see an interstitial ad
 * before barcode, text and food taps. onCreateView must run Initialization, then DefaultTask, then
 * ClickEvent, because each step uses what the one before it created.
 */
package com.rennerel.qrapp.MainDashboard.Fragment_Item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.rennerel.qrapp.Adapter.Category_Adapter;
import com.rennerel.qrapp.Adapter.Folder_Adapter;
import com.rennerel.qrapp.Adapter.Folder_Move_Adapter;
import com.rennerel.qrapp.Adapter.Scan_History_Adapter;
import com.rennerel.qrapp.Fragments.Default_Page;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.ModelClass.FolderModelNew;
import com.rennerel.qrapp.ModelClass.QRModelNew;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.FolderModel;
import com.rennerel.qrapp.RealmModel.QRModel;
import com.rennerel.qrapp.Util.Utils;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Acts as the callback target for all four adapters. Folder_Adapter reports folder taps and
 * bottom-button changes, Category_Adapter reports chip toggles, Scan_History_Adapter reports item
 * taps and rename requests, and Folder_Move_Adapter reports which folder was picked as a move
 * target.
 */
public class History_main extends Fragment implements Category_Adapter.onCategoryClick, Folder_Adapter.onItemClick, Scan_History_Adapter.onItemClick, Folder_Move_Adapter.moveFolder {


    /**
     * Cached root view. onCreateView inflates and wires the screen only while this is null, so
     * later calls reuse the same views, adapters and listeners instead of building new ones.
     */
    private View view;
    private ImageView add_folder;
    /**
     * Set in onCreateView. Several handlers cast it to Dashboard to hide the bottom navigation or
     * load a fragment, so those paths depend on it being the Dashboard activity.
     */
    private Context context;

    private RealmClass realmClass;
    /**
     * Stored folder records as returned by realmClass.selectFolderModel. The move sheet's adapter
     * receives this list, while moveFolderClick reads ids from folderModelsNew by the same
     * position, so both lists must stay in the same order.
     */
    private ArrayList<FolderModel> folderModels;
    /**
     * Display copies of folderModels with a selection flag, built in the same order.
     * folder_adapter holds this same list object, which is why refreshQRModel clears and refills
     * it in place rather than replacing it.
     */
    private ArrayList<FolderModelNew> folderModelsNew;

    /**
     * Only the scans whose folder id is the empty string, in the reverse of the order RealmClass
     * returns them. Category filtering and doneClick rebuild the display list from here.
     */
    private ArrayList<QRModel> qrModels;
    /**
     * Display copies of qrModels. A category chip can replace this list with a filtered subset,
     * and drag reordering swaps entries in it.
     */
    private ArrayList<QRModelNew> qrModelsNew;

    /**
     * Distinct categories present among the unfiled scans. They are deduplicated through a
     * HashSet, so the chip order is not stable between reloads.
     */
    private ArrayList<String> categoryName;
    private RecyclerView folderRV, categoryRV, searchHistoryRV;

    private Category_Adapter category_adapter;
    private Folder_Adapter folder_adapter;
    private Scan_History_Adapter scan_history_adapter;

    private EditText searchET;
    private ImageView searchclear, selectAll,done;
    private ConstraintLayout share, move, delete, bottomView, empty_layout;
    private TextView edit;
    private ConstraintLayout editbuttons;
    /**
     * True while selection mode is on. onResume skips its reload so selections survive, and
     * onListItemClick ignores taps so they act only as selections.
     */
    public boolean isEdit = false;
    private Toolbar selectToolbar;
    /**
     * Mirrors the state of the select-all icon. Only manageSelectAllButton writes it, and the
     * select-all click reads it to decide whether to select or clear.
     */
    public boolean selectAllFlag = false;

    private Toolbar toolbar, resizeToolbar;

    private ImageView select_add_folder;
    private ItemTouchHelper itemTouchHelper;

    private Utils utils;
    private Activity activity;

    /**
     * Holds at most one preloaded interstitial. It is null before loading finishes, after a failed
     * load, and once an ad has been shown, so the next showAd call skips straight to the action.
     */
    private InterstitialAd mInterstitialAd_file;
    private final String TAG = "QRScanner_TAG";

    /**
     * These three tags tell showAd which action to run after the ad; any tag other than
     * BarcodeClick or TextClick falls through to the food-barcode action.
     */
    private static final String FoodBarcodeClick = "FoodBarcodeClick";
    private static final String BarcodeClick = "BarcodeClick";
    private static final String TextClick = "TextClick";
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Static, so it is computed once when the class loads. Every export in the same process
     * therefore writes and shares the same file name, which is also used as the sheet name.
     * shareMethod writes under this name and shareFile.onPostExecute reads it back.
     */
    private static String EXCEL_SHEET_NAME = "QRScanner"+ Utils.getAppDate()+".xls";

    /**
     * Reassigned by each shareMethod call to the new workbook's only sheet.
     */
    private Sheet sheet = null;

    /**
     * Reused by shareMethod for the two header cells; data rows use locals instead.
     */
    private Cell cell = null;

    public History_main() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Prefers the container's context and falls back to the application context when there is
        // no container.
        if (container != null) {
            context = container.getContext();
        } else {
            context = getActivity().getApplicationContext();
        }

        // Inflation and wiring happen once per fragment instance; later view creations only log
        // analytics and return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history_main, container, false);
            Initialization(view);
            DefaultTask();
            ClickEvent();
        }
        Utils.analytics(context, "History_view");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading during edit mode would rebuild the display lists with every flag false and
        // silently drop the user's selections.
        if (!isEdit) {
            refreshQRModel();
            folder_adapter.notifyDataSetChanged();
            category_adapter.notifyDataSetChanged();
            scan_history_adapter.notifyDataSetChanged();
        }

        // Runs on every resume, even in edit mode, so the empty placeholder tracks the current
        // lists.
        emptyLayoutManage();
    }

    private void emptyLayoutManage() {

        // The placeholder shows only when there are no folders and also no unfiled scans; one
        // folder or one scan is enough to hide it.
        if ((folderModels == null && qrModels == null) || (folderModels.isEmpty() && qrModels.isEmpty())) {
                empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }


    }

    /**
     * Must run after DefaultTask, because several listeners call methods on the adapters created
     * there.
     */
    private void ClickEvent() {

        // Creating a folder is premium-only. Other users are sent to the premium screen with the
        // "CreateFolderPro" source tag.
        add_folder.setOnClickListener(view12 -> {
            Utils.analytics(context, "History_CreateFolder");
            if (Utils.isPremium(context)) {
                addFolderMethod(null);
            } else {
                Utils.OpenPremiumScreen(getActivity(), "CreateFolderPro");
            }
        });

        select_add_folder.setOnClickListener(view1 -> {
            Utils.analytics(context, "History_Edit_CreateFolder");
            if (Utils.isPremium(context)) {
                addFolderMethod(null);

            } else {
                Utils.OpenPremiumScreen(getActivity(), "CreateFolderPro");
            }
        });

        // Each keystroke re-filters the scan list with the full current text. The clear icon is
        // shown only while the field holds at least one character.
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(scan_history_adapter != null)
                scan_history_adapter.getFilter().filter(s.toString());


                if (s.length() < 1) {
                    searchclear.setVisibility(View.GONE);

                } else {
                    searchclear.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchclear.setOnClickListener(view1 -> {
            // Setting empty text fires onTextChanged, which resets the adapter filter and hides
            // the clear icon in the same pass.
            searchET.setText("");
        });

        share.setOnClickListener(view1 -> {
            // Only selected scans count here; selected folders are ignored, so a selection made up
            // of folders alone is treated as empty for sharing.
            if (findSelectedItems() > 0) {
            Utils.analytics(context, "History_Edit_Share");
                // The workbook is built and written off the main thread. The chooser is launched
                // afterwards from onPostExecute.
                new shareFile().execute();
            } else {
                Utils.analytics(context, "History_Edit_NoFile_share");
                Toast.makeText(context, "Select item to share.", Toast.LENGTH_SHORT).show();
            }
        });


        move.setOnClickListener(view1 -> {

            // When nothing is selected, edit mode ends before the toast is shown, so the user is
            // returned to the normal view.
            if(findSelectedItems()>0){
                Utils.analytics(context, "History_Edit_Move");
                makeBottomSheet();
            }
            else{
                Utils.analytics(context, "History_Edit_NoFile_move");
                // doneClick resets the adapters and toolbars, the same as pressing done.
                doneClick();
                Toast.makeText(context, "Select item to move.", Toast.LENGTH_SHORT).show();

            }

        });

        delete.setOnClickListener(view1 -> {

            // Delete counts selected folders and selected scans together, so a selection of
            // folders alone is enough to open the confirmation sheet.
            if (findSelectedAllItems() > 0) {
                Utils.analytics(context, "History_Edit_Delete");
                BottomSheetDialog deleteSheetDialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialog2);
                deleteSheetDialog.setContentView(R.layout.delete_bottomsheet);
                ConstraintLayout deleteFolder = deleteSheetDialog.findViewById(R.id.deleteFolder);
                MaterialButton cancel = deleteSheetDialog.findViewById(R.id.cancel);
                deleteFolder.setOnClickListener(view12 -> {
                    Utils.analytics(context, "History_Edit_Delete_Yes");
                    // Selected folders are removed by id first, then selected scans by id. After
                    // that the lists are reloaded from Realm, edit mode is left, the toolbar is
                    // resized, and the empty layout is re-checked, in that order so each step sees
                    // the data after the delete.
                    ArrayList<String> deleteFolderItems = folder_adapter.deleteItem();

                    realmClass.deleteFolderModel(deleteFolderItems);

                    ArrayList<QRModelNew> deleteQRModelItems = scan_history_adapter.getDeleteItem();
                    ArrayList<String> deleteList = new ArrayList<>();

                    for (int i = 0; i < deleteQRModelItems.size(); i++) {
                        deleteList.add(deleteQRModelItems.get(i).getId());
                    }

                    realmClass.deleteQRModel(deleteList);
                    refreshQRModel();
                    doneClick();
                    setToolbarHeight();
                    emptyLayoutManage();
                    deleteSheetDialog.dismiss();
                });

                cancel.setOnClickListener(view12 -> {
                    Utils.analytics(context, "History_Edit_Delete_Cancel");
                    deleteSheetDialog.dismiss();
                });


                deleteSheetDialog.show();

            }
            else{
                Utils.analytics(context, "History_Edit_NoFile_delete");
                doneClick();
                Toast.makeText(context, "No item selected!", Toast.LENGTH_SHORT).show();
            }

        });

        // Toggles every folder and scan between selected and unselected. Fresh copies with the new
        // flag go to the adapters only; folderModelsNew and qrModelsNew keep their own objects
        // unchanged.
        selectAll.setOnClickListener(view1 -> {
            Utils.analytics(context, "History_Edit_SelectAll");
            category_adapter.notifyDataSetChanged();
            // The flag is true when everything is already selected, so this branch clears all
            // selections and switches the icon off.
            if (selectAllFlag) {
                manageSelectAllButton(false);

                ArrayList<FolderModelNew> folderModelNews = new ArrayList<>();
                for (int i = 0; i < folderModelsNew.size(); i++) {

                    folderModelNews.add(new FolderModelNew(folderModelsNew.get(i).getId(), folderModelsNew.get(i).getFolderName(), folderModelsNew.get(i).getQrCount(), false));

                }

                folder_adapter.updateList(folderModelNews);
                folder_adapter.notifyDataSetChanged();


                ArrayList<QRModelNew> qrModelNews = new ArrayList<>();
                for (int i = 0; i < qrModelsNew.size(); i++) {

                    qrModelNews.add(new QRModelNew(qrModelsNew.get(i).getId(), qrModelsNew.get(i).getFolderID(), qrModelsNew.get(i).getCategory(), qrModelsNew.get(i).getCategoryImageName(), qrModelsNew.get(i).getQrDescription(), qrModelsNew.get(i).getQrRawData(), false));

                }

                scan_history_adapter.updateList(qrModelNews);
                scan_history_adapter.notifyDataSetChanged();
            } else {
                manageSelectAllButton(true);

                ArrayList<FolderModelNew> folderModelNews = new ArrayList<>();
                for (int i = 0; i < folderModelsNew.size(); i++) {

                    folderModelNews.add(new FolderModelNew(folderModelsNew.get(i).getId(), folderModelsNew.get(i).getFolderName(), folderModelsNew.get(i).getQrCount(), true));

                }

                folder_adapter.updateList(folderModelNews);
                folder_adapter.notifyDataSetChanged();


                ArrayList<QRModelNew> qrModelNews = new ArrayList<>();
                for (int i = 0; i < qrModelsNew.size(); i++) {

                    qrModelNews.add(new QRModelNew(qrModelsNew.get(i).getId(), qrModelsNew.get(i).getFolderID(), qrModelsNew.get(i).getCategory(), qrModelsNew.get(i).getCategoryImageName(), qrModelsNew.get(i).getQrDescription(), qrModelsNew.get(i).getQrRawData(), true));

                }
                scan_history_adapter.updateList(qrModelNews);
                scan_history_adapter.notifyDataSetChanged();
            }
        });


        // Enters selection mode. The main toolbar slides up by 100dp and, only once that finishes,
        // the selection toolbar slides back to its resting place, so the two never overlap
        // mid-animation. The bottom navigation is hidden and both list adapters switch into
        // selection mode.
        edit.setOnClickListener(view1 -> {
            Utils.analytics(context, "History_Edit");

            isEdit = true;


            bottomView.setVisibility(View.VISIBLE);

            toolbar.animate().setDuration(200).translationY(-Utils.dpTopixel(100, getResources())).withEndAction(new Runnable() {
                @Override
                public void run() {
                    selectToolbar.animate().setDuration(200).translationY(0);

                }
            });
            ((Dashboard)context).hideBottomNavView(true);
            folder_adapter.setFlag(true);
            folder_adapter.notifyDataSetChanged();


            scan_history_adapter.setFlag(true);
            scan_history_adapter.notifyDataSetChanged();
        });


        // Leaves selection mode through the same path that share, move and delete use.
        done.setOnClickListener(view1 -> {
            Utils.analytics(context, "History_Edit_Done");
            doneClick();
        });


    }

    /**
     * Builds a new folder-picker sheet each time it is opened. The sheet is kept in a field so
     * moveFolderClick and the create-folder button can dismiss it.
     */
    private void makeBottomSheet() {

        bottomSheetDialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialog);

        bottomSheetDialog.setContentView(R.layout.folder_bottomsheet);
        ConstraintLayout emptyfolderview = bottomSheetDialog.findViewById(R.id.emptyfolderview);
        ConstraintLayout rvView = bottomSheetDialog.findViewById(R.id.rvView);
        ConstraintLayout createFolder = bottomSheetDialog.findViewById(R.id.createFolder);

        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.folderMoveRV);


        // Lists the stored folders. Position k here is the same folder as folderModelsNew position
        // k, which moveFolderClick depends on.
        Folder_Move_Adapter adapter = new Folder_Move_Adapter(context,folderModels, this);
        // With no folders, the sheet shows only its empty view and the create button.
        if (folderModels != null) {
            if (folderModels.size() > 0) {
                emptyfolderview.setVisibility(View.GONE);
                rvView.setVisibility(View.VISIBLE);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
            } else {
                emptyfolderview.setVisibility(View.VISIBLE);
                rvView.setVisibility(View.GONE);
            }
        }

        // A non-null type tells addFolderMethod to reopen this sheet after the folder is created,
        // so the user can move the items straight into it. The current sheet closes in either
        // case.
        createFolder.setOnClickListener(view -> {
            if (Utils.isPremium(context)) {
                addFolderMethod("bottomSheetDialog");
            } else {
                Utils.OpenPremiumScreen(getActivity(), "CreateFolderPro");
            }
            bottomSheetDialog.dismiss();

        });
        bottomSheetDialog.setOnCancelListener(dialogInterface -> Utils.analytics(context, "History_Edit_Move_Cancel"));


        bottomSheetDialog.show();

    }

    /**
     * Returns how many scans the adapter reports as selected. The id list exists only to be
     * counted.
     */
    private int findSelectedItems() {

        ArrayList<QRModelNew> deleteQRModelItems = scan_history_adapter.getDeleteItem();
        ArrayList<String> deleteList = new ArrayList<>();

        for (int i = 0; i < deleteQRModelItems.size(); i++) {
            deleteList.add(deleteQRModelItems.get(i).getId());
        }

        return deleteList.size();
    }

    /**
     * Total selection across both lists. For example, 2 folders and 3 scans selected gives 5.
     */
    private int findSelectedAllItems(){
        int qrSize = findSelectedItems();

        ArrayList<String> deleteFolderItems = folder_adapter.deleteItem();

        return deleteFolderItems.size()+qrSize;

    }

    /**
     * Runs on the AsyncTask's worker thread. Row 0 holds the two headers; each selected scan adds
     * a row with its category in column 0 and its raw data in column 1. For example, 2 selected
     * scans produce rows 0 to 2. The file goes to the app-specific external files directory.
     */
    private void shareMethod() {
        Workbook wb = new HSSFWorkbook();
        sheet = wb.createSheet(EXCEL_SHEET_NAME);
        Row row = sheet.createRow(0);


        CellStyle cs = wb.createCellStyle();
        // The fill takes a palette index: the palette colour nearest the theme's blue.
        int themeblue = getResources().getColor(R.color.themeblue);
        cs.setFillForegroundColor(((HSSFWorkbook) wb).getCustomPalette().findSimilarColor(Color.red(themeblue), Color.green(themeblue), Color.blue(themeblue)).getIndex());
        // The same solid, centred style is applied to the header cells and to every data cell.
        cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cs.setAlignment(CellStyle.ALIGN_CENTER);

        cell = row.createCell(0);
        cell.setCellValue("QR Category");
        cell.setCellStyle(cs);

        cell = row.createCell(1);
        cell.setCellValue("QR Description");
        cell.setCellStyle(cs);


        ArrayList<QRModelNew> deleteQRModelItems = scan_history_adapter.getDeleteItem();

        for (int i = 0; i < deleteQRModelItems.size(); i++) {

            // Data rows start at 1 because row 0 holds the headers.
            Row row1 = sheet.createRow(i + 1);

            Cell categoryCell = row1.createCell(0);
            categoryCell.setCellValue(deleteQRModelItems.get(i).getCategory());
            categoryCell.setCellStyle(cs);

            Cell rawDataCell = row1.createCell(1);
            rawDataCell.setCellValue(deleteQRModelItems.get(i).getQrRawData());
            rawDataCell.setCellStyle(cs);

        }

        // Because the name is fixed for the process, each export overwrites the file from the
        // previous one.
        File file = new File(context.getExternalFilesDir(null), EXCEL_SHEET_NAME);
        FileOutputStream fileOutputStream = null;
        // Write failures are only logged. onPostExecute still offers the file for sharing whatever
        // happened here.
        try {
            fileOutputStream = new FileOutputStream(file);
            wb.write(fileOutputStream);
            Log.e(TAG, "Writing file" + file);

        } catch (IOException e) {
            Log.e(TAG, "Error writing Exception: ", e);
        } catch (Exception e) {
            Log.e(TAG, "Failed to save file due to Exception: ", e);
        } finally {
            // The stream is closed in every path. A failure while closing is printed and not
            // rethrown.
            try {
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Leaves selection mode and clears every selection. The folder adapter gets folderModelsNew
     * back, whose flags were never changed by select-all. The scan list is rebuilt from qrModels
     * with every flag false, which also drops any active category-chip filter.
     */
    public void doneClick() {
        isEdit = false;

        manageBottomButton(false);

        manageSelectAllButton(false);

        // Reverses the edit animation: the selection toolbar slides up out of view first, then the
        // main toolbar slides back down.
        selectToolbar.animate().setDuration(200).translationY(-Utils.dpTopixel(100, getResources())).withEndAction(new Runnable() {
            @Override
            public void run() {
                toolbar.animate().setDuration(200).translationY(0);

            }
        });

        bottomView.setVisibility(View.GONE);
        ((Dashboard)context).hideBottomNavView(false);

        folder_adapter.setFlag(false);
        folder_adapter.updateList(folderModelsNew);
        folder_adapter.notifyDataSetChanged();

        scan_history_adapter.setFlag(false);
        // The old display list is emptied first, then the fragment field and the adapter are both
        // pointed at the same new list, so later swaps and lookups by id act on what is shown.
        qrModelsNew.clear();


        ArrayList<QRModelNew> qrModelNews = new ArrayList<>();
        for (int i = 0; i < qrModels.size(); i++) {

            qrModelNews.add(new QRModelNew(qrModels.get(i).getId(), qrModels.get(i).getFolderID(), qrModels.get(i).getCategory(), qrModels.get(i).getCategoryImageName(), qrModels.get(i).getQrDescription(), qrModels.get(i).getQrRawData(), false));


        }

        qrModelsNew = qrModelNews;
        scan_history_adapter.updateList(qrModelNews);
        scan_history_adapter.notifyDataSetChanged();
        category_adapter.notifyDataSetChanged();
    }

    /**
     * Opens the new-folder dialog. A null type means it was opened from a toolbar icon; any other
     * value reopens the move sheet after a successful create. Names are limited to 30 characters.
     */
    private void addFolderMethod(String type) {

        EditText edittext = new EditText(context);

        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittext.setSingleLine(true);

        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});


        new MaterialAlertDialogBuilder(context, R.style.RoundedCornerDialog).setView(edittext)
                .setTitle("New folder")
                .setPositiveButton("Create", (dialogInterface, i) -> {

                    // A blank or whitespace-only name reopens the dialog instead of creating
                    // anything.
                    if (!edittext.getText().toString().trim().equals("")) {
                        boolean FolderExistFlag = false;
                        for (int j = 0; j < folderModelsNew.size(); j++)
                        {
                            // Duplicate names are matched without regard to case, on the text as
                            // typed, so "Work" is rejected when "work" exists.
                            if(folderModelsNew.get(j).getFolderName().toLowerCase().equals(edittext.getText().toString().toLowerCase())){
                                Toast.makeText(context, "Folder Already Exist!", Toast.LENGTH_SHORT).show();
                                FolderExistFlag = true;
                            }
                        }

                        if(!FolderExistFlag){
                            Utils.analytics(context, "History_CreateFolder_done");
                            String id =  UUID.randomUUID().toString();

                            // The new folder is written to Realm and added to both in-memory lists
                            // with a count of 0, so no reload is needed. The adapter is told only
                            // about the one new last row.
                            realmClass.insertFolderModel(new FolderModel(id,edittext.getText().toString(),0));

                            folderModels.add(new FolderModel(id,edittext.getText().toString(),0));
                            folderModelsNew.add(new FolderModelNew(id,edittext.getText().toString(),0,false));



                            folder_adapter.notifyItemInserted(folderModelsNew.size() - 1);
                            // The first folder can change which row drives the collapsing
                            // toolbar's height, so the height is recomputed here.
                            setToolbarHeight();

                            if(type != null){
                                makeBottomSheet();
                            }

                        }

                        emptyLayoutManage();

                    } else {
                        addFolderMethod(type);
                    }
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> Utils.analytics(context, "History_CreateFolder_cancel"))
        .show();
        // The keyboard is requested after a 300 ms delay, which gives the dialog time to appear
        // before its field takes focus.
        new Handler().postDelayed(() -> {
            edittext.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);


        }, 300);

    }

    /**
     * Loads asynchronously. The result lands in mInterstitialAd_file, and any failure resets it to
     * null.
     */
    private void loadAdFile() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd_file = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd_file = null;

            }
        });
    }

    /**
     * If an ad is ready, it is shown and the real action runs only after the ad is dismissed or
     * fails to show. If no ad is ready, the action runs at once. Every path ends by requesting the
     * next ad.
     */
    private void showAd(String type, QRModelNew qrmn) {
        // Show is called before the content callback is registered; the callback is what carries
        // the action to run once the ad closes.
        if (mInterstitialAd_file != null) {
            mInterstitialAd_file.show(getActivity());
            mInterstitialAd_file.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                    if (type.equals(BarcodeClick)) {
                        barcodeClick(qrmn);
                    } else if (type.equals(TextClick)) {
                        textClick(qrmn);
                    } else {
                        foodBarcodeClick(qrmn);
                    }
                    loadAdFile();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                    if (type.equals(BarcodeClick)) {
                        barcodeClick(qrmn);
                    } else if (type.equals(TextClick)) {
                        textClick(qrmn);
                    } else {
                        foodBarcodeClick(qrmn);
                    }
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
            if (type.equals(BarcodeClick)) {
                barcodeClick(qrmn);
            } else if (type.equals(TextClick)) {
                textClick(qrmn);
            } else {
                foodBarcodeClick(qrmn);
            }
            loadAdFile();
        }
    }

    /**
     * Ads are initialised only for non-premium users, and the first ad load waits for MobileAds
     * initialisation. The lists are loaded before the adapters are built, because each adapter
     * keeps a reference to its list.
     */
    private void DefaultTask() {
        if (!Utils.isPremium(context)) {
            Utils.adInit();
            MobileAds.initialize(context, initializationStatus -> {
                loadAdFile();
            });
        }

        refreshQRModel();

        folder_adapter = new Folder_Adapter(context, folderModelsNew, this);
        folderRV.setNestedScrollingEnabled(false);
        folderRV.setAdapter(folder_adapter);


        category_adapter = new Category_Adapter(context, categoryName, this);

        categoryRV.setNestedScrollingEnabled(false);
        categoryRV.setAdapter(category_adapter);


        // Attached to the scan list so entries can be dragged up and down; see simpleCallback.
        itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(searchHistoryRV);

        scan_history_adapter = new Scan_History_Adapter(context, qrModelsNew, this);
        searchHistoryRV.setNestedScrollingEnabled(true);
        searchHistoryRV.setAdapter(scan_history_adapter);
        // Needs folderModelsNew and categoryName to be filled, so it runs after refreshQRModel.
        setToolbarHeight();

    }

    /**
     * Sizes resizeToolbar to match the one horizontal row that has content. Both lists empty sets
     * height 0. Only folders uses folderRV's height, and only categories uses categoryRV's height.
     * When both rows have content the height is left unchanged. For example, 3 folders and 0
     * categories gives folderRV's height.
     */
    private void setToolbarHeight() {

        if (folderModelsNew.size() > 0 || categoryName.size() > 0) {
            if (folderModelsNew.size() > 0 && categoryName.size() <= 0) {
                getFolderRvHeight();
            } else if (folderModelsNew.size() <= 0 && categoryName.size() > 0) {
                getCategoryRvHeight();
            }
        } else {
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) resizeToolbar.getLayoutParams();
            params.height = 0;
            resizeToolbar.setLayoutParams(params);
        }

    }

    private void getFolderRvHeight() {
        // Posting defers the read until folderRV has been laid out; read earlier, getHeight can
        // return 0.
        folderRV.post(() -> {

            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) resizeToolbar.getLayoutParams();
            params.height = folderRV.getHeight();
            resizeToolbar.setLayoutParams(params);
        });

    }

    private void getCategoryRvHeight() {


        // Deferred for the same reason, so the category row's measured height is available.
        categoryRV.post(() -> {

            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) resizeToolbar.getLayoutParams();
            params.height = categoryRV.getHeight();
            resizeToolbar.setLayoutParams(params);
        });

    }


    /**
     * Reloads everything from Realm. The display lists are cleared and refilled in place because
     * the adapters hold those exact objects. folderModels itself is replaced by the list
     * RealmClass returns.
     */
    private void refreshQRModel() {
        qrModels.clear();
        qrModelsNew.clear();
        categoryName.clear();
        folderModels.clear();
        folderModelsNew.clear();


        folderModels = realmClass.selectFolderModel();

        for (int i = 0; i < folderModels.size(); i++) {
            folderModelsNew.add(new FolderModelNew(folderModels.get(i).getId(), folderModels.get(i).getFolderName(), folderModels.get(i).getQrCount(), false));
        }

        ArrayList<QRModel> storedQrModels = realmClass.selectQRModel();

        for (int i = 0; i < storedQrModels.size(); i++) {
            // Only scans with an empty folder id belong on this screen; scans inside folders are
            // not listed here.
            if (storedQrModels.get(i).getFolderID().equals("")) {
                // Inserting at index 0 reverses the stored order: stored A, B, C is shown as C, B,
                // A.
                qrModels.add(0, storedQrModels.get(i));
            }

        }

        for (int i = 0; i < qrModels.size(); i++) {
            qrModelsNew.add(new QRModelNew(qrModels.get(i).getId(), qrModels.get(i).getFolderID(), qrModels.get(i).getCategory(), qrModels.get(i).getCategoryImageName(), qrModels.get(i).getQrDescription(), qrModels.get(i).getQrRawData(), false));
        }


        // Only these eleven category names become chips. A scan whose category is anything else is
        // still listed but never gets a chip.
        for (int i = 0; i < qrModels.size(); i++) {

            if (qrModels.get(i).getCategory().equals("Website")) {
                categoryName.add("Website");
            }
            if (qrModels.get(i).getCategory().equals("Email")) {
                categoryName.add("Email");
            }
            if (qrModels.get(i).getCategory().equals("Message")) {
                categoryName.add("Message");
            }
            if (qrModels.get(i).getCategory().equals("Contact")) {
                categoryName.add("Contact");
            }
            if (qrModels.get(i).getCategory().equals("Phone")) {
                categoryName.add("Phone");
            }
            if (qrModels.get(i).getCategory().equals("Event")) {
                categoryName.add("Event");
            }
            if (qrModels.get(i).getCategory().equals("Location")) {
                categoryName.add("Location");
            }
            if (qrModels.get(i).getCategory().equals("Payment")) {
                categoryName.add("Payment");
            }
            if (qrModels.get(i).getCategory().equals("Food Barcode")) {
                categoryName.add("Food Barcode");
            }
            if (qrModels.get(i).getCategory().equals("Barcode")) {
                categoryName.add("Barcode");
            }
            if (qrModels.get(i).getCategory().equals("Text")) {
                categoryName.add("Text");
            }

        }

        // Removes duplicate category names. The HashSet does not keep insertion order, so chip
        // order can differ between reloads.
        Set<String> set = new HashSet<>();

        set.addAll(categoryName);
        categoryName.clear();
        categoryName.addAll(set);


    }


    /**
     * Creates the shared lists and RealmClass. These must exist before DefaultTask runs
     * refreshQRModel and builds the adapters.
     */
    private void Initialization(View view) {

        add_folder = view.findViewById(R.id.add_folder);
        realmClass = new RealmClass();
        folderModels = new ArrayList<>();
        folderModelsNew = new ArrayList<>();
        categoryName = new ArrayList<>();
        qrModels = new ArrayList<>();
        qrModelsNew = new ArrayList<>();

        folderRV = view.findViewById(R.id.folderRV);
        categoryRV = view.findViewById(R.id.categoryRV);
        searchHistoryRV = view.findViewById(R.id.searchHistoryRV);
        searchET = view.findViewById(R.id.searchET);
        searchclear = view.findViewById(R.id.searchclear);
        share = view.findViewById(R.id.share);
        move = view.findViewById(R.id.move);
        delete = view.findViewById(R.id.delete);

        edit = view.findViewById(R.id.edit);
        editbuttons = view.findViewById(R.id.editbuttons);
        selectToolbar = view.findViewById(R.id.selectToolbar);
        toolbar = view.findViewById(R.id.toolbar);
        done =  view.findViewById(R.id.done);
        resizeToolbar = view.findViewById(R.id.resizeToolbar);
        selectAll = view.findViewById(R.id.selectAll);
        bottomView = view.findViewById(R.id.bottomView);
        select_add_folder = view.findViewById(R.id.select_add_folder);
        empty_layout = view.findViewById(R.id.empty_layout);
        utils = new Utils();
        activity = getActivity();

    }


    /**
     * true hides move and share, leaving delete as the only action; false shows them again. The
     * folder adapter drives this through manageBottomView.
     */
    public void manageBottomButton(boolean fileTap) {
        if (fileTap) {
            move.setVisibility(View.GONE);
            share.setVisibility(View.GONE);

        } else {
            move.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs the tap and switches the select-all icon off; any further handling stays inside
     * the adapter.
     */
    @Override
    public void onFolderClick(int position) {
        Utils.analytics(context, "History_Folder_tap");
        manageSelectAllButton(false);
    }

    @Override
    public void manageBottomView(boolean fileTap) {
        manageBottomButton(fileTap);
    }

    /**
     * Called by Category_Adapter when a chip is toggled.
     */
    @Override
    public void onClick(int position, boolean isClicked) {
        Utils.analytics(context, "History_Filter_tap");
        // The position indexes categoryName. A chosen chip shows only scans of that category,
        // unselected. Clearing the chip rebuilds the full list, also unselected.
        if (isClicked) {

            ArrayList<QRModelNew> qrModelNews = new ArrayList<>();
            for (int i = 0; i < qrModels.size(); i++) {

                if (qrModels.get(i).getCategory().equals(categoryName.get(position))) {
                    qrModelNews.add(new QRModelNew(qrModels.get(i).getId(), qrModels.get(i).getFolderID(), qrModels.get(i).getCategory(),
                            qrModels.get(i).getCategoryImageName(), qrModels.get(i).getQrDescription(), qrModels.get(i).getQrRawData(), false));
                }
            }


            // The filtered list replaces qrModelsNew. Drag swaps and tap lookups by id then see
            // only that category until the chip is cleared or doneClick runs.
            qrModelsNew = qrModelNews;
            scan_history_adapter.updateList(qrModelsNew);
            scan_history_adapter.notifyDataSetChanged();

        } else {

            // Clearing the chip refills the current display list in place from qrModels, with
            // every item unselected.
            qrModelsNew.clear();


            for (int i = 0; i < qrModels.size(); i++) {

                qrModelsNew.add(new QRModelNew(qrModels.get(i).getId(), qrModels.get(i).getFolderID(), qrModels.get(i).getCategory(),
                        qrModels.get(i).getCategoryImageName(), qrModels.get(i).getQrDescription(), qrModels.get(i).getQrRawData(), false));
            }


            scan_history_adapter.updateList(qrModelsNew);
            scan_history_adapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows a progress indicator, then hands the raw barcode value to utils.foodApiCall in "Old"
     * mode on behalf of the activity.
     */
    private void foodBarcodeClick(QRModelNew qrmn) {
        Utils.show_progressbar(context);
        utils.foodApiCall(qrmn.getQrRawData(), qrmn.getQrRawData(), activity, "Old");

    }

    /**
     * Opens Default_Page as a 1D code carrying the raw value. Any failure, including a context
     * that is not a Dashboard, is swallowed.
     */
    private void barcodeClick(QRModelNew qrmn) {
        try {

            Default_Page default_page = new Default_Page();
            Bundle bundle = new Bundle();
            bundle.putString("type", "1D");
            bundle.putString("rawvalue", qrmn.getQrRawData());
            default_page.setArguments(bundle);
            ((Dashboard)context).loadFragment(default_page);

        } catch (Exception e) {

        }
    }

    /**
     * Same as barcodeClick, but marks the content as "2D".
     */
    private void textClick(QRModelNew qrmn) {
        try {

            Default_Page default_page = new Default_Page();
            Bundle bundle = new Bundle();
            bundle.putString("type", "2D");
            bundle.putString("rawvalue", qrmn.getQrRawData());
            default_page.setArguments(bundle);
            ((Dashboard)context).loadFragment(default_page);

        } catch (Exception e) {

        }
    }

    /**
     * The scan is looked up by id, not by position, because the adapter may be showing a filtered
     * list. If more than one entry has the same id, the last match wins. In edit mode, only the
     * select-all icon is reset.
     */
    @Override
    public void onListItemClick(int position, String id) {
        manageSelectAllButton(false);

        if (!isEdit) {

            QRModelNew qrmn = new QRModelNew();
            for (int i = 0; i < qrModelsNew.size(); i++) {
                if (qrModelsNew.get(i).getId().equals(id)) {
                    qrmn = qrModelsNew.get(i);
                }
            }


            switch (qrmn.getCategory()) {
                case "Contact":
                    Utils.analytics(context, "History_Contact_tap");
                    try {

                        String vcard = qrmn.getQrRawData();

                        String name = "";
                        String phoneNumber = "";
                        String email = "";
                        String note = "";
                        String organization = "";
                        String title = "";
                        String address = "";

                        // MECARD data: the 7-character "MECARD:" prefix is removed and the rest is
                        // split on ';'. For example, "MECARD:N:A;TEL:123;;" gives name "A" and
                        // phone "123". If a key appears more than once, the last value wins.
                        if (vcard.startsWith("MECARD")) {
                            Utils.analytics(context, "History_MeCard_tap");
                            vcard = vcard.substring(7);
                            Log.d(TAG, "onListItemClick: " + vcard);
                            String[] result = vcard.split(";");

                            for (int i = 0; i < result.length; i++) {
                                if (result[i].startsWith("N:")) {
                                    name = result[i].substring(2);
                                }
                                if (result[i].startsWith("TEL:")) {
                                    phoneNumber = result[i].substring(4);
                                }
                                if (result[i].startsWith("EMAIL:")) {
                                    email = result[i].substring(6);
                                }
                                if (result[i].startsWith("NOTE:")) {
                                    note = result[i].substring(5);
                                }
                                if (result[i].startsWith("ADR:")) {
                                    address = result[i].substring(4);
                                }

                            }
                        }else{
                            Utils.analytics(context, "History_Vcard_tap");
                            // Only the first card is read. Each field has its own try, so a
                            // missing field leaves its value as the empty string.
                            VCard vcard1 = Ezvcard.parse(vcard).first();

                            try {
                                name = vcard1.getFormattedName().getValue();
                            } catch (Exception e) {

                            }
                            try {
                                phoneNumber = vcard1.getTelephoneNumbers().get(0).getText();
                            } catch (Exception e) {

                            }
                            try {
                                email = vcard1.getEmails().get(0).getValue();
                            } catch (Exception e) {

                            }
                            try {
                                note = vcard1.getNotes().get(0).getValue();
                            } catch (Exception e) {

                            }
                            try {
                                title = vcard1.getTitles().get(0).getValue();
                            } catch (Exception e) {

                            }

                            try {
                                organization = vcard1.getOrganization().getValues().get(0);
                            } catch (Exception e) {

                            }

                            try {
                                address = vcard1.getAddresses().get(0).getStreetAddressFull();
                            } catch (Exception e) {

                            }
                        }



                        // Opens the system new-contact screen with every gathered field prefilled;
                        // fields that were not found are passed as empty strings.
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
                        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                        intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);

                        startActivity(intent);

                    } catch (Exception e) {

                    }

                    break;

                case "Message": {
                    Utils.analytics(context, "History_Message_tap");
                    try {
                        String rawData = qrmn.getQrRawData();

                        // Expects prefix:number:text. For example, "SMSTO:555:hi there" gives
                        // number "555". The text is what follows the second colon, "hi there".
                        // With no second colon, indexOf returns -1, so the whole remainder becomes
                        // the message. With no colon at all, result[1] throws and the tap does
                        // nothing.
                        String[] result = rawData.split(":");

                        Log.d(TAG, "onListItemClick: " + qrmn.getQrRawData());
                        String mobileNumber = result[1];
                        String removeNumber = rawData.substring(rawData.indexOf(":") + 1).trim();
                        String message = removeNumber.substring(removeNumber.indexOf(":") + 1).trim();


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("smsto:" + Uri.encode(mobileNumber)));
                        intent.putExtra("sms_body", message);
                        startActivity(intent);

                    } catch (Exception e) {

                    }
                }
                break;

                case "Website":
                    Utils.analytics(context, "History_Website_tap");
                    try {

                        // The raw text is opened as a URI. If that throws, for example because no
                        // app can handle it, a web search for the raw text is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qrmn.getQrRawData())));

                    } catch (Exception e) {

                        try {
                            String url = "http://www.google.com/search?q=" + Uri.encode(qrmn.getQrRawData());
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);

                        } catch (Exception e1) {

                        }
                    }
                    break;

                case "Food Barcode":
                    Utils.analytics(context, "History_Food_tap");
                    // Food, barcode and text taps show an interstitial first for non-premium
                    // users; showAd runs the action afterwards.
                    if (!Utils.isPremium(context)) {
                        showAd(FoodBarcodeClick, qrmn);
                    } else {
                        foodBarcodeClick(qrmn);

                    }
                    break;

                case "Barcode":
                    Utils.analytics(context, "History_Barcode_tap");
                    if (!Utils.isPremium(context)) {
                        showAd(BarcodeClick, qrmn);
                    } else {
                        barcodeClick(qrmn);
                    }
                    break;

                case "Text":
                    Utils.analytics(context, "History_text_tap");
                    if (!Utils.isPremium(context)) {
                        showAd(TextClick, qrmn);
                    } else {
                        textClick(qrmn);
                    }
                    break;


                case "Event":
                    Utils.analytics(context, "History_Event_tap");
                    try {

                        String rawData = qrmn.getQrRawData();
                        // Each line is split on ':' and only line[1] is kept. For example,
                        // "DESCRIPTION:a:b" yields "a". The start and end values are converted
                        // with Utils.eventMillis before going into the calendar insert intent.
                        String[] result = rawData.split("\n");


                        String beginTime = "";
                        String endTime = "";
                        String title = "";
                        String description = "";
                        String eventLocation = "";


                        for (int i = 0; i < result.length; i++) {

                            String[] line = result[i].split(":");

                            if (line[0].trim().equals("SUMMARY")) {
                                title = line[1];
                            }
                            if (line[0].trim().equals("LOCATION")) {
                                eventLocation = line[1];
                            }
                            if (line[0].trim().equals("DESCRIPTION")) {
                                description = line[1];
                            }
                            if (line[0].trim().equals("DTSTART")) {
                                beginTime = line[1];
                            }
                            if (line[0].trim().equals("DTEND")) {
                                endTime = line[1];
                            }

                        }


                        Intent calendarEvent = new Intent(Intent.ACTION_INSERT);
                        calendarEvent.setType("vnd.android.cursor.item/event");
                        calendarEvent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.eventMillis(beginTime));
                        calendarEvent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Utils.eventMillis(endTime));
                        calendarEvent.putExtra(CalendarContract.Events.TITLE, title);
                        calendarEvent.putExtra(CalendarContract.Events.DESCRIPTION, description);
                        calendarEvent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);

                        startActivity(calendarEvent);
                    } catch (Exception e) {

                    }
                    break;

                case "Email": {
                    Utils.analytics(context, "History_Email_tap");
                    try {
                        String str = qrmn.getQrRawData();

                        // Expects TO:…;SUB:…;BODY:…;;. The subject is the text between ";SUB:" and
                        // ";BODY". If either marker is missing, substring throws and the tap does
                        // nothing.
                        String sub = str.substring(str.indexOf(";SUB:") + 5, str.indexOf(";BODY")).trim();
                        String description = "";
                        // The body has its own try, so data without the closing ";;" still sends,
                        // with an empty body.
                        try {
                            description = str.substring(str.indexOf(";BODY:") + 6, str.indexOf(";;")).trim();
                        } catch (Exception e) {

                        }
                        // The recipient lies between "TO:" and ";SUB:" in the raw data; the title may be renamed.
                        String mailTo = str.substring(str.indexOf("TO:") + 3, str.indexOf(";SUB:")).trim();


                        // The send intent is restricted to one mail app package and wrapped in a
                        // chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, sub);
                        intent.putExtra(Intent.EXTRA_TEXT, description);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
                        intent.setType("text/html");
                        intent.setPackage("com.google.android.gm");
                        startActivity(Intent.createChooser(intent, "Send Mail"));
                    } catch (Exception e) {

                    }
                }
                break;

                case "Location": {
                    Utils.analytics(context, "History_Location_tap");
                    try {
                        String str = qrmn.getQrRawData();

                        // The raw text, for example a geo: URI, is opened directly with a view
                        // intent.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        context.startActivity(i);

                    } catch (Exception e) {

                    }
                }
                break;

                case "Payment": {
                    Utils.analytics(context, "History_Payment_tap");
                    String str = qrmn.getQrRawData();

                    // First tries to open the payment URI in another app. If that throws, the raw
                    // data is shown in Default_Page as 2D content instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Default_Page default_page = new Default_Page();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "2D");
                            bundle.putString("rawvalue", str);
                            default_page.setArguments(bundle);

                            ((Dashboard)context).loadFragment(default_page);

                        } catch (Exception e1) {

                        }

                    }
                }
                break;

                case "Phone":
                    Utils.analytics(context, "History_Phone_tap");
                    try {

                        // Opens the new-contact screen with the raw text prefilled as the phone
                        // number.
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, qrmn.getQrRawData());
                        startActivity(intent);

                    } catch (Exception e) {

                    }
                    break;
            }
        }

    }

    /**
     * Renames a scan. The new title, at most 30 characters, is written to Realm and also patched
     * into both in-memory lists, so no reload is needed. Blank input is ignored.
     */
    @Override
    public void onListPopupMenuClick(int position, String id) {

        Utils.analytics(context, "History_Scanned_Rename");
        EditText edittext = new EditText(context);

        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittext.setSingleLine(true);

        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});


        new MaterialAlertDialogBuilder(context, R.style.RoundedCornerDialog).setView(edittext)
                .setTitle("Edit Title")
                .setPositiveButton("Save", (dialogInterface, i) -> {

                    if (!edittext.getText().toString().trim().equals("")) {
                        Utils.analytics(context, "History_Scanned_Rename_Save");
                        // The row is found by its id: under a search or a chip the position indexes the shown list.
                        realmClass.changeItemNameQRModel(id, edittext.getText().toString());
                        // Patching both lists by id keeps the stored models and the display copies
                        // in agreement.
                        for (QRModel qrModel : qrModels) if (qrModel.getId().equals(id)) qrModel.setQrDescription(edittext.getText().toString());
                        for (QRModelNew qrModelNew : qrModelsNew) if (qrModelNew.getId().equals(id)) qrModelNew.setQrDescription(edittext.getText().toString());
                        scan_history_adapter.notifyDataSetChanged();
                        // Re-applies the current search text so the adapter's filtered view picks
                        // up the new title.
                        scan_history_adapter.getFilter().filter(searchET.getText());
                    }
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> {

                })
                .show();
        new Handler().postDelayed(() -> {
            edittext.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);


        }, 300);
    }

    /**
     * Allows dragging up and down only; swiping is disabled (0). A move between rows of different
     * view types is refused. Each step swaps two neighbours in qrModelsNew and tells the adapter.
     * The new order exists only in memory, and the next refreshQRModel restores the stored order.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();

            Collections.swap(qrModelsNew, fromPos, toPos);

            recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);

            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    /**
     * Keeps the field and the tick icon in step; every caller goes through here.
     */
    private void manageSelectAllButton(boolean selectAllFlag) {

        this.selectAllFlag = selectAllFlag;
        if (selectAllFlag) {
            selectAll.setImageDrawable(getResources().getDrawable(R.drawable.selected_tick));
        } else {
            selectAll.setImageDrawable(getResources().getDrawable(R.drawable.not_selected_tick));
        }

    }

    /**
     * Position indexes folderModelsNew, which has the same order as the folderModels list shown in
     * the move sheet. Every selected scan id is moved into that folder in Realm. Then the lists
     * are reloaded, edit mode is left, the toolbar is resized, and the sheet opened by
     * makeBottomSheet is closed.
     */
    @Override
    public void moveFolderClick(int position) {
        ArrayList<QRModelNew> deleteQRModelItems = scan_history_adapter.getDeleteItem();
        ArrayList<String> deleteList = new ArrayList<>();

        for (int i = 0; i < deleteQRModelItems.size(); i++) {
            deleteList.add(deleteQRModelItems.get(i).getId());
        }

        realmClass.moveItemsToFolder(deleteList,folderModelsNew.get(position).getId());
        refreshQRModel();
        doneClick();
        setToolbarHeight();
        bottomSheetDialog.dismiss();

    }

    /**
     * Writes the workbook on a worker thread, then shares it from the main thread. doneClick runs
     * only after the write, so the selection that shareMethod reads is still intact while the file
     * is built.
     */
    public class shareFile extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            shareMethod();

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // The file is shared through the URI that Utils.accessFile returns for the fixed file
            // name, and read permission is granted to the chosen app.
            Intent intent1 = ShareCompat.IntentBuilder.from(activity).setType("application/xls")
                    .setStream(Utils.accessFile(context, EXCEL_SHEET_NAME)).setChooserTitle("Select application to share file")
                    .createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            startActivity(intent1);

            // Ends edit mode after the chooser is launched, clearing the selection that was just
            // exported.
            doneClick();
        }
    }

}
