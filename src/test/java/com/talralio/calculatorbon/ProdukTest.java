/*
 * Robolectric tests that drive the product screen (ProdukActivity) and its ModalBarang bottom
 * sheet through real view clicks and key-by-key typing. They then check the JSON array stored
 * under spProduk, files in the strukbon folder and the intents the activity starts. The helpers at
 * the top find the sheet by its tag, fill and read fields, and read bound list rows. Each test
 * seeds or sets preferences first and then opens the screen from the menu. Scanner flows go
 * through BarcodeActivity, and the sale flow goes through KasirActivity and AddProdukActivity.
 */
package com.talralio.calculatorbon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talralio.calculatorbon.fragment.ModalBarang;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Issue 7 (products and barcode) and issue 6 (cart emptied after a sale, strukbon made at the start), run from the menu.
 * Indonesian locale, as the app's users have it: the host JDK groups a currency format by locale, not by the symbols set.
 */
public class ProdukTest extends JobBase {

    /**
     * Idles first so that a pending fragment transaction showing the sheet has run before the
     * lookup; with no sheet shown, findFragmentByTag gives null.
     */
    static ModalBarang sheet(ProdukActivity p) {
        idle();
        return (ModalBarang) p.getSupportFragmentManager().findFragmentByTag("fragment_bottomsheet3");
    }

    /**
     * The return type is inferred at the call site, so a wrong view class fails with
     * ClassCastException there; requireView throws if the sheet has no view yet.
     */
    static <T extends View> T in(ModalBarang s, int id) {
        return s.requireView().findViewById(id);
    }

