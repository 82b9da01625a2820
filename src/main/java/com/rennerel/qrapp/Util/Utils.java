/*
 * Static helpers shared across the app's screens: checks for premium status and vibration that
 * read preferences, a connectivity check, system bar styling, several rating dialogs, one shared
 * progress dialog, and file, date, number and barcode-format helpers. The progress dialog lives in
 * the static dialog_progress field, so show_progressbar has to run before hide_progressbar has
 * anything to dismiss, and a second show replaces the reference to the first. The only instance
 * method, foodApiCall, sends a scanned barcode to a food lookup service through a Retrofit client
 * and hides the progress dialog when the call ends. It then either builds a Product from the JSON
 * reply and opens a Food_Api fragment, or falls back to a Default_Page fragment. When its tag
 * equals New, each branch that opens a fragment also stores a history row through the instance's
 * RealmClass.
 */
package com.rennerel.qrapp.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.rennerel.qrapp.Activity.Premium;
import com.rennerel.qrapp.Fragments.Default_Page;
import com.rennerel.qrapp.Fragments.Food_Api;
import com.rennerel.qrapp.JavaClass.Display_Name;
import com.rennerel.qrapp.JavaClass.Retrofit.RetrofitClient_FoodApi;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.ModelClass.Nutriments;
import com.rennerel.qrapp.ModelClass.NutritionLevels;
import com.rennerel.qrapp.ModelClass.Product;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.QRModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The only per-object state is realmClass, so callers use the static members directly and create
 * an instance only to call foodApiCall.
 */
public class Utils {
    public static final String AppApi = "AppApi";
    public static final String Directory = "QRAppDir";
    public static final String Dynamic = "Dynamic";
    public static final String Static = "Static";
    /**
     * Type labels for two-dimensional and one-dimensional codes; foodApiCall passes mBarcode as
     * the "type" argument of every Default_Page it opens.
     */
    public static final String mQr = "2D";
    public static final String mBarcode = "1D";
    public static final String create_type = "create_type";
    public static final String Socials = "Socials";
    public static final String FoodApi = "FoodApi";
    /**
     * foodApiCall compares its tag with New to decide whether to write a history row; any other
     * tag, Old included, only displays the result.
     */
    public static final String New = "New";
    public static final String Old = "Old";
    /**
     * Database helper used by foodApiCall's response callback to insert history rows; being an
     * instance field, it is why foodApiCall is the one method that needs a Utils object.
     */
    private RealmClass realmClass = new RealmClass();
    /**
     * Log tag for inAppRatingDialog's success log and foodApiCall's logs; it is not final, so any
     * code can reassign it.
     */
    public static String TAG = "QRScanner_TAG";

    //In App purchase constant
    public static final String OnBoardingPro = "OnBoardingPro";
    public static final String CreateFirstTimePro = "CreateFirstTimePro";
    public static final String FoodScreenPro = "FoodScreenPro";
    public static final String SaveCodePro = "SaveCodePro";
    public static final String CreateFolderPro = "CreateFolderPro";
    public static final String EditCodePro = "EditCodePro";


