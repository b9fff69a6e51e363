/*
 * Robolectric tests that walk the cashier flow end to end: receipt settings from the menu, adding
 * products to the cart, the cart screen's totals and line edits, and payment. Each test seeds JSON
 * into shared preferences, opens screens through the menu with the JobBase helpers, and drives
 * dialogs by typing into their edit fields in view-tree order. Results are then read back from the
 * stored JSON (spKasir, spProduk, spTxt), from toasts and from views, including KasirActivity's
 * static total views, which reflect the cart screen opened last. Clicks are followed by idle() so
 * posted main-looper work has run before anything is asserted.
 */
package com.talralio.calculatorbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Issue 8: receipt settings from the menu, the cart (add list and cart screen) and the payment.
 */
public class KasirTest extends JobBase {

    /**
     * One cart line for Kopi: 15000 × 1.00 less its 10% discount (1500) gives the total 13500; key
     * "0" marks it as the first line.
     */
    static final String KOPI_LINE = "{\"key\":\"0\",\"nama\":\"Kopi^MINUMAN\",\"harga\":\"15000\",\"jumlah\":\"1.00\",\"foto\":\"\",\"beli\":\"10000\",\"diskon\":\"10\",\"total\":\"13500\"}";
    /**
     * One cart line for Teh: 5000 × 2.50 with no discount gives 12500, so the two lines together
     * make the 26000 subtotal used across the tests.
     */
    static final String TEH_LINE = "{\"key\":\"1\",\"nama\":\"Teh\",\"harga\":\"5000\",\"jumlah\":\"2.50\",\"foto\":\"\",\"beli\":\"3000\",\"diskon\":\"0\",\"total\":\"12500\"}";

    // ---- helpers ----

