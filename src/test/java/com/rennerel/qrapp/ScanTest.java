/*
 * Robolectric tests that drive the Dashboard activity through the three ways of reading a code:
 * camera frames read from a folder named by the qrapp.cameraDir property, a gallery picture
 * returned as an activity result, and a code typed into the bottom sheet. Each test then checks
 * the intent that was started, the last record saved through RealmClass, or the views of the
 * Food_Api and Default_Page result pages. setUp writes product JSON files once into a temporary
 * folder, serves that folder from a StubServer on a local port, and points qrapp.foodApiUrl at the
 * server before every test. The helpers draw codes into PNGs with ZXing and poll the main looper
 * while the HTTP and camera threads run. They also decode the barcodes the pages draw.
 */
package com.rennerel.qrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.slider.Slider;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.rennerel.qrapp.Fragments.Default_Page;
import com.rennerel.qrapp.Fragments.Food_Api;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.MainDashboard.Fragment_Item.Scan_main;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.QRModel;
import com.rennerel.qrapp.Util.CustomSharedPreference;
import com.rennerel.qrapp.Util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Scanning by camera, gallery picture and typed code, and the two result pages. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * KNOWN and SPARSE each get a product file in setUp, and UNKNOWN gets none, so a lookup of
     * UNKNOWN ends on the plain barcode page. All three are 13 digits, so they encode as EAN-13.
     */
    private static final String KNOWN = "2000000000015", UNKNOWN = "2000000000022", SPARSE = "2000000000039";
    /**
     * These are static so that the folder and the server are created by the first setUp only, and
     * later test instances reuse them.
     */
    private static File data;
    private static String serverUrl;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Robolectric's application, used for services, preferences, colours and ML Kit input images.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Guards the one-time work. A second server would only bind another port.
        if (data == null) {
            data = Files.createTempDirectory("scan-data").toFile();
            // product() writes into this subfolder as food/<code>.json.
            new File(data, "food").mkdirs();
            // KNOWN has every field the food page shows. Fat is rated low and salt and sugars
            // high, and the nutriments feed the carb totals checked later.
            product(KNOWN, "\"product_name\":\"Oat Bar\",\"brands\":\"Acme\",\"ingredients_text\":\"Oats, honey\","
                    + "\"allergens\":\"en:gluten\",\"nutrition_grades\":\"a\","
                    + "\"nutrient_levels\":{\"fat\":\"low\",\"salt\":\"high\",\"sugars\":\"high\"},"
                    + "\"nutriments\":{\"fat\":3,\"salt\":1.6,\"sugars\":10,\"carbohydrates\":30,\"fiber\":4}");
            // SPARSE has no brand, allergens, grade or levels, its ingredients are only spaces,
            // and it has no sugars value. The empty-section test relies on this.
            product(SPARSE, "\"product_name\":\"Plain Water\",\"ingredients_text\":\"  \","
                    + "\"nutriments\":{\"fat\":0,\"carbohydrates\":1,\"fiber\":1}");
            // Port 0 lets the system choose a free port, and the real one is read back from the
            // server's address.
            serverUrl = "http://127.0.0.1:" + StubServer.start(0, data).getAddress().getPort() + "/";
        }
        // This is reset on every run because the server-down test points the property at a closed
        // port.
        System.setProperty("qrapp.foodApiUrl", serverUrl);
        // Without a folder the camera gets no frames. The timeout test depends on that, and
        // camera() sets it again where a test needs frames.
        System.clearProperty("qrapp.cameraDir");
        // Granted before start() so the scan page can open the camera without a permission prompt.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void cameraReadsVCardOpensNewContactSavesItAndFollowsSettings() throws Exception {
        CustomSharedPreference csp = new CustomSharedPreference(ctx);
        // The scan page reads these three switches when it is shown, so they must be set before
        // start().
        for (String s : new String[]{"laseranim", "zoom", "vibrate"}) csp.setBooleankeyvalue(s, true);
        // The laser line animates for ever: frames only as the clock moves, or idle() never ends.
        ShadowChoreographer.setPaused(true);
        // The vCard has two emails and two phones, and the assertions below expect the second of
        // each in the SECONDARY extras.
        camera(png("BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nORG:Engines Ltd\nTITLE:Analyst\nEMAIL:ada@example.com\n"
                + "EMAIL:ada@example.org\nTEL:+15550101\nTEL:+15550102\nEND:VCARD", BarcodeFormat.QR_CODE));
        Dashboard d = start();
        // This blocks until the camera thread has read the frame and the contact-insert intent has
        // been started.
        Intent i = started(d);
        assertEquals(ContactsContract.Intents.Insert.ACTION, i.getAction());
        assertEquals("Ada Lovelace", i.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Engines Ltd", i.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Analyst", i.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("ada@example.org", i.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));
        assertEquals("+15550102", i.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertLast("Contact", "Ada Lovelace");
        // The vibrate setting is on, so the read should vibrate for 300 ms.
        assertEquals(300, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The scan page is still shown after the contact intent, so its laser and zoom views can
        // be checked.
        View v = shown(d).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.scan_anim).getVisibility());
        Slider zoom = v.findViewById(R.id.zoomSlider);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertEquals(8f, zoom.getValueTo(), 0f);
        ImageView torch = v.findViewById(R.id.torch);
        // The torch swaps its picture on each tap, so the centre pixel changes and then comes back
        // after a second tap.
        int off = centre(torch);
        torch.performClick();
        assertNotEquals(off, centre(torch));
        torch.performClick();
        assertEquals(off, centre(torch));
    }

    @Test
    public void noCodeFor15SecondsOpensNotFoundSheetAndSettingsOffHideLaserAndZoom() {
        // None of the three switches is set here, so the laser and the zoom slider start hidden.
        Dashboard d = start();
        View v = shown(d).getView();
        assertEquals(View.GONE, v.findViewById(R.id.scan_anim).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.zoomSlider).getVisibility());
        // The clock is moved to 14 s, then to 16 s, so the sheet must appear between the two, not
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // The not-found text is visible only in the sheet opened by the timeout. The typed-code
        // test sees it invisible.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.notfounddesc).getVisibility());
        sheet.findViewById(R.id.rescan).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void galleryPictureIsReadAndAPictureWithoutCodeShowsNotDetectedToast() throws Exception {
        Dashboard d = start();
        pick(d, png("SMSTO:+15550123:Running late", BarcodeFormat.QR_CODE));
        Intent sms = started(d);
        assertEquals("smsto:%2B15550123", sms.getDataString());
        assertEquals("Running late", sms.getStringExtra("sms_body"));
        assertLast("Message", "+15550123");

        pick(d, png(null, null));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getLatestToast().getView() instanceof TextView);
    }

    @Test
    public void typedCodeGoesToFoodLookupAndBlankAsksForAValue() throws Exception {
        Dashboard d = start();
        // Tapping rescan opens the same sheet by hand, without waiting for a timeout.
        shown(d).getView().findViewById(R.id.rescan).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.notfounddesc).getVisibility());
        TextView input = sheet.findViewById(R.id.searchET);
        // Input that is only spaces counts as empty: a toast asks for a value and the sheet stays
        // open.
        input.setText("   ");
        sheet.findViewById(R.id.continueBtn).performClick();
        assertEquals("Enter Value!", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());

        input.setText(KNOWN);
        sheet.findViewById(R.id.continueBtn).performClick();
        assertFalse(sheet.isShowing());
        // The progress dialog stays up from the tap until the lookup thread has opened the food
        // page.
        assertTrue(Utils.dialog_progress.isShowing());
        waitFor(() -> shown(d) instanceof Food_Api);
        assertFalse(Utils.dialog_progress.isShowing());
        assertLast("Food Barcode", KNOWN);
    }

    @Test
    public void foodPageShowsTheProductOfACameraEan13() throws Exception {
        camera(png(KNOWN, BarcodeFormat.EAN_13));
        Dashboard d = start();
        waitFor(() -> shown(d) instanceof Food_Api);
        assertLast("Food Barcode", KNOWN);
        View v = shown(d).getView();
        assertEquals("Oat Bar", text(v, R.id.food_name));
        assertEquals("Acme", text(v, R.id.brandname));
        assertEquals("Oats, honey", text(v, R.id.ingredients));
        assertEquals("en:gluten", text(v, R.id.allergent));
        assertEquals(View.GONE, v.findViewById(R.id.barcode_image_default).getVisibility());
        // This is the centre colour of the picture for nutrition grade a.
        assertEquals(0xFF038141, centre(v.findViewById(R.id.nutriscoreIV)));
        int red = ctx.getColor(R.color.reddot);
        // The fat level is low and salt and sugars are high, so only the salt and sugar dots use
        // the red colour.
        assertNotEquals(red, dot(v, R.id.nutritionlDotfat));
        assertEquals(red, dot(v, R.id.nutritionlDotsalt));
        assertEquals(red, dot(v, R.id.nutritionlDotsugar));
        // Net carbs are carbohydrates 30 minus fiber 4, which gives 26.0g.
        assertEquals("26.0g", text(v, R.id.Netcarbs));
        assertEquals("21.0g", text(v, R.id.DiabeticCarbs));

        v.findViewById(R.id.copyButton).performClick();
        assertEquals(KNOWN, clip());
        v.findViewById(R.id.shareButton).performClick();
        assertEquals(KNOWN, chosen(started(d)).getStringExtra(Intent.EXTRA_TEXT));
        v.findViewById(R.id.google).performClick();
        Intent search = started(d);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals(KNOWN, search.getStringExtra(SearchManager.QUERY));
        v.findViewById(R.id.smile_img).performClick();
        // One second of clock lets the delayed hiding of the feedback row run after the smile tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, v.findViewById(R.id.satisfylayout).getVisibility());
    }

    @Test
    public void barcodePageDrawsCode128CopiesSharesAndSearches() throws Exception {
        // UNKNOWN has no product file, so the lookup ends on Default_Page rather than Food_Api.
        camera(png(UNKNOWN, BarcodeFormat.EAN_13));
        Dashboard d = start();
        waitFor(() -> shown(d) instanceof Default_Page);
        assertLast("Barcode", UNKNOWN);
        View v = shown(d).getView();
        assertEquals(View.GONE, v.findViewById(R.id.constraintLayout2).getVisibility());
        // Although the camera read an EAN-13, the page redraws the value as Code 128, and it must
        // decode back to the same text.
        Result drawn = decode(v.findViewById(R.id.barcode_image_default2));
        assertEquals(BarcodeFormat.CODE_128, drawn.getBarcodeFormat());
        assertEquals(UNKNOWN, drawn.getText());
        v.findViewById(R.id.copyButton).performClick();
        assertEquals(UNKNOWN, clip());
        v.findViewById(R.id.shareButton).performClick();
        // Only the value surrounded by spaces is checked, since the rest of the share text is
        // fixed wording.
        assertTrue(chosen(started(d)).getStringExtra(Intent.EXTRA_TEXT).contains(" " + UNKNOWN + " "));
        v.findViewById(R.id.yahoo).performClick();
        assertEquals("http://search.yahoo.com/search?p=" + UNKNOWN, started(d).getDataString());
    }

    @Test
    public void eachValueTypeOpensItsActionAndIsSavedWithItsCategory() throws Exception {
        Dashboard d = start();
        // The scan page is kept so each picture can be delivered straight to its onActivityResult.
        Scan_main scan = (Scan_main) shown(d);
        gallery(scan, png("https://example.com/menu?day=1", BarcodeFormat.QR_CODE));
        assertEquals("https://example.com/menu?day=1", started(d).getDataString());
        // A website is saved with only its host as the description.
        assertLast("Website", "example.com");
        gallery(scan, png("MATMSG:TO:info@example.com;SUB:Hi;BODY:Hello;;", BarcodeFormat.QR_CODE));
        Intent mail = chosen(started(d));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertLast("Email", "info@example.com");
        gallery(scan, png("tel:+15550199", BarcodeFormat.QR_CODE));
        assertEquals("+15550199", started(d).getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertLast("Phone", "tel:+15550199");
        gallery(scan, png("geo:12.5,-3.25", BarcodeFormat.QR_CODE));
        // The coordinates come back written with six decimals each.
        assertEquals("geo:12.500000,-3.250000", started(d).getDataString());
        assertLast("Location", "geo:12.5,-3.25");
        gallery(scan, png("BEGIN:VEVENT\nSUMMARY:Demo day\nDTSTART:20300101T100000Z\nDTEND:20300101T110000Z\n"
                + "LOCATION:Room 1\nEND:VEVENT", BarcodeFormat.QR_CODE));
        Intent event = started(d);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Demo day", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Room 1", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The two times are taken from DTSTART and DTEND as UTC, and they are 3600000 ms apart,
        // one hour.
        assertEquals(1893492000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1893495600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // Passing null checks only the category, not the description.
        assertLast("Event", null);
        gallery(scan, png("BEGIN:VCARD\nVERSION:3.0\nTEL:+15550111\nEND:VCARD", BarcodeFormat.QR_CODE));
        assertEquals("+15550111", started(d).getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // With no name in the vCard, the saved description is the phone number.
        assertLast("Contact", "+15550111");
        gallery(scan, png("upi://pay?pa=shop@bank&pn=Shop", BarcodeFormat.QR_CODE));
        assertEquals("upi://pay?pa=shop@bank&pn=Shop", started(d).getDataString());
        assertLast("Payment", "UPI Payment");

        // Text that fits no other type opens Default_Page instead of starting an intent.
        gallery(scan, png("Hello scanner", BarcodeFormat.QR_CODE));
        waitFor(() -> shown(d) instanceof Default_Page);
        assertLast("Text", "Hello scanner");
        View v = shown(d).getView();
        assertEquals("Hello scanner", text(v, R.id.string));
        assertEquals(View.GONE, v.findViewById(R.id.constraintLayout1).getVisibility());
        // On this page the QR image is redrawn from the text, and decoding it must give the text
        // back.
        assertEquals("Hello scanner", decode(v.findViewById(R.id.barcode_image_default)).getText());
        v.findViewById(R.id.copyButton).performClick();
        assertEquals("Hello scanner", clip());
    }

    @Test
    public void findBarcodeTypeIsZeroForOneDimensionalFormatsOnly() throws Exception {
        // Each value is valid for its format: EAN and UPC values carry correct check digits, ITF
        // has an even number of digits, and Codabar starts and ends with A and B. The last four
        // formats are two-dimensional.
        Object[][] codes = {{"2000000000015", BarcodeFormat.EAN_13}, {"96385074", BarcodeFormat.EAN_8},
                {"036000291452", BarcodeFormat.UPC_A}, {"01234565", BarcodeFormat.UPC_E},
                {"CODE128-X", BarcodeFormat.CODE_128}, {"CODE39", BarcodeFormat.CODE_39},
                {"CODE93", BarcodeFormat.CODE_93}, {"A40156B", BarcodeFormat.CODABAR},
                {"12345678", BarcodeFormat.ITF}, {"QR", BarcodeFormat.QR_CODE},
                {"DATAMATRIX", BarcodeFormat.DATA_MATRIX}, {"PDF417", BarcodeFormat.PDF_417},
                {"AZTEC", BarcodeFormat.AZTEC}};
        for (Object[] c : codes) {
            BarcodeFormat f = (BarcodeFormat) c[1];
            List<Barcode> read = BarcodeScanning.getClient()
                    .process(InputImage.fromFilePath(ctx, Uri.fromFile(png((String) c[0], f)))).getResult();
            // Each picture holds one code, so exactly one result is expected. The format name is
            // the failure message.
            assertEquals(f.toString(), 1, read.size());
            boolean oneD = f != BarcodeFormat.QR_CODE && f != BarcodeFormat.DATA_MATRIX
                    && f != BarcodeFormat.PDF_417 && f != BarcodeFormat.AZTEC;
            // The nine linear formats must give 0 and the four matrix formats 1.
            assertEquals(f.toString(), oneD ? 0 : 1, Utils.findBarcodeType(read.get(0)));
        }
        // With no barcode the type is 1, the same as for a matrix code.
        assertEquals(1, Utils.findBarcodeType(null));
    }

    @Test
    public void foodPageHidesEmptySectionsAndServerDownOpensNothing() throws Exception {
        Dashboard d = start();
        // The record count is taken before the lookup so the test can show that neither call below
        // saves a record.
        int saved = new RealmClass().selectQRModel().size();
        // The call is made directly with Utils.Old and SPARSE both as the code and as the text.
        new Utils().foodApiCall(SPARSE, SPARSE, d, Utils.Old);
        waitFor(() -> shown(d) instanceof Food_Api);
        View v = shown(d).getView();
        for (int id : new int[]{R.id.constraintLayout4, R.id.nutriscorelayout, R.id.nutritionlLayout,
                R.id.ingredientLayout, R.id.allergentsLayout}) {
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        }
        // Net carbs are carbohydrates 1 minus fiber 1, which gives 0.0g. Sugar shows 0.0g and
        // diabetic carbs show -- when the product has no sugars value.
        assertEquals("0.0g", text(v, R.id.Netcarbs));
        assertEquals("--", text(v, R.id.DiabeticCarbs));
        assertEquals("0.0g", text(v, R.id.Sugar));
        assertEquals(saved, new RealmClass().selectQRModel().size());

        int port;
        // The socket is opened only to get a free port and is closed again, so nothing listens
        // there when the lookup connects.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("qrapp.foodApiUrl", "http://127.0.0.1:" + port + "/");
        // The page shown before the failing call, so the test can check that it is still shown
        // afterwards.
        Fragment page = shown(d);
        // The progress dialog is opened first so the test can see the failed call close it.
        Utils.show_progressbar(d);
        new Utils().foodApiCall(KNOWN, KNOWN, d, Utils.New);
        waitFor(() -> !Utils.dialog_progress.isShowing());
        assertEquals(page, shown(d));
        assertEquals(saved, new RealmClass().selectQRModel().size());
    }

    // --- helpers ---

    private static void product(String code, String fields) throws Exception {
        // Each file is a JSON object whose _id is the code, followed by the given fields.
        Files.write(new File(data, "food/" + code + ".json").toPath(),
                ("{\"_id\":\"" + code + "\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
    }


    /** A picture of the code (or a blank one when content is null), with a white margin. */
    private File png(String content, BarcodeFormat format) throws Exception {
        // QR codes are drawn 300 by 300 and other formats 400 by 150. With no content, an empty
        // 200 by 200 matrix gives a white picture with no code.
        BitMatrix m = content == null ? new BitMatrix(200, 200)
                : new MultiFormatWriter().encode(content, format, format == BarcodeFormat.QR_CODE ? 300 : 400,
                format == BarcodeFormat.QR_CODE ? 300 : 150);
        // The extra 80 pixels are a 40-pixel white margin on each side. The set bits are drawn
        // with the same 40-pixel offset.
        Bitmap b = Bitmap.createBitmap(m.getWidth() + 80, m.getHeight() + 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) b.setPixel(x + 40, y + 40, Color.BLACK);
            }
        }
        // TemporaryFolder gives each call a new file, so a test can make several pictures.
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Copies the picture as the only frame in a new folder and points the camera at that folder.
     * It must run before start().
     */
    private void camera(File picture) throws Exception {
        File dir = tmp.newFolder();
        Files.copy(picture.toPath(), new File(dir, "frame1.png").toPath());
        System.setProperty("qrapp.cameraDir", dir.getPath());
    }

    private static Dashboard start() {
        // setup() takes the activity through create, start and resume, and idle() runs the work
        // posted while doing so.
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** The user taps the gallery button and picks the picture. */
    private static void pick(Dashboard d, File picture) {
        // The gallery button starts a chooser around a pick intent, which is consumed and checked
        // here.
        shown(d).getView().findViewById(R.id.images).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, chosen(chooser).getAction());
        // The result goes back through the activity as the answer to that chooser.
        shadowOf(d).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static void gallery(Scan_main scan, File picture) {
        // Request code 102 is what the scan page handles as a gallery result. This path skips the
        // chooser that pick() goes through.
        scan.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static Fragment shown(Dashboard d) {
        // The fragment in the container is the page that is currently shown.
        return d.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Intent started(Dashboard d) throws Exception {
        // The intent is only peeked while waiting and is then taken, so the next call sees the one
        // after it.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        return shadowOf(d).getNextStartedActivity();
    }

    /**
     * Checks the chooser action and returns the intent wrapped inside it.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the main looper (and its clock, a little) until the condition holds: HTTP and camera use real threads. */
    private static void waitFor(BooleanSupplier condition) {
        // This is a real-time limit of 10 s. Each round moves the looper clock 10 ms and sleeps 20
        // ms so the background threads can post their work.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // Reached only when the condition never held within the limit.
        throw new AssertionError("timed out");
    }

    private static void assertLast(String category, String description) {
        // The newest scan is taken to be the last entry that selectQRModel returns.
        List<QRModel> all = new RealmClass().selectQRModel();
        QRModel last = all.get(all.size() - 1);
        assertEquals(category, last.getCategory());
        if (description != null) assertEquals(description, last.getQrDescription());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int dot(View v, int id) {
        // The default colour of the card background is the dot colour the page set.
        return ((CardView) v.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    private static int centre(ImageView iv) {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // Reads the pixel at the middle of the bitmap, which the torch and nutrition-grade checks
        // compare.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private String clip() {
        // Returns the text of the first item of the current clip. A clip must already exist.
        return ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static Result decode(ImageView iv) throws Exception {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Copies every pixel into one array, row by row, because RGBLuminanceSource takes ARGB
        // ints.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Any format is tried, and ZXing throws if the picture holds no readable code.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))));
    }
}
