/*
 * Shows a sales report for one chosen day. loadData reads the stored sales JSON, keeps the entries
 * whose "tanggal" contains the selected date, and merges them into one row per product name in ar.
 * It then fills the revenue, product-count and profit labels, and passes the rows as dj to
 * LaporanAdapter. The search box filters dj in memory, and the export button writes ar to an .xls
 * file and shares it. Both filter and eksel act on whatever the last loadData left in dj and ar,
 * so a date change or an empty query reloads first.
 */
package com.talralio.calculatorbon;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.calculatorbon.model.DataKasir;
import com.talralio.calculatorbon.model.Kasir;
import com.talralio.calculatorbon.util.LaporanAdapter;
import com.talralio.calculatorbon.util.SharedPrefManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaporanActivity extends AppCompatActivity {

    /**
     * The selected date as dd/MM/yyyy. It is matched as a substring of each entry's "tanggal", so
     * a stored value that also carries a time still matches.
     */
    String sWaktu;
    TextView tTotal, tTransaksi, tBeli;
    ImageButton ibTgl, ibXl, ibDb;
    /**
     * The selected date. mont is zero-based like Calendar.MONTH, so every displayed date and every
     * storage key adds one to it.
     */
    int year, mont, day;
    Context con;
    /**
     * Screen width in pixels, read again on each configuration change and used only by setKotak.
     */
    float wid;
    private String[] menux, menus;

    /**
     * iTotal sums the row totals, iBeli sums beli times jumlah, and iTransaksi counts the distinct
     * products shown. The profit label shows iTotal minus iBeli.
     */
    double iTotal, iTransaksi, iBeli;
    /**
     * Merged rows for the selected day, one JSON object per distinct "nama". eksel exports these
     * rows, not the search results.
     */
    JSONArray ar = new JSONArray();
    private LaporanAdapter adapter;
    LinearLayout lKotak;
    SharedPrefManager sharedPrefManager;
    /**
     * dj holds the rows from the last load and is the only source that filter searches. cariData
     * holds the current matches.
     */
    private List<DataKasir> dj = new ArrayList<>(), cariData;
    boolean all = true;

    private AdView mAdView;

    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan);

        // Throws if the theme provides no action bar, so the getSupportActionBar calls below can
        // assume it exists.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Laporan");

        // Installs a VM policy built with no detections, which replaces any VM-level StrictMode
        // checks for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(LaporanActivity.this, new OnInitializationCompleteListener() {
            // The completion callback is empty, and the banner load below does not wait for it.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Gather the ad container view for later.
        adContainerView = findViewById(R.id.ad_view_container);

// Since we are going to be using the adaptive banner size, we want to make sure we load
// the ad inside of a View who's width has already been determined. The ad container view
// will have fill parent width, but it's height will be based on the banner height.