    /** Types into the edit fields of the showing dialog, in screen order; null leaves one as is. */
    static void fill(String... texts) {
        // Fields are gathered depth-first from the dialog's decor view, so index 0 is the first
        // field in the tree; passing more texts than there are fields throws
        // IndexOutOfBoundsException.
        List<EditText> fields = all(dialog().getWindow().getDecorView(), EditText.class);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                fields.get(i).setText(texts[i]);
            }
        }
    }

    /**
     * Same as JobBase's text(Activity, int), but searches under any view, such as a dialog's decor
     * view or the payment sheet.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types into a rate field of the cart screen (the list rows reuse the id "diskon"). */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(R.id.lsubtotal).findViewById(id)).setText(s);
        // Runs whatever the text change posted on the main looper, so the recalculated totals can
        // be read right after.
        idle();
    }

    /**
     * A missing key reads as "[]", so an empty store gives a zero-length array instead of an
     * error.
     */
    static JSONArray json(String key) throws Exception {
        return new JSONArray(sp().getString(key, "[]"));
    }

    static void search(Activity a, String query) {
        // Lets frames pass first so the screen's SearchView is in the tree before it is looked up.
        settle();
        // Takes the first SearchView in tree order and throws if there is none; submit is false,
        // so only the query-text change is delivered.
        all(a.getWindow().getDecorView(), SearchView.class).get(0).setQuery(query, false);
        idle();
    }

    static boolean shows(View root, String text) {
        // Matches whole text only, so "Stok 10" would not match a view showing "Stok 10.00".
        return all(root, TextView.class).stream().anyMatch(t -> t.getText().toString().equals(text));
    }

    static void category(Activity a, int which) {
        settle();
        // findFirst().get() throws NoSuchElementException if no button with id btn_filter is laid
        // out.
        all(a.getWindow().getDecorView(), Button.class).stream().filter(b -> b.getId() == R.id.btn_filter).findFirst().get().performClick();
        idle();
        // Index 0 is the "ALL" entry in these tests and 1 the first category.
        choose(which);
    }

    static AddProdukActivity addList(KasirActivity kasir) {
        kasir.findViewById(R.id.add).performClick();
        idle();
        // next() asserts that the add list is the screen just started, then builds it with the
        // starting intent.
        return next(kasir, AddProdukActivity.class);
    }

    static RecyclerView list(Activity a) {
        // Both the add list and the cart screen use the id rcv for their list.
        return a.findViewById(R.id.rcv);
    }

    /** Opens the cart screen holding the Kopi and Teh lines of the issue (subtotal 26000). */
    static KasirActivity cartWithBoth() {
        // Products go in first so stock checks on the cart lines find Kopi and Teh.
        seedProducts();
        // The cart is stored before the screen opens so the screen starts with both lines.
        put("spKasir", "[" + KOPI_LINE + "," + TEH_LINE + "]");
        return open(R.id.kasir, KasirActivity.class);
    }

    /** Presses the save button and returns the payment sheet's view. */
    static View paySheet(KasirActivity kasir) {
        kasir.findViewById(R.id.save).performClick();
        idle();
        // The payment sheet is looked up by the fragment tag it is shown under.
        DialogFragment sheet = (DialogFragment) kasir.getSupportFragmentManager().findFragmentByTag("fragment_bottomsheet3");
        assertNotNull("payment sheet", sheet);
        // requireView throws IllegalStateException if the sheet has no view yet.
        return sheet.requireView();
    }

    static void pay(View sheet, String nama, String bayar) {
        ((EditText) sheet.findViewById(R.id.nama)).setText(nama);
        ((EditText) sheet.findViewById(R.id.bayar)).setText(bayar);
        // Saving from the sheet stores the sale or shows a toast; callers check which.
        sheet.findViewById(R.id.simpan).performClick();
        idle();
    }

    static String monthKey(Calendar c) {
        // Key of a month in the spTxt object, e.g. March 2030 gives "03-2030".
        return String.format("%02d-%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    static String prefix(Calendar c) {
        // Month and two-digit year, e.g. March 2030 gives "0330"; a receipt number is this prefix
        // followed by the sequence, so that month's first is "03301".
        return String.format("%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
    }

    /** Sets the receipt settings through the menu's settings dialog. */
    static void settings(String title, String subtitle, String footer, String admin, boolean... sw) {
        MenuActivity menu = menu();
        menu.findViewById(R.id.setting).performClick();
        idle();
        View v = dialog().getWindow().getDecorView();
        // The four texts go, in order, to the title, subtitle, footer and admin fields.
        fill(title, subtitle, footer, admin);
        // The sw values must come in this order and number at least seven, or the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.logo, R.id.bold, R.id.kandel, R.id.kapital, R.id.garis, R.id.besar, R.id.lebar};
        for (int i = 0; i < ids.length; i++) {
            ((Switch) v.findViewById(ids[i])).setChecked(sw[i]);
        }
        // The positive button stores the settings; the test then reads them from shared
        // preferences.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Opens the receipt of the month's receipt at index, as History's "Lihat" and Print do. */
    static PrintActivity receipt(String bulan, int index) {
        // The index travels as a String extra, not an int.
        Intent i = new Intent(context(), PrintActivity.class).putExtra("bulan", bulan).putExtra("index", String.valueOf(index));
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class, i).setup().get();
        idle();
        return p;
    }

    static float sp(TextView v) {
        // Converts the pixel text size back to sp, e.g. 36 px at a scaled density of 2 gives 18
        // sp; the name overloads JobBase's sp().
        return v.getTextSize() / v.getResources().getDisplayMetrics().scaledDensity;
    }

    // ---- job 1: menu and receipt settings ----

    @Test
    public void menuOpensScreensAndSettingsReachTheReceipt() throws Exception {
        MenuActivity menu = menu();
        // Parallel arrays: the button at i must start the screen at i.
        int[] buttons = {R.id.kasir, R.id.produk, R.id.histori, R.id.laporan};
        Class<?>[] screens = {KasirActivity.class, ProdukActivity.class, HistoriActivity.class, LaporanActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each click is checked
            // against its own intent.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // Switches: logo, bold, kandel, kapital on, garis off, besar and lebar on.
        settings("Toko Maju", "Jl. Merdeka 1", "Terima kasih", "Ani", true, true, true, true, false, true, true);
        assertEquals("Toko Maju", sp().getString("spTitle", null));
        assertEquals("Ani", sp().getString("spAdmin", null));
        assertTrue(sp().getBoolean("spBold", false) && sp().getBoolean("spBesar", false) && sp().getBoolean("spKapital", false));
        assertFalse(sp().getBoolean("spGaris", true));
        // lebar is read from a different preferences file, spKASIR, than the other settings.
        assertTrue(context().getSharedPreferences("spKASIR", 0).getBoolean("spLebar", false));
        // The dialog shows what was stored the next time it opens.
        menu = menu();
        menu.findViewById(R.id.setting).performClick();
        idle();
        View v = dialog().getWindow().getDecorView();
        assertEquals("Jl. Merdeka 1", text(v, R.id.subtitle));
        assertTrue(((Switch) v.findViewById(R.id.lebar)).isChecked());
        assertFalse(((Switch) v.findViewById(R.id.garis)).isChecked());
        // Closes the dialog without storing anything again.
        press(AlertDialog.BUTTON_NEGATIVE);

        // A sale, then "Print": the receipt shows the settings.
        KasirActivity kasir = cartWithBoth();
        // Pays for the 26000 cart; no rates have been set in this test.
        pay(paySheet(kasir), "Budi", "50000");
        // Entry 0 of the saved dialog is "Print", which starts the receipt screen.
        choose(0);
        PrintActivity print = next(kasir, PrintActivity.class);
        assertEquals("Toko Maju", text(print, R.id.title));
        assertEquals("Jl. Merdeka 1", text(print, R.id.subtitle));
        assertEquals("Terima kasih", text(print, R.id.footer));
        // The admin name is expected with a leading space.
        assertEquals(" Ani", text(print, R.id.kasir));
        assertEquals(View.VISIBLE, print.findViewById(R.id.lkasir).getVisibility());
        assertEquals(View.VISIBLE, print.findViewById(R.id.logo).getVisibility());
        // Upper case because kapital is on; with it off the other test expects "Kasir:".
        assertEquals("KASIR:", text(print, R.id.t1));
        // With garis off, the g1 line's text is expected in the bodas color.
        assertEquals(print.getColor(R.color.bodas), ((TextView) print.findViewById(R.id.g1)).getCurrentTextColor());
        // bold + besar: activity_print_bold2 (title 18sp); 80 mm paper with the dot font: 370 dp.
        assertEquals(18f, sp((TextView) print.findViewById(R.id.title)), 0.01);
        // With lebar on pwd is 576; with it off the other test expects 384.
        assertEquals(576, print.pwd);
        // 370 dp converted to pixels; the int cast drops any fraction, as a layout width needs.
        assertEquals((int) (370 * print.getResources().getDisplayMetrics().density), print.findViewById(R.id.shot).getLayoutParams().width);
    }

    /** The four receipt layouts follow bold and besar; logo, kapital, kandel and paper follow theirs. */
    @Test
    public void receiptLayoutFollowsBoldAndBesar() throws Exception {
        // One stored receipt under 01-2030 at index 0 lets receipt() open it without making a
        // sale.
        put("spTxt", "{\"01-2030\":[{\"no\":\"01301\",\"nama\":\"\",\"tanggal\":\"01/01/2030 10:00\",\"servis\":\"\",\"pajak\":\"\",\"diskon\":\"\","
                + "\"subtotal\":\"13500\",\"hdiskon\":\"0\",\"hpajak\":\"0\",\"hservis\":\"0\",\"total\":\"13500\",\"bayar\":\"13500\",\"data\":[" + KOPI_LINE + "]}]}");
        // bold, besar -> title size of activity_print_bold2, activity_print_bold, activity_print2, activity_print
        boolean[][] cases = {{true, true}, {true, false}, {false, true}, {false, false}};
        // Expected title sizes, in the same order as cases.
        float[] titleSp = {18, 15, 19, 16};
        for (int i = 0; i < cases.length; i++) {
            // Switches per case: logo off, bold from the case, kandel on, kapital off, garis on,
            // besar from the case, lebar off; the empty admin hides the cashier row.
            settings("T", "S", "F", "", false, cases[i][0], true, false, true, cases[i][1], false);
            PrintActivity print = receipt("01-2030", 0);
            assertEquals("case " + i, titleSp[i], sp((TextView) print.findViewById(R.id.title)), 0.01);
            assertEquals(View.GONE, print.findViewById(R.id.logo).getVisibility());
            assertEquals(View.GONE, print.findViewById(R.id.lkasir).getVisibility());
            assertEquals("Kasir:", text(print, R.id.t1));
            assertEquals(384, print.pwd);
        }
    }

    // ---- job 2: adding to the cart ----

    @Test
    public void cartAddsByTapAndByLongPress() throws Exception {
        seedProducts();
        KasirActivity kasir = open(R.id.kasir, KasirActivity.class);
        AddProdukActivity add = addList(kasir);
        assertEquals(2, list(add).getAdapter().getItemCount());
        // A tap adds one unit at the product's price less its discount: 15000 − 10% = 13500.
        touch(list(add), 0, false);
        JSONObject kopi = json("spKasir").getJSONObject(0);
        assertEquals("0", kopi.getString("key"));
        assertEquals("1.00", kopi.getString("jumlah"));
        assertEquals("13500", kopi.getString("total"));
        // The add list closes itself once a line is added.
        assertTrue(add.isFinishing());

        add = addList(kasir);
        // Kopi is already in the cart, so only Teh is listed, and the subtitle shows the category
        // and the count.
        assertEquals(1, list(add).getAdapter().getItemCount());
        assertEquals("ALL: 1", add.getSupportActionBar().getSubtitle().toString());
        // A long press opens the quantity dialog, which shows the product's stock.
        touch(list(add), 0, true);
        assertTrue(shows(dialog().getWindow().getDecorView(), "Stok 10.00"));
        // The second and third fields take the whole and fractional parts, so "2" and "5" make
        // 2.50; the first and fourth stay as they are.
        fill(null, "2", "5", null);
        press(AlertDialog.BUTTON_POSITIVE);
        JSONObject teh = json("spKasir").getJSONObject(1);
        assertEquals("1", teh.getString("key"));
        assertEquals("2.50", teh.getString("jumlah"));
        // 5000 × 2.50 = 12500 with no discount.
        assertEquals("12500", teh.getString("total"));
        assertTrue(add.isFinishing());
        settle();
        assertEquals(2, list(kasir).getAdapter().getItemCount());
        // 13500 + 12500 = 26000, shown with a dot as the thousands separator.
        assertEquals("26.000", KasirActivity.tSubtotal.getText().toString());
    }

    /** Stock, empty input and rounding rules of the add dialog, and a product with too little stock. */
    @Test
    public void cartAddRefusesAndRounds() throws Exception {
        // Gula has only 0.50 in stock, less than the 1 a tap adds.
        put("spProduk", "[{\"id\":\"1\",\"nama\":\"Gula\",\"harga\":\"333\",\"stok\":\"0.50\",\"foto\":\"\",\"beli\":\"300\",\"diskon\":\"0\"},"
                + "{\"id\":\"2\",\"nama\":\"Teh\",\"harga\":\"5000\",\"stok\":\"10.00\",\"foto\":\"\",\"beli\":\"3000\",\"diskon\":\"0\"}]");
        KasirActivity kasir = open(R.id.kasir, KasirActivity.class);
        AddProdukActivity add = addList(kasir);
        touch(list(add), 0, false);
        assertEquals("Stok kurang...", toast());
        touch(list(add), 1, true);
        // 10.5 exceeds Teh's stock of 10.00.
        fill(null, "10", "5", null);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Stok kurang...", toast());
        touch(list(add), 1, true);
        // A whole part of 0 with an empty fraction is refused as empty.
        fill(null, "0", "", null);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Jangan kosong...", toast());
        // The refusals store nothing and leave the add list open.
        assertEquals(0, json("spKasir").length());
        assertFalse(add.isFinishing());
        // 0.50 x 333 = 166.5 rounds half-even to 166; then 10% off leaves 149.4 -> "149".
        touch(list(add), 0, true);
        // 0.5 of Gula with 10 in the fourth field as the discount.
        fill(null, "0", "5", "10");
        press(AlertDialog.BUTTON_POSITIVE);
        JSONObject gula = json("spKasir").getJSONObject(0);
        assertEquals("0.50", gula.getString("jumlah"));
        assertEquals("10", gula.getString("diskon"));
        assertEquals("149", gula.getString("total"));
    }

    @Test
    public void addListSearchAndCategoryFilter() throws Exception {
        seedProducts();
        // Adds Susu, whose category after "^" is stored in lower case.
        put("spProduk", json("spProduk").put(new JSONObject("{\"id\":\"333\",\"nama\":\"Susu^minuman\",\"harga\":\"8000\",\"stok\":\"5.00\",\"foto\":\"\",\"beli\":\"6000\",\"diskon\":\"0\"}")).toString());
        KasirActivity kasir = open(R.id.kasir, KasirActivity.class);
        AddProdukActivity add = addList(kasir);
        // Entry 1 is the MINUMAN category, which holds both Kopi and Susu.
        category(add, 1);
        assertEquals("a category stored in lower case is the same category", "MINUMAN: 2", add.getSupportActionBar().getSubtitle().toString());
        assertEquals(2, list(add).getAdapter().getItemCount());
        touch(list(add), 0, false);
        assertEquals("Kopi^MINUMAN", json("spKasir").getJSONObject(0).getString("nama"));
        // Empties the cart so all three products are listed again.
        put("spKasir", "[]");
        add = addList(kasir);
        category(add, 1);
        // Going back to entry 0 lifts the filter, so all three return.
        category(add, 0);
        assertEquals("ALL: 3", add.getSupportActionBar().getSubtitle().toString());
        // "TE" is expected to match only Teh.
        search(add, "TE");
        assertEquals(1, list(add).getAdapter().getItemCount());
        touch(list(add), 0, false);
        assertEquals("Teh", json("spKasir").getJSONObject(0).getString("nama"));
        // The key is "1" although the cart was empty, so it is not the position in the cart.
        assertEquals("1", json("spKasir").getJSONObject(0).getString("key"));
        assertTrue(add.isFinishing());
    }

    // ---- job 3: the cart screen ----

    @Test
    public void cartScreenTotalsAndRatesComeBack() throws Exception {
        KasirActivity kasir = cartWithBoth();
        // Service 10% of 26000 = 2600, tax 11% of 26000 = 2860 (taken on the subtotal, not on
        // subtotal plus service), discount 5% = 1300; total 26000 + 2600 + 2860 − 1300 = 30160.
        type(kasir, R.id.servis, "10");
        type(kasir, R.id.pajak, "11");
        type(kasir, R.id.diskon, "5");
        assertEquals("26.000", KasirActivity.tSubtotal.getText().toString());
        assertEquals("2.600", KasirActivity.hServis.getText().toString());
        assertEquals("2.860", KasirActivity.hPajak.getText().toString());
        assertEquals("-1.300", KasirActivity.hDiskon.getText().toString());
        assertEquals("30.160", KasirActivity.tTotal.getText().toString());

        // A newly opened cart screen shows the rates typed before and the same total.
        kasir = open(R.id.kasir, KasirActivity.class);
        assertEquals("10", text(kasir, R.id.servis));
        assertEquals("11", text(kasir, R.id.pajak));
        // Looked up inside lsubtotal because the list rows also use the id diskon.
        assertEquals("5", text(kasir.findViewById(R.id.lsubtotal), R.id.diskon));
        assertEquals("30.160", KasirActivity.tTotal.getText().toString());
        // Rates round to whole rupiah: 7% of 26000 = 1820, 2.5% -> 650; emptied fields count 0.
        type(kasir, R.id.servis, "");
        type(kasir, R.id.pajak, "7");
        type(kasir, R.id.diskon, "2.5");
        assertEquals("1.820", KasirActivity.hPajak.getText().toString());
        assertEquals("-650", KasirActivity.hDiskon.getText().toString());
        // 26000 + 0 + 1820 − 650 = 27170.
        assertEquals("27.170", KasirActivity.tTotal.getText().toString());
    }

    @Test
    public void cartLinesEditDeleteAndSearch() throws Exception {
        KasirActivity kasir = cartWithBoth();
        RecyclerView rv = list(kasir);
        // Tap on Teh: price 4000, quantity 3,25, discount 10 -> 13000 - 1300.
        touch(rv, 1, false);
        // Fields are price, whole, fraction and discount.
        fill("4000", "3", "25", "10");
        press(AlertDialog.BUTTON_POSITIVE);
        JSONObject teh = json("spKasir").getJSONObject(1);
        assertEquals("3.25", teh.getString("jumlah"));
        assertEquals("4000", teh.getString("harga"));
        assertEquals("11700", teh.getString("total"));
        // 13500 + 11700 = 25200.
        assertEquals("25.200", KasirActivity.tSubtotal.getText().toString());
        // Over Kopi's stock of 12.50.
        touch(rv, 0, false);
        // 12.60 exceeds Kopi's 12.50 in stock, so the line keeps its quantity.
        fill(null, "12", "60", null);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Stok kurang...", toast());
        assertEquals("1.00", json("spKasir").getJSONObject(0).getString("jumlah"));

        // A search leaves Teh alone on the list; a tap on it still edits Teh.
        search(kasir, "teh");
        // Only the Teh row is left on the list.
        assertEquals(1, rv.getAdapter().getItemCount());
        touch(rv, 0, false);
        fill(null, "1", "", "0");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1.00", json("spKasir").getJSONObject(1).getString("jumlah"));
        assertEquals("13500", json("spKasir").getJSONObject(0).getString("total"));
        search(kasir, "");
        // Clears and repeats the search so the list again holds only Teh before the long press.
        search(kasir, "teh");
        touch(rv, 0, true);
        // A long press and the positive button delete the line.
        press(AlertDialog.BUTTON_POSITIVE);
        JSONArray cart = json("spKasir");
        assertEquals(1, cart.length());
        assertEquals("Kopi^MINUMAN", cart.getJSONObject(0).getString("nama"));
        // Only Kopi's 13500 remains.
        assertEquals("13.500", KasirActivity.tSubtotal.getText().toString());
    }

    @Test
    public void dateAndTimePickersSetTheSaleTime() throws Exception {
        Calendar when = Calendar.getInstance();
        // Two months back, so the sale lands under another month key than today's.
        when.add(Calendar.MONTH, -2);
        KasirActivity kasir = cartWithBoth();
        // The time button opens a date picker, then a time picker once the date is confirmed.
        kasir.findViewById(R.id.waktu).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Expected date format: day/month/year then hour:minute.
        String tanggal = String.format("03/%02d/%d 07:05", when.get(Calendar.MONTH) + 1, when.get(Calendar.YEAR));
        assertEquals(tanggal, text(kasir, R.id.date));

        // An empty name and payment are accepted, and the payment is stored as "".
        pay(paySheet(kasir), "", "");
        // Stored under the month of the chosen date, not of today.
        JSONObject saved = new JSONObject(sp().getString("spTxt", "{}")).getJSONArray(monthKey(when)).getJSONObject(0);
        assertEquals(tanggal, saved.getString("tanggal"));
        // The first receipt of that month ends in 1.
        assertEquals(prefix(when) + "1", saved.getString("no"));
        assertEquals("", saved.getString("bayar"));
    }

    // ---- job 4: payment ----

    @Test
    public void payStoresReceiptLowersStockAndLeaves() throws Exception {
        seedProducts();
        KasirActivity kasir = open(R.id.kasir, KasirActivity.class);
        // Saving an empty cart is refused with a toast.
        kasir.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Masih kosong...", toast());

        kasir = cartWithBoth();
        type(kasir, R.id.servis, "10");
        type(kasir, R.id.pajak, "11");
        type(kasir, R.id.diskon, "5");
        View sheet = paySheet(kasir);
        assertEquals("Total Rp.30.160", text(sheet, R.id.total));
        // 20000 is less than the 30160 total, so nothing is stored.
        pay(sheet, "Budi", "20000");
        assertEquals("Jumlah bayar kurang...", toast());
        assertEquals("{}", sp().getString("spTxt", "{}"));
        ((EditText) sheet.findViewById(R.id.bayar)).setText(".");
        // A lone "." counts as no payment, so the change shows 0.
        assertEquals("0", text(sheet, R.id.kembali));
        ((EditText) sheet.findViewById(R.id.bayar)).setText("50000");
        // 50000 − 30160 = 19840.
        assertEquals("19.840", text(sheet, R.id.kembali));
        // After a tap on t1 the change reads 0.
        sheet.findViewById(R.id.t1).performClick();
        assertEquals("0", text(sheet, R.id.kembali));
        sheet.findViewById(R.id.t4).performClick(); // 20.000 is too little
        assertEquals("Jumlah bayar kurang...", toast());
        // t5 fills in 50000.
        sheet.findViewById(R.id.t5).performClick();
        assertEquals("50000", text(sheet, R.id.bayar));
        assertEquals("19.840", text(sheet, R.id.kembali));
        ((EditText) sheet.findViewById(R.id.bayar)).setText("50.000");
        // A dot in the amount is read as a thousands separator, so "50.000" still gives 19840
        // change.
        assertEquals("19.840", text(sheet, R.id.kembali));
        sheet.findViewById(R.id.simpan).performClick();
        idle();

        Calendar now = Calendar.getInstance();
        JSONObject r = new JSONObject(sp().getString("spTxt", "{}")).getJSONArray(monthKey(now)).getJSONObject(0);
        assertEquals(prefix(now) + "1", r.getString("no"));
        assertEquals("Budi", r.getString("nama"));
        assertEquals("10|11|5", r.getString("servis") + "|" + r.getString("pajak") + "|" + r.getString("diskon"));
        assertEquals("26000|2600|2860|1300|30160|50000", r.getString("subtotal") + "|" + r.getString("hservis") + "|"
                + r.getString("hpajak") + "|" + r.getString("hdiskon") + "|" + r.getString("total") + "|" + r.getString("bayar"));
        JSONArray lines = r.getJSONArray("data");
        assertEquals(2, lines.length());
        assertEquals("2.50", lines.getJSONObject(1).getString("jumlah"));
        // Stored receipt lines drop the cart's key field.
        assertFalse(lines.getJSONObject(0).has("key"));
        // Stock drops by the sold amounts: 12.50 − 1 = 11.50 and 10.00 − 2.50 = 7.50.
        assertEquals("11.50", json("spProduk").getJSONObject(0).getString("stok"));
        assertEquals("7.50", json("spProduk").getJSONObject(1).getString("stok"));
        assertEquals(0, json("spKasir").length());
        // Entry 1 of the saved dialog goes back to the menu.
        choose(1);
        Intent back = shadowOf(kasir).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());

        // The next sale of the month is number 2, and "Print" opens it.
        put("spKasir", "[" + TEH_LINE + "]");
        // With the kept rates: 12500 + 1250 + 1375 − 625 = 14500, so 20000 is enough.
        kasir = open(R.id.kasir, KasirActivity.class);
        pay(paySheet(kasir), "", "20000"); // 12500 with the kept rates: 14500
        choose(0);
        PrintActivity print = next(kasir, PrintActivity.class);
        // The receipt shows only the sequence after "#", without the month prefix.
        assertEquals("#" + 2, text(print, R.id.resi));
        assertEquals(prefix(now) + "2", new JSONObject(sp().getString("spTxt", "{}")).getJSONArray(monthKey(now)).getJSONObject(1).getString("no"));
        // Another 2.50 of Teh: 7.50 − 2.50 = 5.00.
        assertEquals("5.00", json("spProduk").getJSONObject(1).getString("stok"));
    }

    /** Numbers continue from the month's last receipt, not from the count; other months don't count. */
    @Test
    public void receiptNumberContinuesFromTheMonthsLast() throws Exception {
        Calendar now = Calendar.getInstance();
        String p = prefix(now);
        // Template of a stored receipt; %s takes the receipt number.
        String old = "{\"no\":\"%s\",\"nama\":\"\",\"tanggal\":\"\",\"servis\":\"\",\"pajak\":\"\",\"diskon\":\"\",\"subtotal\":\"1\",\"hdiskon\":\"0\","
                + "\"hpajak\":\"0\",\"hservis\":\"0\",\"total\":\"1\",\"bayar\":\"1\",\"data\":[]}";
        // This month holds one receipt numbered ...12, and 01-1999 holds two.
        put("spTxt", "{\"" + monthKey(now) + "\":[" + String.format(old, p + "12") + "],\"01-1999\":["
                + String.format(old, "01995") + "," + String.format(old, "01996") + "]}");
        KasirActivity kasir = cartWithBoth();
        pay(paySheet(kasir), "", "");
        JSONArray month = new JSONObject(sp().getString("spTxt", "{}")).getJSONArray(monthKey(now));
        // Continues from 12 to 13; counting this month's receipts would have given 2.
        assertEquals(p + "13", month.getJSONObject(1).getString("no"));
        // The other month's receipts are left as they were.
        assertEquals(2, new JSONObject(sp().getString("spTxt", "{}")).getJSONArray("01-1999").length());
    }
}
