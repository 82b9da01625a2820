/*
 * Drives the Dashboard's custom tab under Robolectric to check code creation from end to end: each
 * type's form builds a payload, a record and an image file are stored, and a result sheet shows
 * the code. Further tests cover the free-use limit and a purchase that lifts it, sharing and
 * saving from the sheet, recolouring, the My codes list and input validation. Each test starts
 * from custom(), and every UI step goes through tap, back, press or menu, which click and then
 * idle the main looper so queued fragment changes and dialogs settle before the next assertion.
 * Stored records are read back with records(), and images are checked by reading their QR text
 * with ZXing in decode().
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rennerel.qrapp.Activity.Premium;
import com.rennerel.qrapp.Fragments.Edit_QrCode;
import com.rennerel.qrapp.Fragments.Enter_QR_Value;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Custom_main;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.GenerateQRModel;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateTest {
    /**
     * Application context of the current test, used for the preferences wrapper and for the
     * private directory that holds code images.
     */
    private Context app;
    /**
     * Preferences wrapper the tests use to preset and read the "createCount" counter and the
     * "QRGenerate" limit.
     */
    private CustomSharedPreference csp;

    /**
     * Runs before each test, so the wrapper is bound to that test's application.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        csp = new CustomSharedPreference(app);
        // FileProvider keeps its roots in a static cache, but each test has its own files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is read by reflection, so setAccessible is needed to reach it; get(null) works
        // because the field is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ---- jobs, from the Dashboard's custom tab ----

    @Test
    public void everyTypeBuildsItsPayloadStoresTheCodeAndShowsTheSheet() throws Exception {
        // custom() leaves the Dashboard on the custom tab's My codes list, the starting point
        // open() expects.
        Dashboard d = custom();
        // (Contact: see contactVCardOrderAndTitleFallback.) Each case is
        // {tile, category, text typed in singleET = payload = title} or
        // {tile, category, payload, title, field, text[, field, text]}
        Object[][] cases = {
                {R.id.email, "Email", "jane@example.com"},
                {R.id.phonenumber, "Phone", "5551234"},
                {R.id.sms, "Sms", "SMSTO:5551234:Hello", "SMSTO:5551234:Hello", R.id.phonenumberET, "5551234", R.id.messageET, "Hello"},
                {R.id.location, "GEO Location", "https://maps.google.com/?q=37.42,-122.08"},
                {R.id.website, "Website", "http://example.com/page", "example.com", R.id.singleET, "http://example.com/page"},
                {R.id.notes, "Notes", "Buy milk", "Buy milk", R.id.notesET, "Buy milk"},
                {R.id.youtube, "Youtube", "https://youtu.be/abc"},
                {R.id.instagramfeed, "Instagram Post", "https://instagram.com/p/abc"},
                {R.id.instagramprofile, "Instagram Profile", "https://instagram.com/jane"},
                {R.id.fblike, "Facebook Post", "https://facebook.com/posts/1"},
                {R.id.fbprofile, "Facebook Profile", "https://facebook.com/jane"},
                {R.id.twittertweet, "Twitter Post", "https://twitter.com/jane/status/1"},
                {R.id.twitterprofile, "Twitter Profile", "https://twitter.com/jane"},
                {R.id.linkedinpost, "LinkedIn Post", "https://linkedin.com/posts/1"},
                {R.id.linkedinprofile, "LinkedIn Profile", "https://linkedin.com/in/jane"},
        };
        // Every case adds one record to the same Dashboard, so records grow by one per case.
        for (int i = 0; i < cases.length; i++) {
            // The first case enters the tile picker from My codes; each later case goes back from
            // the previous form to the picker and taps the next tile.
            Object[] c = cases[i];
            // A three-entry case is widened to the six-entry shape: for Email, the typed address
            // becomes the payload, the expected title and the text for singleET.
            if (c.length == 3) c = new Object[]{c[0], c[1], c[2], c[2], R.id.singleET, c[2]};
            csp.setIntkeyvalue("createCount", 0); // the free limit is the next test's
            if (i == 0) {
                open(d, (int) c[0]);
            } else {
                back(d);
                tap(d, (int) c[0]);
            }
            // From index 4 the entries are pairs of view id and text; for Sms, f = 4 fills
            // phonenumberET and f = 6 fills messageET.
            for (int f = 4; f < c.length; f += 2) {
                ((TextView) d.findViewById((int) c[f])).setText((String) c[f + 1]);
            }
            tap(d, R.id.create_button);

            // The first assertion's message is the category, so a failure names the case; the new
            // record is expected at index i, after those of earlier cases.
            ArrayList<GenerateQRModel> records = records();
            assertEquals(c[1].toString(), i + 1, records.size());
            GenerateQRModel r = records.get(i);
            assertEquals(c[1], r.getQrGenCat());
            assertEquals(c[3], r.getQrGenDes());
            assertEquals(Utils.getCurrentDate(), r.getDate());
            // The image file named by the record is decoded, and its QR text must equal the
            // payload in c[2], not the title in c[3] (for Website these differ).
            Bitmap stored = BitmapFactory.decodeFile(codeFile(r).getPath());
            assertEquals(c[2], decode(stored));
            Dialog sheet = ShadowDialog.getLatestDialog();
            // The sheet must be showing and its image must match the stored file pixel for pixel.
            assertTrue(sheet.isShowing() && sheetCode(sheet).sameAs(stored));
            // Dismissed so that the sheet from this case is not still open when the next case
            // creates its own.
            sheet.dismiss();
        }
    }

    @Test
    public void freeUserPastTheLimitGetsPremiumAndAPurchaseLiftsIt() {
        // The limit comes from preferences as the string "3", while the counter is an int, so the
        // check compares the counter against that parsed value.
        Dashboard d = custom();
        assertEquals("3", csp.getkeyvalue("QRGenerate")); // from the stand-in Firestore document
        // Starting at 2 leaves exactly one free create: 2 < 3 allows it and raises the counter to
        // 3.
        csp.setIntkeyvalue("createCount", 2);
        open(d, R.id.email);
        ((TextView) d.findViewById(R.id.singleET)).setText("jane@example.com");
        tap(d, R.id.create_button); // 2 < 3: created
        assertEquals(1, records().size());
        assertEquals(3, csp.getIntkeyvalue("createCount"));
        ShadowDialog.getLatestDialog().dismiss();

        // The form keeps its text, so this second tap repeats the same create with the counter now
        // at 3.
        tap(d, R.id.create_button); // createCount equal to QRGenerate: stopped
        // The refusal shows up as a started Premium activity whose "flag" extra names the feature
        // that asked for it.
        Intent next = premiumIntent(d);
        assertEquals("EditCodePro", next.getStringExtra("flag"));
        assertEquals(1, records().size());

        // The Premium activity is built from the intent the refusal started, so it receives the
        // same flag.
        Premium p = Robolectric.buildActivity(Premium.class, next).setup().get();
        // An OK billing result with a purchase in the purchased state stands for a completed buy.
        p.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase()));
        // Idling lets any work the purchase handler posted to the main looper finish before
        // premium status is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(Utils.isPremium(d));
        // The counter is still at the limit, yet a premium user is not sent to Premium and a
        // second record is stored.
        tap(d, R.id.create_button);
        assertNull(premiumIntent(d));
        assertEquals(2, records().size());
    }

    @Test
    public void resultSheetSharesThroughTheProviderAndSavesToTheGallery() throws Exception {
        Dashboard d = custom();
        open(d, R.id.email);
        ((TextView) d.findViewById(R.id.singleET)).setText("jane@example.com");
        tap(d, R.id.create_button);
        Dialog sheet = ShadowDialog.getLatestDialog();
        Bitmap code = sheetCode(sheet);

        // Share starts a chooser; sharedImage reads the image back through the FileProvider URI it
        // carries.
        sheet.findViewById(R.id.share).performClick();
        assertTrue(sharedImage(d).sameAs(code));

        ShadowContentResolver resolver = shadowOf(d.getContentResolver());
        // Fixes the id the shadow resolver gives the next insert, so the app's write goes to the
        // stream registered at the matching row URI.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Bytes the app writes to that row's URI are captured in this stream rather than on disk.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        sheet.findViewById(R.id.save).performClick();
        // Polls at most 100 times, 20 ms apart, stopping early once the list fragment is back in
        // the container.
        for (int i = 0; i < 100 && !(shown(d) instanceof Custom_main); i++) {
            Thread.sleep(20); // the write goes through an executor, then the main looper
            shadowOf(getMainLooper()).idle();
        }
        // After saving, the sheet is closed and the container shows the My codes list again.
        assertFalse(sheet.isShowing());
        assertTrue(shown(d) instanceof Custom_main);
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The image goes to a DCIM subfolder as a PNG whose display name is "qrscanner", 14 digits
        // and ".png".
        assertEquals("DCIM/qrscanner", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("qrscanner\\d{14}\\.png"));
        byte[] png = gallery.toByteArray();
        // The PNG bytes written to the gallery must decode to the same pixels as the sheet's
        // image.
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(code));
    }

    @Test
    public void editRecoloursTheCodeOverItsFile() throws Exception {
        Dashboard d = custom();
        open(d, R.id.email);
        ((TextView) d.findViewById(R.id.singleET)).setText("jane@example.com");
        tap(d, R.id.create_button);
        // The sheet's edit button opens Edit_QrCode, whose "name" argument must be the stored
        // file's name.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(d) instanceof Edit_QrCode);
        File file = codeFile(records().get(0));
        assertEquals(file.getName(), shown(d).getArguments().getString("name"));

        ((LinearLayout) d.findViewById(R.id.colorPickerFRV)).getChildAt(2).performClick(); // red
        ((LinearLayout) d.findViewById(R.id.colorPickerBRV)).getChildAt(1).performClick(); // yellow
        // Saving returns to the Enter_QR_Value form and rewrites the image file in place.
        tap(d, R.id.save_button);
        assertTrue(shown(d) instanceof Enter_QR_Value);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // Samples every 10th pixel in both directions and counts exact foreground, exact
        // background and any other colour.
        int red = 0, yellow = 0, other = 0;
        for (int x = 0; x < saved.getWidth(); x += 10) {
            for (int y = 0; y < saved.getHeight(); y += 10) {
                int p = saved.getPixel(x, y);
                if (p == 0xFFB71C1C) red++; else if (p == 0xFFFFF9C4) yellow++; else other++;
            }
        }
        // Most samples must be the two chosen colours, so the colours replaced the originals
        // across the file rather than in a corner.
        assertTrue(red > 1000 && yellow > 1000 && other < red / 10); // only edge shades between
        // The recoloured file must still decode to the original payload.
        assertEquals("jane@example.com", decode(saved));
    }

    @Test
    public void myCodesListsNewestFirstAndRenamesReordersSharesDeletes() throws Exception {
        Dashboard d = custom();
        // With no codes yet, an empty view shows a message that names the limit of 3.
        assertEquals("You can create upto 3 QR codes.", ((TextView) d.findViewById(R.id.emptyTW)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.emptyView).getVisibility());
        open(d, R.id.email);
        ((TextView) d.findViewById(R.id.singleET)).setText("jane@example.com");
        tap(d, R.id.create_button);
        ShadowDialog.getLatestDialog().dismiss();
        // Two backs: one from the phone form to the tile picker, one from the picker to My codes.
        back(d);
        tap(d, R.id.phonenumber);
        ((TextView) d.findViewById(R.id.singleET)).setText("5551234");
        tap(d, R.id.create_button);
        ShadowDialog.getLatestDialog().dismiss();
        back(d);
        back(d);

        assertEquals(View.GONE, d.findViewById(R.id.emptyView).getVisibility());
        RecyclerView rv = d.findViewById(R.id.customQrRV);
        // The list shows the newest record first, so the phone code precedes the email code.
        assertEquals("5551234 jane@example.com", titles(rv));
        assertEquals(Utils.getCurrentDate(), ((TextView) rv.getChildAt(0).findViewById(R.id.descTW)).getText().toString());

        // The drag callback is private, so it is fetched by reflection and onMove is called
        // directly to move row 0 onto row 1.
        Field f = Custom_main.class.getDeclaredField("simpleCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.SimpleCallback) f.get(shown(d))).onMove(rv,
                rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
        // The swap shows in the list, while records() keeps the email record at index 0 as before.
        assertEquals("jane@example.com 5551234", titles(rv));

        menu(rv, 0, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(rename.getWindow().getDecorView());
        // A title of only spaces is refused, so the title stays unchanged.
        field.setText("   ");
        press(rename);
        assertEquals("jane@example.com 5551234", titles(rv));
        menu(rv, 0, 0);
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(rename.getWindow().getDecorView()).setText("Mail me");
        press(rename);
        assertEquals("Mail me 5551234", titles(rv));
        // The rename is stored on the email record, not only shown in the row.
        assertEquals("Mail me", records().get(0).getQrGenDes());

        // Sharing row 1, the phone code, must hand out that record's stored image.
        menu(rv, 1, 1);
        assertTrue(sharedImage(d).sameAs(BitmapFactory.decodeFile(codeFile(records().get(1)).getPath())));

        // Deleting row 1 removes the phone record from both the list and storage.
        menu(rv, 1, 2);
        assertEquals("Mail me", titles(rv));
        assertEquals(1, records().size());
        assertEquals("Email", records().get(0).getQrGenCat());
        menu(rv, 0, 2);
        assertTrue(records().isEmpty());
        // Deleting the last code brings the empty view back.
        assertEquals(View.VISIBLE, d.findViewById(R.id.emptyView).getVisibility());
    }

    // ---- rules ----

    @Test
    public void contactVCardOrderAndTitleFallback() throws Exception {
        Dashboard d = custom();
        // With all nine fields filled the card carries every property; fields this test leaves
        // empty still appear as empty lines.
        open(d, R.id.contact);
        int[] ids = {R.id.firstnameET, R.id.lastnameET, R.id.phoneEt, R.id.emailEt, R.id.addressEt, R.id.titleEt,
                R.id.organizationEt, R.id.urlEt, R.id.noteEt};
        String[] values = {"Jane", "Doe", "5551234", "jane@example.com", "1 Main St", "Engineer", "Acme",
                "https://example.com", "Met at expo"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) d.findViewById(ids[i])).setText(values[i]);
        }
        tap(d, R.id.create_button);
        // Lines end in CRLF, N is last name then first name, FN is first then last, and the
        // NICKNAME and BDAY lines are present with empty values.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane\r\nFN:Jane Doe\r\nORG:Acme\r\nTITLE:Engineer\r\n"
                        + "TEL;TYPE=HOME,VOICE:5551234\r\nADR;TYPE=WORK:;;1 Main St\r\nEMAIL;TYPE=PREF,INTERNET:jane@example.com\r\n"
                        + "URL:https://example.com\r\nNICKNAME:\r\nBDAY:\r\nNOTE:Met at expo\r\nEND:VCARD\r\n",
                decode(BitmapFactory.decodeFile(codeFile(records().get(0)).getPath())));
        // When both names are set the title is the last name, a space and the first name.
        assertEquals("Doe Jane", records().get(0).getQrGenDes());

        // One name alone is the title; with no name, the first valid of phone, email, address, title,
        // organization (an email that fails its pattern is dropped).
        int[][] fields = {{R.id.firstnameET}, {R.id.emailEt, R.id.organizationEt}};
        String[][] texts = {{"Jane"}, {"not-an-email", "Acme"}};
        String[] expected = {"Jane", "Acme"};
        // Each case starts a new contact form; its record sits at i + 1 because record 0 is the
        // full card above.
        for (int i = 0; i < fields.length; i++) {
            // The previous case's result sheet is dismissed before backing out to the tile picker.
            ShadowDialog.getLatestDialog().dismiss();
            back(d);
            tap(d, R.id.contact);
            for (int f = 0; f < fields[i].length; f++) {
                ((TextView) d.findViewById(fields[i][f])).setText(texts[i][f]);
            }
            tap(d, R.id.create_button);
            assertEquals(expected[i], records().get(i + 1).getQrGenDes());
        }
    }

    @Test
    public void invalidInputMarksTheFieldOrToastsAndCreatesNothing() {
        Dashboard d = custom();
        Object[][] cases = {
                {R.id.email, R.id.singleET, "jane@", "Invalid Email Address!"},
                {R.id.website, R.id.singleET, "http://", "Invalid URL!"},
                {R.id.location, R.id.singleET, "near the park", "Invalid Location!"},
                {R.id.youtube, R.id.singleET, "not a link", "Invalid Value!"},
                {R.id.sms, R.id.phonenumberET, "call me", "Invalid phone number!"},
                {R.id.phonenumber, R.id.singleET, "", "Invalid Phone Number!"},
                {R.id.notes, R.id.notesET, "", "Please Enter Value!"},
        };
        // Opening the email form first lets each loop pass begin with back() to the tile picker.
        open(d, R.id.email);
        for (Object[] c : cases) {
            back(d);
            tap(d, (int) c[0]);
            EditText field = d.findViewById((int) c[1]);
            field.setText((String) c[2]);
            tap(d, R.id.create_button);
            // String.valueOf turns a missing error into the text "null", so the check fails
            // instead of throwing.
            assertEquals(c[3], String.valueOf(field.getError()));
        }
        back(d);
        tap(d, R.id.contact);
        ((TextView) d.findViewById(R.id.nicknameEt)).setText("JD"); // not enough for a card
        tap(d, R.id.create_button);
        // A contact form without enough data raises a toast rather than a field error.
        assertEquals("Please Enter Value!", ShadowToast.getTextOfLatestToast());

        // No case stored a record, advanced the counter or opened a result sheet.
        assertTrue(records().isEmpty());
        assertEquals(0, csp.getIntkeyvalue("createCount"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    private Dashboard custom() {
        // setup() runs the activity through create, start and resume before the custom tab is
        // tapped.
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        tap(d, R.id.custom);
        return d;
    }

    /** From My codes: the create button, then the type's tile. */
    private static void open(Dashboard d, int tile) {
        View create = d.findViewById(R.id.createButton);
        // Taps createButton when it is visible and create_barcode otherwise, so open() works
        // whether the list is empty or not.
        tap(d, create.getVisibility() == View.VISIBLE ? R.id.createButton : R.id.create_barcode);
        tap(d, tile);
    }

    private static void tap(Dashboard d, int id) {
        // Clicking only posts work, so idling runs the queued fragment transactions before the
        // caller looks at views.
        d.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void back(Dashboard d) {
        // Goes through the back dispatcher, so callbacks registered by fragments handle the press.
        d.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment shown(Dashboard d) {
        // The fragment currently in the Dashboard's container, used to tell which screen is
        // showing.
        return d.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Intent premiumIntent(Dashboard d) {
        // Takes started intents one by one until one targets Premium; intents taken on the way are
        // lost, and null means none was started.
        for (Intent i; (i = shadowOf(d).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && Premium.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static void press(AlertDialog dialog) {
        // Clicks the dialog's positive button, then idles so the result reaches the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static ArrayList<GenerateQRModel> records() {
        // Every call reads storage afresh, so results reflect all changes made so far; the tests
        // rely on records being in creation order.
        return new RealmClass().selectGenerateQRModel();
    }

    private File codeFile(GenerateQRModel r) {
        // Image files live in the app's private "QRAppDir" directory under the name the record
        // holds; a missing file fails the test here.
        File file = new File(app.getDir("QRAppDir", Context.MODE_PRIVATE), r.getQrGenImage());
        assertTrue(file.exists());
        return file;
    }

    private static Bitmap sheetCode(Dialog sheet) {
        // The bitmap shown in the result sheet's image view.
        return ((BitmapDrawable) ((ImageView) sheet.findViewById(R.id.qrcodeImage)).getDrawable()).getBitmap();
    }

    /** The image behind the chooser's ACTION_SEND stream, read through the FileProvider. */
    private static Bitmap sharedImage(Dashboard d) throws Exception {
        // Consumes the next started activity, so it must follow the share click with no other
        // activity started in between.
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must come from the app's FileProvider authority.
        assertEquals("com.rennerel.qrapp.provider", stream.getAuthority());
        try (InputStream in = d.getContentResolver().openInputStream(stream)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String decode(Bitmap code) throws Exception {
        // Every image is scaled to 500 by 500 with filtering before ZXing reads it.
        Bitmap b = Bitmap.createScaledBitmap(code, 500, 500, true);
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        // Reads the pixels as luminance and binarizes them before decoding; an image with no
        // readable code makes decode throw, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static String titles(RecyclerView rv) {
        // Forces measure and layout at 1080 by 1920, so rows have child views to read even though
        // nothing is drawn.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        StringBuilder s = new StringBuilder();
        // Only rows laid out within that height are read, and their titles are joined with single
        // spaces.
        for (int i = 0; i < rv.getChildCount(); i++) {
            s.append(i == 0 ? "" : " ").append(((TextView) rv.getChildAt(i).findViewById(R.id.nameTW)).getText());
        }
        return s.toString();
    }

    /** Opens a row's menu and picks item 0 rename, 1 share or 2 delete. */
    private static void menu(RecyclerView rv, int row, int item) {
        // Lays the list out first so the row's view holder exists.
        titles(rv);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the chosen item, then idles so any dialog
        // or list change that follows is in place.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        shadowOf(getMainLooper()).idle();
    }

    private static EditText findEditText(View v) {
        // Depth-first search that returns the first EditText found, or null when the tree has
        // none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A Play purchase record in the purchased state (purchaseState 0). */
    private static Purchase purchase() {
        // The constructor parses the JSON and can throw a checked exception, which is rethrown
        // unchecked so callers need no throws clause.
        try {
            return new Purchase("{\"orderId\":\"GPA.7\",\"packageName\":\"com.rennerel.qrapp\",\"productId\":\"com.rennerel.qrapp.lifetime\","
                    + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-7\",\"acknowledged\":false}", "sig");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