    /**
     * Reads the "isPremium" preference as a string; only the exact value "true" counts as premium,
     * and any other stored text gives false.
     */
    public static boolean isPremium(Context context) {
        CustomSharedPreference customSharedPreference = new CustomSharedPreference(context);
        if (customSharedPreference.getkeyvalue("isPremium").equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks ConnectivityManager for the active network; with no active network the null check gives
     * false, and a network that is still connecting already counts as connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Starts the Premium activity with the caller's flag under the "flag" extra.
     * overridePendingTransition has to follow startActivity to replace that launch's animation, so
     * the new screen slides up while the current one stays in place.
     */
    public static void OpenPremiumScreen(Activity context, String flag) {
        Intent intent = new Intent(context, Premium.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_stay);
    }

    /**
     * Registers the ids from getDeviceList as test devices in the global Mobile Ads request
     * configuration; it applies to ad requests made after this call, so it has to run before ads
     * are requested.
     */
    public static void adInit() {
        List<String> testDeviceIds = getDeviceList();
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * Fixed list of ad test device ids; Arrays.asList returns a fixed-size list, so callers can
     * read it but cannot add or remove entries.
     */
    public static List<String> getDeviceList() {
        return Arrays.asList("0FB361D7A35B0AC6EFD6DA45F44A5B89",
                "323808BB77268C037E7915E5B1E89870",
                "CEB5FC2E788D10FBD292203570987B46",
                "8E0B8EFC385D11A5B0F53CD50E8AC221",
                "755326553183B978CD519D678CBB1EE1",
                "41D16AE3CCBFBD381347C686D8CB3027",
                "78935A4E92012D798ECB16622887D45D",
                "0B3AEF5AD9F76FE4DD4258807B2F4F57",
                "1F9A2CF027D270CEC946C0D7961739E9",
                "532D966C842ED802C356FABE8B08527D",
                "7C6D86EBA7BD5971EE395060C1312DB3",
                "0C282ECA00E58B12FC86360CFC9BFC0C",
                "A0AFD5B66B246F66DCE8C68B5CF58E6C",
                "998192C0BAA932448C7960B0FDCE62F1",
                "0119758E238B5C137ED1FAA097FAD0C6");
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and converts it to whole pixels
     * for this device's density.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no dimension of that name exists, and getDimensionPixelSize
        // then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Same name lookup as getStatusBarHeight, applied to the platform's navigation_bar_height
     * dimension.
     */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * Styles the bars for light content: a transparent status bar with dark icons and a navigation
     * bar in the itemwhite color.
     */
    public static void setStatusBar(Activity context) {
        Window w = context.getWindow();
        // The translucent status flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
        // or the two bar colors set below are not drawn.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setSystemUiVisibility replaces the whole flag set, so any earlier flags such as
        // LAYOUT_FULLSCREEN are dropped here; LIGHT_STATUS_BAR asks for dark status icons.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        w.setStatusBarColor(ContextCompat.getColor(context, R.color.transparent));
        w.setNavigationBarColor(ContextCompat.getColor(context, R.color.itemwhite));
    }

    /**
     * Lets content draw under the status bar (LAYOUT_FULLSCREEN with LAYOUT_STABLE), clears the
     * translucent status and navigation flags through setWindowFlag, and then makes the status bar
     * fully transparent so the content shows through.
     */
    public static void transparentToolbar(Activity activity, Window w) {
        // The flag set passed here drops any light-status-bar flag set earlier, so the status
        // icons return to their light default.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
        w.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The single progress dialog shared by show_progressbar and hide_progressbar; because it is
     * static, foodApiCall's callbacks can dismiss it without holding a reference of their own.
     */
    public static Dialog dialog_progress;


    /**
     * Logs an event with the given name and no parameters; exceptions thrown by Firebase inside
     * the try are printed and swallowed, so an analytics failure does not reach the caller.
     */
    public static void analytics(Context context, String name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            mFirebaseAnalytics.logEvent(name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen rating prompt on a white background. Continue stores true under the tag key,
     * closes the dialog and opens the store page. The close icon only dismisses and leaves the
     * preference as it was.
     */
    public static void customRatingDialogStyle22(Context context, String tag) {

        CustomSharedPreference sharedPreference = new CustomSharedPreference(context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_rate_dialog_style_22);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        dialog.setCanceledOnTouchOutside(true);
        // The current window attributes are copied first so only width, height and gravity change;
        // applying them after setContentView makes the dialog fill the screen in both directions.
        WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
        _params.copyFrom(dialog.getWindow().getAttributes());
        _params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        _params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        _params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(_params);
        TextView continuebutton = dialog.findViewById(R.id.continue_rating);
        ImageView close_button = dialog.findViewById(R.id.close_dialog);

        // The tag is saved before the store is launched, so it is recorded even when no app can
        // open the link and the empty catch swallows the failure.
        continuebutton.setOnClickListener(v -> {
            sharedPreference.setBooleankeyvalue(tag, true);
            dialog.dismiss();

            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        });
        // Closing only dismisses; nothing is written to preferences.
        close_button.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * Same yes/no flow as the other rating dialogs, using layout style 26 over a transparent
     * background at full width, with height left as the copied attributes give it.
     */
    public static void customRatingDialogStyle26(Context context, String tag) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_rate_dialog_style_26);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
        _params.copyFrom(dialog.getWindow().getAttributes());
        _params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        _params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(_params);
        Button yesbutton = dialog.findViewById(R.id.yesbutton);
        Button nobutton = dialog.findViewById(R.id.nobutton);
        TextView textView  = dialog.findViewById(R.id.titleStyle26);
        CustomSharedPreference customSharedPreference = new CustomSharedPreference(context);

        // The constant-first equals means a null tag keeps the layout's default texts instead of
        // throwing; for "TAG2" the title and both buttons are relabelled before the dialog is
        // shown.
        if("TAG2".equals(tag)){
            textView.setText("How is app working for you?");
            nobutton.setText("Not so great");
            yesbutton.setText("Great \ud83d\ude0a");
        }

        // Yes stores true under the same tag key, dismisses, and then tries to open the store
        // page; any launch failure is swallowed.
        yesbutton.setOnClickListener(v -> {
            customSharedPreference.setBooleankeyvalue(tag, true);
            dialog.dismiss();
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        });
        // No only dismisses and leaves the tag preference unset.
        nobutton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * Uses custom_rate_dialog_style_2 at full width: yes saves the tag as true, dismisses and
     * opens the store page; no only dismisses.
     */
    public static void customRatingDialogStyle2(Context context, String tag) {

        CustomSharedPreference customSharedPreference = new CustomSharedPreference(context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_rate_dialog_style_2);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
        _params.copyFrom(dialog.getWindow().getAttributes());
        _params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        _params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(_params);
        Button yesbutton = dialog.findViewById(R.id.yesbutton);
        Button nobutton = dialog.findViewById(R.id.nobutton);

        yesbutton.setOnClickListener(v -> {

            customSharedPreference.setBooleankeyvalue(tag, true);
            dialog.dismiss();
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        });
        nobutton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Uses the same layout and preference write as customRatingDialogStyle2; the difference is the
     * order in the yes handler, shown below.
     */
    public static void customRatingDialogStyle18(Context context, String tag) {

        CustomSharedPreference customSharedPreference = new CustomSharedPreference(context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_rate_dialog_style_2);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams _params = new WindowManager.LayoutParams();
        _params.copyFrom(dialog.getWindow().getAttributes());
        _params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        _params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(_params);
        Button yesbutton = dialog.findViewById(R.id.yesbutton);
        Button nobutton = dialog.findViewById(R.id.nobutton);

        // Here the store launch is attempted before the dialog is dismissed, and the dismiss runs
        // whether or not the launch throws, because the catch is empty.
        yesbutton.setOnClickListener(v -> {
            customSharedPreference.setBooleankeyvalue(tag, true);
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
            dialog.dismiss();
        });
        nobutton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Material rating dialog inflated from custom_rate_dialog. The view's android.R.id.content
     * supplies layout params only, because attachToRoot is false. Neither back nor an outside
     * touch closes it, so its two buttons are the only ways out. Rate us stores the fixed key
     * "customrate" instead of a caller-supplied tag.
     */
    public static void customRatingDialog(Context context, View view) {
        CustomSharedPreference customSharedPreference = new CustomSharedPreference(context);
        ViewGroup viewGroup = view.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_rate_dialog, viewGroup, false);

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context);
        materialAlertDialogBuilder.setView(dialogView);
        materialAlertDialogBuilder.setBackground(context.getResources().getDrawable(R.drawable.material3_dialogbg));
        AlertDialog alertDialog = materialAlertDialogBuilder.create();
        // The dialog is shown before the view lookups because an AlertDialog installs its content
        // only on show; findViewById before this would return null.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        // These lookups have to stay after the first show call for the reason given above.
        Button rateus = alertDialog.findViewById(R.id.rateus_btn);
        TextView later = alertDialog.findViewById(R.id.later);

        // Saves "customrate" as true before leaving for the store page, so the flag is set even
        // when the launch fails and is swallowed.
        rateus.setOnClickListener(v -> {
            customSharedPreference.setBooleankeyvalue("customrate", true);
            alertDialog.dismiss();

            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.rennerel.qrapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {

            }
        });

        // Later only dismisses and writes no preference.
        later.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Requests a ReviewInfo from the Play review API and, once that task completes successfully,
     * launches the review flow on the activity. The success listener only logs; the launch happens
     * in the complete listener after its isSuccessful check. The flow's own outcome is only logged
     * and returns nothing to the caller.
     */
    public static void inAppRatingDialog(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo reviewInfo) {
                Log.d(TAG, "inAppRatingDialog: addOnSuccessListener: " + request.getResult().toString());
            }
        }).addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // launchReviewFlow needs the ReviewInfo from this same request and the
                    // activity to host the review sheet.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        Log.d("plogd", "flow.addOnCompleteListener: ");
                    });
                    flow.addOnFailureListener(e -> {
                        Log.d("plogd", "flow.addOnFailureListener: ");
                    });
                    flow.addOnSuccessListener(aVoid -> {
                        Log.d("plogd", "task.isSuccessful: ");
                    });
                } else {
                    Log.d("plogd", "task.isNotSuccessful: ");
                }
            }
        }).addOnFailureListener(e -> {
            Log.d("plogd", "addOnFailureListener: " + e.getMessage());
        });

    }


    /**
     * Reads the window's current attributes, ORs the bits in when on is true or clears them with
     * AND NOT when it is false, and writes the attributes back. Example: flags 0x0C with bits 0x04
     * and on false gives 0x0C & ~0x04 = 0x08.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * Converts density-independent pixels with the display metrics: at density 2.0, 16 dp gives 32
     * px.
     */
    public static float dpTopixel(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return px;
    }

    /**
     * Masks uiMode down to the night bits; only UI_MODE_NIGHT_YES returns true, and both
     * UI_MODE_NIGHT_NO and an undefined night mode give false.
     */
    public static boolean detectDarkMode(Resources resources) {
        int currentNightMode = resources.getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            // Night mode is not active, we're using the light theme
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                return true;
        }
        return false;
    }


    /**
     * Picks the bar icon style from the current night mode: dark mode drops the light-bar flags,
     * and light mode asks for dark icons on both bars.
     */
    public static void setDayNightSB(Resources resources, Activity activity) {
        if (detectDarkMode(resources)) {
            setStatusBarColorNight(activity);
        } else {
            setStatusBarColor(activity);
        }
    }

    /**
     * Returns the app-private directory that getDir names app_ followed by prefix, creating it on
     * first use; MODE_PRIVATE limits it to this app.
     */
    public static File getDirectory(Context context, String prefix) {
        ContextWrapper wrapper = new ContextWrapper(context);
        // Retrieve the application-specific directory
        File myDirectory = wrapper.getDir(prefix, Context.MODE_PRIVATE);
        return myDirectory;
    }

    /**
     * Copies the view's drawing cache into a new bitmap so the copy survives when the cache is
     * switched off again. Any exception, such as a null cache from a view with no size, is
     * swallowed and leaves the result null, so callers have to check for null.
     */
    public static Bitmap takeScreenShot(View view) {
        Bitmap bitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
        } catch (Exception e) {

        }

        return bitmap;

    }

    /**
     * Creates a fresh dialog on every call that cannot be cancelled, and stores it in
     * dialog_progress. Calls need to pair with hide_progressbar, because a second show overwrites
     * the only reference to the first dialog. Exceptions, for example from a context whose window
     * is gone, are swallowed and no loader appears.
     */
    public static void show_progressbar(Context context) {
        try {
            dialog_progress = new Dialog(context, android.R.style.TextAppearance_Material_Headline);
            dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_progress.setCanceledOnTouchOutside(false);
            dialog_progress.setCancelable(false);
            dialog_progress.setContentView(R.layout.loader_layout);
            // A transparent background leaves only the loader layout visible, not a dialog frame.
            dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog_progress.getWindow();
            // Wrap-content size with centre gravity keeps the loader a small centred box instead
            // of a screen-wide dialog.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog_progress.show();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no loader was ever created; the field keeps its reference after
     * dismissing, so a repeated call dismisses the same dialog again and any exception is
     * swallowed.
     */
    public static void hide_progressbar() {
        try {
            if (dialog_progress != null) {
                dialog_progress.dismiss();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Vibrates only when the "vibrate" boolean preference is set, so the user's setting gates
     * every call that goes through here.
     */
    public static void vibrate(Context context) {
        CustomSharedPreference customSharedPreference = new CustomSharedPreference(context);
        if (customSharedPreference.getBooleankeyvalue("vibrate")) {
            vibrateService(context);
        }
    }

    /**
     * Today's date in the default locale as two-digit day, two-digit month and four-digit year
     * separated by slashes, so day 5 of month 3 gives 05/03/ followed by the year; the full time
     * is also printed to standard output.
     */
    public static String getCurrentDate() {
        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c);
    }

    /**
     * Uses a 300 ms one-shot VibrationEffect at default strength on API 26 and later, and the
     * older duration-only vibrate call before that.
     */
    public static void vibrateService(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

        } else {
            v.vibrate(300);
        }
    }

    /**
     * Resolves name inside the app-specific external files folder and, when the file exists, turns
     * it into a content URI through the app's FileProvider authority so other apps can be granted
     * read access; returns null when the file is missing.
     */
    public static Uri accessFile(Context context, String name) {
        File imagePath = new File(context.getExternalFilesDir(null), name);
        if (imagePath.exists()) {
            return FileProvider
                    .getUriForFile(context, "com.rennerel.qrapp.provider", imagePath);
        }
        return null;
    }

    /**
     * Parses the text as a double and formats it to two decimals in the default locale, e.g.
     * "3.14159" gives "3.14" and "2" gives "2.00"; text that is not a number throws
     * NumberFormatException to the caller.
     */
    public static String twoDec(String value) {
        return String.format("%.2f", Double.parseDouble(value));
    }

    /**
     * Current time as one digit string: day, month, year, then hour, minute and second with no
     * separators; hh is the 12-hour clock hour (01 to 12) with no AM/PM marker.
     */
    public static String getAppDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
        String currentDateAndTime = sdf.format(new Date());
        return currentDateAndTime;
    }

    /**
     * An event time as the calendar's begin and end extras take it, in epoch milliseconds: from an
     * iCalendar date-time such as 20240101T100000 (local, or UTC with a trailing Z) or a date such
     * as 20240101. -1, the value the calendar falls back to when an extra is not given, when the
     * text is missing or unreadable.
     */
    public static long eventMillis(String value) {
        try {
            // Length picks the pattern: a date-time of 15 or 16 characters takes the pattern with
            // T and an eight-digit date the date-only one. parse reads from the start and ignores
            // trailing text, so the Z is not parsed and only changes the time zone below.
            SimpleDateFormat sdf = new SimpleDateFormat(value.length() > 8 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd", Locale.ENGLISH);
            // Without a trailing Z the device's default time zone applies, so the same text gives
            // different milliseconds on devices in different zones.
            if (value.endsWith("Z")) {
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            // A null value fails at value.length() and lands in the catch, giving -1 just like
            // unreadable text.
            return sdf.parse(value).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same two-decimal, default-locale format as the String overload, with no parsing step; a null
     * value is printed as the text "null" instead of throwing.
     */
    public static String twoDec(Double value) {

        return String.format("%.2f", value);
    }


    /**
     * On API 26 and later, sets LAYOUT_STABLE alone, which drops the light status and navigation
     * bar flags so both bars show light icons for dark backgrounds; on older versions the window
     * is left unchanged.
     */
    public static void setStatusBarColorNight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * On API 26 and later, sets the light status and navigation bar flags for dark icons; because
     * the flag set is replaced, LAYOUT_STABLE is cleared at the same time.
     */
    public static void setStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    // Returns 0 for one-dimensional barcode formats, 1 otherwise
    public static int findBarcodeType(Barcode barcode) {
        // Starts at 1, so QR, Data Matrix, Aztec, PDF417 and unknown formats count as
        // two-dimensional; only the linear formats listed below set 0, and a null barcode throws
        // inside the try and keeps 1.
        int type = 1;
        try {
            switch (barcode.getFormat()) {
                case Barcode.FORMAT_CODE_128:
                case Barcode.FORMAT_CODE_39:
                case Barcode.FORMAT_CODE_93:
                case Barcode.FORMAT_CODABAR:
                case Barcode.FORMAT_EAN_13:
                case Barcode.FORMAT_EAN_8:
                case Barcode.FORMAT_ITF:
                case Barcode.FORMAT_UPC_A:
                case Barcode.FORMAT_UPC_E:
                    type = 0;
                    break;
            }
        } catch (Exception e) {

        }

        return type;
    }


    /**
     * Looks up a scanned barcode asynchronously and routes the result to the Dashboard. A failed
     * HTTP reply, an empty body or a JSON status of 0 opens Default_Page with the raw value as a
     * one-dimensional code; any other status is parsed into a Product and opens Food_Api. Every
     * branch casts context to Dashboard, so the caller has to pass one. Barcode is what is sent to
     * the service; RAW is the scanned text passed to the fragments and to history.
     */
    public void foodApiCall(String Barcode, String RAW, Activity context, String tag) {
        // Created once per call and filled in the callback; it is passed to Food_Api through
        // putSerializable, so Product and the models nested in it have to serialize.
        Product product = new Product();
        try {
            // enqueue returns at once and the callbacks run later on Android's main thread,
            // Retrofit's default there, which lets them hide the dialog and load fragments
            // directly.
            RetrofitClient_FoodApi.getInstance().getApi().Food_Api(Barcode).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Hidden first, so the loader goes away on every reply path, including one
                        // that throws later during parsing.
                        hide_progressbar();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                String res = response.body().toString();
                                // Gson's JsonObject is turned back into text and reparsed with
                                // org.json, so the reads below follow org.json's rules: isNull is
                                // true both for a missing key and for a JSON null.
                                JSONObject jsnobj = new JSONObject(res);
                                Log.d(TAG, "onResponse: " + res);
                                // getInt throws when status is missing, which ends in the catch
                                // below with no fragment loaded.
                                if (jsnobj.getInt("status") == 0) {
                                    Default_Page default_page = new Default_Page();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", Utils.mBarcode);
                                    bundle.putString("rawvalue", RAW);
                                    default_page.setArguments(bundle);
                                    ((Dashboard) context).loadFragment(default_page);

                                    // Only a New scan is written to history; any other tag only
                                    // displays the result.
                                    if (tag.equals(New)) {
                                        // History row with a fresh random id, an empty string, the
                                        // label "Barcode", the drawable name passed as plain text
                                        // rather than a resource id, and the raw value twice.
                                        QRModel qrModel = new QRModel(UUID.randomUUID().toString(), "","Barcode", "R.drawable.ic_qr_light_mode", RAW,RAW);
                                        realmClass.insertQRModel(qrModel);
                                    }
                                } else {
                                    // getJSONObject throws when "product" is missing, sending
                                    // control to the catch, which hides the loader again and opens
                                    // no fragment.
                                    JSONObject j_product = jsnobj.getJSONObject("product");

                                    // serving_quantity goes through String.valueOf, so a numeric
                                    // JSON value becomes its text: 250 gives "250" and 250.5 gives
                                    // "250.5".
                                    if (!j_product.isNull(Display_Name.serving_quantity))
                                        product.setServing_quantity(String.valueOf(j_product.get(Display_Name.serving_quantity)));

                                    // The text fields in this method use a direct (String) cast,
                                    // so a value the service sends as a number throws
                                    // ClassCastException and ends in the catch.
                                    if (!j_product.isNull(Display_Name.lang))
                                        product.setLang((String) j_product.get(Display_Name.lang));


                                    // Each nutriment is copied only when its key is present and
                                    // not null, so setters are skipped for missing values;
                                    // getDouble also accepts numbers sent as numeric strings, e.g.
                                    // "1.5" gives 1.5.
                                    if (!j_product.isNull(Display_Name.nutriments)) {
                                        JSONObject j_nutri = j_product.getJSONObject(Display_Name.nutriments);

                                        Nutriments nutriments = new Nutriments();
                                        if (!j_nutri.isNull(Display_Name.saturated_fat))
                                            nutriments.setSaturated_fat(j_nutri.getDouble(Display_Name.saturated_fat));
                                        // Unit fields use getString, which turns a non-string
                                        // value such as a number into its text.
                                        if (!j_nutri.isNull(Display_Name.proteins_unit))
                                            nutriments.setProteins_unit(j_nutri.getString(Display_Name.proteins_unit));
                                        if (!j_nutri.isNull(Display_Name.carbohydrates))
                                            nutriments.setCarbohydrates(j_nutri.getDouble(Display_Name.carbohydrates));
                                        if (!j_nutri.isNull(Display_Name.fat))
                                            nutriments.setFat(j_nutri.getDouble(Display_Name.fat));
                                        if (!j_nutri.isNull(Display_Name.energy_value))
                                            nutriments.setEnergy_value(j_nutri.getDouble(Display_Name.energy_value));
                                        if (!j_nutri.isNull(Display_Name.saturated_fat_serving))
                                            nutriments.setSaturated_fat_serving(j_nutri.getDouble(Display_Name.saturated_fat_serving));
                                        if (!j_nutri.isNull(Display_Name.proteins_serving))
                                            nutriments.setProteins_serving(j_nutri.getDouble(Display_Name.proteins_serving));
                                        if (!j_nutri.isNull(Display_Name.salt_value))
                                            nutriments.setSalt_value(j_nutri.getDouble(Display_Name.salt_value));
                                        if (!j_nutri.isNull(Display_Name.salt_serving))
                                            nutriments.setSalt_serving(j_nutri.getDouble(Display_Name.salt_serving));
                                        if (!j_nutri.isNull(Display_Name.sodium))
                                            nutriments.setSodium(j_nutri.getDouble(Display_Name.sodium));
                                        if (!j_nutri.isNull(Display_Name.sugars_value))
                                            nutriments.setSugars_value(j_nutri.getDouble(Display_Name.sugars_value));
                                        if (!j_nutri.isNull(Display_Name.proteins))
                                            nutriments.setProteins(j_nutri.getDouble(Display_Name.proteins));
                                        if (!j_nutri.isNull(Display_Name.fat_serving))
                                            nutriments.setFat_serving(j_nutri.getDouble(Display_Name.fat_serving));
                                        if (!j_nutri.isNull(Display_Name.fat_value))
                                            nutriments.setFat_value(j_nutri.getDouble(Display_Name.fat_value));
                                        if (!j_nutri.isNull(Display_Name.carbohydrates_unit))
                                            nutriments.setCarbohydrates_unit(j_nutri.getString(Display_Name.carbohydrates_unit));
                                        if (!j_nutri.isNull(Display_Name.sugars))
                                            nutriments.setSugars(j_nutri.getDouble(Display_Name.sugars));
                                        if (!j_nutri.isNull(Display_Name.sodium_serving))
                                            nutriments.setSodium_serving(j_nutri.getDouble(Display_Name.sodium_serving));
                                        if (!j_nutri.isNull(Display_Name.carbohydrates_value))
                                            nutriments.setCarbohydrates_value(j_nutri.getDouble(Display_Name.carbohydrates_value));
                                        if (!j_nutri.isNull(Display_Name.energy_serving))
                                            nutriments.setEnergy_serving(j_nutri.getDouble(Display_Name.energy_serving));
                                        if (!j_nutri.isNull(Display_Name.sodium_value))
                                            nutriments.setSodium_value(j_nutri.getDouble(Display_Name.sodium_value));
                                        if (!j_nutri.isNull(Display_Name.sugars_serving))
                                            nutriments.setSugars_serving(j_nutri.getDouble(Display_Name.sugars_serving));

                                        if (!j_nutri.isNull(Display_Name.carbohydrates_serving))
                                            nutriments.setCarbohydrates_serving(j_nutri.getDouble(Display_Name.carbohydrates_serving));
                                        if (!j_nutri.isNull(Display_Name.salt))
                                            nutriments.setSalt(j_nutri.getDouble(Display_Name.salt));

                                        if (!j_nutri.isNull(Display_Name.energy_unit))
                                            nutriments.setEnergy_unit(j_nutri.getString(Display_Name.energy_unit));

                                        if (!j_nutri.isNull(Display_Name.salt_unit))
                                            nutriments.setSalt_unit(j_nutri.getString(Display_Name.salt_unit));

                                        if (!j_nutri.isNull(Display_Name.saturated_fat_value))
                                            nutriments.setSaturated_fat_value(j_nutri.getDouble(Display_Name.saturated_fat_value));
                                        if (!j_nutri.isNull(Display_Name.saturated_fat_unit))
                                            nutriments.setSaturated_fat_unit(j_nutri.getString(Display_Name.saturated_fat_unit));
                                        if (!j_nutri.isNull(Display_Name.proteins_value))
                                            nutriments.setProteins_value(j_nutri.getDouble(Display_Name.proteins_value));
                                        if (!j_nutri.isNull(Display_Name.energy))
                                            nutriments.setEnergy(j_nutri.getDouble(Display_Name.energy));
                                        if (!j_nutri.isNull(Display_Name.fat_unit))
                                            nutriments.setFat_unit(j_nutri.getString(Display_Name.fat_unit));
                                        if (!j_nutri.isNull(Display_Name.sodium_unit))
                                            nutriments.setSodium_unit(j_nutri.getString(Display_Name.sodium_unit));
                                        if (!j_nutri.isNull(Display_Name.sugars_unit))
                                            nutriments.setSugars_unit(j_nutri.getString(Display_Name.sugars_unit));
                                        if (!j_nutri.isNull(Display_Name.energy_kcal))
                                            nutriments.setEnergy_kcal(j_nutri.getDouble(Display_Name.energy_kcal));


                                        if (!j_nutri.isNull(Display_Name.fiber))
                                            nutriments.setFiber(j_nutri.getDouble(Display_Name.fiber));
                                        if (!j_nutri.isNull(Display_Name.iron))
                                            nutriments.setIron(j_nutri.getDouble(Display_Name.iron));
                                        if (!j_nutri.isNull(Display_Name.copper))
                                            nutriments.setCopper(j_nutri.getDouble(Display_Name.copper));
                                        if (!j_nutri.isNull(Display_Name.chloride))
                                            nutriments.setChloride(j_nutri.getDouble(Display_Name.chloride));
                                        if (!j_nutri.isNull(Display_Name.calcium))
                                            nutriments.setCalcium(j_nutri.getDouble(Display_Name.calcium));
                                        if (!j_nutri.isNull(Display_Name.phosphorus))
                                            nutriments.setPhosphorus(j_nutri.getDouble(Display_Name.phosphorus));
                                        if (!j_nutri.isNull(Display_Name.magnesium))
                                            nutriments.setMagnesium(j_nutri.getDouble(Display_Name.magnesium));
                                        if (!j_nutri.isNull(Display_Name.zinc))
                                            nutriments.setZinc(j_nutri.getDouble(Display_Name.zinc));
                                        if (!j_nutri.isNull(Display_Name.manganese))
                                            nutriments.setManganese(j_nutri.getDouble(Display_Name.manganese));
                                        if (!j_nutri.isNull(Display_Name.selenium))
                                            nutriments.setSelenium(j_nutri.getDouble(Display_Name.selenium));
                                        if (!j_nutri.isNull(Display_Name.monounsaturated_fat))
                                            nutriments.setMonounsaturated_fat(j_nutri.getDouble(Display_Name.monounsaturated_fat));
                                        if (!j_nutri.isNull(Display_Name.polyunsaturated_fat))
                                            nutriments.setPolyunsaturated_fat(j_nutri.getDouble(Display_Name.polyunsaturated_fat));
                                        if (!j_nutri.isNull(Display_Name.trans_fat))
                                            nutriments.setTrans_fat(j_nutri.getDouble(Display_Name.trans_fat));
                                        if (!j_nutri.isNull(Display_Name.cholesterol))
                                            nutriments.setCholesterol(j_nutri.getDouble(Display_Name.cholesterol));
                                        if (!j_nutri.isNull(Display_Name.vitamin_a))
                                            nutriments.setVitamin_a(j_nutri.getDouble(Display_Name.vitamin_a));
                                        if (!j_nutri.isNull(Display_Name.vitamin_b1))
                                            nutriments.setVitamin_b1(j_nutri.getDouble(Display_Name.vitamin_b1));
                                        if (!j_nutri.isNull(Display_Name.vitamin_b2))
                                            nutriments.setVitamin_b2(j_nutri.getDouble(Display_Name.vitamin_b2));
                                        if (!j_nutri.isNull(Display_Name.vitamin_b6))
                                            nutriments.setVitamin_b6(j_nutri.getDouble(Display_Name.vitamin_b6));
                                        if (!j_nutri.isNull(Display_Name.vitamin_b12))
                                            nutriments.setVitamin_b12(j_nutri.getDouble(Display_Name.vitamin_b12));
                                        if (!j_nutri.isNull(Display_Name.vitamin_b3))
                                            nutriments.setVitamin_b3(j_nutri.getDouble(Display_Name.vitamin_b3));
                                        if (!j_nutri.isNull(Display_Name.vitamin_d))
                                            nutriments.setVitamin_d(j_nutri.getDouble(Display_Name.vitamin_d));
                                        if (!j_nutri.isNull(Display_Name.vitamin_e))
                                            nutriments.setVitamin_e(j_nutri.getDouble(Display_Name.vitamin_e));
                                        if (!j_nutri.isNull(Display_Name.vitamin_k))
                                            nutriments.setVitamin_k(j_nutri.getDouble(Display_Name.vitamin_k));
                                        if (!j_nutri.isNull(Display_Name.vitamin_c))
                                            nutriments.setVitamin_c(j_nutri.getDouble(Display_Name.vitamin_c));
                                        if (!j_nutri.isNull(Display_Name.potassium))
                                            nutriments.setPotassium(j_nutri.getDouble(Display_Name.potassium));
                                        if (!j_nutri.isNull(Display_Name.caffeine))
                                            nutriments.setCaffeine(j_nutri.getDouble(Display_Name.caffeine));
                                        if (!j_nutri.isNull(Display_Name.folate))
                                            nutriments.setFolate(j_nutri.getDouble(Display_Name.folate));
                                        if (!j_nutri.isNull(Display_Name.pantothenic_acid))
                                            nutriments.setPantothenic_acid(j_nutri.getDouble(Display_Name.pantothenic_acid));
                                        if (!j_nutri.isNull(Display_Name.alcohol))
                                            nutriments.setAlcohol(j_nutri.getDouble(Display_Name.alcohol));
                                        // The Nutriments object is attached only when a nutriments
                                        // block exists; without one, setNutriments is never
                                        // called.
                                        product.setNutriments(nutriments);
                                    }
                                    if (!j_product.isNull(Display_Name.image_url))
                                        product.setImage_url((String) j_product.get(Display_Name.image_url));

                                    if (!j_product.isNull(Display_Name.nutrition_grades))
                                        product.setNutrition_grades((String) j_product.get(Display_Name.nutrition_grades));

                                    if (!j_product.isNull(Display_Name.product_quantity))
                                        product.setProduct_quantity((String) j_product.get(Display_Name.product_quantity));
                                    if (!j_product.isNull(Display_Name.allergens))
                                        product.setAllergens((String) j_product.get(Display_Name.allergens));

                                    if (!j_product.isNull(Display_Name.generic_name))
                                        product.setGeneric_name((String) j_product.get(Display_Name.generic_name));

                                    if (!j_product.isNull(Display_Name.brands))
                                        product.setBrands((String) j_product.get(Display_Name.brands));


                                    if (!j_product.isNull(Display_Name.ingredients_text))
                                        product.setIngredients_text((String) j_product.get(Display_Name.ingredients_text));
                                    // nutrient_levels reuses the Display_Name keys fat, salt,
                                    // saturated_fat and sugars, here read as text with getString.
                                    if (!j_product.isNull(Display_Name.nutrient_levels)) {

                                        JSONObject j_nutri_level = j_product.getJSONObject(Display_Name.nutrient_levels);

                                        // Each level is read only when present.
                                        NutritionLevels nutritionLevels = new NutritionLevels();
                                        if (!j_nutri_level.isNull(Display_Name.fat))
                                            nutritionLevels.setFat(j_nutri_level.getString(Display_Name.fat));
                                        if (!j_nutri_level.isNull(Display_Name.salt))
                                            nutritionLevels.setSalt(j_nutri_level.getString(Display_Name.salt));
                                        if (!j_nutri_level.isNull(Display_Name.saturated_fat))
                                            nutritionLevels.setSaturated_fat(j_nutri_level.getString(Display_Name.saturated_fat));

                                        if (!j_nutri_level.isNull(Display_Name.sugars))
                                            nutritionLevels.setSugars(j_nutri_level.getString(Display_Name.sugars));
                                        product.setNutrient_levels(nutritionLevels);
                                    }

                                    if (!j_product.isNull(Display_Name.quantity))
                                        product.setQuantity((String) j_product.get(Display_Name.quantity));

                                    if (!j_product.isNull(Display_Name.product_name))
                                        product.setProduct_name((String) j_product.get(Display_Name.product_name));
                                    // _id is read without a null check: a missing key throws
                                    // JSONException, and a JSON null fails the String cast, so
                                    // either way control reaches the catch and no fragment is
                                    // shown.
                                    product.setId((String) j_product.get(Display_Name._id));

                                    // The finished product goes to Food_Api as a serializable
                                    // argument under the "product" key.
                                    Food_Api food_api = new Food_Api();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("product", product);
                                    food_api.setArguments(bundle);
                                    ((Dashboard) context).loadFragment(food_api);
                                    // Food products go into history with the "Food Barcode" label
                                    // and the barcode drawable name, unlike the plain "Barcode"
                                    // rows written by the fallback branches.
                                    if (tag.equals(New)) {
                                        QRModel qrModel = new QRModel(UUID.randomUUID().toString(), "", "Food Barcode",
                                                "R.drawable.ic_barcode_light_mode", RAW, RAW);
                                        realmClass.insertQRModel(qrModel);
                                    }
                                }
                            } else {
                                // A successful reply with an empty body takes the same fallback as
                                // status 0: Default_Page shows the raw value as a one-dimensional
                                // code.
                                Default_Page default_page = new Default_Page();
                                Bundle bundle = new Bundle();
                                bundle.putString("type", Utils.mBarcode);
                                bundle.putString("rawvalue", RAW);
                                default_page.setArguments(bundle);
                                ((Dashboard) context).loadFragment(default_page);
                                if (tag.equals(New)) {
                                    QRModel qrModel = new QRModel(UUID.randomUUID().toString(), "","Barcode", "R.drawable.ic_qr_light_mode", RAW,RAW);
                                    realmClass.insertQRModel(qrModel);
                                }
                                Log.d(TAG, "response data : null : ");

                            }
                        } else {
                            // A non-2xx HTTP reply also falls back to Default_Page, so the scanned
                            // value is still shown when the lookup fails.
                            Default_Page default_page = new Default_Page();
                            Bundle bundle = new Bundle();
                            bundle.putString("type", Utils.mBarcode);
                            bundle.putString("rawvalue", RAW);
                            default_page.setArguments(bundle);
                            ((Dashboard) context).loadFragment(default_page);
                            if (tag.equals(New)) {
                                QRModel qrModel = new QRModel(UUID.randomUUID().toString(),"", "Barcode", "R.drawable.ic_qr_light_mode", RAW,RAW);
                                realmClass.insertQRModel(qrModel);
                            }
                        }
                    } catch (Exception e) {
                        // Reached by any exception in the reply handling; the loader is hidden
                        // again and the failure is only logged, so whatever steps ran before the
                        // throw, such as a loaded fragment, stay in effect.
                        hide_progressbar();
                        Log.d(TAG, "response data : Exception : " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network errors and replies that cannot be converted end here: the loader is
                    // hidden and the error logged, with no fragment opened and no history written.
                    hide_progressbar();
                    Log.d(TAG, "response data : onFailure board: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the call end here instead of in
            // onFailure, with the same outcome: the loader is hidden and only a log line is
            // written.
            hide_progressbar();
            Log.d(TAG, "Exception : onFailure board: " + e.getMessage());
        }

    }


}
