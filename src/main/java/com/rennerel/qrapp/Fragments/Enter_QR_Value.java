/*
 * Collects the value for one kind of QR code, chosen by the "type" argument, turns it into a QR
 * bitmap, stores it and offers save, edit and share actions. onCreateView finds the views in init.
 * onCreateTask then reads the type, and setView shows one of four input panels. clickEvents wires
 * the date picker, back and create buttons. A create tap passes a quota check on shared-preference
 * counters; then creteQRButton validates and formats the input and hands the text to makeBarcode,
 * which renders the code, writes a private PNG, opens the FinalBarcode dialog and inserts a
 * GenerateQRModel record through RealmClass. The type field steers both setView and creteQRButton,
 * which handle the same sixteen type strings.
 */
package com.rennerel.qrapp.Fragments;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.GenerateQRModel;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.StrategyRating;
import com.rennerel.qrapp.Util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Expects to be hosted by Dashboard: the back button, the save action and the edit action all cast
 * the context to Dashboard.
 */
public class Enter_QR_Value extends Fragment {
    /**
     * Log tag for the Log.d messages written when saving to the gallery or writing the share file
     * fails.
     */
    private static final String TAG = "ContentValues";

    /**
     * singleET serves every one-field type (email, phone, location, website and the social and
     * video links); the other fields belong to the contact, SMS and notes panels.
     */
    private EditText singleET, firstnameET, lastnameET, organizationEt, phoneEt, emailEt, addressEt, urlEt, nicknameEt,
            noteEt, titleEt, phonenumberET, messageET, notesET;
    private TextView birthdayEt, head,lettercount,item1title,item2title,item3title,item4title;
    /**
     * Panels 1 to 4 hold the single-field, notes, contact and SMS inputs; for each known type
     * setView makes exactly one of them visible and hides the other three.
     */
    private ConstraintLayout constraintLayout1, constraintLayout2, constraintLayout3, constraintLayout4,scrollable;
    private ImageView ss_back,create_button;
    private View view;
    /**
     * Holds the counters and flags read in the create flow, such as "createCount", "QRGenerate",
     * "TAG1" and "TAG2".
     */
    private CustomSharedPreference csp;
    private RealmClass realmClass;
    /**
     * One model object is reused for every code made while this fragment lives; creteQRButton sets
     * its category, and makeBarcode fills the rest and gives it a fresh id before each insert.
     */
    private GenerateQRModel generateQRModel;
    /**
     * Type string from the arguments; it picks the visible panel in setView and the encoding rule
     * in creteQRButton.
     */
    private String type;
    /**
     * Built once in clickEvents and reused for every tap on the birthday field.
     */
    private DatePickerDialog dialog = null;
    /**
     * Taken from the container in onCreateView and used for preferences, dialogs, toasts, the
     * keyboard service and the Dashboard casts.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from the container, so this fragment has to be inflated into a parent
        // view.
        context = container.getContext();
        view = inflater.inflate(R.layout.fragment_enter__q_r__value, container, false);
        // Order matters: init creates csp and finds the views that onCreateTask and clickEvents
        // then use.
        init(view);
        onCreateTask();
        clickEvents();
        return view;
    }

    /**
     * Reads the type, shapes the form for it and wires the notes character counter.
     */
    private void onCreateTask() {
        // Writes a fixed limit of 3 under "createLimit" each time the view is created; the create
        // gate in clickEvents reads its limit from "QRGenerate" instead.
        csp.setIntkeyvalue("createLimit", 3);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields "", which matches no case in setView or creteQRButton, so the
            // panels keep their layout visibility and a create tap produces no code.
            type = args.getString("type","");
        }
        setView(type);
        notesET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Live counter: typing 42 characters shows "42/500". The 500 is fixed label text.
                lettercount.setText(charSequence.length()+"/500");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Each case sets the header and the panel title to the type and shows one panel; single-field
     * cases also set the keyboard type and a length cap on singleET. setFilters replaces any
     * earlier filters, so the cap always matches the current type.
     */
    private void setView(String type) {
        switch (type){
            case "Email":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                // Email addresses are capped at 100 characters by the filter below.
                singleET.setHint("Enter email");
                singleET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
                break;
            case "Phone":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setHint("Enter phone number");
                singleET.setInputType(InputType.TYPE_CLASS_PHONE);
                // Phone entries are capped at 15 characters; a 16th character is dropped by the
                // filter.
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
                break;
            // SMS shows panel 4 and reads phonenumberET and messageET instead of singleET, so no
            // hint, input type or filter is set here.
            case "Sms":
                head.setText(type);
                item4title.setText(type);
                constraintLayout1.setVisibility(View.GONE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.VISIBLE);
                break;
            case "GEO Location":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Contact":
                head.setText(type);
                item3title.setText(type);
                constraintLayout1.setVisibility(View.GONE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.VISIBLE);
                constraintLayout4.setVisibility(View.GONE);
                break;
            case "Website":
                head.setText("Website");
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                // Pre-fills the scheme so the user types from the host on; the text must still
                // pass Patterns.WEB_URL in creteQRButton.
                singleET.setText("http://");
                singleET.setHint("Enter url");
                singleET.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Instagram Post":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Instagram Profile":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Facebook Post":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Facebook Profile":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Twitter Post":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Twitter Profile":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "LinkedIn Post":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "LinkedIn Profile":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setInputType(InputType.TYPE_CLASS_TEXT);
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
                break;
            case "Youtube":
                head.setText(type);
                item1title.setText(type);
                constraintLayout1.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                singleET.setHint("Enter url");
                singleET.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                // YouTube links get a 200-character cap, lower than the 500 used for the other
                // link types.
                singleET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
                break;
            // Notes uses notesET in panel 2; its counter is wired in onCreateTask.
            case "Notes":
                head.setText(type);
                item2title.setText(type);
                constraintLayout1.setVisibility(View.GONE);
                constraintLayout2.setVisibility(View.VISIBLE);
                constraintLayout3.setVisibility(View.GONE);
                constraintLayout4.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Passes when at least one of first name, last name, phone, email, address, job title or
     * organization has any text; nickname, URL, notes and birthday alone do not count. It checks
     * raw text, so a phone of "abc" passes here, and the Contact case then drops it for failing
     * Patterns.PHONE and writes an empty TEL value.
     */
    private boolean verifyValidation(){
        if(firstnameET.getText() != null && !firstnameET.getText().toString().equals("")){
            return true;
        }
        if(lastnameET.getText() != null && !lastnameET.getText().toString().equals("")){
            return true;
        }
        if(phoneEt.getText() != null && !phoneEt.getText().toString().equals("")){
            return true;
        }
        if(emailEt.getText() != null && !emailEt.getText().toString().equals("")){
            return true;
        }
        if(addressEt.getText() != null && !addressEt.getText().toString().equals("")){
            return true;
        }
        if(titleEt.getText() != null && !titleEt.getText().toString().equals("")){
            return true;
        }
        if(organizationEt.getText() != null && !organizationEt.getText().toString().equals("")){
            return true;
        }
        return false;
    }

    /**
     * Wires the birthday picker and the back and create buttons; onCreateView calls it once, after
     * init and onCreateTask.
     */
    private void clickEvents() {
        // One Calendar is both the picker's starting date (today) and scratch space in the
        // callback, so each pick overwrites it.
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dialog = new DatePickerDialog(context,
                (view1, y, m, d) -> {
                    // The picker reports a zero-based month, which Calendar.set also expects;
                    // picking 7 June 1990 gives m = 5 and the text "07-06-1990" through the
                    // dd-MM-yyyy format.
                    c.set(y, m, d);
                    String dateStr = sdf.format(c.getTime());
                    birthdayEt.setText(dateStr);
                }, year, month, day);

        // Looks up the picker's private mDatePicker field by reflection; any exception is only
        // printed and the dialog is used as built.
        try {
            Field mDatePickerField = dialog.getClass().getDeclaredField("mDatePicker");
            mDatePickerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Birthdays can only be picked up to now
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        birthdayEt.setOnClickListener(view -> {
            // The isShowing check keeps repeated taps from showing the same dialog twice.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });

        // Back goes through the hosting Dashboard's onBackPressed.
        ss_back.setOnClickListener(view -> ((Dashboard)context).onBackPressed());
        create_button.setOnClickListener(v -> {
            try {
                // The "QRGenerate" preference holds the free-user limit as text and must be digits
                // only; otherwise, including for an empty string, the tap does nothing. Any
                // exception in this listener is caught and dropped.
                String qrCount = csp.getkeyvalue("QRGenerate");
                if (qrCount.matches("[0-9]+")) {
                    int count = Integer.parseInt(qrCount);
                    int createCount = csp.getIntkeyvalue("createCount");
                    // Rating prompts are considered only before the first code is made
                    // (createCount 0). Each prompt runs when its TAG flag is still false and its
                    // strategy's active preference is true; the flag key is passed to the Utils
                    // dialog.
                    if (createCount == 0) {
                        boolean tag1 = csp.getBooleankeyvalue("TAG1");
                        if (!tag1) {
                            if (csp.getBooleankeyvalue(StrategyRating.STRATEGY1_RATING3.getIsActivePref())) {
                                Utils.customRatingDialogStyle26(context, "TAG1");
                            }
                        }
                        boolean tag2 = csp.getBooleankeyvalue("TAG2");
                        if (!tag2) {
                            if (csp.getBooleankeyvalue(StrategyRating.STRATEGY2_RATING4.getIsActivePref())) {
                                Utils.customRatingDialogStyle18(context, "TAG2");
                            }
                        }
                    }
                    // Premium users skip the limit. For others, with a limit of "3" and
                    // createCount 2 the tap creates a code (makeBarcode raises the count to 3);
                    // the next tap opens the premium screen, since 3 < 3 is false.
                    boolean isPRO = Utils.isPremium(context);
                    if (!isPRO) {
                        if (createCount < count) {
                            creteQRButton();
                        } else {
                            Utils.OpenPremiumScreen(getActivity(), "EditCodePro");
                        }
                    } else {
                        creteQRButton();
                    }
                }
            } catch (Exception e) {

            }
        });
    }

    /**
     * Shows the generated bitmap in a bottom-sheet-style dialog with save, edit and share actions.
     * doc is the private file name from saveImageInStorage and is passed on to the editor.
     */
    private void FinalBarcode(Bitmap bitmap, String doc) {
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        // Inflated without attaching; the builder places the view in the dialog.
        View dialog1 = LayoutInflater.from(context).inflate(R.layout.generateqr_bottomsheet, viewGroup, false);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AppBottomSheetDialog);
        builder.setView(dialog1);
        builder.setBackground(getResources().getDrawable(R.drawable.material3_dialogbg));
        // Each dialog gets a fresh single-thread executor for its save action; the handler targets
        // the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        AlertDialog alertDialog = builder.create();
        // The save thread ends with the dialog; a save already queued still runs.
        alertDialog.setOnDismissListener(dialogInterface -> executor.shutdown());
        alertDialog.show();
        // Window blur is set only on API 31 (S) and later, the first level where
        // setBackgroundBlurRadius exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alertDialog.getWindow().setBackgroundBlurRadius(10);
        }
        ImageView imageView = dialog1.findViewById(R.id.qrcodeImage);
        TextView edit = dialog1.findViewById(R.id.edit);
        TextView share = dialog1.findViewById(R.id.share);
        TextView save = dialog1.findViewById(R.id.save);
        // FIT_CENTER scales the bitmap into the preview while keeping its aspect ratio.
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The gallery file name is fixed when the dialog opens; its stem comes from
        // Utils.getAppDate.
        final String randomStr = "qrscanner" + Utils.getAppDate() + ".png";
        save.setOnClickListener(view -> {
            Utils.analytics(context, "Generate1_Save");
            executor.execute(() -> {
                try {
                    // The executor task only posts the work back to the main looper, so
                    // compressing and writing the PNG run on the UI thread. The
                    // alertDialog.dismiss call below always runs before this posted block, since
                    // the main thread is still inside the click handler.
                    handler.post(() -> {
                        try {
                            OutputStream outputStream = null;
                            // From API 29 (Q) the image goes through MediaStore into
                            // DCIM/qrscanner with a PNG MIME type; older versions write a file
                            // straight into the public DCIM/qrscanner folder.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ContentResolver resolver = context.getContentResolver();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, randomStr);
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + "qrscanner");
                                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                outputStream = resolver.openOutputStream(imageUri);
                            } else {
                                String imagesDir = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM).toString() + File.separator + "qrscanner";
                                File directory = new File(imagesDir);
                                // mkdir creates only the qrscanner level inside the public DCIM
                                // directory.
                                if (!directory.exists()) {
                                    directory.mkdir();
                                }
                                File image = new File(imagesDir, randomStr);
                                outputStream = new FileOutputStream(image);
                            }
                            // Bitmap.compress ignores the quality value for lossless PNG output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            outputStream.flush();
                            outputStream.close();
                            // After a successful write the screen backs out: a new
                            // Generate_Category instance is removed, the back stack is popped and
                            // Dashboard's onBackPressed runs. Any exception in the write or the
                            // navigation is logged under TAG.
                            Generate_Category fragment = new Generate_Category();
                            FragmentManager manager = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.remove(fragment);
                            transaction.commit();
                            manager.popBackStack();
                            ((Dashboard) context).onBackPressed();
                        } catch (Exception e) {
                            Log.d(TAG, "FinalBarcode: " + e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> {

                    });
                }
            });
            // Dismissing here fires the dismiss listener while the save is still queued.
            alertDialog.dismiss();
        });

        edit.setOnClickListener(view -> {
            Utils.analytics(context, "Generate1_Edit");
            alertDialog.dismiss();
            // The dialog closes first; the editor then gets the PNG bytes under "image" and doc
            // under "name", and Dashboard loads it.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Edit_QrCode someFragment = new Edit_QrCode();
            Bundle args = new Bundle();
            args.putByteArray("image", byteArray);
            args.putString("name", doc);
            someFragment.setArguments(args);
            ((Dashboard) context).loadFragment(someFragment);
        });

        share.setOnClickListener(view -> {
            Utils.analytics(context, "Generate1_Share");
            Uri imageUri = null;
            if (bitmap != null) {
                try {
                    // Each share overwrites the same to-share.png in app-specific external
                    // Pictures storage, then exposes it through the FileProvider whose authority
                    // is the package name plus ".provider".
                    File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");
                    FileOutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();
                    imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                } catch (IOException e) {
                    Log.d(TAG, "IOException while trying to write file for sharing: " + e.getMessage());
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The read grant lets the receiving app open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "QR Scanner"));
            } else {
                Toast.makeText(context, "Please try again..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs after the quota gate: hides the keyboard, then validates and formats the input for the
     * current type. On success it sets the model's category and calls makeBarcode with the QR text
     * and a description; on failure it logs an error event and shows an error on the field or a
     * toast.
     */
    private void creteQRButton() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (type){
            case "Email":
                // Email must match Patterns.EMAIL_ADDRESS; the address becomes both the QR text
                // and the description.
                if (singleET.getText() != null && Patterns.EMAIL_ADDRESS.matcher(singleET.getText().toString()).matches()) {
                    Utils.analytics(context, "Generate_STD_Email_create");
                    generateQRModel.setQrGenCat("Email");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                } else {
                    Utils.analytics(context, "Generate_STD_Email_Error");
                    singleET.setError("Invalid Email Address!");
                }
                break;
            case "Phone":
                // Phone only needs to be non-empty; the raw text is encoded as it is.
                if (singleET.getText() != null && singleET.getText().length() > 0) {
                    Utils.analytics(context, "Generate_STD_Phone_create");
                    generateQRModel.setQrGenCat("Phone");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                } else {
                    Utils.analytics(context, "Generate_STD_Phone_Error");
                    singleET.setError("Invalid Phone Number!");
                }
                break;
            case "Sms":
                // Builds SMSTO:number:message; for example, number 5551234 and message "hi" give
                // "SMSTO:5551234:hi". The number must match Patterns.PHONE. An empty message still
                // passes and leaves a trailing colon.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SMSTO:");
                boolean isValid = true;
                if (phonenumberET.getText() != null && Patterns.PHONE.matcher(phonenumberET.getText().toString()).matches()){
                    stringBuilder.append(phonenumberET.getText().toString());
                    stringBuilder.append(":");
                }else{
                    phonenumberET.setError("Invalid phone number!");
                    isValid = false;
                }

                if(messageET.getText() != null){
                    stringBuilder.append(messageET.getText().toString());
                }else{
                    messageET.setError("Invalid Value!");
                    isValid=false;
                }


                // The SMS string is built even when invalid, but it is encoded only when isValid
                // holds.
                String content = stringBuilder.toString();
                if(isValid) {
                    Utils.analytics(context, "Generate_STD_SMS_create");
                    generateQRModel.setQrGenCat("Sms");
                    makeBarcode(content,content);
                }else{
                    Utils.analytics(context, "Generate_STD_SMS_Error");
                }

                break;
            case "Contact":
                // Builds a vCard 3.0 with CRLF line ends. Each field is trimmed; phone, email and
                // URL are kept only when they match their Patterns, otherwise they are written
                // empty.
                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append("BEGIN:VCARD\r\n");
                stringBuilder1.append("VERSION:3.0\r\n");
                String lastName = "";
                if(lastnameET.getText() != null)
                    lastName = lastnameET.getText().toString().trim();
                String firstName = "";
                if(firstnameET.getText() != null)
                    firstName = firstnameET.getText().toString().trim();
                String phNo = "";
                if(phoneEt.getText() != null && Patterns.PHONE.matcher(phoneEt.getText().toString().trim()).matches()){
                    phNo = phoneEt.getText().toString().trim();
                }
                String email ="";
                if(emailEt.getText() != null && Patterns.EMAIL_ADDRESS.matcher(emailEt.getText().toString().trim()).matches())
                    email = emailEt.getText().toString().trim();
                String notes ="";
                if(noteEt.getText() != null)
                    notes = noteEt.getText().toString().trim();
                String birthday ="";
                if(birthdayEt.getText() != null)
                    birthday = birthdayEt.getText().toString().trim();
                String address ="";
                if(addressEt.getText() != null)
                    address = addressEt.getText().toString().trim();
                String webLink ="";
                if(urlEt.getText() != null && Patterns.WEB_URL.matcher(urlEt.getText().toString().trim()).matches())
                    webLink = urlEt.getText().toString().trim();
                String nickName ="";
                if(nicknameEt.getText() != null)
                    nickName = nicknameEt.getText().toString().trim();
                String jobTitle ="";
                if(titleEt.getText() != null)
                    jobTitle = titleEt.getText().toString().trim();
                String orgName ="";
                if(organizationEt.getText() != null)
                    orgName = organizationEt.getText().toString().trim();

                // Every property line is written even when its value is empty, so the card always
                // carries the same eleven properties between the VERSION and END lines.
                if(verifyValidation()) {
                    Utils.analytics(context, "Generate_STD_Contact_create");
                    // N takes last;first, while FN takes "first last"; with an empty first name
                    // and last name "Doe", FN becomes " Doe" with a leading space.
                    stringBuilder1.append("N:").append(lastName).append(";").append(firstName).append("\r\n");
                    stringBuilder1.append("FN:").append(firstName).append(" ").append(lastName).append("\r\n");
                    stringBuilder1.append("ORG:").append(orgName).append("\r\n");
                    stringBuilder1.append("TITLE:").append(jobTitle).append("\r\n");
                    stringBuilder1.append("TEL;TYPE=HOME,VOICE:").append(phNo).append("\r\n");
                    // The address goes into the street part of ADR, after two empty components.
                    stringBuilder1.append("ADR;TYPE=WORK:;;").append(address).append("\r\n");
                    stringBuilder1.append("EMAIL;TYPE=PREF,INTERNET:").append(email).append("\r\n");
                    stringBuilder1.append("URL:").append(webLink).append("\r\n");
                    stringBuilder1.append("NICKNAME:").append(nickName).append("\r\n");
                    // Birthday is the dd-MM-yyyy text from the picker, or empty if none was
                    // picked.
                    stringBuilder1.append("BDAY:").append(birthday).append("\r\n");
                    stringBuilder1.append("NOTE:").append(notes).append("\r\n");
                    stringBuilder1.append("END:VCARD\r\n");
                    // Display name: full name if both parts exist, otherwise the first non-empty field
                    String docName = lastName;
                    // Worked cases: last "Doe", first "Jo" gives "Doe Jo"; last "Doe", first empty
                    // keeps "Doe"; both empty with phone 5551234 gives "5551234". When every
                    // listed field is empty, the whole vCard text becomes the description.
                    if(lastName.equals("") || firstName.equals("")){
                        if(lastName.equals("") ) {
                            if(!firstName.equals(""))
                                docName = firstName;
                            else if(!phNo.equals(""))
                                docName = phNo;
                            else if(!email.equals(""))
                                docName = email;
                            else if(!address.equals(""))
                                docName = address;
                            else if(!jobTitle.equals(""))
                                docName = jobTitle;
                            else if(!orgName.equals(""))
                                docName = orgName;
                            else
                                docName = stringBuilder1.toString();
                        }
                    }else
                        docName = lastName+" "+firstName;
                    generateQRModel.setQrGenCat("Contact");
                    makeBarcode(stringBuilder1.toString(), docName);
                }else{
                    Utils.analytics(context, "Generate_STD_Contact_Error");
                    Toast.makeText(context, "Please Enter Value!", Toast.LENGTH_SHORT).show();
                }
                break;
            case "GEO Location":
                // GEO Location uses the same WEB_URL check as the link types, so its text must
                // look like a web address.
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_STD_Location_create");
                    generateQRModel.setQrGenCat("GEO Location");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_STD_Location_Error");
                    singleET.setError("Invalid Location!");
                }
                break;
            case "Website":
                if (singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches()){
                    Utils.analytics(context, "Generate_STD_Website_create");
                    // The host becomes the description: for a URL with host h and a path, only h
                    // is kept. Text without a scheme makes new URL throw MalformedURLException,
                    // and the full text is used instead.
                    URL url = null;
                    try {
                        url = new URL(singleET.getText().toString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    generateQRModel.setQrGenCat("Website");
                    makeBarcode(singleET.getText().toString(), url != null ? url.getHost() : singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_STD_Website_Error");
                    singleET.setError("Invalid URL!");
                }
                break;
            case "Instagram Post":
                // All social post and profile types share this rule: the text must match
                // Patterns.WEB_URL and is used as both QR text and description.
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_SPL_InstaPost_create");
                    generateQRModel.setQrGenCat("Instagram Post");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_InstaPost_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "Instagram Profile":
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_SPL_InstaProf_create");
                    generateQRModel.setQrGenCat("Instagram Profile");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_InstaProf_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "Notes":
                // Notes needs at least one character; the full note is both the QR text and the
                // description.
                if (notesET.getText() != null && notesET.getText().length() > 0) {
                    Utils.analytics(context, "Generate_STD_Notes_create");
                    generateQRModel.setQrGenCat("Notes");
                    makeBarcode(notesET.getText().toString(), notesET.getText().toString());
                } else {
                    Utils.analytics(context, "Generate_STD_Notes_Error");
                    notesET.setError("Please Enter Value!");
                }
                break;
            case "Facebook Post":
                if (singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches()){
                    Utils.analytics(context, "Generate_SPL_FBPost_create");
                    generateQRModel.setQrGenCat("Facebook Post");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_FBPost_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "Facebook Profile":
                if (singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches()){
                    Utils.analytics(context, "Generate_SPL_FBPro_create");
                    generateQRModel.setQrGenCat("Facebook Profile");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_FBPro_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "Twitter Post":
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_SPL_TwitterPost_create");
                    generateQRModel.setQrGenCat("Twitter Post");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_TwitterPost_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "Twitter Profile":
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_SPL_TwitterPro_create");
                    generateQRModel.setQrGenCat("Twitter Profile");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_TwitterPro_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "LinkedIn Post":
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_SPL_LinkedinPost_create");
                    generateQRModel.setQrGenCat("LinkedIn Post");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_LinkedinPost_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "LinkedIn Profile":
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_SPL_LinkedinProf_create");
                    generateQRModel.setQrGenCat("LinkedIn Profile");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_SPL_LinkedinProf_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
            case "Youtube":
                if ((singleET.getText() != null && Patterns.WEB_URL.matcher(singleET.getText().toString()).matches())){
                    Utils.analytics(context, "Generate_STD_YouTube_create");
                    generateQRModel.setQrGenCat("Youtube");
                    makeBarcode(singleET.getText().toString(), singleET.getText().toString());
                }
                else {
                    Utils.analytics(context, "Generate_STD_YouTube_Error");
                    singleET.setError("Invalid Value!");
                }
                break;
        }
    }

    /**
     * Renders barcodeText as a QR code, then stores it, shows it and records it. createCount is
     * raised before encoding, so a failed encode still uses up one free creation.
     */
    private void makeBarcode(String barcodeText, String doc) {
        int createCount = csp.getIntkeyvalue("createCount");
        csp.setIntkeyvalue("createCount", createCount + 1);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // The 1500 by 1500 size here matches the fixed output of Default_Page.cropQuietZone,
            // which crops 60px from each edge of this bitmap.
            BitMatrix bitMatrix = multiFormatWriter.encode(barcodeText, BarcodeFormat.QR_CODE, 1500, 1500);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            // Passing the width for both sizes keeps the cropped result square.
            Bitmap bitmap1 = Default_Page.cropQuietZone(bitmap, bitmap.getWidth(), bitmap.getWidth());
            // The private copy is written before the dialog opens, so its file name can be handed
            // to the editor and stored on the record.
            String fileName = saveImageInStorage(bitmap1);
            FinalBarcode(bitmap1, fileName);
            // The record fields are set after the dialog is shown; the fresh UUID gives each
            // insert its own id even though the same model object is reused. doc, not the file
            // name, becomes the description.
            generateQRModel.setId(UUID.randomUUID().toString());
            generateQRModel.setQrGenDes(doc);
            generateQRModel.setQrGenImage(fileName);
            generateQRModel.setDate(Utils.getCurrentDate());
            realmClass.insertGenerateQRModel(generateQRModel);
        } catch (Exception e) {
            // Any failure while encoding, saving, showing or inserting ends in this toast; steps
            // already done are not undone.
            Toast.makeText(context, "Please try again..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a PNG under a random UUID name in the app-private "QRAppDir" directory,
     * which getDir creates on demand, and returns only the name, not the path. To read the image
     * back, callers must resolve the name against that same directory.
     */
    private String saveImageInStorage(Bitmap mbitmap){
        String randomStr = UUID.randomUUID().toString()+".png";
        ContextWrapper cw = new ContextWrapper(context);
        File dir = cw.getDir("QRAppDir",Context.MODE_PRIVATE);
        File file = new File(dir,randomStr);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            mbitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return randomStr;
    }

    /**
     * Binds every view by id and creates the preference helper, the Realm helper and the model; it
     * must run before onCreateTask and clickEvents, which use them.
     */
    private void init(View view) {
        ss_back = view.findViewById(R.id.ss_back);
        create_button = view.findViewById(R.id.create_button);

        head = view.findViewById(R.id.head);
        item1title = view.findViewById(R.id.item1title);
        item2title = view.findViewById(R.id.item2title);
        item3title = view.findViewById(R.id.item3title);
        item4title = view.findViewById(R.id.item4title);

        constraintLayout1 = view.findViewById(R.id.constraintLayout1);
        constraintLayout2 = view.findViewById(R.id.constraintLayout2);
        constraintLayout3 = view.findViewById(R.id.constraintLayout3);
        constraintLayout4 = view.findViewById(R.id.constraintLayout4);

        singleET = view.findViewById(R.id.singleET);
        notesET = view.findViewById(R.id.notesET);
        firstnameET = view.findViewById(R.id.firstnameET);
        lastnameET = view.findViewById(R.id.lastnameET);
        phoneEt = view.findViewById(R.id.phoneEt);
        emailEt = view.findViewById(R.id.emailEt);
        urlEt = view.findViewById(R.id.urlEt);
        noteEt = view.findViewById(R.id.noteEt);
        nicknameEt = view.findViewById(R.id.nicknameEt);
        birthdayEt = view.findViewById(R.id.birthdayEt);
        addressEt = view.findViewById(R.id.addressEt);
        titleEt = view.findViewById(R.id.titleEt);
        organizationEt = view.findViewById(R.id.organizationEt);
        phonenumberET = view.findViewById(R.id.phonenumberET);
        messageET = view.findViewById(R.id.messageET);
        scrollable = view.findViewById(R.id.scrollable);
        lettercount = view.findViewById(R.id.lettercount);

        // csp needs context, which onCreateView sets before calling init.
        csp = new CustomSharedPreference(context);
        realmClass = new RealmClass();
        generateQRModel = new GenerateQRModel();
    }
}
