/*
 * Shows a back-camera preview, runs analysis frames and gallery-picked images through ML Kit
 * barcode scanning, and acts on the first barcode found. One kind of code goes to a lookup through
 * Utils; the rest are handled by value type: adding a contact, composing mail or SMS, opening a
 * link, map, calendar entry or payment link, or showing text, and these are saved as QRModel
 * records. The shared flag isReadDone gates this: once set, later frame results are ignored until
 * a rescan, sheet dismissal, resume or failed action clears it. A 15-second timer opens a
 * not-found sheet offering rescan or manual entry.
 */
package com.rennerel.qrapp.MainDashboard.Fragment_Item;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.slider.Slider;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.rennerel.qrapp.App.App;
import com.rennerel.qrapp.Fragments.Default_Page;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.QRModel;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.StrategyRating;
import com.rennerel.qrapp.Util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Scan_main extends Fragment {

    private Context mContext;
    private Activity activity;
    private View view;
    /**
     * Log tag used by the email and default branches of barcodeAction.
     */
    private String TAG = "barcode_tag";
    private PreviewView previewView;
    private ProcessCameraProvider processCameraProvider;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Torch state the flash button last requested; onResume resets it to off together with the
     * hardware torch and the icon.
     */
    private boolean isTorch = false;
    private Camera cam;
    private Slider zoomSlider;
    private ExecutorService cameraExecutor;
    private ImageView torch, scan_anim, rescan, images, frame_image;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private CountDownTimer timer;
    /**
     * Shared gate between the analyzer, the timer and the sheet: true while a barcode is being
     * handled or the not-found sheet is up, so frame results are dropped; clearing it resumes
     * scanning.
     */
    private boolean isReadDone = false;
    private BottomSheetDialog bottomSheetDialog;
    private Utils utils;
    private MyImageAnalyzer analyzer;
    private App mApp;
    private RealmClass realmClass;
    private InterstitialAd mInterstitialAd_file;
    private CustomSharedPreference csp;
    private ConstraintLayout button_layout;
    private Chip chip;
    /**
     * Scan-source labels passed to readerBarcodeData to mark whether a result came from a picked
     * image or the live camera.
     */
    private static final String Gallery = "Gallery", Camera = "Camera";
    private TextView notfounddesc;


    public Scan_main() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        // The container supplies the context, so this fragment must be added into a parent view; a
        // null container would throw here.
        mContext = container.getContext();
        // The layout is inflated only once per fragment instance; later calls return the same
        // view, and the setup steps below look up its views and attach listeners again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_scan_main, container, false);
        }
        Utils.analytics(activity, "Scan_view");
        // Order matters: Initialization creates csp, the views and the not-found sheet that
        // DefaultTask, ManageRescanBottomSheet and ClickEvents all read.
        Initialization(view);
        DefaultTask();
        ManageRescanBottomSheet();
        ClickEvents();
        return view;
    }

    /**
     * Creates the not-found countdown once per fragment instance and starts it: 15 seconds with
     * 1-second ticks that do nothing, so only onFinish matters. Later restarts come from onResume
     * and the sheet's dismiss paths, which call start() on this same timer object.
     */
    private void ManageRescanBottomSheet() {

        if (timer == null) {
            timer = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    try {
                        // If no barcode was handled within the 15 seconds, setting the flag first
                        // stops the analyzer acting on frames while the sheet is up; the isShowing
                        // check avoids showing a sheet already opened from the manual button.
                        if (!isReadDone) {
                            isReadDone = true;
                            if (!bottomSheetDialog.isShowing()){
                                bottomSheetDialog.show();
                            }

                        }
                    } catch (Exception ignored) {

                    }
                }
            }.start();
        }


    }


    /**
     * Builds the not-found sheet once and wires its buttons; dismissal or cancel clears isReadDone
     * and restarts the countdown, so closing the sheet in any way resumes scanning for another 15
     * seconds.
     */
    private void showDialog() {

        try {
            if (bottomSheetDialog == null) {
                // Built against the container's context with a custom sheet style; the rescan
                // layout found here is the sheet's own button, separate from the fragment's rescan
                // icon.
                bottomSheetDialog = new BottomSheetDialog(mContext, R.style.AppBottomSheetDialog2);
                bottomSheetDialog.setContentView(R.layout.not_found_bottomsheet);
                final TextView cancelButton = bottomSheetDialog.findViewById(R.id.cancel);
                notfounddesc = bottomSheetDialog.findViewById(R.id.notfounddesc);
                ConstraintLayout rescan = bottomSheetDialog.findViewById(R.id.rescan);
                ImageView continueBtn = bottomSheetDialog.findViewById(R.id.continueBtn);
                final EditText searchET = bottomSheetDialog.findViewById(R.id.searchET);
                ImageView searchIV = bottomSheetDialog.findViewById(R.id.searchIV);
                ImageView manual_icon = bottomSheetDialog.findViewById(R.id.imageView20);

                // Icons are swapped to match the system dark mode, checked once when the sheet is
                // built.
                boolean isnightModeEnable = Utils.detectDarkMode(activity.getResources());
                if (isnightModeEnable) {
                    searchIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode_dark_mode));
                    manual_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_enter_manually_darkmode));
                } else {
                    manual_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_enter_code_manually_lightmode));
                    searchIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode_light_mode));
                }


                continueBtn.setOnClickListener(v -> {

                    Utils.analytics(activity, "Scan1_Search");
                    try {
                        // Only a non-blank entry is looked up; trimming is used just for the
                        // check, and the untrimmed text is passed as both display and raw value,
                        // the same pair barcodeAction passes for a scanned code.
                        if (searchET.getText() != null && !searchET.getText().toString().trim().equals("")) {
                            String input = searchET.getText().toString();
                            Utils.show_progressbar(activity);
                            utils.foodApiCall(input, input, activity, "New");
                            bottomSheetDialog.dismiss();
                        } else {
                            Toast.makeText(activity, "Enter Value!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {

                    }
                });
                // Rescan and cancel both reset the gate and restart the countdown before
                // dismissing; the dismiss listener below then repeats the same reset.
                rescan.setOnClickListener(v -> {
                    Utils.analytics(activity, "Scan1_ReScan");

                    try {
                        isReadDone = false;
                        timer.start();
                        bottomSheetDialog.dismiss();
                    } catch (Exception ignored) {

                    }


                });


                cancelButton.setOnClickListener(v -> {
                    Utils.analytics(activity, "Scan1_Cancel");
                    try {
                        isReadDone = false;
                        timer.start();
                        bottomSheetDialog.dismiss();
                    } catch (Exception ignored) {

                    }
                });

                // Restoring notfounddesc undoes the hiding done by the manual-entry button, so the
                // next timeout shows the full not-found text.
                bottomSheetDialog.setOnDismissListener(dialogInterface -> {
                    isReadDone = false;
                    timer.start();
                    notfounddesc.setVisibility(View.VISIBLE);
                });

                // A dialog cancel also leads to a dismiss, so both listeners run and the reset
                // happens twice with the same outcome.
                bottomSheetDialog.setOnCancelListener(dialogInterface -> {
                    isReadDone = false;
                    timer.start();
                    notfounddesc.setVisibility(View.VISIBLE);
                });

            }


        } catch (Exception ignored) {

        }
    }

    /**
     * Attaches handlers for the torch, manual entry, gallery pick and zoom controls; the handlers
     * read cam, which stays null until bindPreview has bound the camera.
     */
    private void ClickEvents() {
        torch.setOnClickListener(view -> {
            Utils.analytics(activity, "Scan_flash");
            try {
                // Without camera permission the tap requests it again instead of toggling;
                // granting it binds the camera through the launcher callback set in DefaultTask.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    // The flag flips on each tap; the torch and its icon change only when a bound
                    // camera reports a flash unit.
                    if (!isTorch) {
                        isTorch = true;
                        if (cam != null) {
                            if (cam.getCameraInfo().hasFlashUnit()) {
                                cam.getCameraControl().enableTorch(true);
                                torch.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
                            }
                        }
                    } else {
                        isTorch = false;
                        if (cam != null) {
                            if (cam.getCameraInfo().hasFlashUnit()) {
                                cam.getCameraControl().enableTorch(false);
                                torch.setImageDrawable(getResources().getDrawable(R.drawable.ic_tourch));
                            }
                        }
                    }
                }

            } catch (Exception ignored) {

            }
        });

        // Opens the same not-found sheet as the timeout but with its description hidden, so it
        // reads as a manual entry form; the dismiss listener makes the description visible again.
        rescan.setOnClickListener(v -> {
            Utils.analytics(activity, "Scan_Manual");
            notfounddesc.setVisibility(View.INVISIBLE);
            bottomSheetDialog.show();

        });

        images.setOnClickListener(v -> {
            Utils.analytics(activity, "Scan_photos_tap");

            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // 102 is the request code onActivityResult checks to recognise the picked image.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 102);
            } catch (Exception ignored) {

            }

        });


        // The slider value is used directly as the zoom ratio; its range is set in bindPreview,
        // for example 1 to 8 on a camera whose maximum zoom ratio is 8.
        zoomSlider.addOnChangeListener((slider, value, fromUser) -> {

            if (cam != null) {
                cam.getCameraControl().setZoomRatio(value);
            }
        });

        // Labels show the truncated whole ratio, so 2.7 displays as 2.
        zoomSlider.setLabelFormatter(value -> String.valueOf((int) value));
    }

    /**
     * Requests one interstitial and keeps it in mInterstitialAd_file on success, or sets the field
     * to null on failure; showAd calls this again after each barcode so a fresh ad is loading for
     * the next scan.
     */
    private void loadAdFile() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd_file = interstitialAd;
                        Log.i("QRScanner_TAG", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("QRScanner_TAG", loadAdError.getMessage());
                        mInterstitialAd_file = null;
                    }
                });
    }

    /**
     * Defers the barcode action until the ad closes or fails to show; if no ad is loaded the
     * action runs at once. Each path that runs the action also calls loadAdFile, and a new
     * analyzer instance is made only to reach barcodeAction, which works on this fragment's shared
     * fields.
     */
    private void showAd(Barcode barcode) {
        if (mInterstitialAd_file != null) {
            mInterstitialAd_file.show(getActivity());
            mInterstitialAd_file.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("TAG", "The ad was dismissed.");
                    MyImageAnalyzer myImageAnalyzer = new MyImageAnalyzer(getActivity().getSupportFragmentManager());
                    myImageAnalyzer.barcodeAction(barcode);
                    loadAdFile();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The ad failed to show.");
                    MyImageAnalyzer myImageAnalyzer = new MyImageAnalyzer(getActivity().getSupportFragmentManager());
                    myImageAnalyzer.barcodeAction(barcode);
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

            MyImageAnalyzer myImageAnalyzer = new MyImageAnalyzer(getActivity().getSupportFragmentManager());
            myImageAnalyzer.barcodeAction(barcode);
            loadAdFile();
        }
    }

    /**
     * Starts ads for non-premium users, the laser animation, the analysis executor and the
     * asynchronous camera provider, then registers the permission launcher that binding falls back
     * to.
     */
    private void DefaultTask() {

        if (!Utils.isPremium(activity)) {
            Utils.adInit();
            // The first ad is requested only after the ads library reports it is initialised.
            MobileAds.initialize(activity, initializationStatus -> {
                loadAdFile();
            });
        }


        if (csp.getBooleankeyvalue("laseranim")) {
            scan_anim.setVisibility(View.VISIBLE);
            animationMethod();
        } else {
            scan_anim.setVisibility(View.GONE);
        }

        // One analysis thread per fragment: kept when the view is made again, shut down in onDestroy.
        if (cameraExecutor == null || cameraExecutor.isShutdown()) {
            cameraExecutor = Executors.newSingleThreadExecutor();
        }
        // getInstance returns a future; binding happens in its listener on the main thread once
        // the provider is ready.
        cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
        // A new analyzer per view creation; bindPreview installs it on the ImageAnalysis use case.
        analyzer = new MyImageAnalyzer(getActivity().getSupportFragmentManager());

        cameraProviderFuture.addListener(() -> {
            try {
                // Permission is checked when the provider is ready; if it is missing, the
                // request's callback does the binding instead.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    processCameraProvider = cameraProviderFuture.get();
                    bindPreview(processCameraProvider);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(activity));


        // Assigned after the provider listener is added; that listener runs through the
        // main-thread executor, so it only runs after this method returns and the launcher is set.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // On grant the same provider future is used; a denial leaves the preview
                    // unbound, and a torch tap will ask again.
                    if (isGranted) {
                        cameraProviderFuture.addListener(() -> {
                            try {
                                processCameraProvider = cameraProviderFuture.get();
                                bindPreview(processCameraProvider);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, ContextCompat.getMainExecutor(activity));
                    }
                });
    }

    /**
     * Sweeps the laser line from the top of the frame image to its bottom and back, 1000 ms each
     * way at constant speed, then calls itself for an endless loop. The distance is frame height
     * minus line height, for example 600 − 20 = 580 px down, then back to 0.
     */
    public void animationMethod() {
        scan_anim.animate()
                .setDuration(1000)
                .translationY(frame_image.getHeight() - scan_anim.getHeight())
                .setInterpolator(new LinearInterpolator()).withEndAction(() -> scan_anim.animate()
                        .setDuration(1000)
                        .translationY(0)
                        .setInterpolator(new LinearInterpolator())
                        .withEndAction(() -> animationMethod()));


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    Utils.analytics(activity, "ScanPhotos_Cancel");
                }
                scanImage(data.getData());
            }
        } catch (OutOfMemoryError | Exception ignored) {

        }

    }

    /**
     * Decodes the picked image from its content URI and runs a one-off ML Kit scanner on it; no
     * barcodes, a failed scan or an unreadable file all show the not-detected toast. Results go
     * through readerBarcodeData like camera frames but without the isReadDone check, so a picked
     * image is acted on even while the flag is set.
     */
    private void scanImage(Uri data) {

        try {
            InputImage image = InputImage.fromFilePath(activity, data);
            BarcodeScanner scanner = BarcodeScanning.getClient();
            scanner.process(image)
                    .addOnSuccessListener(barcodes -> {
                        if (barcodes.isEmpty()) {
                            toastError();
                        } else {
                            MyImageAnalyzer myImageAnalyzer = new MyImageAnalyzer(getActivity().getSupportFragmentManager());
                            myImageAnalyzer.readerBarcodeData(barcodes, Gallery);
                        }
                    })
                    .addOnCompleteListener(task -> scanner.close())
                    .addOnFailureListener(e -> toastError());
        } catch (IOException e) {
            toastError();
        }

    }

    /**
     * Logs an analytics event for the missed detection and shows a short, centred toast built from
     * a custom layout.
     */
    private void toastError() {
        Utils.analytics(activity, "ScanPhotos_NotDetected_view");
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.not_detected_toast, null);
            Toast toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception ignored) {

        }
    }


    /**
     * Builds a preview, an image capture and an analysis use case on the back lens and binds them
     * to this fragment's lifecycle, so CameraX opens and closes the camera with it; cam is
     * assigned only here.
     */
    private void bindPreview(ProcessCameraProvider processCameraProvider) {
        try {
            Preview preview = new Preview.Builder().build();
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build();

            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            ImageCapture imageCapture = new ImageCapture.Builder().build();

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy and keeps only
            // the newest, so no backlog builds up; 1200x720 is a target, and CameraX picks the
            // closest supported size.
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(new Size(1200, 720))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();
            // Frames are analysed on the single cameraExecutor thread, away from the main thread.
            imageAnalysis.setAnalyzer(cameraExecutor, analyzer);
            // Unbinding first lets this run again after a permission grant or a recreated view
            // without binding the same use cases twice.
            processCameraProvider.unbindAll();
            cam = processCameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis);
            // A Slider needs valueFrom below valueTo, so a camera whose maximum zoom ratio is not
            // above 1.0 gets a 0 to 1 range instead of a collapsed 1 to 1 range; a zoom state that
            // is still null takes the same branch.
            zoomSlider.setValueFrom(1.0F);
            if (cam.getCameraInfo().getZoomState().getValue() != null && (cam.getCameraInfo().getZoomState().getValue()).getMaxZoomRatio() > 1.0) {
                zoomSlider.setValueTo((cam.getCameraInfo().getZoomState().getValue()).getMaxZoomRatio());
            } else {
                zoomSlider.setValueFrom(0.0F);
                zoomSlider.setValueTo(1.0F);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Closes the not-found sheet and cancels the countdown; onResume starts the countdown again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Shuts down the analysis thread; DefaultTask creates a new one if this fragment instance
     * builds its view again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
    }

    /**
     * Restarts scanning from a clean state: clears the gate, restarts the countdown, reapplies the
     * zoom, turns the torch off and re-reads the laser and zoom settings, which may have changed
     * while paused. The timer must already exist, which ManageRescanBottomSheet ensures during
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        isReadDone = false;
        timer.start();
        if (cam != null) {
            cam.getCameraControl().setZoomRatio(zoomSlider.getValue());
        }
        if (torch != null) {
            if (cam != null) {
                // The torch is forced off on every resume and the flag and icon follow, so the
                // next tap turns it on.
                isTorch = false;
                if (cam.getCameraInfo().hasFlashUnit()) {
                    cam.getCameraControl().enableTorch(false);
                    torch.setImageDrawable(getResources().getDrawable(R.drawable.ic_tourch));
                }
            }
        }
        if (csp.getBooleankeyvalue("laseranim")) {
            scan_anim.setVisibility(View.VISIBLE);
            animationMethod();
        } else {
            scan_anim.setVisibility(View.GONE);
        }

        // With the zoom setting off, the camera is reset to 1.0 and the slider hidden; with it on,
        // the slider is shown and also reset to 1.
        if (csp.getBooleankeyvalue("zoom")) {
            zoomSlider.setVisibility(View.VISIBLE);
            zoomSlider.setValue(1.0F);
        } else {
            if (cam != null) {
                cam.getCameraControl().setZoomRatio(1.0F);
            }
            zoomSlider.setValue(1.0F);
            zoomSlider.setVisibility(View.GONE);
        }


    }

    /**
     * Looks up the views, creates the helpers and builds the not-found sheet; the activity's
     * application context must be the App class, or the cast throws.
     */
    private void Initialization(View view) {

        mApp = (App) getActivity().getApplicationContext();
        realmClass = new RealmClass();

        previewView = view.findViewById(R.id.previewview);
        torch = view.findViewById(R.id.torch);
        images = view.findViewById(R.id.images);
        button_layout = view.findViewById(R.id.button_layout);
        chip = view.findViewById(R.id.chip);
        utils = new Utils();
        scan_anim = view.findViewById(R.id.scan_anim);


        csp = new CustomSharedPreference(activity);
        frame_image = view.findViewById(R.id.frame_image);
        zoomSlider = view.findViewById(R.id.zoomSlider);
        rescan = view.findViewById(R.id.rescan);

        showDialog();
    }

    /**
     * Inner analyzer that shares the fragment's fields, so each instance, including those made in
     * showAd and scanImage, reads and writes the same isReadDone, csp and realmClass.
     */
    public class MyImageAnalyzer implements ImageAnalysis.Analyzer {

        FragmentManager fragmentManager;

        public MyImageAnalyzer(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @OptIn(markerClass = ExperimentalGetImage.class)
        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {

            barcodescan(imageProxy);


        }

        private void barcodescan(ImageProxy imageProxy) {
            // getImage is experimental API, hence the opt-in; the rotation tells ML Kit how the
            // frame is turned relative to upright.
            InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
            BarcodeScanner scanner = BarcodeScanning.getClient();
            // ML Kit task listeners run on the main thread, so fragment fields are touched there
            // while analyze returns at once. Closing the proxy on completion, after success or
            // failure, is what lets CameraX deliver the next frame; the scanner is closed at the
            // same point.
            scanner.process(image)

                    .addOnSuccessListener(barcodes -> {
                        // Frames that finish after a barcode was handled or the sheet opened are
                        // ignored.
                        if (!isReadDone) {
                            readerBarcodeData(barcodes, Camera);
                        }


                    })
                    .addOnFailureListener(e -> {
                    })
                    .addOnCompleteListener(task -> imageProxy.close())
                    .addOnCompleteListener(task -> scanner.close());
        }

        /**
         * Acts only on the first barcode in the list, for example the first of two codes in one
         * frame; an empty list changes nothing. Setting isReadDone before the ad or the action
         * stops later frames from acting again.
         */
        private void readerBarcodeData(List<Barcode> barcodes, String scanType) {

            Iterator<Barcode> iterator = barcodes.iterator();

            if (iterator.hasNext()) {
                Barcode barcode = iterator.next();
                isReadDone = true;
                if (!Utils.isPremium(activity)) {
                    showAd(barcode);
                } else {
                    barcodeAction(barcode);
                }


            }
        }

        /**
         * Shows rating prompts based on the stored scan count and increments it, then dispatches
         * on the code: one Utils category goes to the food lookup, and the others go by ML Kit
         * value type to a system screen or a text page and are saved to Realm. A branch that
         * throws clears isReadDone so scanning resumes.
         */
        private void barcodeAction(Barcode barcode) {
            int scanCount = csp.getintkeyvalue("scanCount");
            // The first scan (count 0) may show the in-app rating dialog; odd counts 1, 3, 5 may
            // show the custom dialog unless the TAG2 preference is true, both only while the
            // rating strategy preference is on. For example count 1 shows the custom dialog and
            // stores 2.
            if (scanCount == 0) {
                if (csp.getBooleankeyvalue(StrategyRating.STRATEGY2_RATING1.getIsActivePref())) {
                    Utils.inAppRatingDialog(activity);
                }
            }
            if (scanCount % 2 == 1) {
                if (csp.getBooleankeyvalue(StrategyRating.STRATEGY2_RATING1.getIsActivePref())) {
                    if (!csp.getBooleankeyvalue("TAG2")) {
                        Utils.customRatingDialogStyle26(activity, "TAG2");
                    }
                }

            }
            csp.setintkeyvalue("scanCount", scanCount + 1);

            int valueType = barcode.getValueType();

            QRModel qrModel;

            // A findBarcodeType result of 0 sends the display and raw values to foodApiCall and
            // stores the barcode in App; no record is saved at this point.
            if (Utils.findBarcodeType(barcode) == 0) {
                isReadDone = true;
                try {
                    Utils.show_progressbar(activity);
                    utils.foodApiCall(barcode.getDisplayValue(), barcode.getRawValue(), activity, "New");
                    mApp.setBarcode(barcode);
                    Utils.vibrate(activity);
                } catch (Exception ignored) {

                }

            } else {

                switch (valueType) {
                    case Barcode.TYPE_CONTACT_INFO:
                        isReadDone = true;
                        try {
                            Utils.analytics(activity, "Contact_view");
                            Utils.vibrate(activity);
                            Barcode.ContactInfo cinfo = barcode.getContactInfo();
                            List<Barcode.Email> emails = cinfo.getEmails();
                            List<Barcode.Phone> phones = cinfo.getPhones();

                            // Prefills the system insert-contact screen; only the first two emails
                            // and phones are used, as primary and secondary, and only the first
                            // address, with its lines joined by ", ".
                            Intent sendIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                            sendIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            sendIntent.putExtra(ContactsContract.Intents.Insert.NAME, cinfo.getName() != null ? cinfo.getName().getFormattedName() : null);
                            sendIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, cinfo.getOrganization());
                            sendIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, cinfo.getTitle());

                            if (emails != null && emails.size() > 0) {
                                sendIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails.get(0).getAddress());
                            }
                            if (emails != null && emails.size() > 1) {
                                sendIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emails.get(1).getAddress());
                            }

                            if (phones != null && phones.size() > 0) {
                                sendIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phones.get(0).getNumber());
                            }
                            if (phones != null && phones.size() > 1) {
                                sendIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phones.get(1).getNumber());
                            }
                            if (cinfo != null) {
                                if (cinfo.getAddresses() != null && cinfo.getAddresses().size() > 0) {
                                    if (cinfo.getAddresses().get(0) != null) {
                                        if (cinfo.getAddresses().get(0).getAddressLines() != null) {
                                            sendIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, TextUtils.join(", ", cinfo.getAddresses().get(0).getAddressLines()));
                                        }
                                    }
                                }
                            }
                            startActivity(sendIntent);

                            // The history title falls back in order: name, first phone, first
                            // email, first address, organisation, raw value.
                            String valuetitle = barcode.getRawValue();

                            if (barcode.getContactInfo().getName() != null) {
                                valuetitle = barcode.getContactInfo().getName().getFormattedName();
                            } else if (!barcode.getContactInfo().getPhones().isEmpty()) {
                                valuetitle = barcode.getContactInfo().getPhones().get(0).getNumber();
                            } else if (!barcode.getContactInfo().getEmails().isEmpty()) {
                                valuetitle = barcode.getContactInfo().getEmails().get(0).getAddress();
                            } else if (!barcode.getContactInfo().getAddresses().isEmpty()) {
                                valuetitle = TextUtils.join(", ", barcode.getContactInfo().getAddresses().get(0).getAddressLines());
                            } else if (barcode.getContactInfo().getOrganization() != null) {
                                valuetitle = barcode.getContactInfo().getOrganization();
                            } else if (barcode.getRawValue() != null) {
                                valuetitle = barcode.getRawValue();
                            }


                            // Saved only after the contact screen was launched; a throw before
                            // this point clears the gate and saves nothing.
                            qrModel = new QRModel(UUID.randomUUID().toString(), "", "Contact", "R.drawable.ic_contact", valuetitle, barcode.getRawValue());
                            realmClass.insertQRModel(qrModel);

                        } catch (Exception e) {
                            isReadDone = false;
                        }
                        break;
                    case Barcode.TYPE_EMAIL:
                        isReadDone = true;
                        try {
                            Utils.analytics(activity, "Email_view");
                            Utils.vibrate(activity);

                            String email = barcode.getEmail().getAddress();
                            String[] recipients = {email};

                            // Opens a chooser over a send intent limited to one mail app package;
                            // the title saved is the address.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, barcode.getEmail().getSubject());
                            sendIntent.putExtra(Intent.EXTRA_TEXT, barcode.getEmail().getBody());
                            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                            sendIntent.setType("text/html");
                            sendIntent.setPackage("com.google.android.gm");
                            startActivity(Intent.createChooser(sendIntent, "Send Mail"));

                            qrModel = new QRModel(UUID.randomUUID().toString(), "", "Email", "R.drawable.email_ic", barcode.getEmail().getAddress(), barcode.getRawValue());
                            realmClass.insertQRModel(qrModel);

                            Log.d(TAG, "readerBarcodeData: " + barcode.getRawValue());

                        } catch (Exception e) {
                            isReadDone = false;
                            Log.d("plogd", "feedbackMethod: " + e.getMessage());

                        }
                        break;
                    case Barcode.TYPE_PHONE:
                        isReadDone = true;

                        try {
                            Utils.analytics(activity, "Phone_view");
                            // A phone code opens insert-contact prefilled with the number; the raw
                            // value is saved as the title.
                            Intent contact1 = new Intent(ContactsContract.Intents.Insert.ACTION);
                            contact1.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            contact1.putExtra(ContactsContract.Intents.Insert.PHONE, barcode.getPhone().getNumber());
                            startActivity(contact1);
                            Utils.vibrate(activity);

                            qrModel = new QRModel(UUID.randomUUID().toString(), "", "Phone", "R.drawable.phone_ic", barcode.getRawValue(), barcode.getRawValue());
                            realmClass.insertQRModel(qrModel);
                        } catch (Exception e) {
                            isReadDone = false;
                        }

                        break;
                    case Barcode.TYPE_SMS:
                        isReadDone = true;
                        try {
                            Utils.analytics(activity, "Sms_view");
                            Utils.vibrate(activity);
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            // The number is URI-encoded into an smsto URI and the text is passed
                            // as sms_body; for example "+1 555" becomes smsto:%2B1%20555.
                            smsIntent.setData(Uri.parse("smsto:" + Uri.encode(barcode.getSms().getPhoneNumber())));
                            smsIntent.putExtra("sms_body", barcode.getSms().getMessage());
                            startActivity(smsIntent);

                            // The title is the parsed number, or the raw value when none was
                            // parsed.
                            String phone = barcode.getSms().getPhoneNumber() != null
                                    ? barcode.getSms().getPhoneNumber() : barcode.getRawValue();
                            qrModel = new QRModel(UUID.randomUUID().toString(), "", "Message", "R.drawable.imessage_ic", phone, barcode.getRawValue());
                            realmClass.insertQRModel(qrModel);
                        } catch (Exception e) {
                            isReadDone = false;
                        }
                        break;
                    case Barcode.TYPE_URL:
                        isReadDone = true;
                        Utils.analytics(activity, "Website_view");
                        try {
                            // Opens the link; if that throws, the catch below opens a web search
                            // for the same text instead.
                            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode.getUrl().getUrl()));
                            startActivity(openBrowser);
                            URL aURL = null;
                            try {
                                aURL = new URL(barcode.getRawValue());
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            // The title is the URL's host, so a link to any page under a site
                            // keeps only the host name; the raw value is used when it is not a
                            // valid URL.
                            String host = aURL != null ? aURL.getHost() : barcode.getRawValue();
                            qrModel = new QRModel(UUID.randomUUID().toString(), "", "Website", "R.drawable.chrome_ic", host, barcode.getRawValue());
                            realmClass.insertQRModel(qrModel);
                            Utils.vibrate(activity);
                        } catch (Exception e) {
                            try {
                                String query = barcode.getUrl().getUrl();
                                // The URL text is encoded as a search query so the fallback still
                                // shows something for the scanned link.
                                query = "http://www.google.com/search?q=" + Uri.encode(query);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(query));
                                startActivity(intent);

                                URL aURL = null;
                                try {
                                    aURL = new URL(barcode.getRawValue());
                                } catch (MalformedURLException e1) {
                                    e1.printStackTrace();
                                }
                                String host = aURL != null ? aURL.getHost() : barcode.getRawValue();
                                qrModel = new QRModel(UUID.randomUUID().toString(), "", "Website", "R.drawable.chrome_ic", host, barcode.getRawValue());
                                realmClass.insertQRModel(qrModel);
                                Utils.vibrate(activity);

                            } catch (Exception ee) {
                                isReadDone = false;
                            }

                        }
                        break;
                    case Barcode.TYPE_GEO:
                        isReadDone = true;
                        try {
                            Utils.analytics(activity, "Location_view");
                            Utils.vibrate(activity);
                            // Locale.ENGLISH keeps a dot as the decimal separator, and %f gives
                            // six decimals, so 48.8584, 2.2945 becomes geo:48.858400,2.294500.
                            String urlMap = String.format(Locale.ENGLISH, "geo:%f,%f", barcode.getGeoPoint().getLat(), barcode.getGeoPoint().getLng());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMap));
                            activity.startActivity(intent);

                            qrModel = new QRModel(UUID.randomUUID().toString(), "", "Location", "R.drawable.map_ic", barcode.getRawValue(), barcode.getRawValue());
                            realmClass.insertQRModel(qrModel);
                        } catch (Exception e) {
                            isReadDone = false;
                        }
                        break;
                    case Barcode.TYPE_CALENDAR_EVENT:
                        isReadDone = true;
                        try {
                            Utils.analytics(activity, "Event_view");
                            Utils.vibrate(activity);
                            // Opens the insert-event screen prefilled with times, title,
                            // description, location and status; all-day is always off.
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType("vnd.android.cursor.item/event");
                            // A code without DTEND has no end.
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.eventMillis(barcode.getCalendarEvent().getStart().getRawValue()));
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Utils.eventMillis(barcode.getCalendarEvent().getEnd() != null ? barcode.getCalendarEvent().getEnd().getRawValue() : null));
                            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

                            intent.putExtra(CalendarContract.Events.TITLE, barcode.getCalendarEvent().getSummary());
                            intent.putExtra(CalendarContract.Events.DESCRIPTION, barcode.getCalendarEvent().getDescription());
                            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, barcode.getCalendarEvent().getLocation());
                            intent.putExtra(CalendarContract.Events.STATUS, barcode.getCalendarEvent().getStatus());
                            startActivity(intent);

                            qrModel = new QRModel(UUID.randomUUID().toString(), "", "Event", "R.drawable.calender", barcode.getRawValue(), barcode.getRawValue());
                            realmClass.insertQRModel(qrModel);
                        } catch (Exception e) {
                            isReadDone = false;
                        }


                        break;

                    default:
                        isReadDone = true;
                        try {
                            Utils.vibrate(activity);
                            if (barcode.getRawValue().startsWith("upi://pay?")) {

                                try {
                                    Utils.analytics(activity, "UPI_view");
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(barcode.getRawValue()));
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    qrModel = new QRModel(UUID.randomUUID().toString(), "", "Payment", "R.drawable.notes_ic", "UPI Payment", barcode.getRawValue());

                                } catch (Exception e) {
                                    // No app can handle the payment link, show it as text instead
                                    Utils.analytics(activity, "Text_view");
                                    Default_Page default_page = new Default_Page();
                                    Bundle data = new Bundle();
                                    data.putString("type", "2D");
                                    data.putString("rawvalue", barcode.getRawValue());

                                    default_page.setArguments(data);
                                    ((Dashboard) activity).loadFragment(default_page);
                                    qrModel = new QRModel(UUID.randomUUID().toString(), "", "Payment", "R.drawable.notes_ic", "UPI Payment", barcode.getRawValue());

                                }

                            } else {

                                Utils.analytics(activity, "Text_view");
                                // Any other value is shown as plain text on Default_Page, loaded
                                // through the hosting Dashboard, so this branch needs that
                                // activity as host.
                                Default_Page default_page = new Default_Page();
                                Bundle data = new Bundle();
                                data.putString("type", "2D");
                                data.putString("rawvalue", barcode.getRawValue());

                                default_page.setArguments(data);
                                ((Dashboard) activity).loadFragment(default_page);
                                qrModel = new QRModel(UUID.randomUUID().toString(), "", "Text", "R.drawable.notes_ic", barcode.getRawValue(), barcode.getRawValue());
                            }

                            // One insert covers both the payment and text paths; each of them
                            // assigns qrModel before this line.
                            realmClass.insertQRModel(qrModel);
                        } catch (Exception e) {
                            isReadDone = false;
                            Log.d(TAG, "readerBarcodeData: " + e.getMessage());
                        }



                }
            }
        }


    }


}