// Post in the ad container view's message queue to request an ad be loaded.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });

        tTotal = findViewById(R.id.total);
        tTransaksi = findViewById(R.id.transaksi);
        tBeli = findViewById(R.id.laba);
        ibTgl = findViewById(R.id.tgl);
        ibXl = findViewById(R.id.xl);
        ibDb = findViewById(R.id.db);
        // The button stays hidden for the whole life of this screen.
        ibDb.setVisibility(View.GONE);
        // Starts on today's date.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        mont = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        con = this;
        lKotak = findViewById(R.id.kotak);

        menux = new String[]{"Lihat", "Hapus"};
        menus = new String[]{"Export","Backup", "Restore", "Hapus"};

        sharedPrefManager = new SharedPrefManager(this);
        adapter = new LaporanAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(mLayoutManager);
        rcv.setItemAnimator(new DefaultItemAnimator());
        rcv.setAdapter(adapter);

        // The stored text "{}" means no sales were ever saved. The else branch shows zeros for
        // today without parsing, so ar stays empty, dj stays an empty list, and search or export
        // then act on no rows.
        if (!sharedPrefManager.getSpTxt().equals("{}")) {
            loadData();
        } else {
            iTotal = 0;
            iTransaksi = 0;
            iBeli = 0;
            Calendar d = Calendar.getInstance();
            int iMonth = mont + 1;
            if (iMonth > 12) iMonth = 1;
            d.set(year, iMonth, day);
            // For day 5 and mont 0 this gives "05/01/" followed by the year.
            sWaktu = String.format("%02d", day) + "/" + String.format("%02d", iMonth) + "/" + year;
            getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + sWaktu + "</small>"));
            // rupiah parses its argument, so it is given a whole-number string made with %.0f.
            tTotal.setText(rupiah(String.format("%.0f", iTotal)));
            tTransaksi.setText(String.format("%.0f", iTransaksi) + " Produk");
            tBeli.setText(rupiah(String.format("%.0f", iTotal - iBeli)));
        }

        wid = (float) con.getResources().getDisplayMetrics().widthPixels;
        setKotak();

        ibTgl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(con,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Reload the report for the selected date
                                LaporanActivity.this.year = year;
                                mont = monthOfYear;
                                day = dayOfMonth;
                                // loadData only appends to the adapter, so it must be cleared
                                // first or the previous day's rows would stay on the list.
                                adapter.clear();
                                all = true;
                                loadData();
                            }
                        }, year, mont, day);
                dpd.show();
            }
        });

        ibXl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eksel();
            }
        });
    }

    private void loadBanner() {
        mAdView = new AdView(this);
        // A fresh AdView is created on every call, and removeAllViews drops any earlier one from
        // the container.
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        Bundle extras = new Bundle();
        // Asks for a collapsible banner anchored at the bottom.
        extras.putString("collapsible", "bottom");

        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        mAdView.loadAd(adRequest);

    }

    /**
     * Converts the container's pixel width into the dp width that the adaptive banner API expects.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Despite its name, this holds the screen density, the pixels-per-dp factor.
        float widthPixels = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // For example, a 1080 px container at density 2.75 gives 392 dp after truncation.
        int adWidth = (int) (adWidthPixels / widthPixels);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);
    }

    /**
     * Runs only when the activity handles the change itself instead of being recreated. It
     * re-reads the width and resizes the box.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        wid = (float) con.getResources().getDisplayMetrics().widthPixels;
        setKotak();
    }

    /**
     * Sizes lKotak from the ratio of screen width to action-bar height. iDp uses integer division.
     * A 1080 px screen with a 147 px bar gives 1080/147 = 7, then 7/3 = 2, so the box takes the
     * full width. A 2560 px screen with a 168 px bar gives 15/3 = 5, so the width is 2560/(5/2.5)
     * = 1280. If the attribute cannot be resolved, the layout is left unchanged.
     */
    void setKotak() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            int iDp = (int) (con.getResources().getDisplayMetrics().widthPixels / actionBarHeight / 3);
            if (iDp > 2) {
                // A height of 0 with weight 1.0 lets the parent LinearLayout set the height by
                // weight.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (wid / ((float) iDp / 2.5f)),
                        0,
                        1.0f
                );
                lKotak.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) wid,
                        0,
                        1.0f
                );
                lKotak.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Rebuilds ar, dj, the totals and the labels for the selected date. The adapter is not cleared
     * here, so callers clear it first. iTransaksi is reset later from ar's length.
     */
    void loadData() {
        iTotal = 0;
        iBeli = 0;
        Calendar d = Calendar.getInstance();
        int iMonth = mont + 1;
        if (iMonth > 12) iMonth = 1;
        d.set(year, iMonth, day);
        sWaktu = String.format("%02d", day) + "/" + String.format("%02d", iMonth) + "/" + year;
        getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + sWaktu + "</small>"));
        try {
            // Sales are read from one JSON object keyed by "MM-yyyy". A month with no key has no
            // sales and reads as an empty list.
            JSONObject json1 = new JSONObject(sharedPrefManager.getSpTxt());
            // For iMonth 3 the key is "03-" followed by the year.
            String lKey = String.format("%02d", iMonth) + "-" + year;
            JSONArray arr = json1.has(lKey) ? json1.getJSONArray(lKey) : new JSONArray();
            ar = new JSONArray();
            List<String> ls = new ArrayList<>();
            // Walks the month's entries from last to first. A product's surviving row, and its
            // place in the list, therefore comes from the last stored entry that has it.
            for (int i = arr.length() - 1; i >= 0; i--) {
                if (arr.getJSONObject(i).getString("tanggal").contains(sWaktu)) {
                    for (int j = 0; j < arr.getJSONObject(i).getJSONArray("data").length(); j++) {
                        iTotal = iTotal + Double.parseDouble(arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("total"));
                        // Fills in a missing cost price as "0". Only the object parsed here is
                        // changed, and nothing in this method writes it back to storage.
                        if (!arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).has("beli"))
                            arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).put("beli", "0");
                        iBeli = iBeli + (Double.parseDouble(arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("beli")) * Double.parseDouble(arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("jumlah")));
                        String nama = arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("nama");
                        // ls runs parallel to ar, because a name and its row are appended
                        // together, so iKe indexes the same product in both.
                        int iKe = ls.indexOf(nama);
                        if (iKe < 0) {
                            // The first occurrence is stored by reference, so later merges change
                            // this object in place. Its harga, beli and diskon stay those of that
                            // first occurrence.
                            ar.put(arr.getJSONObject(i).getJSONArray("data").getJSONObject(j));
                            ls.add(nama);
                        } else {
                            // Merge the same product: add up quantity and total
                            double oj = Double.parseDouble(ar.getJSONObject(iKe).getString("jumlah"));
                            double z = Double.parseDouble(arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("jumlah"));
                            oj = oj + z;
                            // The quantity is kept with exactly two decimals. A comma is turned
                            // into a point so that a locale with a decimal comma still yields a
                            // string that Double.parseDouble can read, for example 1.5 plus 2
                            // giving "3.50".
                            DecimalFormat df = new DecimalFormat("#.##");
                            df.setMinimumFractionDigits(2);
                            df.setMaximumFractionDigits(2);
                            String output = df.format(oj).replace(",", ".");
                            ar.getJSONObject(iKe).put("jumlah", output);
                            oj = Double.parseDouble(ar.getJSONObject(iKe).getString("total"));
                            z = Double.parseDouble(arr.getJSONObject(i).getJSONArray("data").getJSONObject(j).getString("total"));
                            oj = oj + z;
                            // The total is rounded to a whole number, for example "15000" plus
                            // "7500" giving "22500".
                            ar.getJSONObject(iKe).put("total", String.format("%.0f", oj));
                        }
                    }
                }
            }
            // This counts distinct product names, not sales entries.
            iTransaksi = ar.length();
            tTotal.setText(rupiah(String.format("%.0f", iTotal)));
            tTransaksi.setText(String.format("%.0f", iTransaksi) + " Produk");
            tBeli.setText(rupiah(String.format("%.0f", iTotal - iBeli)));

            // Wraps the rows as {"data": [...]} so that Gson can map them onto Kasir, whose
            // getData supplies the list. Every row already has "beli", which filter relies on.
            JSONObject jsonObjectAr = new JSONObject();
            jsonObjectAr.put("data", ar);
            Kasir dataKasir = new Gson().fromJson(jsonObjectAr.toString(), Kasir.class);
            dj = dataKasir.getData();
            adapter.addAll(dj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats a number with the default locale's currency pattern, but with an empty symbol, '.'
     * for grouping and ',' for decimals. A trailing ",00" is dropped and "Rp." is prefixed. Where
     * the pattern uses two fraction digits, 1234567 becomes "Rp.1.234.567".
     */
    String rupiah(String s) {
        double myNum = Double.parseDouble(s);
        DecimalFormat myFormatter = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
        formatRp.setCurrencySymbol("");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        myFormatter.setDecimalFormatSymbols(formatRp);
        String output = myFormatter.format(myNum);
        output = output.replaceAll(",00$", "");
        output = "Rp." + output;
        return output;
    }


    @Override
    public void onBackPressed() {
        // Replaces the default finish. NEW_TASK with CLEAR_TASK clears the current task, this
        // screen included, and leaves MenuActivity as its only activity.
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cari, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the query listener is attached again each time.
        MenuItem cariItem = menu.findItem(R.id.caris);
        SearchView searchView = (SearchView) cariItem.getActionView();
        searchView.setQueryHint("Cari...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Cleared in both branches: an empty query reloads from storage, and any other
                // query fills the list from filter.
                adapter.clear();
                String str = newText.trim();
                if (str.equals("")) {
                    all = true;
                    adapter.clear();
                    loadData();
                } else {
                    all = false;
                    filter(str);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button behaves exactly like back.
        if (id == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Searches only dj from the last load, and recomputes the totals over the matches alone.
     * iTransaksi becomes the number of matching rows.
     */
    private void filter(String text) {
        iTotal = 0;
        iTransaksi = 0;
        iBeli = 0;
        cariData = new ArrayList<>();
        for (DataKasir d : dj) {
            // Everything from the first '^' onward is removed from the lowercased name, so
            // "kopi^x" is matched as "kopi". The query is lowercased too.
            if (d.getNama().toLowerCase().replaceAll("\\^(.*)", "").contains(text.toLowerCase())) {
                iTotal = iTotal + Double.parseDouble(d.getTotal());
                iBeli = iBeli + (Double.parseDouble(d.getBeli()) * Double.parseDouble(d.getJumlah()));
                iTransaksi++;
                cariData.add(d);
            }
        }
        tTotal.setText(rupiah(String.format("%.0f", iTotal)));
        tTransaksi.setText(String.format("%.0f", iTransaksi) + " Produk");
        tBeli.setText(rupiah(String.format("%.0f", iTotal - iBeli)));
        adapter.addAll(cariData);
    }

    /**
     * Writes the selected day's merged rows to a fixed file name under the app's external files
     * directory, overwriting any earlier export, then offers it to a share target.
     */
    void eksel() {
        try {
            // Excel Workbook
            File externalFilesDir = getExternalFilesDir(null);
            File myDir = new File(externalFilesDir, "/strukbon");
            File file = new File(myDir, "/" + "strukbon-penjualan" + ".xls");
            FileOutputStream fileOut = new FileOutputStream(file);
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet worksheet = workbook.createSheet("Worksheet");
            HSSFRow rowHead = worksheet.createRow(0);
            // Row 0 holds the report date and row 1 the headers, so product rows start at row 2.
            rowHead.createCell(0).setCellValue(String.format("%02d", day) + "/" + String.format("%02d", mont + 1) + "/" + year);
            rowHead = worksheet.createRow(1);
            rowHead.createCell(0).setCellValue("NO");
            rowHead.createCell(1).setCellValue("NAMA");
            rowHead.createCell(2).setCellValue("HARGA BELI");
            rowHead.createCell(3).setCellValue("HARGA JUAL");
            rowHead.createCell(4).setCellValue("JUMLAH");
            rowHead.createCell(5).setCellValue("DISKON");
            rowHead.createCell(6).setCellValue("TOTAL");
            rowHead.createCell(7).setCellValue("LABA");
            for (int i = 0; i < ar.length(); i++) {

                // The defaults are written into ar itself, so they persist in memory for later
                // exports.
                if (!ar.getJSONObject(i).has("beli")) ar.getJSONObject(i).put("beli", "0");
                if (!ar.getJSONObject(i).has("diskon")) ar.getJSONObject(i).put("diskon", "0");
                HSSFRow row = worksheet.createRow(i + 2);
                // Every cell, numbers included, is written as a text value.
                row.createCell(0).setCellValue(String.valueOf(i + 1));
                row.createCell(1).setCellValue(ar.getJSONObject(i).getString("nama"));
                row.createCell(2).setCellValue(ar.getJSONObject(i).getString("beli"));
                row.createCell(3).setCellValue(ar.getJSONObject(i).getString("harga"));
                row.createCell(4).setCellValue(ar.getJSONObject(i).getString("jumlah"));
                row.createCell(5).setCellValue(ar.getJSONObject(i).getString("diskon"));
                row.createCell(6).setCellValue(ar.getJSONObject(i).getString("total"));
                // Profit per row uses the same formula as the profit label. With a total of 22500,
                // beli 5000 and jumlah 3.50, it gives 5000.
                Double aDouble = Double.parseDouble(ar.getJSONObject(i).getString("total")) - (Double.parseDouble(ar.getJSONObject(i).getString("beli")) * Double.parseDouble(ar.getJSONObject(i).getString("jumlah")));
                row.createCell(7).setCellValue(String.format("%.0f", aDouble));
            }
            // The workbook must be written fully before the stream is closed, or the file would be
            // left incomplete.
            workbook.write(fileOut);
            workbook.close();
            fileOut.flush();
            fileOut.close();
            Uri apkURI;
            // From Android N the file is shared through a content URI. getUriForFile needs a
            // provider registered under this authority whose paths include the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkURI = FileProvider.getUriForFile(
                        LaporanActivity.this,
                        getPackageName() + ".provider", file);
            } else {
                apkURI = Uri.fromFile(file);
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("application/vnd.ms-excel");
            shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
            // Lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The ad is paused before the activity pauses, and in onResume it resumes after the
        // activity does.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
