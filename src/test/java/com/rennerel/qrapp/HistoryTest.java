/*
 * Exercises the Dashboard's history tab under Robolectric: listing stored scans, filtering by
 * category chips and search text, what a row tap starts for each category, renaming, edit-mode
 * selection with delete, move and share as an XLS workbook, and folder creation gated by premium.
 * Each test seeds QRModel rows with store() and then calls history(), which builds a visible
 * Dashboard and switches to the history tab so the list reads the seeded rows. Interactions go
 * through click and idle, which advance the main looper by 500 ms, and waitFor polls for results
 * that need many looper turns, as after typing a search.
 */
package com.rennerel.qrapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.rennerel.qrapp.Activity.Premium;
import com.rennerel.qrapp.Adapter.Scan_History_Adapter;
import com.rennerel.qrapp.Fragments.Default_Page;
import com.rennerel.qrapp.Fragments.Food_Api;
import com.rennerel.qrapp.MainDashboard.Dashboard;
import com.rennerel.qrapp.ModelClass.QRModelNew;
import com.rennerel.qrapp.Realm.RealmClass;
import com.rennerel.qrapp.RealmModel.FolderModel;
import com.rennerel.qrapp.RealmModel.QRModel;
import com.rennerel.qrapp.Util.Utils;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * One storage helper both seeds rows and reads them back for assertions.
     */
    private final RealmClass realm = new RealmClass();
    /**
     * Set by history(); every helper that finds views reads this activity.
     */
    private Dashboard dash;

    // ---- jobs ----

    @Test
    public void listShowsLooseScansNewestFirstFilteredByChipAndSearch() throws Exception {
        // The tab opens before any row is stored, so the empty layout shows.
        history();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.empty_layout).getVisibility());

        // Rows have an empty folder id unless given one, and only those rows appear in the list;
        // row "3" sits in folder "f" and stays hidden.
        store("1", "", "Text", "first note", "note body");
        store("2", "", "Email", "mail me", "MATMSG:TO:a@b.c;SUB:x;BODY:y;;");
        store("3", "f", "Text", "in a folder", "hidden");
        store("4", "", "Text", "second note", "more");
        // Leaving the tab and coming back reloads the list so it picks up the rows stored after it
        // opened.
        tap(R.id.scan);
        tap(R.id.history);
        assertEquals(View.GONE, dash.findViewById(R.id.empty_layout).getVisibility());
        // Newest first: ids 4, 2, 1, without the foldered row 3.
        assertEquals(Arrays.asList("second note", "mail me", "first note"), titles());
        // Checks the pixel at (24, 24) of the email row's icon against a fixed colour.
        assertEquals(0xFFEA4335, ((BitmapDrawable) ((ImageView) row(1).findViewById(R.id.icon)).getDrawable())
                .getBitmap().getPixel(24, 24));

        // Chip order is not asserted, so the chips are compared as a set and found by indexOf.
        List<String> chips = chips();
        assertEquals(new HashSet<>(Arrays.asList("Text", "Email")), new HashSet<>(chips));
        // Tapping the Email chip filters to that category; tapping it again clears the filter and
        // all three rows return.
        chip(chips.indexOf("Email")).performClick();
        idle();
        assertEquals(Collections.singletonList("mail me"), titles());
        chip(chips.indexOf("Email")).performClick();
        idle();
        assertEquals(3, titles().size());

        ((EditText) dash.findViewById(R.id.searchET)).setText("NOTE");
        waitFor(() -> titles().size() == 2);
        assertEquals(Arrays.asList("second note", "first note"), titles());
        // The clear button shows while the search field has text.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.searchclear).getVisibility());
    }

    @Test
    public void tapOpensTheActionOfEachCategory() throws Exception {
        try {
            // An IOException is taken to mean the server on port 8765 is already running from an
            // earlier test, so it is ignored.
            StubServer.start(8765, new File("stubs/data"));
        } catch (java.io.IOException alreadyRunning) {
        }
        // Set before the Dashboard is built, pointing the qrapp.foodApiUrl property at the local
        // server.
        System.setProperty("qrapp.foodApiUrl", "http://127.0.0.1:8765/");
        store("w", "", "Website", "site", "https://example.org/");
        store("l", "", "Location", "geo", "geo:48.85,2.35");
        store("u", "", "Payment", "pay", "upi://pay?pa=x@y");
        store("p", "", "Phone", "call", "tel:5551234");
        store("e", "", "Event", "party", "BEGIN:VEVENT\nSUMMARY:Party\nLOCATION:Hall\nDTSTART:20240101T100000\nEND:VEVENT");
        store("b", "", "Barcode", "code", "12345678");
        store("t", "", "Text", "plain", "just text");
        store("f", "", "Food Barcode", "food", "8712045679135");
        history();

        // Website, location and payment rows start an activity whose data is the raw value as a
        // URI.
        assertEquals(Uri.parse("https://example.org/"), tapRow("site").getData());
        assertEquals(Uri.parse("geo:48.85,2.35"), tapRow("geo").getData());
        assertEquals(Uri.parse("upi://pay?pa=x@y"), tapRow("pay").getData());
        // A phone row opens the insert-contact screen with the raw tel: value as the phone extra.
        Intent phone = tapRow("call");
        assertEquals(ContactsContract.Intents.Insert.ACTION, phone.getAction());
        assertEquals("tel:5551234", phone.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // An event row is parsed into a calendar insert with title, location and start time taken
        // from the raw text.
        Intent event = tapRow("party");
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Party", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Hall", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // DTSTART has no zone, so the expected start is the same wall-clock time in the default
        // time zone.
        assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 1, 10, 0).getTimeInMillis(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // A barcode row starts no activity; it opens a fragment with type "1D" and the raw value
        // as arguments.
        assertNull(tapRow("code"));
        assertEquals("1D", shown().getArguments().getString("type"));
        assertEquals("12345678", shown().getArguments().getString("rawvalue"));
        dash.onBackPressed();
        idle();
        // A text row also starts no activity and opens Default_Page with type "2D".
        assertNull(tapRow("plain"));
        assertTrue(shown() instanceof Default_Page);
        assertEquals("2D", shown().getArguments().getString("type"));
        dash.onBackPressed();
        idle();

        // A food barcode row leads to Food_Api, after the lookup against the local server.
        tapRow("food");
        waitFor(() -> shown() instanceof Food_Api);
        // All eight seeded rows are still stored, so none of the taps added or removed a scan.
        assertEquals(8, realm.selectQRModel().size());
    }

    @Test
    public void renameFromTheRowMenuIsStoredAndBlankIsIgnored() {
        store("1", "", "Text", "old name", "raw");
        history();
        // A name of only spaces is ignored and the stored title stays as it was.
        rename("   ");
        assertEquals("old name", realm.selectQRModel().get(0).getQrDescription());
        rename("New name");
        assertEquals("New name", realm.selectQRModel().get(0).getQrDescription());
        assertEquals(Collections.singletonList("New name"), titles());
    }

    @Test
    public void renameUnderASearchRenamesTheTappedScanOnly() throws Exception {
        store("1", "", "Text", "Bicycle lock code 4471", "a");
        store("2", "", "Text", "Garden shed inventory", "b");
        history();
        ((EditText) dash.findViewById(R.id.searchET)).setText("lock");
        waitFor(() -> titles().size() == 1);
        rename("Bike lock");
        waitFor(() -> titles().equals(Collections.singletonList("Bike lock")));
        assertEquals("Bike lock", realm.selectQRModel().get(0).getQrDescription());
        // The scan the search hid keeps its title.
        assertEquals("Garden shed inventory", realm.selectQRModel().get(1).getQrDescription());
    }

    @Test
    public void editModeSelectsDeletesAndSelectsAllWithinTheChosenChip() {
        store("a", "", "Text", "a", "a");
        store("b", "", "Email", "b", "b");
        store("c", "", "Text", "c", "c");
        store("d", "", "Email", "d", "d");
        // Scan "x" sits in folder "F", which the FolderModel below creates with a count of 1.
        store("x", "F", "Text", "x", "x");
        realm.insertFolderModel(new FolderModel("F", "Trip", 1));
        history();

        click(R.id.edit);
        // Edit mode swaps the bottom navigation for the edit action bar.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.bottomView).getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.bottom_navigation).getVisibility());
        row(titles().indexOf("c")).performClick();
        idle();
        // Tapping the folder row adds the folder to the selection.
        folderRow(0).performClick();
        idle();
        // Move is hidden once a folder is part of the selection.
        assertEquals(View.GONE, dash.findViewById(R.id.move).getVisibility());
        click(R.id.delete);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The confirm button on the delete sheet carries out the delete.
        sheet.findViewById(R.id.deleteFolder).performClick();
        idle();
        // Scan "c" and folder "F" are gone, and so is "x", the scan that was inside the folder.
        assertEquals(Arrays.asList("a", "b", "d"), ids(realm.selectQRModel()));
        assertTrue(realm.selectFolderModel().isEmpty());
        // Edit mode ends after the delete and the list shows d, b, a, newest first.
        assertEquals(View.GONE, dash.findViewById(R.id.bottomView).getVisibility());
        assertEquals(Arrays.asList("d", "b", "a"), titles());

        // Under the Email chip only the row picked is deleted.
        chip(chips().indexOf("Email")).performClick();
        idle();
        click(R.id.edit);
        row(titles().indexOf("d")).performClick();
        click(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteFolder).performClick();
        idle();
        // Under the Email chip only "d", the picked row, is deleted; the other rows are untouched.
        assertEquals(Arrays.asList("a", "b"), ids(realm.selectQRModel()));

        // Select all under the Text chip picks the Text row only.
        chip(chips().indexOf("Text")).performClick();
        idle();
        click(R.id.edit);
        click(R.id.selectAll);
        click(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteFolder).performClick();
        idle();
        // Select all under the Text chip deletes "a" only, leaving the Email scan "b".
        assertEquals(Collections.singletonList("b"), ids(realm.selectQRModel()));
        // After that delete the chip at position 0 is not left selected.
        assertFalse(chip(0).isSelected());

        click(R.id.edit);
        click(R.id.delete);
        // Delete with nothing picked shows a toast and leaves edit mode, so the bottom navigation
        // is back.
        assertEquals("No item selected!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void aScanPickedUnderASearchStaysPickedWhenTheSearchIsCleared() throws Exception {
        store("1", "", "Text", "Bicycle lock code 4471", "a");
        store("2", "", "Text", "Garden shed inventory", "b");
        history();
        click(R.id.edit);
        ((EditText) dash.findViewById(R.id.searchET)).setText("lock");
        waitFor(() -> titles().size() == 1);
        // Picks the only match; the pick must survive clearing the search.
        row(0).performClick();
        click(R.id.searchclear);
        waitFor(() -> titles().size() == 2);
        click(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteFolder).performClick();
        idle();
        // Only the scan picked under the search is deleted; the one the search hid remains.
        assertEquals(Collections.singletonList("2"), ids(realm.selectQRModel()));
    }

    @Test
    public void newFolderIsPremiumOnlyAndRefusesADuplicateName() {
        history();
        // A free user tapping add folder is sent to Premium with the "CreateFolderPro" flag and no
        // folder is made.
        click(R.id.add_folder);
        Intent toPremium = shadowOf(dash).getNextStartedActivity();
        assertEquals(Premium.class.getName(), toPremium.getComponent().getClassName());
        assertEquals("CreateFolderPro", toPremium.getStringExtra("flag"));
        assertTrue(realm.selectFolderModel().isEmpty());

        Premium premium = Robolectric.buildActivity(Premium.class, toPremium).setup().get();
        premium.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase()));
        idle();
        assertTrue(Utils.isPremium(dash));

        newFolder("Work");
        assertEquals("Work", realm.selectFolderModel().get(0).getFolderName());
        assertEquals("Work", ((TextView) folderRow(0).findViewById(R.id.folderName)).getText().toString());
        // The duplicate check ignores case, so "wORK" is refused after "Work" and a toast names
        // the clash.
        newFolder("wORK");
        assertEquals("Folder Already Exist!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, realm.selectFolderModel().size());
    }

    // ---- rules ----

    @Test
    public void contactSmsAndEmailTapsParseTheirFields() {
        // vCard lines map to name, company, job title, phone and email extras of the
        // insert-contact intent.
        store("v", "", "Contact", "vcard", "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nORG:Acme\nTITLE:Boss\nTEL:555\nEMAIL:ann@x.org\nNOTE:hi\nEND:VCARD");
        // MECARD fields separated by semicolons map to name, phone, email, notes and postal
        // extras.
        store("m", "", "Contact", "mecard", "MECARD:N:Bob;TEL:777;EMAIL:bob@x.org;NOTE:yo;ADR:Main St;;");
        // The SMS body is everything after the number, so "10:30" keeps its colon.
        store("s", "", "Message", "sms", "SMSTO:555:meet at 10:30");
        store("e", "", "Email", "to@x.org", "MATMSG:TO:to@x.org;SUB:Hi;BODY:Text;;");
        store("n", "", "Email", "bad@x.org", "mailto:bad@x.org");
        history();

        Intent v = tapRow("vcard");
        assertEquals("Ann Lee", v.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Acme", v.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Boss", v.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("555", v.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("ann@x.org", v.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        Intent m = tapRow("mecard");
        assertEquals("Bob", m.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("777", m.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("bob@x.org", m.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("yo", m.getStringExtra(ContactsContract.Intents.Insert.NOTES));
        assertEquals("Main St", m.getStringExtra(ContactsContract.Intents.Insert.POSTAL));

        Intent s = tapRow("sms");
        assertEquals(Uri.parse("smsto:555"), s.getData());
        assertEquals("meet at 10:30", s.getStringExtra("sms_body"));

        // A MATMSG row opens a chooser wrapping a send intent with subject, body and recipient
        // array.
        Intent mail = tapRow("to@x.org").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("to@x.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A mailto: raw value in an Email row starts no activity.
        assertNull(tapRow("bad@x.org"));
    }

    @Test
    public void aRecycledRowKeepsItsIconWhenTheFaviconOfItsLastRowEnds() throws Exception {
        history();
        // The adapter is built by hand with one website row and one email row, so a single holder
        // can be bound to both.
        Scan_History_Adapter adapter = new Scan_History_Adapter(dash, new ArrayList<>(Arrays.asList(
                new QRModelNew("w", "", "Website", "icon", "site", "example.org", false),
                new QRModelNew("e", "", "Email", "icon", "mail", "MATMSG:TO:a@b.c;SUB:x;BODY:y;;", false))), null);
        Scan_History_Adapter.MyViewHolder holder = adapter.onCreateViewHolder(dash.findViewById(R.id.searchHistoryRV), 0);
        // Binding position 0 and then position 1 to the same holder mimics a recycled row.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Runs the looper for about two seconds so that any late result for the first binding has
        // arrived.
        for (int i = 0; i < 100; i++) {
            // the favicon request ends (loaded or failed) on Glide's threads
            Thread.sleep(20);
            idle();
        }
        // The icon must still be the email row's, not one set for the website row bound earlier.
        assertEquals(0xFFEA4335, ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.icon)).getDrawable())
                .getBitmap().getPixel(24, 24));
    }

    @Test
    public void chipsAreTheDistinctKnownCategories() {
        // Every known category is stored twice, so each must give exactly one chip.
        String[] known = {"Website", "Email", "Message", "Contact", "Phone", "Event", "Location", "Payment",
                "Food Barcode", "Barcode", "Text"};
        int n = 0;
        for (String c : known) {
            store("k" + n++, "", c, c, "raw");
            store("k" + n++, "", c, c, "raw");
        }
        store("wifi", "", "WiFi", "net", "WIFI:S:x;;");
        // A loose WiFi scan and a scan inside a folder add no chips, so the chip count equals the
        // known categories.
        store("moved", "F", "Unknown", "gone", "raw");
        history();
        List<String> chips = chips();
        assertEquals(known.length, chips.size());
        assertEquals(new HashSet<>(Arrays.asList(known)), new HashSet<>(chips));
    }

    @Test
    public void moveTakesTheSelectedScansIntoTheFolderAndAddsToItsCount() {
        // The folder starts with a count of 1.
        realm.insertFolderModel(new FolderModel("F", "Trip", 1));
        store("a", "", "Text", "a", "a");
        store("b", "", "Text", "b", "b");
        store("c", "", "Text", "c", "c");
        history();
        click(R.id.edit);
        // Rows 0 and 2 are "c" and "a", since the list is newest first.
        row(0).performClick();
        row(2).performClick();
        click(R.id.move);
        // The move sheet lists folders; it is laid out so its first row has a view holder to
        // click.
        RecyclerView sheetList = ShadowDialog.getLatestDialog().findViewById(R.id.folderMoveRV);
        layout(sheetList);
        sheetList.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The folder's count rises by the two moved scans, from 1 to 3, and its row shows "3
        // items".
        assertEquals(3, realm.selectFolderModel().get(0).getQrCount());
        assertEquals(Collections.singletonList("b"), titles());
        assertEquals("3 items", ((TextView) folderRow(0).findViewById(R.id.itemscount)).getText().toString());
        for (QRModel q : realm.selectQRModel()) {
            // The moved scans now carry folder id "F" while "b" stays loose.
            assertEquals(q.getId().equals("b") ? "" : "F", q.getFolderID());
        }
    }

    @Test
    public void shareWritesTheSelectedScansAsXls() throws Exception {
        store("a", "", "Website", "site", "https://example.org/");
        store("b", "", "Text", "t", "hello");
        store("c", "", "Phone", "p", "tel:1");
        history();
        click(R.id.edit);
        row(titles().indexOf("site")).performClick();
        row(titles().indexOf("p")).performClick();
        click(R.id.share);
        Intent[] started = new Intent[1];
        // The chooser is started after the workbook is written, so the test polls for it.
        waitFor(() -> (started[0] = shadowOf(dash).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Uri uri = started[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = dash.getContentResolver().openInputStream(uri)) {
            Sheet sheet = new HSSFWorkbook(in).getSheetAt(0);
            // The last row index is 2: a header row plus one row per picked scan.
            assertEquals(2, sheet.getLastRowNum());
            assertEquals("QR Category", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("QR Description", sheet.getRow(0).getCell(1).getStringCellValue());
            // Rows follow the list's newest-first order, so the phone scan comes before the
            // website scan.
            assertEquals("Phone", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("tel:1", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("Website", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("https://example.org/", sheet.getRow(2).getCell(1).getStringCellValue());
        }
        // Sharing ends edit mode.
        assertEquals(View.GONE, dash.findViewById(R.id.bottomView).getVisibility());
    }

    // ---- helpers ----

    private void store(String id, String folder, String category, String title, String raw) {
        // Every row gets the fixed icon value "icon"; an empty folder id marks a scan outside any
        // folder.
        realm.insertQRModel(new QRModel(id, folder, category, "icon", title, raw));
    }

    private void history() {
        // visible() attaches the views to a window, which the row clicks and isAttachedToWindow
        // checks need.
        dash = Robolectric.buildActivity(Dashboard.class).setup().visible().get();
        idle();
        tap(R.id.history);
        // Drains every started activity so later getNextStartedActivity calls only see intents the
        // test itself caused.
        while (shadowOf(dash).getNextStartedActivity() != null) {
            // the scan tab's camera permission request
        }
    }

    /**
     * Named for bottom navigation items, but it clicks like any other view.
     */
    private void tap(int navItem) {
        click(navItem);
    }

    private void click(int id) {
        dash.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Advances the looper clock by 500 ms, so delayed tasks due within that time also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 500 times, 20 ms apart with an idle after each, then fails with "timed
        // out".
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
            idle();
        }
        throw new AssertionError("timed out");
    }

    private Fragment shown() {
        return dash.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void layout(RecyclerView rv) {
        // The 5000-pixel height lets every row of these short lists get a view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
    }

    private View rowOf(int rvId, int position) {
        RecyclerView rv = dash.findViewById(rvId);
        layout(rv);
        // A position with no holder after layout yields null here, and the caller's view access
        // then fails.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int position) {
        return rowOf(R.id.searchHistoryRV, position);
    }

    private View folderRow(int position) {
        return rowOf(R.id.folderRV, position);
    }

    private View chip(int position) {
        return rowOf(R.id.categoryRV, position).findViewById(R.id.chip);
    }

    /**
     * Reads every adapter position through row(), so the list is laid out again for each title.
     */
    private List<String> titles() {
        RecyclerView rv = dash.findViewById(R.id.searchHistoryRV);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(i).findViewById(R.id.descTW)).getText().toString());
        }
        return out;
    }

    private List<String> chips() {
        RecyclerView rv = dash.findViewById(R.id.categoryRV);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) chip(i)).getText().toString());
        }
        return out;
    }

    /** Taps the row titled so and returns the activity it starts (null when none). */
    private Intent tapRow(String title) {
        // A title not in the list gives indexOf -1, so the lookup fails instead of tapping a wrong
        // row.
        row(titles().indexOf(title)).performClick();
        idle();
        return shadowOf(dash).getNextStartedActivity();
    }

    private void rename(String name) {
        // Always acts on row 0; menu item 0 is rename.
        row(0).findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        idle();
        answer(name);
    }

    private void newFolder(String name) {
        // Uses the same input dialog as rename, answered by typing the name and pressing OK.
        click(R.id.add_folder);
        answer(name);
    }

    /** Types into the latest dialog's field and presses its positive button. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText field(View v) {
        // Depth-first search that returns the first EditText in the tree, or null when there is
        // none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = field(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Ids in the order storage returns them, for comparing what remains after deletes.
     */
    private static List<String> ids(List<QRModel> models) {
        List<String> out = new ArrayList<>();
        for (QRModel m : models) out.add(m.getId());
        return out;
    }

    private static Purchase purchase() {
        // Same purchased record as in CreateTest apart from the token; the checked exception from
        // parsing is rethrown unchecked.
        try {
            return new Purchase("{\"orderId\":\"GPA.7\",\"packageName\":\"com.rennerel.qrapp\",\"productId\":\"com.rennerel.qrapp.lifetime\","
                    + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"t7\",\"acknowledged\":false}", "sig");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