    /** Types text into a field one key at a time, as a keyboard would. */
    static void type(ModalBarang s, int id, String text) {
        EditText field = in(s, id);
        field.requestFocus();
        // Appending one character per edit makes the field's text listeners fire once per key, so
        // derived fields (diskon2 from diskon) update as they would while typing.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Selects all of a field and types over it: the first key replaces the selection. */
    static void retype(ModalBarang s, int id, String text) {
        Editable e = ((EditText) in(s, id)).getText();
        // The text must not be empty, since substring(0, 1) throws on "". For "16000", "1"
        // replaces the whole old value and "6000" is then typed after it.
        e.replace(0, e.length(), text.substring(0, 1));
        type(s, id, text.substring(1));
    }

    static RecyclerView list(ProdukActivity p) {
        return p.findViewById(R.id.rcv);
    }

    static String rowText(ProdukActivity p, int pos, int id) {
        // Settling first lets the RecyclerView lay out and bind its rows; findViewByPosition gives
        // null for a row that is not laid out, and this line would then throw.
        settle();
        return ((TextView) list(p).getLayoutManager().findViewByPosition(pos).findViewById(id)).getText().toString();
    }

    static JSONArray produk() throws Exception {
        // Parses the stored string afresh on each call, so it reflects writes made since; an
        // absent key reads as an empty array.
        return new JSONArray(sp().getString("spProduk", "[]"));
    }

    static String ids() throws Exception {
        List<String> ids = new ArrayList<>();
        // Formats like "[111, 222]" through List.toString, in stored order.
        for (int i = 0; i < produk().length(); i++) {
            ids.add(produk().getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    static ModalBarang addSheet(ProdukActivity p) {
        p.findViewById(R.id.add).performClick();
        return sheet(p);
    }

    static String subtitle(ProdukActivity p) {
        return p.getSupportActionBar().getSubtitle().toString();
    }

    static int rows(ProdukActivity p) {
        return list(p).getAdapter().getItemCount();
    }

    static String field(ModalBarang s, int id) {
        return ((TextView) in(s, id)).getText().toString();
    }

    static void save(ModalBarang s) {
        in(s, R.id.simpan).performClick();
        idle();
    }

    static void search(ProdukActivity p, String text) {
        // Takes the first SearchView under the decor view. Expanding it and setting the query with
        // submit false only changes the text, so the list must filter on text change alone.
        SearchView sv = all(p.getWindow().getDecorView(), SearchView.class).get(0);
        sv.setIconified(false);
        sv.setQuery(text, false);
        idle();
    }

    static void filter(ProdukActivity p, String kategori) {
        p.findViewById(R.id.btn_filter).performClick();
        idle();
        // The position chosen is the category's index in ProdukActivity.kat; a name not in that
        // array gives -1.
        choose(Arrays.asList(ProdukActivity.kat).indexOf(kategori));
    }

    static File strukbon(String name) {
        // With an empty name this is the strukbon folder itself, which the tests use to check that
        // the folder exists.
        return new File(context().getExternalFilesDir(null), "strukbon/" + name);
    }

    /** Hands the scanner the code, frame after frame as the camera reads it, then waits out the loading dialog. */
    static void scan(BarcodeActivity b, String code) {
        Result r = new Result();
        r.setContents(code);
        ZBarScannerView v = b.findViewById(R.id.qrdecoderview);
        v.onResult(r);
        v.onResult(r);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Before
    public void beep() {
        // Registers the beep resource with ShadowMediaPlayer (duration 100 ms, no preparation
        // delay) so that playing it during a scan does not fail on an unknown data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void addProduct() throws Exception {
        // An empty product array gives a known start: the new product is then element 0 and row 0.
        put("spProduk", "[]");
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        ModalBarang s = addSheet(p);
        assertEquals("Tambah Produk", field(s, R.id.title));
        type(s, R.id.nama, "Kopi");
        type(s, R.id.kategori, "minuman");
        type(s, R.id.harga, "15000");
        type(s, R.id.beli, "10000");
        // The two stock fields 12 and 5 are stored below as "12.50", so stok2 holds the digits
        // after the decimal point.
        type(s, R.id.stok1, "12");
        type(s, R.id.stok2, "5");
        type(s, R.id.diskon, "10");
        // The amount follows the percent: 10% of 15000 = 1500.
        assertEquals("1500", field(s, R.id.diskon2));
        save(s);
        JSONObject o = produk().getJSONObject(0);
        // The name is stored joined to its category, upper-cased, with '^'.
        assertEquals("Kopi^MINUMAN", o.getString("nama"));
        assertEquals("12.50", o.getString("stok"));
        assertEquals("10", o.getString("diskon"));
        assertEquals("Rp.15.000", rowText(p, 0, R.id.harga));
        assertEquals("10%", rowText(p, 0, R.id.diskon));
        assertEquals("ALL: 1", subtitle(p));

        // The stored string is kept so the end can prove that none of the three refused saves
        // wrote anything.
        String stored = sp().getString("spProduk", "");
        s = addSheet(p);
        type(s, R.id.harga, "15000");
        type(s, R.id.beli, "10000");
        save(s);
        assertEquals("Jangan kosong...", toast());
        // "kopi" differs from the stored "Kopi" only in case, and it is still refused as an
        // existing name.
        type(s, R.id.nama, "kopi");
        type(s, R.id.kategori, "minuman");
        save(s);
        assertEquals("Nama produk sudah ada...", toast());
        retype(s, R.id.nama, "Susu");
        // A selling price of 9000 is below the buying price of 10000 typed earlier, which triggers
        // the price rule.
        retype(s, R.id.harga, "9000");
        save(s);
        assertEquals("Harga jual harus lebih besar...", toast());
        assertEquals(stored, sp().getString("spProduk", ""));
    }

    @Test
    public void editAndDelete() throws Exception {
        seedProducts();
        // Replaces element 1 with itself plus a photo name, so the delete below can show that the
        // photo file goes with the product.
        put("spProduk", produk().put(1, produk().getJSONObject(1).put("foto", "teh.jpg")).toString());
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        touch(list(p), 0, false);
        ModalBarang s = sheet(p);
        assertEquals("Update Produk", field(s, R.id.title));
        assertEquals("Kopi", field(s, R.id.nama));
        assertEquals("MINUMAN", field(s, R.id.kategori));
        assertEquals("12", field(s, R.id.stok1));
        // The stored stock "12.50" is split back into 12 and "50" for editing.
        assertEquals("50", field(s, R.id.stok2));
        assertEquals("1500", field(s, R.id.diskon2));
        retype(s, R.id.harga, "16000");
        // Changing the price recomputes the amount from the kept 10%: 16000 × 10% = 1600.
        assertEquals("1600", field(s, R.id.diskon2));
        save(s);
        assertEquals(2, produk().length());
        assertEquals("16000", produk().getJSONObject(0).getString("harga"));
        assertEquals("10", produk().getJSONObject(0).getString("diskon"));
        assertEquals("Kopi^MINUMAN", produk().getJSONObject(0).getString("nama"));

        File foto = strukbon("teh.jpg");
        // createNewFile returns true only if the file did not exist yet, so the later exists()
        // check really observes a deletion.
        assertTrue(foto.createNewFile());
        // A long press (true) asks "Yakin ?" before deleting; only the positive button removes the
        // product.
        touch(list(p), 1, true);
        assertEquals("Yakin ?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, produk().length());
        assertEquals("Kopi^MINUMAN", produk().getJSONObject(0).getString("nama"));
        assertFalse(foto.exists());
        assertEquals(1, rows(p));
    }

    @Test
    public void searchAndFilter() throws Exception {
        seedProducts();
        // The third product's category is stored in lower case, unlike the seeded ones.
        put("spProduk", produk().put(new JSONObject("{\"id\":\"333\",\"nama\":\"Susu^minuman\",\"harga\":\"8000\",\"stok\":\"5.00\",\"foto\":\"\",\"beli\":\"6000\",\"diskon\":\"0\"}")).toString());
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        search(p, "ko");
        assertEquals(1, rows(p));
        assertEquals("Kopi", rowText(p, 0, R.id.nama));
        // The query is cleared first so that the category alone decides the rows counted next.
        search(p, "");
        filter(p, "MINUMAN");
        assertEquals("a category stored in lower case is the same category", 2, rows(p));
        assertEquals("Kopi", rowText(p, 0, R.id.nama));
        assertEquals("Susu", rowText(p, 1, R.id.nama));
        assertEquals("MINUMAN: 2", subtitle(p));
        filter(p, "ALL");
        assertEquals(3, rows(p));
        assertEquals("ALL: 3", subtitle(p));
    }

    /** Also issue 6: on a fresh install nothing but the menu makes strukbon, and the backup still lands. */
    @Test
    public void backupShareRestore() throws Exception {
        seedProducts();
        String stored = sp().getString("spProduk", "");
        // Before the screen opens the folder does not exist; delete() succeeds only on an existing
        // empty folder, so the next assertion proves that opening the screen created it.
        assertFalse(strukbon("").exists());
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        assertTrue("the folder removed since the start: the backup makes it again", strukbon("").delete());
        p.findViewById(R.id.db).performClick();
        idle();
        choose(0);
        assertEquals("Data berhasil dibackup...", toast());
        // The backup is the stored string exactly, plus a trailing newline.
        assertEquals(stored + "\n", new String(Files.readAllBytes(strukbon("strukbon-produk.txt").toPath()), "UTF-8"));
        Intent share = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content URI of the app's provider, not a file path.
        assertEquals("content://com.talralio.calculatorbon.provider/strukbon/strukbon-produk.txt", uri.toString());

        p.findViewById(R.id.db).performClick();
        idle();
        // In the data menu, option 2 empties the list after confirmation and option 1 restores
        // from the backup file.
        choose(2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[]", sp().getString("spProduk", ""));
        assertEquals(0, rows(p));
        p.findViewById(R.id.db).performClick();
        idle();
        choose(1);
        press(AlertDialog.BUTTON_POSITIVE);
        // Both sides go through JSONArray so that the comparison does not depend on how the stored
        // string was formatted.
        assertEquals(new JSONArray(stored).toString(), produk().toString());
        assertEquals(2, rows(p));
        assertEquals("ALL: 2", subtitle(p));
    }

    @Test
    public void photoFromGallery() throws Exception {
        put("spProduk", "[]");
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        ModalBarang s = addSheet(p);
        in(s, R.id.galeri).performClick();
        idle();
        // In the photo menu, option 1 picks from the gallery (ACTION_GET_CONTENT), option 0 uses
        // the camera and option 2 removes the photo.
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(context().getCacheDir(), "images/galeri.jpg");
        picked.getParentFile().mkdirs();
        // Writes a real 40×30 JPEG so the picked URI points to actual image bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        type(s, R.id.nama, "Kopi");
        type(s, R.id.harga, "15000");
        type(s, R.id.beli, "10000");
        save(s);
        String foto = produk().getJSONObject(0).getString("foto");
        // The stored foto value names a file inside strukbon, not the picked cache file.
        assertTrue(foto, strukbon(foto).isFile());
        settle();
        View row = list(p).getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.foto).getVisibility());
        // With a photo the row shows the image and hides the placeholder view.
        assertEquals(View.GONE, row.findViewById(R.id.no).getVisibility());

        touch(list(p), 0, false);
        s = sheet(p);
        in(s, R.id.galeri).performClick();
        idle();
        choose(2);
        // Removing the photo from the edit sheet deletes its file.
        assertFalse(strukbon(foto).exists());
    }

    @Test
    public void scanFromProductList() throws Exception {
        seedProducts();
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        p.findViewById(R.id.sken).performClick();
        idle();
        BarcodeActivity b = next(p, BarcodeActivity.class);
        // 222 is an existing product code, so the screen reopens with the update sheet for that
        // product.
        scan(b, "222");
        p = next(b, ProdukActivity.class);
        // The product screen shows its sheet only after the same 1100 ms delay that scan() waits
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ModalBarang s = sheet(p);
        assertEquals("Update Produk", field(s, R.id.title));
        assertEquals("Teh", field(s, R.id.nama));

        p.findViewById(R.id.sken).performClick();
        idle();
        b = next(p, BarcodeActivity.class);
        // An unknown code opens the add sheet with the code already filled in.
        scan(b, "8991234567890");
        p = next(b, ProdukActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        s = sheet(p);
        assertEquals("Tambah Produk", field(s, R.id.title));
        assertEquals("8991234567890", field(s, R.id.kode));
    }

    @Test
    public void scanIntoSheet() throws Exception {
        seedProducts();
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        ModalBarang s = addSheet(p);
        in(s, R.id.sken).performClick();
        idle();
        BarcodeActivity b = next(p, BarcodeActivity.class);
        // 111 belongs to an existing product, so the scanner closes with a toast and the add
        // sheet's code stays empty.
        scan(b, "111");
        assertEquals("Kode produk sudah terdaftar.", toast());
        assertTrue(b.isFinishing());
        assertEquals("", field(s, R.id.kode));
        in(s, R.id.sken).performClick();
        idle();
        b = next(p, BarcodeActivity.class);
        scan(b, "8991234567890");
        assertTrue(b.isFinishing());
        assertEquals("8991234567890", field(s, R.id.kode));
    }

    /** Issue 6: after a sale the next one starts from an empty cart, and the stock falls once. */
    @Test
    public void saleEmptiesCart() throws Exception {
        seedProducts();
        KasirActivity k = open(R.id.kasir, KasirActivity.class);
        // Adds row 0 of the picker twice, and the cart below holds two entries rather than one
        // merged entry.
        for (int i = 0; i < 2; i++) {
            k.findViewById(R.id.add).performClick();
            idle();
            AddProdukActivity a = next(k, AddProdukActivity.class);
            touch(a.findViewById(R.id.rcv), 0, false);
            assertTrue(a.isFinishing());
        }
        assertEquals(2, new JSONArray(sp().getString("spKasir", "")).length());
        k.findViewById(R.id.save).performClick();
        idle();
        BottomSheetDialogFragment bayar = (BottomSheetDialogFragment) k.getSupportFragmentManager().findFragmentByTag("fragment_bottomsheet3");
        bayar.requireView().findViewById(R.id.simpan).performClick();
        idle();
        // The cart under spKasir is emptied right after the sale.
        assertEquals("[]", sp().getString("spKasir", ""));
        // Kopi's stock falls from 12.50 to 11.50 and is checked right after the sale, so a second
        // deduction would show here.
        assertEquals("11.50", produk().getJSONObject(0).getString("stok"));
        assertEquals("9.00", produk().getJSONObject(1).getString("stok"));
        Calendar c = Calendar.getInstance();
        // The month key is the zero-padded month, a dash, then the year; month 3 gives "03-"
        // followed by the year.
        String bulan = String.format("%02d-%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
        JSONArray month = new JSONObject(sp().getString("spTxt", "")).getJSONArray(bulan);
        assertEquals(1, month.length());
        assertEquals(2, month.getJSONObject(0).getJSONArray("data").length());
        // Option 0 of the dialog that follows the sale starts printing the new transaction,
        // addressed by month key and index "0", the first of that month.
        choose(0);
        Intent print = shadowOf(k).getNextStartedActivity();
        assertEquals(bulan, print.getStringExtra("bulan"));
        assertEquals("0", print.getStringExtra("index"));

        // Reopening the cashier screen must show the emptied cart, not rows left in memory.
        k = open(R.id.kasir, KasirActivity.class);
        assertEquals(0, ((RecyclerView) k.findViewById(R.id.rcv)).getAdapter().getItemCount());
    }

    /** Rows picked from a search or a category map back to their own product, also after leaving the screen mid-search. */
    @Test
    public void filteredRowsMapToTheirProduct() throws Exception {
        seedProducts();
        put("spProduk", produk().put(new JSONObject("{\"id\":\"333\",\"nama\":\"Kopi Susu^MINUMAN\",\"harga\":\"18000\",\"stok\":\"5.00\",\"foto\":\"\",\"beli\":\"12000\",\"diskon\":\"0\"}")).toString());
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        // Only "Kopi Susu" matches, at row 0, while row 0 of the full list is Kopi; the sheet must
        // open the filtered row's own product.
        search(p, "susu");
        touch(list(p), 0, false);
        assertEquals("Kopi Susu", field(sheet(p), R.id.nama));
        sheet(p).dismiss();
        search(p, "");
        filter(p, "MINUMAN");
        // Under MINUMAN, row 1 is Kopi Susu (id 333), and the remaining ids prove that this
        // product, not the full list's row 1, was deleted.
        touch(list(p), 1, true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[111, 222]", ids());

        search(p, "ko");
        // Leaving mid-search and reopening must give the full list again, where row 1 is Teh.
        p.onBackPressed();
        p = open(R.id.produk, ProdukActivity.class);
        touch(list(p), 1, false);
        assertEquals("Teh", field(sheet(p), R.id.nama));
    }

    /** foto "" names the strukbon folder itself: it is no photo to show, and no file to delete with the product. */
    @Test
    public void emptyPhotoNameIsNoPhoto() throws Exception {
        seedProducts();
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        // Without a photo the row shows a placeholder text, "T" for Teh, and hides the image.
        assertEquals("T", rowText(p, 1, R.id.no));
        assertEquals(View.GONE, list(p).getLayoutManager().findViewByPosition(1).findViewById(R.id.foto).getVisibility());
        touch(list(p), 1, true);
        press(AlertDialog.BUTTON_POSITIVE);
        // Deleting a product whose foto is "" must leave the strukbon folder in place.
        assertTrue(strukbon("").isDirectory());
        touch(list(p), 0, false);
        in(sheet(p), R.id.galeri).performClick();
        idle();
        choose(2);
        // Removing a photo that was never set must not delete the folder either.
        assertTrue(strukbon("").isDirectory());
        p.findViewById(R.id.db).performClick();
        idle();
        choose(0);
        // The backup still writes, so the folder is still usable.
        assertTrue(strukbon("strukbon-produk.txt").exists());
    }

    /** The edit sheet refuses another product's name, and a discount amount fills in its percent. */
    @Test
    public void editSheetRules() throws Exception {
        seedProducts();
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        touch(list(p), 1, false);
        ModalBarang s = sheet(p);
        type(s, R.id.diskon2, "1000");
        // A decimal comma is accepted because the locale may format the percent with one; 1000 as
        // 20% means Teh's price is 5000.
        assertEquals(20, Double.parseDouble(field(s, R.id.diskon).replace(',', '.')), 0);
        retype(s, R.id.harga, "6000");
        // 6000 × 20% = 1200.
        assertEquals("the percent written with a decimal comma still gives the amount", "1200", field(s, R.id.diskon2));
        retype(s, R.id.nama, "kopi");
        // Together with "kopi", this matches the stored Kopi^MINUMAN regardless of case.
        type(s, R.id.kategori, "Minuman");
        save(s);
        assertEquals("Nama produk sudah ada...", toast());
        assertEquals("Teh", produk().getJSONObject(1).getString("nama"));
        retype(s, R.id.nama, "Teh Manis");
        save(s);
        assertEquals("Teh Manis^MINUMAN", produk().getJSONObject(1).getString("nama"));
        assertEquals(20, Double.parseDouble(produk().getJSONObject(1).getString("diskon")), 0);
    }

    @Test
    public void backupAndRestoreWithNothingThere() throws Exception {
        put("spProduk", "[]");
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        p.findViewById(R.id.db).performClick();
        idle();
        choose(0);
        // An empty list is not backed up: there is no file and no share intent.
        assertEquals("Data masih kosong...", toast());
        assertFalse(strukbon("strukbon-produk.txt").exists());
        assertEquals(null, shadowOf(p).getNextStartedActivity());
        p.findViewById(R.id.db).performClick();
        idle();
        choose(1);
        // Without a backup file, the restore dialog names the folder path where the file is
        // expected.
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains(strukbon("").getAbsolutePath()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[]", sp().getString("spProduk", ""));
    }

    @Test
    public void cameraCancelDeletesTheEmptyShot() throws Exception {
        put("spProduk", "[]");
        ProdukActivity p = open(R.id.produk, ProdukActivity.class);
        ModalBarang s = addSheet(p);
        in(s, R.id.galeri).performClick();
        idle();
        choose(0);
        ShadowActivity.IntentForResult shot = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // This is the file EasyImage expects from the camera; creating it mimics an empty shot
        // left behind.
        File taken = EasyImage.lastlyTakenButCanceledPhoto(context());
        assertTrue(taken.createNewFile());
        shadowOf(p).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled capture deletes that leftover file.
        assertFalse(taken.exists());
    }
}
