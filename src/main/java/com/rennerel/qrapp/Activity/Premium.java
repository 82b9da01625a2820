/*
 * Sells premium access through Google Play Billing with two plans: a one-time lifetime in-app
 * product and a yearly subscription. It fetches their prices, starts the purchase flow for the
 * chosen plan and stores the result as the "isPremium" preference. onCreate picks one of two
 * layouts from the "PremiumView" preference, wires the click handlers and calls DefaultTask, which
 * connects billingClient and, once connected, queries both products. The query callbacks fill the
 * ProductDetails fields that the continue button needs. Purchase results come back through
 * onPurchasesUpdated, which goes on to handlePurchase or alert_dialouge. LifetimeFlag holds the
 * selected plan, and flag (an intent extra) chooses the prefix of every analytics event.
 */
package com.rennerel.qrapp.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.rennerel.qrapp.Fragments.Privacy_Policy;
import com.rennerel.qrapp.R;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.Utils;

import java.util.List;

/**
 * The activity is both the purchases-updated listener and the acknowledge listener, so every
 * billing client built here reports purchase results to onPurchasesUpdated on this instance.
 */
public class Premium extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Product IDs sent to Play: the yearly one is queried as a SUBS product and the lifetime one
     * as an INAPP product, and purchases depend on that pairing.
     */
    static final String ITEM_SKU_YEAR = "com.rennerel.qrapp.yearly";
    static final String ITEM_SKU_LIFETIME = "com.rennerel.qrapp.lifetime";
    private Button continuePurchase;
    private ImageView closePremiumScreen;
    private TextView priceYearTW;
    private TextView priceLifetimeTW;
    private TextView termspolicyTW;
    private TextView onSelectPlan;
    private ConstraintLayout yearButton;
    private ConstraintLayout lifetimeButton;
    private BillingClient billingClient;
    private FragmentContainerView fragContainer;
    /**
     * Holds "1" or "2" to record which layout was inflated, and the plan buttons use it to choose
     * the matching set of selected and unselected backgrounds.
     */
    private String layout_2 = "2";
    /**
     * True means the lifetime plan is selected, which is the default. The continue button reads it
     * to choose the product, and handlePurchase and alert_dialouge read it to name their analytics
     * events.
     */
    boolean LifetimeFlag = true;
    CustomSharedPreference Pref;
    /**
     * Formatted price strings written inside the billing query callbacks and read later inside
     * runOnUiThread blocks to fill the price labels.
     */
    String priceYearly = "0";
    String priceLifeTime = "0";
    private MaterialButton restorePurchaseButton;
    private TextView moreInformation;
    private Activity context;
    private final String TAG = "tag_" + getClass().getSimpleName();
    /**
     * Both stay null until their product query succeeds, and until then a continue tap for that
     * plan does nothing.
     */
    private ProductDetails productDetails_lifetime;
    private ProductDetails productDetails_year;
    /**
     * Filled from the "flag" intent extra. Six known values map to the analytics prefixes OB,
     * Food, Create1, SaveCode, Edit and Folder, and any other value sends no event.
     */
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pref = new CustomSharedPreference(this);
        // The theme is set before setContentView so the inflated layout uses it. A stored value of
        // "1" selects the second layout and sets layout_2 to "2", and anything else selects the
        // first layout.
        if (Pref.getkeyvalue("PremiumView").equals("1")) {
            setTheme(R.style.premiumScreen2);
            setContentView(R.layout.activity_premium_2nd);
            layout_2 = "2";
        } else {
            setTheme(R.style.premiumScreen);
            setContentView(R.layout.activity_premium);
            layout_2 = "1";
        }
        flag = getIntent().getStringExtra("flag");


        yearButton = findViewById(R.id.yearButton);
        lifetimeButton = findViewById(R.id.lifetimeButton);
        priceYearTW = findViewById(R.id.priceYearTW);
        priceLifetimeTW = findViewById(R.id.priceLifetimeTW);
        closePremiumScreen = findViewById(R.id.closePremiumScreen);
        continuePurchase = findViewById(R.id.continuePurchase);
        restorePurchaseButton = findViewById(R.id.restorePurchaseButton);
        termspolicyTW = findViewById(R.id.termspolicyTW);
        fragContainer = findViewById(R.id.fragContainer);
        onSelectPlan = findViewById(R.id.on_select_plan);
        moreInformation = findViewById(R.id.more_information);
        context = this;

        // Html.fromHtml turns the <u> tag into an underline span. The whole label is clickable
        // through the listener below, not only the underlined words.
        moreInformation.setText(Html.fromHtml("For more information, please visit  <u>Premium Terms.</u>."));

        // The billing connection starts before the click listeners are wired. Prices and product
        // details arrive later through callbacks, so the labels first show whatever text the
        // layout has.
        DefaultTask();

        moreInformation.setOnClickListener(view -> {
            Intent intent = new Intent(Premium.this, PremiumTerms.class);
            startActivity(intent);
        });

        // Selecting the yearly plan clears LifetimeFlag, changes the caption and swaps the two
        // backgrounds, using the drawable set that matches the inflated layout.
        yearButton.setOnClickListener(view -> {
            LifetimeFlag = false;
            onSelectPlan.setText("Subscription auto renews yearly. Cancel Anytime.");
            if (layout_2.equals("1")) {
                yearButton.setBackground(getResources().getDrawable(R.drawable.purchase_select));
                lifetimeButton.setBackground(getResources().getDrawable(R.drawable.purchase_nott_select));
            } else {
                yearButton.setBackground(getResources().getDrawable(R.drawable.purchase_select2));
                lifetimeButton.setBackground(getResources().getDrawable(R.drawable.purchase_nott_select2));
            }

        });

        // Mirror of the yearly handler: it selects the lifetime plan again and restores the
        // lifetime highlight.
        lifetimeButton.setOnClickListener(view -> {
            LifetimeFlag = true;
            onSelectPlan.setText("One time purchase only.");
            if (layout_2.equals("1")) {
                yearButton.setBackground(getResources().getDrawable(R.drawable.purchase_nott_select));
                lifetimeButton.setBackground(getResources().getDrawable(R.drawable.purchase_select));
            } else {
                yearButton.setBackground(getResources().getDrawable(R.drawable.purchase_nott_select2));
                lifetimeButton.setBackground(getResources().getDrawable(R.drawable.purchase_select2));
            }
        });

        // Routes through onBackPressed so the slide-down animation and the close analytics event
        // also run when the close icon is tapped.
        closePremiumScreen.setOnClickListener(view -> {
            onBackPressed();
        });

        // Passes false, so VerifyPurchase does not run its own Utils.isPremium check. The restore
        // analytics event is sent right away, before the asynchronous query has any result.
        restorePurchaseButton.setOnClickListener(view -> {
            VerifyPurchase(context, false);
            if (flag.equals("OnBoardingPro")) {
                Utils.analytics(context,"OB_Pro_Restore");
            }else if(flag.equals("FoodScreenPro")){
                Utils.analytics(context,"Food_Pro_Restore");

            }else if(flag.equals("CreateFirstTimePro")){
                Utils.analytics(context,"Create1_Pro_Restore");

            }else if(flag.equals("SaveCodePro")){
                Utils.analytics(context,"SaveCode_Pro_Restore");

            }else if(flag.equals("EditCodePro")){
                Utils.analytics(context,"Edit_Pro_Restore");

            }else if(flag.equals("CreateFolderPro")){
                Utils.analytics(context,"Folder_Pro_Restore");

            }
        });


        // Launches the Play purchase sheet for the selected plan only when that plan's details
        // have loaded. The analytics event is sent as soon as the flow launches, and the actual
        // result arrives later in onPurchasesUpdated.
        continuePurchase.setOnClickListener(view -> {
            if (LifetimeFlag) {
                if (productDetails_lifetime != null) {
                    // A one-time in-app product needs only its ProductDetails, with no offer
                    // token.
                    ImmutableList productDetailsParamsList =
                            ImmutableList.from(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails_lifetime)
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    billingClient.launchBillingFlow(context, billingFlowParams);

                    if (flag.equals("OnBoardingPro")) {
                        Utils.analytics(context,"OB_Pro_Lifetime_Continue");
                    }else if(flag.equals("FoodScreenPro")){
                        Utils.analytics(context,"Food_Pro_Lifetime_Continue");

                    }else if(flag.equals("CreateFirstTimePro")){
                        Utils.analytics(context,"Create1_Pro_Lifetime_Continue");

                    }else if(flag.equals("SaveCodePro")){
                        Utils.analytics(context,"SaveCode_Pro_Lifetime_Continue");

                    }else if(flag.equals("EditCodePro")){
                        Utils.analytics(context,"Edit_Pro_Lifetime_Continue");

                    }else if(flag.equals("CreateFolderPro")){
                        Utils.analytics(context,"Folder_Pro_Lifetime_Continue");

                    }
                }
            } else {
                if (productDetails_year != null) {

                    // A subscription purchase needs an offer token, and the first offer in the
                    // subscription offer list is always the one used.
                    ImmutableList productDetailsParamsList =
                            ImmutableList.from(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails_year)
                                            .setOfferToken(productDetails_year.getSubscriptionOfferDetails().get(0).getOfferToken())
                                            .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    billingClient.launchBillingFlow(context, billingFlowParams);
                    if (flag.equals("OnBoardingPro")) {
                        Utils.analytics(context,"OB_Pro_Year_Continue");
                    }else if(flag.equals("FoodScreenPro")){
                        Utils.analytics(context,"Food_Pro_Year_Continue");

                    }else if(flag.equals("CreateFirstTimePro")){
                        Utils.analytics(context,"Create1_Pro_Year_Continue");

                    }else if(flag.equals("SaveCodePro")){
                        Utils.analytics(context,"SaveCode_Pro_Year_Continue");

                    }else if(flag.equals("EditCodePro")){
                        Utils.analytics(context,"Edit_Pro_Year_Continue");

                    }else if(flag.equals("CreateFolderPro")){
                        Utils.analytics(context,"Folder_Pro_Year_Continue");

                    }
                }
            }
        });

        // Character offsets used below: "Terms of Use" covers 0–12, " | " covers 12–15 and
        // "Privacy Policy" covers 15–29 of the 29-character string.
        SpannableString spannableString = new SpannableString("Terms of Use | Privacy Policy");

        // Opens the terms page in fragContainer by passing Privacy_Policy the arguments fileflag
        // "t" and flag "premium", then sends the terms analytics event.
        ClickableSpan clickableTerms = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Privacy_Policy fragment = new Privacy_Policy();
                Bundle bundle = new Bundle();
                bundle.putString("fileflag", "t");
                bundle.putString("flag","premium");
                fragment.setArguments(bundle);
                loadFragmentMain(fragment);
                if (flag.equals("OnBoardingPro")) {
                    Utils.analytics(context,"OB_Pro_Terms");
                }else if(flag.equals("FoodScreenPro")){
                    Utils.analytics(context,"Food_Pro_Terms");

                }else if(flag.equals("CreateFirstTimePro")){
                    Utils.analytics(context,"Create1_Pro_Terms");

                }else if(flag.equals("SaveCodePro")){
                    Utils.analytics(context,"SaveCode_Pro_Terms");

                }else if(flag.equals("EditCodePro")){
                    Utils.analytics(context,"Edit_Pro_Terms");

                }else if(flag.equals("CreateFolderPro")){
                    Utils.analytics(context,"Folder_Pro_Terms");

                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Starts from the default link styling, then forces an underline and the
                // textcolor4 color so both links look the same.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.textcolor4));
            }
        };

        // Same as the terms span, but fileflag "p" makes the fragment show the privacy page.
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Privacy_Policy fragment = new Privacy_Policy();
                Bundle bundle = new Bundle();
                bundle.putString("fileflag","p");
                bundle.putString("flag","premium");
                fragment.setArguments(bundle);
                loadFragmentMain(fragment);
                if (flag.equals("OnBoardingPro")) {
                    Utils.analytics(context,"OB_Pro_Privacy");
                }else if(flag.equals("FoodScreenPro")){
                    Utils.analytics(context,"Food_Pro_Privacy");

                }else if(flag.equals("CreateFirstTimePro")){
                    Utils.analytics(context,"Create1_Pro_Privacy");

                }else if(flag.equals("SaveCodePro")){
                    Utils.analytics(context,"SaveCode_Pro_Privacy");

                }else if(flag.equals("EditCodePro")){
                    Utils.analytics(context,"Edit_Pro_Privacy");

                }else if(flag.equals("CreateFolderPro")){
                    Utils.analytics(context,"Folder_Pro_Privacy");

                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.textcolor4));
            }
        };

        // A span whose click does nothing, drawn in the link color without an underline, so the
        // separator matches the links in color but stays plain.
        ClickableSpan clickableSpace = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.textcolor4));
            }
        };

        // For example, a tap on "Use" (offset 9–12) hits only clickableTerms, and a tap on
        // "Policy" (offset 23–29) hits only clickablePrivacy.
        spannableString.setSpan(clickableTerms, 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickablePrivacy, 15, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers offsets 12 and 13, the space and the bar. The space at 14 gets no span and keeps
        // the TextView's own color.
        spannableString.setSpan(clickableSpace, 12, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termspolicyTW.setText(spannableString);
        // Without LinkMovementMethod the TextView does not send touches to ClickableSpan.onClick,
        // and neither link would respond.
        termspolicyTW.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces the contents of fragContainer and adds the transaction to the back stack, so Back
     * removes the policy page first. It returns false and does nothing when given null.
     */
    public Boolean loadFragmentMain(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragContainer, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    /**
     * Builds the main client with this activity as the purchases listener and pending purchases
     * enabled. It runs both product queries only when setup returns OK, and it does nothing when
     * the service disconnects.
     */
    private void DefaultTask() {

        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; load product prices.
                    Google_inAppPurchase();
                    sku_detail();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks Play for the lifetime INAPP product. Results arrive in the listener, and the view
     * update and the productDetails_lifetime assignment are posted to the UI thread.
     */
    private void Google_inAppPurchase() {

        QueryProductDetailsParams queryProductDetailsParams_1 = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.from(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(ITEM_SKU_LIFETIME)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()))
                .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams_1,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        Log.d(TAG, "billingResult :: " + billingResult.toString());
                        // Any exception thrown while reading the details, for example when an
                        // offer is absent, is caught and only logged, so the label keeps its
                        // layout text.
                        try {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Process the result.
                                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                                    for (final ProductDetails productDetails : productDetailsList) {
                                        String noAdsSkuDetails = productDetails.getProductId();
                                        // An INAPP product's price comes from its one-time offer.
                                        // priceLifeTime is written for every returned product,
                                        // before the ID check.
                                        String priceLifetime = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        priceLifeTime = priceLifetime;
                                        if (ITEM_SKU_LIFETIME.equals(noAdsSkuDetails)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d(TAG, "billingResult : " + priceLifeTime);
                                                    // Storing the details enables the lifetime branch of
                                                    // the continue button, and the label becomes, for
                                                    // example, "$9.99 / Lifetime".
                                                    productDetails_lifetime = productDetails;
                                                    priceLifetimeTW.setText(priceLifeTime + " / Lifetime");
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "onSkuDetailsResponse: Exception e : " + e.getMessage());
                        }
                    }
                }
        );

    }

    /**
     * Asks Play for the yearly SUBS product and follows the same pattern as Google_inAppPurchase,
     * but it fills productDetails_year and the yearly price label.
     */
    private void sku_detail() {
        QueryProductDetailsParams queryProductDetailsParams_1 = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.from(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(ITEM_SKU_YEAR)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()))
                .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams_1,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                        Log.d(TAG, "billingResult :: " + billingResult.toString());
                        try {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Process the result.
                                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                                    for (final ProductDetails productDetails : productDetailsList) {
                                        String noAdsSkuDetails = productDetails.getProductId();
                                        // Reads the formatted price of the first pricing phase of
                                        // the first offer. If an offer starts with a trial phase,
                                        // that phase's price is the one shown.
                                        String priceLifetime = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                        priceYearly = priceLifetime;
                                        if (ITEM_SKU_YEAR.equals(noAdsSkuDetails)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    productDetails_year = productDetails;
                                                    Log.d(TAG, "billingResult_ " + priceYearly);
                                                    // Gives, for example, "$4.99 / Year". Once
                                                    // productDetails_year is set, the yearly branch of
                                                    // the continue button works.
                                                    priceYearTW.setText(priceYearly + " / Year");
                                                }
                                            });
                                        }
                                        Log.d(TAG, "billingResult " + noAdsSkuDetails + priceYearly);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "onSkuDetailsResponse: Exception e : " + e.getMessage());
                        }
                    }
                }
        );

    }

    @Override
    public void onBackPressed() {
        // super runs first: when a policy fragment is on the back stack it is popped, and
        // otherwise the activity finishes. The exit animation and the close event run in both
        // cases.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_stay, R.anim.slide_down_out);
        if (flag.equals("OnBoardingPro")) {
            Utils.analytics(context,"OB_Pro_close");
        }else if(flag.equals("FoodScreenPro")){
            Utils.analytics(context,"Food_Pro_close");

        }else if(flag.equals("CreateFirstTimePro")){
            Utils.analytics(context,"Create1_Pro_close");

        }else if(flag.equals("SaveCodePro")){
            Utils.analytics(context,"SaveCode_Pro_close");

        }else if(flag.equals("EditCodePro")){
            Utils.analytics(context,"Edit_Pro_close");

        }else if(flag.equals("CreateFolderPro")){
            Utils.analytics(context,"Folder_Pro_close");

        }
    }


    /**
     * Handles three result codes. OK with a list sends each purchase to handlePurchase,
     * USER_CANCELED logs the cancel and shows the retry dialog, and ITEM_ALREADY_OWNED only stores
     * premium without closing the screen. Other codes do nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Bundle params = new Bundle();
            params.putInt("purchase_cancel", 0);
            alert_dialouge();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Pref.setkeyvalue("isPremium", "true");
        }

    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }

    /**
     * Acts only on the PURCHASED state, so pending purchases change nothing here. It stores
     * premium, acknowledges purchases not yet acknowledged (Play Billing requires this), logs
     * success for the plan currently selected and closes the screen.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Pref.setkeyvalue("isPremium", "true");
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // The acknowledgement result goes to onAcknowledgePurchaseResponse on this
                // activity, which ignores it.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        this);
            }

            // The event name follows LifetimeFlag, the plan selected on screen, not the product
            // inside the purchase.
            if (LifetimeFlag) {
                if (flag.equals("OnBoardingPro")) {
                    Utils.analytics(context,"OB_Pro_Lifetime_SUB_success");
                }else if(flag.equals("FoodScreenPro")){
                    Utils.analytics(context,"Food_Pro_Lifetime_SUB_success");

                }else if(flag.equals("CreateFirstTimePro")){
                    Utils.analytics(context,"Create1_Pro_Lifetime_SUB_success");

                }else if(flag.equals("SaveCodePro")){
                    Utils.analytics(context,"SaveCode_Pro_Lifetime_SUB_success");

                }else if(flag.equals("EditCodePro")){
                    Utils.analytics(context,"Edit_Pro_Lifetime_SUB_success");

                }else if(flag.equals("CreateFolderPro")){
                    Utils.analytics(context,"Folder_Pro_Lifetime_SUB_success");

                }
            } else {
                if (flag.equals("OnBoardingPro")) {
                    Utils.analytics(context,"OB_Pro_Year_SUB_success");
                }else if(flag.equals("FoodScreenPro")){
                    Utils.analytics(context,"Food_Pro_Year_SUB_success");

                }else if(flag.equals("CreateFirstTimePro")){
                    Utils.analytics(context,"Create1_Pro_Year_SUB_success");

                }else if(flag.equals("SaveCodePro")){
                    Utils.analytics(context,"SaveCode_Pro_Year_SUB_success");

                }else if(flag.equals("EditCodePro")){
                    Utils.analytics(context,"Edit_Pro_Year_SUB_success");

                }else if(flag.equals("CreateFolderPro")){
                    Utils.analytics(context,"Folder_Pro_Year_SUB_success");

                }
            }
            // Runs once for each purchased item in the list, but the first call already starts
            // closing the activity.
            finish();
        }

    }

    /**
     * Runs after a user cancel. It logs a cancel event for the selected plan, stores "isPremium"
     * as "false" and shows a dialog with Retry and Feedback buttons.
     */
    private void alert_dialouge() {
        if (LifetimeFlag) {
            if (flag.equals("OnBoardingPro")) {
                Utils.analytics(context,"OB_Pro_Lifetime_SUB_Cancel");
            }else if(flag.equals("FoodScreenPro")){
                Utils.analytics(context,"Food_Pro_Lifetime_SUB_Cancel");

            }else if(flag.equals("CreateFirstTimePro")){
                Utils.analytics(context,"Create1_Pro_Lifetime_SUB_Cancel");

            }else if(flag.equals("SaveCodePro")){
                Utils.analytics(context,"SaveCode_Pro_Lifetime_SUB_Cancel");

            }else if(flag.equals("EditCodePro")){
                Utils.analytics(context,"Edit_Pro_Lifetime_SUB_Cancel");

            }else if(flag.equals("CreateFolderPro")){
                Utils.analytics(context,"Folder_Pro_Lifetime_SUB_Cancel");

            }
        } else {
            if (flag.equals("OnBoardingPro")) {
                Utils.analytics(context,"OB_Pro_Year_SUB_Cancel");
            }else if(flag.equals("FoodScreenPro")){
                Utils.analytics(context,"Food_Pro_Year_SUB_Cancel");

            }else if(flag.equals("CreateFirstTimePro")){
                Utils.analytics(context,"Create1_Pro_Year_SUB_Cancel");

            }else if(flag.equals("SaveCodePro")){
                Utils.analytics(context,"SaveCode_Pro_Year_SUB_Cancel");

            }else if(flag.equals("EditCodePro")){
                Utils.analytics(context,"Edit_Pro_Year_SUB_Cancel");

            }else if(flag.equals("CreateFolderPro")){
                Utils.analytics(context,"Folder_Pro_Year_SUB_Cancel");

            }
        }

        try {
            Pref.setkeyvalue("isPremium", "false");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Purchase Failed");
            alertDialog.setMessage("Would you like to retry or provide Feedback?");
            // Retry only closes the dialog. The user must tap continue again to start a new flow.
            alertDialog.setPositiveButton("retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Feedback", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Feedback first checks connectivity through Utils.isConnected. It then builds
                    // an email with app version, OS release and device model, sent to the Gmail
                    // app through a chooser. Any failure, such as a missing package, is only
                    // logged.
                    if (Utils.isConnected(Premium.this)) {
                        try {

                            String bodymsg = "\n\nPlease do not remove this portion because this will help to identify technical issues.\n\nProduct Name:  ePrint App\n\napp_version:" + Premium.this.getPackageManager().getPackageInfo(Premium.this.getPackageName(), 0).versionName +
                                    "\nos_version:Android " + Build.VERSION.RELEASE + "\nmodel:" + Build.MODEL;
                            String[] email = new String[1];
                            email[0] = "feedback@qrapp.example";
                            Intent it = new Intent(Intent.ACTION_SEND);
                            it.putExtra(Intent.EXTRA_EMAIL, email);
                            it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            it.putExtra(Intent.EXTRA_TEXT, bodymsg);
                            it.setType("text/html");
                            it.setPackage("com.google.android.gm");
                            startActivity(Intent.createChooser(it, "Send mail"));
                        } catch (Exception e) {
                            Log.d(TAG, String.valueOf(getClass()) + " : layout feedback exception : " + e.getMessage());
                        }
                    } else {
                        Toast.makeText(Premium.this, "You are not connected to internet!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            AlertDialog alert = alertDialog.create();
            // The dialog is shown only while the activity is not finishing, because showing a
            // window for a finishing activity can throw.
            if (!Premium.this.isFinishing()) {
                alert.show();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Restores premium with a second, separate billing client. Once setup finishes with any
     * result, it shows the toast and queries subscriptions. If none are found, it checks in-app
     * purchases on the same client. A service disconnect stores "false".
     */
    public void VerifyPurchase(Context context, boolean OpenActivity) {
        BillingClient mBillingClient;
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Toast.makeText(context, "Restored Successfully", Toast.LENGTH_SHORT).show();
                mBillingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        // Example: one active subscription in the list stores "true" and skips the
                        // in-app query. An empty or null list stores "false" and then defers to
                        // VerifyPurchaseInApp.
                        if (list != null) {
                            if (!list.isEmpty()) {
                                if (list.size() == 0) {
                                    Pref.setkeyvalue("isPremium", "false");
                                    VerifyPurchaseInApp(mBillingClient, context);
                                } else {
                                    Pref.setkeyvalue("isPremium", "true");
                                }
                            } else {
                                Pref.setkeyvalue("isPremium", "false");
                                VerifyPurchaseInApp(mBillingClient, context);
                            }
                        } else {
                            Pref.setkeyvalue("isPremium", "false");
                            VerifyPurchaseInApp(mBillingClient, context);
                        }
                    }
                });

            }

            @Override
            public void onBillingServiceDisconnected() {
                Pref.setkeyvalue("isPremium", "false");
            }
        });
        // This check runs right after startConnection returns, before the asynchronous queries
        // above have reported, so it sees the state from before this restore.
        if (OpenActivity) {
            if (Utils.isPremium(context)) {
                Toast.makeText(context, "Restored Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "This product is not Purchased", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Queries owned in-app purchases on the given client. A non-empty list stores "true", and an
     * empty or null list stores "false", which replaces the value written by the subscription
     * step.
     */
    public void VerifyPurchaseInApp(BillingClient billingClient, Context context) {

        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (list != null) {
                    if (!list.isEmpty()) {
                        if (list.size() == 0) {
                            Pref.setkeyvalue("isPremium", "false");
                        } else {
                            Pref.setkeyvalue("isPremium", "true");
                        }
                    } else {
                        Pref.setkeyvalue("isPremium", "false");
                    }
                } else {
                    Pref.setkeyvalue("isPremium", "false");
                }
            }
        });
    }

}
