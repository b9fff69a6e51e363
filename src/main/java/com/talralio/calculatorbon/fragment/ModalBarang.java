/*
 * Shows a bottom sheet that adds a product to, or edits one in, a product list kept as a JSON
 * array string in ProdukActivity's shared preferences; a key argument gives the array index to
 * edit, and -1 means a new entry. onViewCreated loads that array, builds category suggestions from
 * the part of each name after '^', fills the form in edit mode and wires a save button that
 * validates the form, writes the record back, clears the list adapter and calls loadData. Three
 * text watchers keep the discount percent and discount amount in step with the price, and use
 * kuren1 and kuren2 to ignore the echoes of their own writes. A photo comes from the camera or the
 * gallery, is cropped and saved as a JPEG named fname under the app's external files folder, and
 * setKotak sizes the sheet and shows that picture.
 */
package com.talralio.calculatorbon.fragment;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talralio.calculatorbon.BarcodeActivity;
import com.talralio.calculatorbon.ProdukActivity;
import com.talralio.calculatorbon.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ModalBarang extends BottomSheetDialogFragment {

    /**
     * Static so other screens can reach the context and the barcode field after a scan; each new
     * sheet overwrites them, so only the latest instance is reachable, and a closed sheet clears
     * them.
     */
    public static Context con;
    public static EditText eKode;
    public static ModalBarang newInstance() {
        return new ModalBarang();
    }

    /**
     * Edit mode: id pre-fills the code field, and key must be a decimal integer string, because
     * onViewCreated parses it with Integer.parseInt and uses it as the index into the stored
     * product array.
     */
    public static ModalBarang newInstance(String id, String key) {
        ModalBarang fragment = new ModalBarang();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Price, buy price, discount percent and discount amount; the watchers set in onViewCreated
     * read and write these across one another.
     */
    EditText eHarga, eHarga2, eDiskon, eDiskon2;
    AutoCompleteTextView eKategori;
    ImageView imFoto, imSken;
    ProdukActivity global;
    LinearLayout lKotak;
    /**
     * fname is the photo file name under the strukbon folder; a new product gets a time-based
     * name, and an edited product reuses its stored one.
     */
    String sId = "", fname;
    float wid;
    /**
     * The array index of the product being edited; -1 selects add mode in the save button and the
     * photo menu.
     */
    int key = -1;
    /**
     * arTag collects the distinct upper-case categories, and ari is the whole product array that
     * the save button changes and writes back.
     */
    JSONArray arTag = new JSONArray(), ari = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modal_barang, container);
    }
    /**
     * The last percent (kuren1) and amount (kuren2) that a watcher wrote, so the watcher on the
     * other field can tell its own echo from a user edit.
     */
    String kuren1 = "", kuren2 = "";
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        con = getContext();
        global = (ProdukActivity) getActivity();
        lKotak = view.findViewById(R.id.kotak);
        TextView tiTitle = view.findViewById(R.id.title);
        Button bSimpan = view.findViewById(R.id.simpan);
        EditText eNama = view.findViewById(R.id.nama);
        eHarga = view.findViewById(R.id.harga);
        EditText eStok1 = view.findViewById(R.id.stok1);
        EditText eStok2 = view.findViewById(R.id.stok2);
        eKode = view.findViewById(R.id.kode);
        eKategori = view.findViewById(R.id.kategori);
        imFoto = view.findViewById(R.id.galeri);
        imSken = view.findViewById(R.id.sken);
        eHarga2 = view.findViewById(R.id.beli);
        eDiskon = view.findViewById(R.id.diskon);
        eDiskon2 = view.findViewById(R.id.diskon2);

        // Accepts an insertion only when every inserted character is a digit; returning "" drops
        // the whole insertion, and null keeps it unchanged. For example, pasting "12a" inserts
        // nothing at all.
        InputFilter ifilt = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern;
                for (int i = start; i < end; i++) {
                    pattern = Pattern.compile("[1234567890]*");
                    Matcher matcher = pattern.matcher(String.valueOf(source.charAt(i)));
                    if (!matcher.matches()) {
                        return "";
                    }
                }
                return null;
            }
        };

        tiTitle.setText("Tambah Produk");

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        int mSecond = c.get(Calendar.SECOND);
        // Random value from 20 to 80 inclusive, appended to the time stamp to make name clashes
        // less likely.
        int mRand = new Random().nextInt(61) + 20;
        // Concatenates the time parts without zero padding, with the month shifted from 0-based to
        // 1-based.
        fname = mYear+""+(mMonth+1)+mDay+mHour+mMinute+mSecond+mRand+".jpg";

        // Both arguments must be present to enter edit mode; otherwise key stays -1 and the sheet
        // adds a product.
        if (getArguments() != null && getArguments().containsKey("id") && getArguments().containsKey("key")) {
            sId = getArguments().getString("id");
            eKode.setText(sId.trim());
            key = Integer.parseInt(getArguments().getString("key"));
            try {
                JSONArray arx = new JSONArray(ProdukActivity.sharedPrefManager.getSpProduk());
                // A non-blank stored photo name replaces the generated one, so a new picture
                // overwrites the product's existing file.
                if (arx.getJSONObject(key).has("foto") && !arx.getJSONObject(key).getString("foto").trim().equals("")) {
                    fname = arx.getJSONObject(key).getString("foto");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {

            ari = new JSONArray(ProdukActivity.sharedPrefManager.getSpProduk());
            // Each opening starts the category list from empty.
            arTag = new JSONArray("[]");

            for (int i = 0; i < ari.length(); i++) {
                JSONObject job = ari.getJSONObject(i);
                String sNama = job.getString("nama").trim();
                // A category is the text after the first '^' in the name. The duplicate check
                // searches the array's JSON text for the quoted value, so "MINUMAN" is added once
                // however many products carry it.
                if (sNama.contains("^")) {
                    String sCrot = sNama.split("\\^")[1].toUpperCase();
                    if (!arTag.toString().contains("\"" + sCrot +"\"")) {
                        arTag.put(sCrot);
                    }
                }
            }

            String [] items = new String[arTag.length()];
            for (int i = 0; i < arTag.length(); i++) {
                items[i] = arTag.getString(i);
            }
            // Offers the collected categories as suggestions while typing in the category field.
            ArrayAdapter<String> adapter = new ArrayAdapter<> (con, android.R.layout.simple_list_item_1, items);
            eKategori.setAdapter(adapter);

            // Whole stock takes up to 9 digits and the fractional part up to 2, both digits only.
            eStok1.setFilters(new InputFilter[]{ifilt, new InputFilter.LengthFilter(9)});
            eStok2.setFilters(new InputFilter[]{ifilt, new InputFilter.LengthFilter(2)});

            if (key >= 0) {
                // Edit mode: splits the stored name into plain name and category, and fills every
                // field from the stored record.
                JSONObject jo = ari.getJSONObject(key);
                tiTitle.setText("Update Produk");
                String sNama = jo.getString("nama").trim();
                String kate = "";
                if (sNama.contains("^")) {
                    kate = sNama.split("\\^")[1];
                    sNama = sNama.split("\\^")[0];
                }
                eNama.setText(sNama);
                eHarga.setText(jo.getString("harga"));
                // Relies on the stock string holding a dot, which the save step writes with two
                // decimals; "5.05" shows as 5 and 05.
                String[] stok = jo.getString("stok").split("\\.");
                eStok1.setText(stok[0]);
                eStok2.setText(stok[1]);

                // The stored id replaces the id argument written above.
                eKode.setText(jo.getString("id"));
                eKategori.setText(kate);

                // Missing buy-price and discount fields default to "0" in the in-memory record,
                // and then read as empty fields.
                if (!jo.has("beli")) {
                    jo.put("beli", "0");
                }
                if (!jo.has("diskon")) {
                    jo.put("diskon", "0");
                }

                if (jo.getString("beli").equals("0")) {
                    eHarga2.setText("");
                } else {
                    eHarga2.setText(jo.getString("beli"));
                }
                if (jo.getString("diskon").equals("0")) {
                    eDiskon.setText("");
                    eDiskon2.setText("");
                } else {
                    // Rebuilds the discount amount from price and stored percent: price 20000 at
                    // 10 percent gives 2000.
                    Double d = Double.parseDouble(jo.getString("harga")) * Double.parseDouble(jo.getString("diskon")) / 100;
                    eDiskon.setText(jo.getString("diskon").replace(",", "."));
                    eDiskon2.setText(String.format("%.0f", d));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        bSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String sNama = eNama.getText().toString().trim();
                String sHarga = eHarga.getText().toString().trim();
                String sHarga2 = eHarga2.getText().toString().trim();
                String sDiskon = eDiskon.getText().toString().trim();
                // An empty percent is stored as "0", which the form later reads as no discount.
                if (sDiskon.equals("")) {
                    sDiskon = "0";
                } else {
                    sDiskon = eDiskon.getText().toString().trim();
                }
                // A non-empty category is stored upper-cased and joined to the name with '^', the
                // same form the suggestion list parses.
                String sCat = eKategori.getText().toString().trim().toUpperCase();
                if (!sCat.equals("")) {
                    sNama = eNama.getText().toString().trim() + "^" + sCat;
                }
                String sStok1 = eStok1.getText().toString().trim();
                String sStok2 = eStok2.getText().toString().trim();
                // Stock is rebuilt from its two fields: 5 and 05 become 5.0 + 0.05 = 5.05, stored
                // as "5.05"; empty fields count as zero.
                if (sStok1.equals("")) {
                    sStok1 = "0.0";
                } else {
                    sStok1 = eStok1.getText().toString().trim() + ".0";
                }
                if (sStok2.equals("")) {
                    sStok2 = "0.0";
                } else {
                    sStok2 = "0." + eStok2.getText().toString().trim();
                }
                Double dSt = Double.parseDouble(sStok1) + Double.parseDouble(sStok2);
                // Forces exactly two decimals, and the replace turns a locale decimal comma into a
                // dot so that the split on load works.
                DecimalFormat df = new DecimalFormat("#.##");
                df.setMinimumFractionDigits(2);
                df.setMaximumFractionDigits(2);
                String sStok = df.format(dSt).replace(",", ".");

                if (key >= 0) {
                    // Name, sale price and buy price are required; percent, stock, category and
                    // code may stay empty.
                    if (!sNama.equals("") && !sHarga.equals("") && !sHarga2.equals("")) {
                        // The duplicate-name check receives the current index as well, and a true
                        // result only shows a toast and keeps the sheet open.
                        if (ProdukActivity.cekn(sNama, key)) {
                            Toast.makeText(con, "Nama produk sudah ada...", Toast.LENGTH_LONG).show();
                        } else {
                            // The sale price may equal the buy price but not be lower.
                            if (Double.parseDouble(sHarga) < Double.parseDouble(sHarga2)) {
                                Toast.makeText(con, "Harga jual harus lebih besar...", Toast.LENGTH_LONG).show();
                            } else {
                                try {

                                    // Spaces inside the scanned or typed code are removed before
                                    // it is stored.
                                    ari.getJSONObject(key).put("id", eKode.getText().toString().replaceAll("\\s+", "").trim());
                                    ari.getJSONObject(key).put("nama", sNama);
                                    ari.getJSONObject(key).put("harga", sHarga);
                                    ari.getJSONObject(key).put("stok", sStok);
                                    ari.getJSONObject(key).put("beli", sHarga2);
                                    ari.getJSONObject(key).put("diskon", sDiskon.replace(",", "."));
                                    // The photo name is filled in only when the record has none,
                                    // so an existing file name is never replaced.
                                    if (!ari.getJSONObject(key).has("foto")) {
                                        ari.getJSONObject(key).put("foto", fname);
                                    } else {
                                        if (ari.getJSONObject(key).getString("foto").trim().equals("")) {
                                            ari.getJSONObject(key).put("foto", fname);
                                        }
                                    }
                                    // Writes the whole array back first, then clears the list
                                    // adapter, sets the all flag and calls loadData before closing
                                    // the sheet.
                                    ProdukActivity.sharedPrefManager.saveSPString("spProduk", ari.toString());
                                    ProdukActivity.adapter.clear();
                                    ProdukActivity.all = true;
                                    ProdukActivity.loadData();
                                    dismiss();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(con, "Jangan kosong...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (!sNama.equals("") && !sHarga.equals("") && !sHarga2.equals("")) {
                        // Add mode checks the name against every stored product, as no index needs
                        // to be excluded.
                        if (ProdukActivity.cekn(sNama)) {
                            Toast.makeText(con, "Nama produk sudah ada...", Toast.LENGTH_LONG).show();
                        } else {
                            if (Double.parseDouble(sHarga) < Double.parseDouble(sHarga2)) {
                                Toast.makeText(con, "Harga jual harus lebih besar...", Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    // A new record always carries fname, even when no photo file
                                    // was saved under that name.
                                    JSONObject job = new JSONObject();
                                    job.put("id", eKode.getText().toString().replaceAll("\\s+", "").trim());
                                    job.put("nama", sNama);
                                    job.put("harga", sHarga);
                                    job.put("stok", sStok);
                                    job.put("foto", fname);
                                    job.put("beli", sHarga2);
                                    job.put("diskon", sDiskon.replace(",", "."));
                                    ari.put(job);
                                    ProdukActivity.sharedPrefManager.saveSPString("spProduk", ari.toString());
                                    ProdukActivity.adapter.clear();
                                    ProdukActivity.all = true;
                                    ProdukActivity.loadData();
                                    dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(con, "Jangan kosong...", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        // Existing products also get a delete option in the photo menu.
        imFoto.setOnClickListener(v -> {
            if (key >= 0) {
                showPhotoEditMenu();
            } else {
                showPhotoMenu();
            }
        });
        // Opens the scanner screen with the extra "bek" set to "ganti".
        imSken.setOnClickListener(v -> {
            Intent intent = new Intent(con, BarcodeActivity.class);
            intent.putExtra("bek", "ganti");
            startActivity(intent);
        });

        // Width in pixels used by setKotak to size the sheet.
        DisplayMetrics metrics = con.getResources().getDisplayMetrics();
        wid = metrics.widthPixels;

        setKotak();

        eHarga.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A price edit resets both echo guards, so the next percent or amount write is not
                // mistaken for an echo.
                kuren1 = "";
                kuren2 = "";
                // With no price or no percent, both discount fields are cleared.
                if (eHarga.getText().toString().trim().equals("") || eDiskon.getText().toString().trim().equals("")) {

                    // Detaching the price watcher keeps it from firing again during the writes;
                    // the writes still reach the other two watchers.
                    eHarga.removeTextChangedListener(this);

                    eDiskon.setText("");
                    eDiskon2.setText("");

                    eHarga.addTextChangedListener(this);

                } else {
                    String hargx = s.toString().trim();

                    eHarga.removeTextChangedListener(this);

                    // The percent may hold a decimal comma, as the amount watcher writes it.
                    Double d = Double.parseDouble(hargx) * Double.parseDouble(eDiskon.getText().toString().trim().replace(",", ".")) / 100;

                    // Recording the amount first makes the amount watcher skip the write that
                    // follows.
                    kuren2 = String.format("%.0f", d);
                    eDiskon2.setText(kuren2);

                    eHarga.addTextChangedListener(this);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        eDiskon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the percent clears the amount and both guards.
                if (eDiskon.getText().toString().trim().equals("")) {
                    eDiskon.removeTextChangedListener(this);
                    kuren1 = "";
                    kuren2 = "";
                    eDiskon2.setText("");
                    eDiskon.addTextChangedListener(this);
                } else {
                    String kopi = s.toString().trim();
                    // Skips the value this sheet itself wrote, and any percent while the price is
                    // empty or "0".
                    if (!kopi.equals(kuren1) && !kopi.equals("")) {
                        String harga = eHarga.getText().toString().trim();
                        if (!harga.equals("") && !harga.equals("0")) {
                            eDiskon.removeTextChangedListener(this);

                            Double d = Double.parseDouble(harga) * Double.parseDouble(kopi.replace(",", ".")) / 100;

                            // The percent is stored with a dot, and the amount is stored in the
                            // exact form written to the amount field, so that field's watcher sees
                            // an echo.
                            kuren1 = kopi.replace(",", ".");
                            kuren2 = String.format("%.0f", d);
                            eDiskon2.setText(kuren2);

                            eDiskon.addTextChangedListener(this);

                        }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        eDiskon2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the amount clears the percent and both guards.
                if (eDiskon2.getText().toString().trim().equals("")) {

                    eDiskon2.removeTextChangedListener(this);

                    kuren1 = "";
                    kuren2 = "";
                    eDiskon.setText("");

                    eDiskon2.addTextChangedListener(this);

                } else {
                    String kopi = s.toString().trim();
                    // Skips the amount this sheet itself wrote, and does nothing while the price
                    // is empty or "0".
                    if (!kopi.equals(kuren2) && !kopi.equals("")) {
                        String harga = eHarga.getText().toString().trim();
                        if (!harga.equals("") && !harga.equals("0")) {

                            eDiskon2.removeTextChangedListener(this);

                            // Percent = amount / price × 100: 1500 of 20000 gives 7.5, and 2000 of
                            // 20000 gives 10.0.
                            Double d = Double.parseDouble(kopi) / Double.parseDouble(harga) * 100;

                            kuren2 = kopi;
                            // One decimal with a trailing ".0" removed, so 10.0 shows as "10";
                            // recording it first makes the percent watcher skip its echo.
                            kuren1 = String.format("%.1f", d).replace(".0", "");
                            eDiskon.setText(kuren1);

                            eDiskon2.addTextChangedListener(this);

                        }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A sheet in a newer screen may already have taken the fields over; it keeps them.
        if (con == getContext()) {
            con = null;
            eKode = null;
        }
    }

    /**
     * Reads the new screen width and lays the sheet out again.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = con.getResources().getDisplayMetrics();
        wid = metrics.widthPixels;

        setKotak();

    }

    /**
     * Sets the sheet width from how many action-bar heights fit across the screen, then shows the
     * product photo or the placeholder.
     */
    void setKotak() {

        TypedValue tv = new TypedValue();
        // When the theme has no action bar size, neither the width nor the picture is set.
        if (con.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHighe = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
            // Example: a 2560-pixel width with a 128-pixel bar gives 20, and cols = 6, so the
            // width is 2560 / 2.4, about 1066 pixels; a 1080-pixel width with a 168-pixel bar
            // gives cols = 2 and the full width.
            int densi = displayMetrics.widthPixels / actionBarHighe;
            int cols = densi / 3;

            if (cols > 2) {
                float iswit = wid / (cols / 2.5f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) iswit, LinearLayout.LayoutParams.WRAP_CONTENT);
                lKotak.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) wid, LinearLayout.LayoutParams.WRAP_CONTENT);
                lKotak.setLayoutParams(layoutParams);
            }

            // Disk and memory caching are off, so a file rewritten under the same name is shown
            // fresh.
            File dir = new File(con.getExternalFilesDir(null), "/strukbon/"+fname);
            if (dir.exists()) {
                String photoPatt = dir.getAbsolutePath();
                Glide.with(con).load(photoPatt)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(imFoto);
            } else {
                Glide.with(con).load(getResources().getDrawable(R.drawable.galeri))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(imFoto);
            }
        }
    }

    /**
     * Labels of the current photo menu, replaced each time a menu opens.
     */
    private String[] menuf;

    private void showPhotoMenu() {

        menuf = new String[] {"Camera","Galeri"};

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setItems(menuf, (dialog, option) -> {
            if (option == 0) {
                // Both sources use request type 99, and their result comes back through
                // onActivityResult.
                EasyImage.openCameraForImage(ModalBarang.this, 99);
            } else {
                EasyImage.openGallery(ModalBarang.this, 99);
            }
        });
        builder.show();

    }

    private void showPhotoEditMenu() {

        // The third item, Hapus, deletes the stored photo file.
        menuf = new String[] {"Camera","Galeri","Hapus"};

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setItems(menuf, (dialog, option) -> {
            if (option == 0) {
                EasyImage.openCameraForImage(ModalBarang.this, 99);
            } else if (option == 1) {
                EasyImage.openGallery(ModalBarang.this, 99);
            } else {
                try {
                    JSONArray ar = new JSONArray(ProdukActivity.sharedPrefManager.getSpProduk());
                    // The file name comes from the saved record, not from fname.
                    String fotoNama = ar.getJSONObject(key).getString("foto");
                    File dir = new File(con.getExternalFilesDir(null), "/strukbon/"+fotoNama);
                    // The record keeps its foto name, so fname still points at that file for the
                    // next picture.
                    if (dir.isFile()) {
                        dir.delete();
                        Glide.with(con).load(getResources().getDrawable(R.drawable.galeri))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .centerCrop()
                                .into(imFoto);
                    }
                    // The list is reloaded whether or not a file was deleted.
                    ProdukActivity.adapter.clear();
                    ProdukActivity.loadData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CROP_PIC is the request code the crop screen reports with; any other result goes to the
        // picker.
        if (requestCode == CROP_PIC) {
            // The cropped image is decoded from the path of the result URI and saved only when the
            // crop finished with RESULT_OK.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                SaveImage(BitmapFactory.decodeFile(result.getUri().getPath()));
            }
        } else {
            // Camera and gallery results are passed to the picker library, which calls back with
            // the chosen files or a cancel.
            EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
                @Override
                public void onImagePickerError(@NonNull Exception e, @NonNull EasyImage.ImageSource source, int type) {
                    e.printStackTrace();
                }

                @Override
                public void onImagesPicked(@NonNull List<File> imageFiles, @NonNull EasyImage.ImageSource source, int type) {
                    onPhotosReturned(imageFiles);
                }

                @Override
                public void onCanceled(@NonNull EasyImage.ImageSource source, int type) {
                    // A camera shot the user cancelled may still leave a file, which is deleted
                    // here.
                    if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(con);
                        if (photoFile.exists())
                            photoFile.delete();

                    }
                }
            });
        }
    }

    /**
     * The crop library's own request code, so crop results can be told apart from picker results.
     */
    private static final int CROP_PIC = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
    private void onPhotosReturned(List<File> imageFile) {
        // Only the first returned file is cropped.
        Uri myUri = Uri.fromFile(new File(imageFile.get(0).getPath()));
        // Starting the crop with this fragment sends its result to this fragment's
        // onActivityResult.
        CropImage.activity(myUri).start(con, this);
    }

    /**
     * Writes the bitmap as a maximum-quality JPEG named fname, then shows it; the product record
     * takes the name only when the save button stores it.
     */
    private void SaveImage(Bitmap finalBitmap) {

        // Creates the strukbon folder on first use.
        File myDir = new File(con.getExternalFilesDir(null), "/strukbon");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        File file = new File (myDir, fname);
        // Any older file with the same name is removed before writing.
        if (file.exists ()) file.delete ();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // Loads the bitmap in memory rather than the file, with caching off like the other
            // loads.
            Glide.with(con).load(finalBitmap)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(imFoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
