package com.talralio.calculatorbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 11 and 12 (history and sales report) and the scanner screen's menu.
 */
public class HistoriTest extends JobBase {

    static final Calendar TODAY = Calendar.getInstance();
    /** Another day of the same month, so only the day filter tells the two sales apart. */
    static final Calendar OTHER = other();

    static Calendar other() {
        Calendar c = (Calendar) TODAY.clone();
        c.set(Calendar.DAY_OF_MONTH, TODAY.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        return c;
    }

    // ---- the jobs, through the app's own screens -------------------------------------------

    @Test
    public void saleFromKasirShowsInHistoriAndLaporan() throws Exception {
        KasirActivity kasir = sale();
        choose(1);
        JSONObject saved = new JSONObject(sp().getString("spTxt", "{}")).getJSONArray(month(TODAY)).getJSONObject(0);
        assertEquals("30160", saved.getString("total"));
        MenuActivity menu = next(kasir, MenuActivity.class);

        menu.findViewById(R.id.histori).performClick();
        idle();
        HistoriActivity h = next(menu, HistoriActivity.class);
        assertEquals("Rp.30.160", text(h, R.id.total));
        assertEquals("1 Transaksi", text(h, R.id.transaksi));
        assertEquals(date(TODAY), h.getSupportActionBar().getSubtitle().toString());
        assertEquals("[1, 1, Budi, Rp.30.160, " + saved.getString("tanggal").split(" ")[1] + "]", rows(h).toString());

        menu.findViewById(R.id.laporan).performClick();
        idle();
        LaporanActivity l = next(menu, LaporanActivity.class);
        assertEquals("Rp.26.000", text(l, R.id.total));
        assertEquals("2 Produk", text(l, R.id.transaksi));
        assertEquals("Rp.8.500", text(l, R.id.laba));
        assertEquals("[K, Kopi, 1, Rp.13.500, Rp.3.500, T, Teh, 2,50, Rp.12.500, Rp.5.000]", rows(l).toString());
    }

    @Test
    public void historiFiltersByDayAndSearch() throws Exception {
        seed(budi(TODAY), struk(2, "Ani", OTHER, "5000", "", teh("1.00", "5000")));
        HistoriActivity h = open(R.id.histori, HistoriActivity.class);
        assertEquals("[1, 1, Budi, Rp.30.160, 13:07]", rows(h).toString());

        pickDate(h, OTHER);
        assertEquals(date(OTHER), h.getSupportActionBar().getSubtitle().toString());
        assertEquals("Rp.5.000", text(h, R.id.total));
        assertEquals("[1, 2, Ani, Rp.5.000, 09:30]", rows(h).toString());

        pickDate(h, TODAY);
        search(h, "budi");
        assertEquals("Rp.30.160", text(h, R.id.total));
        assertEquals("1 Transaksi", text(h, R.id.transaksi));
        assertEquals(5, rows(h).size());
        search(h, "xyz");
        assertEquals("Rp.0", text(h, R.id.total));
        assertEquals("0 Transaksi", text(h, R.id.transaksi));
        assertEquals(0, rows(h).size());
    }

    @Test
    public void lihatOpensTheReceipt() throws Exception {
        seed(struk(1, "Ani", TODAY, "5000", "", teh("1.00", "5000")), budi(TODAY));
        HistoriActivity h = open(R.id.histori, HistoriActivity.class);
        touch(h.findViewById(R.id.rcv), 1, false);
        choose(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the wait box closes", !ShadowDialog.getLatestDialog().isShowing());
        Intent intent = shadowOf(h).peekNextStartedActivity();
        assertEquals(month(TODAY), intent.getStringExtra("bulan"));
        assertEquals("0", intent.getStringExtra("index"));
        next(h, PrintActivity.class);
    }

    /** A tap on a row found by search must delete that receipt, not the one at the row's place. */
    @Test
    public void hapusRemovesTheTappedReceipt() throws Exception {
        seed(budi(TODAY), struk(2, "Ani", TODAY, "5000", "", teh("1.00", "5000")), struk(3, "Cici", OTHER, "7000", "10000"));
        HistoriActivity h = open(R.id.histori, HistoriActivity.class);
        search(h, "budi");
        touch(h.findViewById(R.id.rcv), 0, false);
        choose(1);
        press(DialogInterface.BUTTON_POSITIVE);
        JSONArray left = new JSONObject(sp().getString("spTxt", "")).getJSONArray(month(TODAY));
        assertEquals(2, left.length());
        assertEquals("Ani", left.getJSONObject(0).getString("nama"));
        assertEquals("Cici", left.getJSONObject(1).getString("nama"));
        assertEquals("[1, 2, Ani, Rp.5.000, 09:30]", rows(h).toString());
        assertEquals("1 Transaksi", text(h, R.id.transaksi));
    }

    @Test
    public void xlsExportsEveryReceiptOfTheMonth() throws Exception {
        Calendar before = (Calendar) TODAY.clone();
        before.add(Calendar.MONTH, -1);
        JSONObject store = new JSONObject()
                .put(month(TODAY), new JSONArray().put(budi(TODAY)).put(struk(2, "Ani^VIP", OTHER, "5000", "", teh("1.00", "5000"))))
                .put(month(before), new JSONArray().put(struk(1, "Lama", before, "9000", "9000")));
        put("spTxt", store.toString());
        HistoriActivity h = open(R.id.histori, HistoriActivity.class);
        h.findViewById(R.id.xl).performClick();
        idle();

        File xls = new File(context().getExternalFilesDir(null), "strukbon/strukbon-laporan.xls");
        Intent share = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.ms-excel", share.getType());
        assertEquals(xls.length(), context().getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).available());
        List<List<String>> sheet = read(xls);
        assertEquals(4, sheet.size());
        assertEquals(String.format("%02d/%d", TODAY.get(Calendar.MONTH) + 1, TODAY.get(Calendar.YEAR)), sheet.get(0).get(0));
        assertEquals("[NO, NOTA, DATE, PELANGGAN, PRODUK, SUBTOTAL, DISKON, SERVIS, PAJAK, TOTAL, BAYAR, KEMBALI]", sheet.get(1).toString());
        List<String> budi = sheet.get(2);
        assertEquals("[1, 1, " + date(TODAY) + " 13:07, Budi]", budi.subList(0, 4).toString());
        assertEquals(budi(TODAY).getJSONArray("data").toString(), budi.get(4));
        assertEquals("[26000, 5, 10, 11, 30160, 50000, 19840]", budi.subList(5, 12).toString());
        assertEquals("[2, 2, " + date(OTHER) + " 09:30, Ani]", sheet.get(3).subList(0, 4).toString());
        assertEquals("no payment typed: paid is the total, no change", "[5000, 5000, 0]", sheet.get(3).subList(9, 12).toString());
    }

    /** A month with no receipts is a month without sales, in the list, the totals and the export. */
    @Test
    public void historiMonthWithoutSales() throws Exception {
        Calendar before = (Calendar) TODAY.clone();
        before.add(Calendar.MONTH, -1);
        seed(budi(TODAY));
        HistoriActivity h = open(R.id.histori, HistoriActivity.class);
        pickDate(h, before);
        assertEquals("[Rp.0, 0 Transaksi, 0]", List.of(text(h, R.id.total), text(h, R.id.transaksi), rows(h).size()).toString());
        h.findViewById(R.id.xl).performClick();
        idle();
        assertEquals(Intent.ACTION_SEND, shadowOf(h).getNextStartedActivity().getAction());
        List<List<String>> sheet = read(new File(context().getExternalFilesDir(null), "strukbon/strukbon-laporan.xls"));
        assertEquals(String.format("%02d/%d", before.get(Calendar.MONTH) + 1, before.get(Calendar.YEAR)), sheet.get(0).get(0));
        assertEquals(2, sheet.size());
    }

    @Test
    public void laporanMonthWithoutSales() throws Exception {
        Calendar before = (Calendar) TODAY.clone();
        before.add(Calendar.MONTH, -1);
        seed(budi(TODAY));
        LaporanActivity l = open(R.id.laporan, LaporanActivity.class);
        pickDate(l, before);
        assertEquals("[Rp.0, 0 Produk, Rp.0, 0]", List.of(text(l, R.id.total), text(l, R.id.transaksi), text(l, R.id.laba), rows(l).size()).toString());
        l.findViewById(R.id.xl).performClick();
        idle();
        assertEquals(Intent.ACTION_SEND, shadowOf(l).getNextStartedActivity().getAction());
        List<List<String>> sheet = read(new File(context().getExternalFilesDir(null), "strukbon/strukbon-penjualan.xls"));
        assertEquals(date(before), sheet.get(0).get(0));
        assertEquals(2, sheet.size());
    }

    @Test
    public void noSalesYet() {
        LaporanActivity l = open(R.id.laporan, LaporanActivity.class);
        assertEquals("[Rp.0, 0 Produk, Rp.0]", List.of(text(l, R.id.total), text(l, R.id.transaksi), text(l, R.id.laba)).toString());
        l.findViewById(R.id.xl).performClick();
        idle();
        assertTrue(new File(context().getExternalFilesDir(null), "strukbon/strukbon-penjualan.xls").isFile());
        assertEquals(Intent.ACTION_SEND, shadowOf(l).getNextStartedActivity().getAction());
        HistoriActivity h = open(R.id.histori, HistoriActivity.class);
        assertEquals("Rp.0", text(h, R.id.total));
        assertEquals("0 Transaksi", text(h, R.id.transaksi));
        h.findViewById(R.id.xl).performClick();
        idle();
        assertEquals("Data masih kosong...", ShadowToast.getTextOfLatestToast());
        h.findViewById(R.id.db).performClick();
        idle();
        choose(0);
        assertEquals(null, shadowOf(h).getNextStartedActivity());
        assertTrue(!new File(context().getExternalFilesDir(null), "strukbon/strukbon-histori.txt").exists());
        h.findViewById(R.id.db).performClick();
        idle();
        choose(1);
        assertEquals("Cara Restore Data", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("{}", sp().getString("spTxt", "{}"));
    }

    @Test
    public void backupDeleteAllAndRestore() throws Exception {
        seed(budi(TODAY));
        String stored = sp().getString("spTxt", "");
        HistoriActivity h = open(R.id.histori, HistoriActivity.class);
        h.findViewById(R.id.db).performClick();
        idle();
        choose(0);
        File txt = new File(context().getExternalFilesDir(null), "strukbon/strukbon-histori.txt");
        assertEquals(stored + "\n", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
        Intent share = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        h.findViewById(R.id.db).performClick();
        idle();
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{}", sp().getString("spTxt", ""));
        HistoriActivity emptied = next(h, HistoriActivity.class);
        assertEquals("0 Transaksi", text(emptied, R.id.transaksi));
        assertEquals(0, rows(emptied).size());

        emptied.findViewById(R.id.db).performClick();
        idle();
        choose(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new JSONObject(stored).toString(), new JSONObject(sp().getString("spTxt", "")).toString());
        HistoriActivity restored = next(emptied, HistoriActivity.class);
        assertEquals("Rp.30.160", text(restored, R.id.total));
        assertEquals("[1, 1, Budi, Rp.30.160, 13:07]", rows(restored).toString());
    }

    @Test
    public void laporanMergesByNameSearchesAndExports() throws Exception {
        seed(budi(TODAY),
                struk(2, "Ani", TODAY, "12000", "20000", kopi("0.50", "6750"), teh("1.00", "5000")),
                struk(3, "Cici", OTHER, "5000", "", teh("1.00", "5000")));
        LaporanActivity l = open(R.id.laporan, LaporanActivity.class);
        // Kopi 1 + 0,50 = 1,50 for 20250, cost 15000; Teh 2,50 + 1 = 3,50 for 17500, cost 10500.
        assertEquals("[Kopi, 1,50, Rp.20.250, Rp.5.250, Teh, 3,50, Rp.17.500, Rp.7.000]", rows(l).toString());
        assertEquals("Rp.37.750", text(l, R.id.total));
        assertEquals("2 Produk", text(l, R.id.transaksi));
        assertEquals("Rp.12.250", text(l, R.id.laba));

        search(l, "te");
        assertEquals("[Teh, 3,50, Rp.17.500, Rp.7.000]", rows(l).toString());
        assertEquals("Rp.17.500", text(l, R.id.total));
        assertEquals("1 Produk", text(l, R.id.transaksi));
        assertEquals("Rp.7.000", text(l, R.id.laba));
        search(l, "");
        assertEquals(8, rows(l).size());

        l.findViewById(R.id.xl).performClick();
        idle();
        Intent share = shadowOf(l).getNextStartedActivity();
        assertEquals("application/vnd.ms-excel", share.getType());
        List<List<String>> sheet = read(new File(context().getExternalFilesDir(null), "strukbon/strukbon-penjualan.xls"));
        assertEquals(date(TODAY), sheet.get(0).get(0));
        assertEquals("[NO, NAMA, HARGA BELI, HARGA JUAL, JUMLAH, DISKON, TOTAL, LABA]", sheet.get(1).toString());
        assertEquals("[1, Kopi^MINUMAN, 10000, 15000, 1.50, 10, 20250, 5250]", sheet.get(2).toString());
        assertEquals("[2, Teh, 3000, 5000, 3.50, 0, 17500, 7000]", sheet.get(3).toString());
        assertEquals(4, sheet.size());

        pickDate(l, OTHER);
        assertEquals("[Teh, 1, Rp.5.000, Rp.2.000]", rows(l).toString());
        assertEquals("1 Produk", text(l, R.id.transaksi));
    }

    @Test
    public void scannerMenuAboutRateShare() throws Exception {
        KasirActivity kasir = open(R.id.kasir, KasirActivity.class);
        kasir.findViewById(R.id.sken).performClick();
        idle();
        BarcodeActivity scan = next(kasir, BarcodeActivity.class);
        MenuBuilder menu = new MenuBuilder(scan);
        scan.onCreateOptionsMenu(menu);

        scan.onOptionsItemSelected(menu.findItem(R.id.action_about));
        idle();
        Dialog about = dialog();
        List<String> texts = new ArrayList<>();
        for (TextView t : all(about.getWindow().getDecorView(), TextView.class)) {
            texts.add(t.getText().toString());
        }
        assertTrue(texts.toString(), texts.contains(scan.getString(R.string.app_name)) && texts.contains("Versi 1.10.8"));
        press(DialogInterface.BUTTON_NEGATIVE);

        String link = "https://play.google.com/store/apps/details?id=com.talralio.calculatorbon";
        scan.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        Intent rate = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(link), rate.getData());

        scan.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent chooser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- receipts of the shape ModalBayar stores ---------------------------------------------

    static String month(Calendar c) {
        return String.format("%02d-%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    static String date(Calendar c) {
        return String.format("%02d/%02d/%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    static JSONObject line(String nama, String harga, String jumlah, String beli, String diskon, String total) throws Exception {
        return new JSONObject().put("nama", nama).put("harga", harga).put("jumlah", jumlah).put("foto", "")
                .put("beli", beli).put("diskon", diskon).put("total", total);
    }

    static JSONObject kopi(String jumlah, String total) throws Exception {
        return line("Kopi^MINUMAN", "15000", jumlah, "10000", "10", total);
    }

    static JSONObject teh(String jumlah, String total) throws Exception {
        return line("Teh", "5000", jumlah, "3000", "0", total);
    }

    /** Receipt number n of c's month, at 09:30 unless it is Budi's, with no service, tax or discount. */
    static JSONObject struk(int n, String nama, Calendar c, String total, String bayar, JSONObject... lines) throws Exception {
        String no = String.format("%02d", c.get(Calendar.MONTH) + 1) + String.valueOf(c.get(Calendar.YEAR)).replaceAll("^20", "") + n;
        JSONArray data = new JSONArray();
        for (JSONObject l : lines) {
            data.put(l);
        }
        return new JSONObject().put("no", no).put("nama", nama).put("tanggal", date(c) + " 09:30")
                .put("servis", "").put("pajak", "").put("diskon", "").put("subtotal", total)
                .put("hdiskon", "0").put("hpajak", "0").put("hservis", "0")
                .put("total", total).put("bayar", bayar).put("data", data);
    }

    /** The sale of the cart issue: Kopi 1 and Teh 2,50, discount 5, service 10, tax 11. */
    static JSONObject budi(Calendar c) throws Exception {
        return struk(1, "Budi", c, "30160", "50000", kopi("1.00", "13500"), teh("2.50", "12500"))
                .put("tanggal", date(c) + " 13:07").put("servis", "10").put("pajak", "11").put("diskon", "5")
                .put("subtotal", "26000").put("hdiskon", "1300").put("hpajak", "2860").put("hservis", "2600");
    }

    /** Stores the receipts in their months, in the order given. */
    static void seed(JSONObject... receipts) throws Exception {
        JSONObject txt = new JSONObject();
        for (JSONObject r : receipts) {
            String[] d = r.getString("tanggal").split("[/ ]");
            String key = d[1] + "-" + d[2];
            if (!txt.has(key)) {
                txt.put(key, new JSONArray());
            }
            txt.getJSONArray(key).put(r);
        }
        put("spTxt", txt.toString());
    }

    // ---- reading and driving the screens -----------------------------------------------------

    /** The shown texts of every row of the list, in order. */
    static List<String> rows(AppCompatActivity a) {
        RecyclerView rv = a.findViewById(R.id.rcv);
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (TextView t : all(rv.getChildAt(i), TextView.class)) {
                if (t.isShown() && t.getText().length() > 0 && !t.getText().toString().startsWith("Jumlah")
                        && !t.getText().toString().startsWith("Laba")) {
                    out.add(t.getText().toString());
                }
            }
        }
        return out;
    }

    static void layout(View v) {
        idle();
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    static void pickDate(AppCompatActivity a, Calendar c) {
        a.findViewById(R.id.tgl).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void search(AppCompatActivity a, String query) {
        a.invalidateOptionsMenu();
        idle();
        all(a.getWindow().getDecorView(), SearchView.class).get(0).setQuery(query, false);
        idle();
    }

    static List<List<String>> read(File xls) throws Exception {
        List<List<String>> out = new ArrayList<>();
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls))) {
            HSSFSheet sheet = wb.getSheetAt(0);
            for (Row row : sheet) {
                List<String> cells = new ArrayList<>();
                row.forEach(cell -> cells.add(cell.getStringCellValue()));
                out.add(cells);
            }
        }
        return out;
    }

}
