/*
 * Robolectric tests drive the Dashboard's settings tab, the Premium purchase screen and the rating
 * dialogs in Utils, then check the preferences written through CustomSharedPreference, the intents
 * started and the views shown. Each test builds its own activities through the helpers:
 * dashboard() starts the Dashboard and drains the intents it started, settings() taps the settings
 * nav item, and premium() opens Premium through Utils.OpenPremiumScreen and builds it from the
 * captured intent. setUp creates the application context and the preference wrapper before each
 * test, so tests can seed values before any activity exists. Where a click posts work, the test
 * idles the main looper before asserting.
 */
package com.rennerel.qrapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.rennerel.qrapp.Activity.Premium;
import com.rennerel.qrapp.Activity.PremiumTerms;
import com.rennerel.qrapp.Fragments.Privacy_Policy;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Settings_main;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.QRModel;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsPremiumTest {
    /**
     * Expected Play Store address for this package: the share text must contain it, and the rate
     * item and every accepted rating dialog must open exactly it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.rennerel.qrapp";
    private Context app;
    /**
     * Reads and writes the same preferences the app code uses, so a test can seed keys before
     * building an activity and check afterwards what a click stored.
     */
    private CustomSharedPreference csp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        csp = new CustomSharedPreference(app);
    }

    // ---- jobs, from the Dashboard's settings tab ----

    @Test
    public void switchesRestoreAndStoreTheirPreferencesAndTheScanTabFollows() {
        // Seeded before the Dashboard is built so the vibrate switch has to restore it; zoom and
        // laser are left unset and are expected to show unchecked.
        csp.setBooleankeyvalue("vibrate", true);
        Dashboard a = dashboard();
        // Neither key is on yet, so the scan tab must hide both the zoom slider and the laser
        // line.
        assertEquals(View.GONE, a.findViewById(R.id.zoomSlider).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scan_anim).getVisibility());
        settings(a);
        SwitchMaterial zoom = a.findViewById(R.id.camerazoomswitch);
        SwitchMaterial vibrate = a.findViewById(R.id.vibrateswitch);
        SwitchMaterial laser = a.findViewById(R.id.laseranimationswitch);
        assertFalse(zoom.isChecked());
        assertTrue(vibrate.isChecked());
        assertFalse(laser.isChecked());

        // Each click flips one switch, and the asserts below expect each key to be written at
        // once, without idling: zoom and laser go from false to true and vibrate from true to
        // false.
        zoom.performClick();
        laser.performClick();
        vibrate.performClick();
        assertTrue(csp.getBooleankeyvalue("zoom"));
        assertTrue(csp.getBooleankeyvalue("laseranim"));
        assertFalse(csp.getBooleankeyvalue("vibrate"));

        // The laser line animates without end, so the main looper is not idled from here on.
        a.findViewById(R.id.scan).performClick();
        // Runs the tab switch's fragment transaction now, since the looper is not idled; the scan
        // tab it shows must read the new keys and show both the slider and the laser.
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, a.findViewById(R.id.zoomSlider).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scan_anim).getVisibility());
    }

    @Test
    public void clearHistorySheetDeletesOnDeleteAndKeepsOnCancel() {
        RealmClass realm = new RealmClass();
        // A single history row lets the two outcomes be told apart: the count stays 1 after cancel
        // and drops to 0 after delete.
        realm.insertQRModel(new QRModel("id1", "", "Text", "R.drawable.ic_qr_light_mode", "hello", "hello"));
        Dashboard a = settings();

        a.findViewById(R.id.clrhistory).performClick();
        // getLatestDialog returns the most recently shown dialog, here the bottom sheet the click
        // just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.cancel).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(1, realm.selectQRModel().size());

        a.findViewById(R.id.clrhistory).performClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.deleteRecords).performClick();
        // Lets the deletion and its confirmation message run on the main looper before the count
        // and the text are checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals(0, realm.selectQRModel().size());
        // hasText walks the whole decor view for a TextView whose text equals the message exactly.
        assertTrue(hasText(a.getWindow().getDecorView(), "History deleted successfully!"));
    }

    @Test
    public void shareAppAndRateUsStartTheirIntents() {
        Dashboard a = settings();
        a.findViewById(R.id.shareapp).performClick();
        // getNextStartedActivity hands back started intents in order; sharing goes through a
        // chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));

        a.findViewById(R.id.rateus).performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
    }

    @Test
    public void privacyPolicyAndTermsOpenTheirPageAndBackReturnsToSettings() throws Exception {
        Dashboard a = settings();
        // Each row pairs a settings item id with the heading its page must contain; the second
        // pass also proves back works again after the first return.
        for (Object[] row : new Object[][]{{R.id.pp, "Privacy Policy"}, {R.id.tou, "Terms of Use"}}) {
            a.findViewById((int) row[0]).performClick();
            shadowOf(getMainLooper()).idle();
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(f instanceof Privacy_Policy);
            // The WebView does not render here, so pageText reads the asset file the WebView was
            // told to load.
            assertTrue(pageText(f).contains("<h2>" + row[1] + "</h2>"));

            f.getView().findViewById(R.id.pp_back).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Settings_main);
        }
    }

    @Test
    public void premiumTermsOpenFromSettingsAndFromPremiumAndBackClosesThem() {
        Dashboard a = settings();
        a.findViewById(R.id.const_premium_terms).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PremiumTerms.class.getName(), i.getComponent().getClassName());
        // Robolectric does not start the captured intent, so the test builds PremiumTerms from it
        // by hand.
        PremiumTerms terms = Robolectric.buildActivity(PremiumTerms.class, i).setup().get();
        assertTrue(((TextView) terms.findViewById(R.id.premium_terms_info)).getText().toString().contains("renews automatically"));
        terms.findViewById(R.id.back).performClick();
        assertTrue(terms.isFinishing());

        // Second route: Premium's more-information link must start the same activity.
        Premium p = premium(a);
        p.findViewById(R.id.more_information).performClick();
        assertEquals(PremiumTerms.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumScreenShowsTermsAndPrivacyInsideBuysNothingUnpaidAndCloses() throws Exception {
        Premium p = premium(dashboard());
        TextView links = p.findViewById(R.id.termspolicyTW);
        Spanned text = (Spanned) links.getText();
        // Each row holds a character offset in the link text and the page it must open: offset 0
        // falls in the first link and 20 in the second; getSpans(at, at + 1) picks the
        // ClickableSpan covering that character, and [0] fails with an index error if none does.
        for (Object[] row : new Object[][]{{0, "Terms of Use"}, {20, "Privacy Policy"}}) {
            int at = (int) row[0];
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(links);
            shadowOf(getMainLooper()).idle();
            Fragment f = p.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
            assertTrue(f instanceof Privacy_Policy);
            assertTrue(pageText(f).contains("<h2>" + row[1] + "</h2>"));
            f.getView().findViewById(R.id.pp_back).performClick();
            shadowOf(getMainLooper()).idle();
            // Back must remove the page fragment entirely, leaving the container empty and Premium
            // still running.
            assertNull(p.getSupportFragmentManager().findFragmentById(R.id.fragContainer));
            assertFalse(p.isFinishing());
        }

        // The billing stand-in lists no products: continue starts no purchase.
        p.findViewById(R.id.continuePurchase).performClick();
        // Lets any billing callbacks run before checking that no premium was granted.
        shadowOf(getMainLooper()).idle();
        assertFalse(Utils.isPremium(p));
        assertFalse(p.isFinishing());

        p.findViewById(R.id.closePremiumScreen).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void ratingDialogsShowTheirLayoutsAndAcceptStoresTagAndOpensStore() {
        Dashboard a = dashboard();
        // Each style shows its own dialog; accept then clicks that style's accept button and
        // expects the dialog gone, the tag stored as true and the store opened.
        Utils.customRatingDialog(a, a.getWindow().getDecorView());
        accept(a, R.id.rateus_btn, "customrate");
        Utils.customRatingDialogStyle2(a, "S2");
        accept(a, R.id.yesbutton, "S2");
        Utils.customRatingDialogStyle18(a, "S18");
        accept(a, R.id.yesbutton, "S18");
        Utils.customRatingDialogStyle22(a, "S22");
        accept(a, R.id.continue_rating, "S22");
        Utils.customRatingDialogStyle26(a, "TAG2");
        // Style 26 is also checked for its title text before it is accepted.
        assertEquals("How is app working for you?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleStyle26)).getText().toString());
        accept(a, R.id.yesbutton, "TAG2");
    }

    @Test
    public void inAppRatingDialogRunsTheReviewFlowToItsCompletionCallback() {
        Dashboard a = dashboard();
        // Clears earlier log lines so only those written by this review flow are matched.
        ShadowLog.clear();
        Utils.inAppRatingDialog(a);
        shadowOf(getMainLooper()).idle();
        // The app's completion callback ran: here the real library answers PLAY_STORE_NOT_FOUND.
        assertTrue(ShadowLog.getLogsForTag("plogd").stream().anyMatch(l -> l.msg.startsWith("task.")));
    }

    // ---- rules ----

    @Test
    public void ratingDialogsDeclinedStoreNothingAndOpenNothing() {
        // Counterpart of the accept test: each decline button must close the dialog, leave the tag
        // false and start nothing.
        Dashboard a = dashboard();
        Utils.customRatingDialog(a, a.getWindow().getDecorView());
        decline(a, R.id.later, "customrate");
        Utils.customRatingDialogStyle2(a, "S2");
        decline(a, R.id.nobutton, "S2");
        Utils.customRatingDialogStyle22(a, "S22");
        decline(a, R.id.close_dialog, "S22");
        Utils.customRatingDialogStyle26(a, "S26");
        decline(a, R.id.nobutton, "S26");
    }

    @Test
    public void premiumViewOneSelectsTheSecondLayout() {
        Premium first = premium(dashboard());
        // With no PremiumView set, lifetime starts selected and the first drawable set is used.
        assertEquals(R.drawable.purchase_select, bg(first, R.id.lifetimeButton));
        assertEquals(R.drawable.purchase_nott_select, bg(first, R.id.yearButton));

        // Seeded before the second Premium is built, which must then use the second drawable set.
        csp.setkeyvalue("PremiumView", "1");
        Premium second = premium(dashboard());
        assertEquals(R.drawable.purchase_select2, bg(second, R.id.lifetimeButton));
        second.findViewById(R.id.yearButton).performClick();
        // Selection is exclusive: the tapped button takes the selected drawable and the other one
        // the unselected.
        assertEquals(R.drawable.purchase_select2, bg(second, R.id.yearButton));
        assertEquals(R.drawable.purchase_nott_select2, bg(second, R.id.lifetimeButton));
    }

    @Test
    public void planSwitchMovesSelectionAndPlanLine() {
        Premium p = premium(dashboard());
        TextView plan = p.findViewById(R.id.on_select_plan);
        p.findViewById(R.id.yearButton).performClick();
        // The plan line follows the selected button, yearly here and one-time below.
        assertEquals("Subscription auto renews yearly. Cancel Anytime.", plan.getText().toString());
        assertEquals(R.drawable.purchase_select, bg(p, R.id.yearButton));
        assertEquals(R.drawable.purchase_nott_select, bg(p, R.id.lifetimeButton));

        p.findViewById(R.id.lifetimeButton).performClick();
        assertEquals("One time purchase only.", plan.getText().toString());
        assertEquals(R.drawable.purchase_nott_select, bg(p, R.id.yearButton));
        assertEquals(R.drawable.purchase_select, bg(p, R.id.lifetimeButton));
    }

    @Test
    public void restoreWithNoPurchasesLeavesTheUserUnpaid() {
        Premium p = premium(dashboard());
        p.findViewById(R.id.restorePurchaseButton).performClick();
        shadowOf(getMainLooper()).idle();
        // Expects the flag stored as the string "false", not merely left unset.
        assertEquals("false", csp.getkeyvalue("isPremium"));
        assertFalse(Utils.isPremium(p));
    }

    @Test
    public void purchaseUpdatesCancelledPendingPurchasedAndAlreadyOwned() {
        Premium p = premium(dashboard());
        // A cancelled purchase with a null list must show a failure dialog offering retry and
        // Feedback and grant nothing.
        p.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        shadowOf(getMainLooper()).idle();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals("retry", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Feedback", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(Utils.isPremium(p));

        // purchaseState 4 is pending: nothing is granted and Premium stays open, checked without
        // idling.
        p.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(4)));
        assertFalse(Utils.isPremium(p));
        assertFalse(p.isFinishing());

        // purchaseState 0 is purchased: after idling, premium is granted and the screen finishes.
        p.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(0)));
        shadowOf(getMainLooper()).idle();
        assertTrue(Utils.isPremium(p));
        assertTrue(p.isFinishing());

        // Resets the stored flag so the last assert depends on ITEM_ALREADY_OWNED alone, which
        // must grant premium even with a null list.
        csp.setkeyvalue("isPremium", "false");
        Premium owned = premium(dashboard());
        owned.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(Utils.isPremium(owned));
    }

    // ---- helpers ----

    private Dashboard dashboard() {
        // setup() runs the activity through create, start, resume and visible; the idle lets work
        // it posted finish.
        Dashboard a = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Drop what the scan tab starts on its own (the camera permission request).
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return a;
    }

    /**
     * Builds a fresh Dashboard and switches it to the settings tab.
     */
    private Dashboard settings() {
        return settings(dashboard());
    }

    /** Taps the bottom nav's settings item. */
    private static Dashboard settings(Dashboard a) {
        // The bottom nav's settings item; idling lets the tab's fragment transaction complete.
        a.findViewById(R.id.settings).performClick();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /** Opens Premium the way the app does (Utils.OpenPremiumScreen from the Dashboard). */
    private static Premium premium(Dashboard a) {
        // The started intent is captured rather than run, and Premium is built from it so it
        // receives the same extras the app sends.
        Utils.OpenPremiumScreen(a, Utils.CreateFolderPro);
        Intent i = shadowOf(a).getNextStartedActivity();
        Premium p = Robolectric.buildActivity(Premium.class, i).setup().get();
        shadowOf(getMainLooper()).idle();
        return p;
    }

    private String pageText(Fragment f) throws Exception {
        WebView web = f.getView().findViewById(R.id.privacypolicy_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        // The URL is the failure message, so a failing run shows what was actually loaded.
        assertTrue(url, url.startsWith(prefix));
        try (InputStream in = app.getAssets().open(url.substring(prefix.length()))) {
            // Reads the whole asset as UTF-8 so callers can search it for the page heading.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Checks the latest dialog is showing, clicks the given button, then expects the dialog
     * closed, the tag true and the store opened; a missing started intent fails with a
     * NullPointerException.
     */
    private void accept(Dashboard a, int button, String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
        assertTrue(csp.getBooleankeyvalue(tag));
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * Mirror of accept: after the click the tag must read false and no activity at all may have
     * been started.
     */
    private void decline(Dashboard a, int button, String tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
        assertFalse(csp.getBooleankeyvalue(tag));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static int bg(Premium p, int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so
        // selection states are compared by resource id.
        return shadowOf(p.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static boolean hasText(View v, String s) {
        // Depth-first search that stops at the first TextView whose text equals s exactly; a
        // partial match does not count.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }

    private static BillingResult result(int code) {
        // Only the response code is set; the rest of the result keeps its defaults.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A Play purchase record; purchaseState 0 is purchased, 4 pending (as Play reports them). */
    private static Purchase purchase(int state) {
        try {
            return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.rennerel.qrapp\",\"productId\":\"com.rennerel.qrapp.lifetime\","
                    + "\"purchaseTime\":1700000000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + state + "\",\"acknowledged\":false}", "sig");
        } catch (Exception e) {
            // The Purchase constructor declares a checked JSON exception; wrapping it keeps
            // callers free of throws clauses.
            throw new RuntimeException(e);
        }
    }
}
