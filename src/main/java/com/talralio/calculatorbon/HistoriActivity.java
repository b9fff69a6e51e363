/*
 * Shows, searches and manages a shop's sales history, which SharedPrefManager holds as one JSON
 * text (getSpTxt, saved under "spTxt") that maps "MM-yyyy" month keys to arrays of receipt
 * objects. The fields year, mont and day pick a date. loadData reads that month's array, keeps the
 * receipts whose "tanggal" holds the date, sums them and feeds them to SkorAdapter as Kasir
 * objects, and filter narrows that list in memory. Each row stores its index in the month array,
 * which the view path (ikl, then PrintActivity) and the delete path both use. Backup, restore,
 * clear and the eksel spreadsheet export all work on the stored JSON and write files under the
 * app's external "strukbon" folder, which is shared through ACTION_SEND.
 */
package com.talralio.calculatorbon;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.calculatorbon.model.Kasir;
import com.talralio.calculatorbon.model.Skor;
import com.talralio.calculatorbon.util.RecyclerTouchListener;
import com.talralio.calculatorbon.util.SharedPrefManager;
import com.talralio.calculatorbon.util.SkorAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoriActivity extends AppCompatActivity {
    private SkorAdapter adapter;
    /**
     * Receipts for the selected day from the last loadData call, in reverse array order; row
     * positions index into it while all is true, and filter always searches it.
     */
    private List<Kasir> allData = new ArrayList<>();
    /**
     * Search result built by filter; it stays null until the first non-empty query, and row
     * positions index into it while all is false.
     */
    private List<Kasir> cariData;
    ImageButton ibTgl, ibXl, ibDb;
    TextView tTotal, tTransaksi;
    /**
     * Sum of "total" and count of receipts now listed; loadData and filter reset and refill them,
     * and they are printed with %.0f so the count shows with no decimals.
     */
    double iTotal, iTransaksi;
    Context context;
    ProgressDialog loading;
    SharedPrefManager sharedPrefManager;
    /**
     * Selected date; mont is 0-based as Calendar and DatePicker give it, so every month key and
     * label adds 1 to it.
     */
    int year, mont, day;
    /**
     * Selected date as dd/MM/yyyy, matched as a substring of each receipt's "tanggal" in loadData.
     */
    String sWaktu;
    /**
     * True while the list shows allData and false while it shows search results; the row click
     * handler reads it to choose which list a position refers to.
     */
    boolean all = true;
    /**
     * Item order matters: showBackupMenu treats index 0 as backup, 1 as restore and anything else
     * as clear all.
     */
    private String[] backupMenu;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histori);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Laporan");
        // An empty builder gives a VM policy with no detections, and setVmPolicy replaces whatever
        // VM policy was active for the process.
        @SuppressLint({"NewApi", "LocalSuppress"}) StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The completion callback does nothing; the banner request in loadBanner does not wait for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Gets the container that holds the banner ad.
        adContainerView = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });

        tTotal = findViewById(R.id.total);
        tTransaksi = findViewById(R.id.transaksi);
        ibTgl = findViewById(R.id.tgl);
        ibXl = findViewById(R.id.xl);
        ibDb = findViewById(R.id.db);
        ibDb.setVisibility(View.VISIBLE);
        // The screen opens on today's date; the picker and every later load start from these three
        // fields.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        mont = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        context = this;
        lKotak = findViewById(R.id.kotak);
        // Index 0 opens the receipt and index 1 deletes it; showReceiptManu's handler checks only
        // which == 1, so any other index opens the receipt.
        itemMenu = new String[]{
                "Lihat",
                "Hapus"
        };
        backupMenu = new String[]{
                "Backup",
                "Restore",
                "Hapus"
        };

        sharedPrefManager = new SharedPrefManager(this);

        adapter = new SkorAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        final RecyclerView rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(mLayoutManager);
        rcv.setItemAnimator(new DefaultItemAnimator());
        rcv.setAdapter(adapter);
        // A row position is not the receipt's place in the stored month array, because rows are
        // filtered by day and reversed. Each Kasir carries that place as its key (set in
        // loadData), so a click reads the key instead. Example: a month array of 5 receipts with
        // only indexes 1 and 4 on the chosen day lists 4 then 1, so tapping row 0 passes 4.
        rcv.addOnItemTouchListener(new RecyclerTouchListener(this, rcv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                int index = 0;
                if (all) {
                    index = Integer.parseInt(allData.get(position).getKey());
                } else {
                    index = Integer.parseInt(cariData.get(position).getKey());
                }
                showReceiptMenu(index);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // "{}" marks an empty store, as written by the clear-all option; then nothing is parsed
        // and the header is filled with the date and zero totals, the same steps loadData runs
        // first.
        if (!sharedPrefManager.getSpTxt().equals("{}")) {
            loadData();
        } else {
            iTotal = 0;
            iTransaksi = 0;
            Calendar cal = Calendar.getInstance();
            int slmt = mont + 1;
            if (slmt > 12)
                slmt = 1;
            cal.set(year, slmt, day);
            // Builds the same dd/MM/yyyy text as loadData; for example day 5 and mont 2 give
            // "05/03/" followed by the year.
            sWaktu = String.format("%02d", day) + "/" + String.format("%02d", slmt) + "/" + year;
            getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + sWaktu + "</small>"));
            tTotal.setText(rupiah(String.format("%.0f", iTotal)));
            tTransaksi.setText(String.format("%.0f", iTransaksi) + " Transaksi");
        }
        // setKotak sizes the box from this width; onConfigurationChanged sets it again.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setKotak();

        ibTgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current selection; a chosen date replaces all three
                // fields and reloads.
                new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                HistoriActivity.this.year = year;
                                mont = monthOfYear;
                                day = dayOfMonth;
                                // loadData appends with addAll, so the adapter is cleared first,
                                // and all is set back to true because the new list is allData.
                                adapter.clear();
                                all = true;
                                loadData();
                            }
                        }, year, mont, day).show();
            }
        });
        ibXl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks for a fully empty store. A month with no data exports its title and
                // header rows.
                if (sharedPrefManager.getSpTxt().equals("{}")) {
                    Toast.makeText(getApplicationContext(), "Data masih kosong...", Toast.LENGTH_LONG).show();
                } else {
                    // eksel exports every receipt in the selected month's array, not only the
                    // listed day or search matches.
                    eksel();
                }
            }
        });
        ibDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupMenu();
            }
        });
    }

    private FrameLayout adContainerView;
    private AdView mAdView;

    /**
     * Runs from the post in onCreate, after layout, so getAdSize can read the container's real
     * width; removeAllViews keeps a single banner in the container.
     */
    private void loadBanner() {
        // Create the banner ad view.
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);

        // The "collapsible" network extra set to "bottom" asks the AdMob adapter for a collapsible
        // banner anchored at the bottom.
        Bundle extras = new Bundle();
        extras.putString("collapsible", "bottom");
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to density-independent units, which the adaptive
     * size call expects. Example: 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast drops the fraction, so the width is rounded down to a whole unit.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    float screenWidth;

    /**
     * Width can change with rotation or resizing, so the box is sized again from the new width.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setKotak();
    }

    LinearLayout lKotak;

    /**
     * Sizes the box lKotak from how many action-bar heights fit across the screen. widthPixels /
     * actionBarHeight divides two ints, so hh is a whole number. Example: 1920 px wide with a 128
     * px bar gives hh 15, gg 5, nn 2.0 and a box 960 px wide; 1080 px with a 147 px bar gives hh 7
     * and gg 2, so the box takes the full width. If the theme has no actionBarSize, the layout
     * params stay as they were.
     */
    void setKotak() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            float hh = context.getResources().getDisplayMetrics().widthPixels / actionBarHeight;
            int gg = (int) hh / 3;
            if (gg > 2) {
                float nn = gg / 2.5f;
                float yy = screenWidth / nn;
                // Height 0 with weight 1 lets the parent LinearLayout share out the height by
                // weight, while the width is fixed.
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) yy,
                        0, 1.0f);
                lKotak.setLayoutParams(parms);
            } else {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) screenWidth,
                        0, 1.0f);
                lKotak.setLayoutParams(parms);
            }
        }
    }

    private String[] itemMenu;

    /**
     * x is the receipt's index in the selected month's stored array (its key), not a row position.
     */
    private void showReceiptMenu(final int x) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setItems(itemMenu,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            new AlertDialog.Builder(context)
                                    .setMessage("Hapus ?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Deletion works on a new parse of the stored text,
                                                // so the "key" values loadData added to its own copy
                                                // are not saved.
                                                JSONObject json1 = new JSONObject(sharedPrefManager.getSpTxt());
                                                // Must match the key built in loadData; if the month
                                                // has no array, getJSONArray throws JSONException
                                                // and nothing is removed.
                                                String ls = String.format("%02d", mont + 1) + "-" + year;
                                                JSONArray lk = json1.getJSONArray(ls);
                                                // Removing shifts later receipts down by one;
                                                // loadData assigns fresh keys from the new
                                                // positions, so rows stay in step with the array.
                                                lk.remove(x);
                                                sharedPrefManager.saveSPString("spTxt", json1.toString());
                                                adapter.clear();
                                                all = true;
                                                loadData();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        } else {
                            // The dialog stays up during ikl's one-second delay and the ad load;
                            // both ad callbacks dismiss it.
                            loading = ProgressDialog.show(context, null, "Please wait ...", true, false);
                            ikl(x);
                        }
                    }
                }
        );
        builder1.show();
    }


    /**
     * Works on the whole stored JSON text, all months at once, not on the selected date.
     */
    private void showBackupMenu() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setItems(backupMenu,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        FileOutputStream lOutputStream = null;
                        if (which == 0) {
                            if (sharedPrefManager.getSpTxt().equals("{}")) {
                                Toast.makeText(getApplicationContext(), "Data masih kosong...", Toast.LENGTH_LONG).show();
                            } else {
                                File lFilePath = getExternalFilesDir(null);
                                // The file sits in a "strukbon" folder under the app-specific
                                // external files directory; restore reads the same path and the
                                // restore help dialog names the folder.
                                File lDexFile = new File(lFilePath, "/strukbon/strukbon-histori.txt");
                                try {
                                    lOutputStream = new FileOutputStream(lDexFile);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                PrintWriter pw = new PrintWriter(lOutputStream);
                                pw.println(sharedPrefManager.getSpTxt());
                                pw.flush();
                                pw.close();
                                try {
                                    lOutputStream.close();
                                    Toast.makeText(getApplicationContext(), "Data berhasil dibackup...", Toast.LENGTH_LONG).show();

                                    Uri uri;
                                    // From API 24 the file is shared through a FileProvider whose
                                    // authority is the package name plus ".provider"; before that
                                    // a plain file URI is used.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        uri = FileProvider.getUriForFile(context, getPackageName() + ".provider", lDexFile);
                                    } else {
                                        uri = Uri.fromFile(lDexFile);
                                    }

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/*");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // The read grant lets the receiving app open the content URI.
                                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(sendIntent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (which == 1) {
                            File lFilePath = getExternalFilesDir(null);
                            File lDexFile = new File(lFilePath, "/strukbon/strukbon-histori.txt");
                            if (lDexFile.exists()) {
                                new AlertDialog.Builder(context)
                                        .setTitle("Yakin ?")
                                        .setMessage("Data yang sudah ada akan terhapus dan digantikan oleh data yang direstore.")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // usingBufferedReader appends a newline after each
                                                // line; JSONObject parsing in loadData treats the
                                                // trailing newline as whitespace.
                                                String data = usingBufferedReader(lDexFile.toString());
                                                // A file that cannot be read leaves the history as it is.
                                                if (data == null) return;
                                                // The read text replaces the stored store whole,
                                                // with no merge, as the confirmation message warns.
                                                sharedPrefManager.saveSPString("spTxt", data);
                                                Toast.makeText(getApplicationContext(), "Data berhasil direstore...", Toast.LENGTH_LONG).show();
                                                // Restarting this activity with the task cleared
                                                // runs onCreate again, so the restored data is
                                                // loaded.
                                                Intent intent = new Intent(getApplicationContext(), HistoriActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("No", null)
                                        .show();
                            } else {
                                File lFilePat = getExternalFilesDir(null);
                                File lDexFil = new File(lFilePat, "/strukbon");
                                new AlertDialog.Builder(context)
                                        .setTitle("Cara Restore Data")
                                        .setMessage("Salin file strukbon-histori.txt ke direktori \"" + lDexFil.getAbsolutePath() + "\"")
                                        .setCancelable(true)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        })
                                        .setNegativeButton(null, null)
                                        .show();
                            }
                        } else {
                            new AlertDialog.Builder(context)
                                    .setTitle("Yakin ?")
                                    .setMessage("Semua data akan dihapus secara permanen.")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Writes the same "{}" empty marker that onCreate, the
                                            // export button and backup check for.
                                            sharedPrefManager.saveSPString("spTxt", "{}");
                                            Toast.makeText(getApplicationContext(), "Data berhasil dihapus...", Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(getApplicationContext(), HistoriActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        }
                    }
                }
        );
        builder1.show();
    }

    /**
     * Fills the header and the list for the selected day. Callers must clear the adapter first
     * because addAll appends. A JSONException stops the load, leaving the totals as far as they
     * got.
     */
    void loadData() {
        iTotal = 0;
        iTransaksi = 0;
        Calendar cal = Calendar.getInstance();
        int slmt = mont + 1;
        if (slmt > 12)
            slmt = 1;
        cal.set(year, slmt, day);
        sWaktu = String.format("%02d", day) + "/" + String.format("%02d", slmt) + "/" + year;
        getSupportActionBar().setSubtitle(Html.fromHtml("<small>" + sWaktu + "</small>"));
        JSONArray lData;
        try {
            JSONObject json1 = new JSONObject(sharedPrefManager.getSpTxt());
            // Month bucket key is "MM-yyyy" with a 1-based month. For example, mont 2 gives a key
            // starting "03-" followed by the year. showReceiptMenu, ikl and eksel must build the
            // same key.
            String ls = String.format("%02d", slmt) + "-" + year;
            // A month with no bucket has no sales: it reads as an empty list.
            JSONArray l1 = json1.has(ls) ? json1.getJSONArray(ls) : new JSONArray();
            lData = l1;
            // The loop runs from the highest index down, so the list shows the month array in
            // reverse order. Each receipt gets its index as "key" in this parsed copy only; the
            // click handler and the delete path depend on it.
            JSONArray lSend = new JSONArray();
            for (int i = lData.length() - 1; i >= 0; i--) {
                lData.getJSONObject(i).put("key", String.valueOf(i));
                // A substring test, so "tanggal" may hold more than the date; for example sWaktu
                // "05/03/" plus the year matches a tanggal that starts with that date and has a
                // time after it.
                if (lData.getJSONObject(i).getString("tanggal").contains(sWaktu)) {
                    // "total" is stored as a string and parsed for the sum.
                    iTotal = iTotal + Double.parseDouble(lData.getJSONObject(i).getString("total"));
                    iTransaksi = iTransaksi + 1;
                    lSend.put(lData.getJSONObject(i));
                }
            }
            tTotal.setText(rupiah(String.format("%.0f", iTotal)));
            tTransaksi.setText(String.format("%.0f", iTransaksi) + " Transaksi");

            // Wraps the matches as {"data": [...]} so Gson can map them onto Skor and its list of
            // Kasir.
            JSONObject lBase = new JSONObject();
            lBase.put("data", lSend);

            Gson gson = new Gson();
            Skor objHasil = gson.fromJson(lBase.toString(), Skor.class);
            allData = objHasil.getData();
            adapter.addAll(allData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a number as text and formats it as rupiah with '.' grouping and ',' decimals, an empty
     * currency symbol and a "Rp." prefix. For a default locale whose currency pattern has two
     * decimals, "1500000" gives 1.500.000,00 and dropping the trailing ",00" gives Rp.1.500.000.
     */
    String rupiah(String s) {
        double en = Double.parseDouble(s);
        DecimalFormat x = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols dxU = new DecimalFormatSymbols();
        dxU.setCurrencySymbol("");
        dxU.setMonetaryDecimalSeparator(',');
        dxU.setGroupingSeparator('.');
        x.setDecimalFormatSymbols(dxU);
        return "Rp." + x.format(en).replaceAll(",00$", "");
    }

    /**
     * Back goes to MenuActivity and clears the task instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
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
        // Each keystroke either reloads the whole day or filters allData, so results are always
        // computed from the full day list, not from the previous results.
        SearchView searchView = (SearchView) menu.findItem(R.id.caris).getActionView();
        searchView.setQueryHint("Cari...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.clear();
                String cari = newText.trim();
                // An empty or blank query restores the unfiltered list and its totals.
                if (cari.equals("")) {
                    all = true;
                    adapter.clear();
                    loadData();
                } else {
                    all = false;
                    filter(cari);
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leads to MenuActivity with the task cleared, as back does.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive substring search over number, total, date and name. Example: "ab" matches a
     * receipt whose nama starts with "Ab". Totals and count are recomputed for matches only, and
     * the caller clears the adapter first.
     */
    private void filter(String text) {
        iTotal = 0;
        iTransaksi = 0;
        cariData = new ArrayList<>();
        for (Kasir s : allData) {
            if (s.getNo().toLowerCase().contains(text.toLowerCase()) ||
                    s.getTotal().toLowerCase().contains(text.toLowerCase()) ||
                    s.getTanggal().toLowerCase().contains(text.toLowerCase()) ||
                    s.getNama().toLowerCase().contains(text.toLowerCase())) {
                // The sum uses the receipt's "total" string parsed as a number, as in loadData.
                iTotal = iTotal + Double.parseDouble(s.getTotal());
                iTransaksi = iTransaksi + 1;
                cariData.add(s);
            }
        }
        tTotal.setText(rupiah(String.format("%.0f", iTotal)));
        tTransaksi.setText(String.format("%.0f", iTransaksi) + " Transaksi");
        adapter.addAll(cariData);

    }

    private InterstitialAd interstitialAd;

    /**
     * Opens receipt x through an interstitial: after a one-second delay on the main thread it
     * loads the ad, then opens PrintActivity whether the ad is dismissed, fails to show or fails
     * to load. Each path passes the month key ("MM-yyyy", as in loadData) as "bulan" and x as text
     * as "index".
     */
    void ikl(final int x) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(context, "ca-app-pub-0000000000000000/1111111111", adRequest,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                        // The dialog opened in showReceiptMenu is dismissed on
                                        // both load and failure, so it never stays on screen.
                                        if (loading.isShowing()) loading.dismiss();
                                        HistoriActivity.this.interstitialAd = interstitialAd;
                                        HistoriActivity.this.interstitialAd.show(HistoriActivity.this);
                                        // Each callback path clears the ad reference and starts
                                        // PrintActivity with the same extras.
                                        HistoriActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when fullscreen content is dismissed.
                                                // Make sure to set your reference to null so you don't
                                                // show it a second time.
                                                HistoriActivity.this.interstitialAd = null;
                                                Intent intent = new Intent(getApplicationContext(), PrintActivity.class);
                                                intent.putExtra("bulan", String.format("%02d", mont + 1) + "-" + year);
                                                intent.putExtra("index", String.valueOf(x));
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when fullscreen content failed to show.
                                                // Make sure to set your reference to null so you don't
                                                // show it a second time.
                                                HistoriActivity.this.interstitialAd = null;
                                                Intent intent = new Intent(getApplicationContext(), PrintActivity.class);
                                                intent.putExtra("bulan", String.format("%02d", mont + 1) + "-" + year);
                                                intent.putExtra("index", String.valueOf(x));
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                // Called when fullscreen content is shown.
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        // Without an ad, go straight to the print screen.
                                        interstitialAd = null;
                                        // The load-failure path does the same dismissal and opens
                                        // PrintActivity directly with the same extras.
                                        if (loading.isShowing()) loading.dismiss();
                                        Intent intent = new Intent(getApplicationContext(), PrintActivity.class);
                                        intent.putExtra("bulan", String.format("%02d", mont + 1) + "-" + year);
                                        intent.putExtra("index", String.valueOf(x));
                                        startActivity(intent);
                                    }
                                });
                    }
                }, 1000);
    }

    /**
     * Reads the whole file as UTF-8 and returns it with a newline after each line, or null on any
     * read failure; try-with-resources closes the reader on every path.
     */
    private String usingBufferedReader(String fileName) {
        StringBuilder contentBuilder = new StringBuilder();
        Charset charset = Charset.forName("UTF-8");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset))) {
            String sCurrentLine;
            while ((sCurrentLine = reader.readLine()) != null) {
                contentBuilder.append(sCurrentLine).append("\n");
            }
            return contentBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the whole selected month's array as an .xls sheet and shares it. Row 0 holds the
     * month title, row 1 the column headers, and row 2 onward one receipt each in array order. All
     * values are written as text cells. Read or write failures are printed and nothing is shared.
     */
    void eksel() {
        String lS, lN, lM, lL, lHan, lBan, lCan, lDan, lNan, lOan, lKan, lPan;
        try {
            File lDirPath = getExternalFilesDir(null);
            File lDirF = new File(lDirPath, "/strukbon");

            File lFilePath = new File(lDirF, "/strukbon-laporan.xls");
            FileOutputStream lOutputStream = new FileOutputStream(lFilePath);

            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFCell lCell = null;
            HSSFSheet lSheet = wb.createSheet("Worksheet");
            /* Create Sheet Title: the first row shows the month and year. */
            HSSFRow lRow1 = lSheet.createRow((short) 0);
            // The title is the month and year as MM/yyyy, built from mont + 1 like the month key.
            lCell = lRow1.createCell(0);
            lCell.setCellValue(String.format("%02d", mont + 1) + "/" + year);
            // Create Second Row of titles for columns
            HSSFRow lRow = lSheet.createRow(1); // second row in excel
            // The twelve headers fill columns 0 to 11 in the same order the receipt loop writes
            // them.
            lHan = "NO";
            lCell = lRow.createCell(0);
            lCell.setCellValue(lHan);
            lBan = "NOTA";
            lCell = lRow.createCell(1);
            lCell.setCellValue(lBan);
            lCan = "DATE";
            lCell = lRow.createCell(2);
            lCell.setCellValue(lCan);
            lDan = "PELANGGAN";
            lCell = lRow.createCell(3);
            lCell.setCellValue(lDan);
            lNan = "PRODUK";
            lCell = lRow.createCell(4);
            lCell.setCellValue(lNan);
            lOan = "SUBTOTAL";
            lCell = lRow.createCell(5);
            lCell.setCellValue(lOan);
            lKan = "DISKON";
            lCell = lRow.createCell(6);
            lCell.setCellValue(lKan);
            lPan = "SERVIS";
            lCell = lRow.createCell(7);
            lCell.setCellValue(lPan);
            lPan = "PAJAK";
            lCell = lRow.createCell(8);
            lCell.setCellValue(lPan);
            lPan = "TOTAL";
            lCell = lRow.createCell(9);
            lCell.setCellValue(lPan);
            lPan = "BAYAR";
            lCell = lRow.createCell(10);
            lCell.setCellValue(lPan);
            lPan = "KEMBALI";
            lCell = lRow.createCell(11);
            lCell.setCellValue(lPan);

            JSONArray lData;
            JSONObject json1 = new JSONObject(sharedPrefManager.getSpTxt());
            String ls = String.format("%02d", mont + 1) + "-" + year;
            // A month with no bucket exports no rows.
            lData = json1.has(ls) ? json1.getJSONArray(ls) : new JSONArray();

            // Receipt rows start at index 2, after the title and header rows, and column 0 holds a
            // 1-based row number.
            int i2 = 2;
            for (int i = 0; i < lData.length(); i++) {
                HSSFRow lRow11 = lSheet.createRow(i2++);
                HSSFCell lCell11 = lRow11.createCell(0);
                lS = String.valueOf(i + 1);
                lCell11.setCellValue(lS);
                lN = lData.getJSONObject(i).getString("no");
                // Drops a leading run of four digits from the receipt number; for example
                // "12340007" gives "0007", while a number that does not start with four digits
                // stays as it is.
                lN = lN.replaceAll("^[0-9]{4}", "");
                lCell11 = lRow11.createCell(1);
                lCell11.setCellValue(lN);
                lM = lData.getJSONObject(i).getString("tanggal");
                lCell11 = lRow11.createCell(2);
                lCell11.setCellValue(lM);
                lL = lData.getJSONObject(i).getString("nama");
                // Cuts the name at the first '^' and drops the rest; for example "nama^extra"
                // gives "nama".
                lL = lL.replaceAll("\\^(.*)", "");
                lCell11 = lRow11.createCell(3);
                lCell11.setCellValue(lL);
                JSONArray lItem;
                lItem = lData.getJSONObject(i).getJSONArray("data");
                // The PRODUK column holds the receipt's item array as raw JSON text.
                lL = lItem.toString();
                lCell11 = lRow11.createCell(4);
                lCell11.setCellValue(lL);
                lL = lData.getJSONObject(i).getString("subtotal");
                lCell11 = lRow11.createCell(5);
                lCell11.setCellValue(lL);
                lL = lData.getJSONObject(i).getString("diskon");
                lCell11 = lRow11.createCell(6);
                lCell11.setCellValue(lL);
                lL = lData.getJSONObject(i).getString("servis");
                lCell11 = lRow11.createCell(7);
                lCell11.setCellValue(lL);
                lL = lData.getJSONObject(i).getString("pajak");
                lCell11 = lRow11.createCell(8);
                lCell11.setCellValue(lL);
                lL = lData.getJSONObject(i).getString("total");
                lCell11 = lRow11.createCell(9);
                lCell11.setCellValue(lL);
                // An empty "bayar" means no paid amount was recorded: the paid column then shows
                // the total and the change column "0". Otherwise change is paid minus total, for
                // example 50000 paid on 42500 gives "7500".
                lS = lData.getJSONObject(i).getString("total");
                lN = "0";
                if (!lData.getJSONObject(i).getString("bayar").equals("")) {
                    lS = lData.getJSONObject(i).getString("bayar");
                    lN = lData.getJSONObject(i).getString("bayar");
                    lN = String.format("%.0f", Double.parseDouble(lN) - Double.parseDouble(lData.getJSONObject(i).getString("total")));
                }
                lCell11 = lRow11.createCell(10);
                lCell11.setCellValue(lS);
                lCell11 = lRow11.createCell(11);
                lCell11.setCellValue(lN);
            }
            // The workbook is written and both it and the stream are closed before the file is
            // shared, so the receiving app gets a complete file.
            wb.write(lOutputStream);
            wb.close();
            lOutputStream.flush();
            lOutputStream.close();

            Uri uri;
            // Shared as for backup: a FileProvider URI from API 24, a file URI before that.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", lFilePath);
            } else {
                uri = Uri.fromFile(lFilePath);
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("application/vnd.ms-excel");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner exists only after the post from onCreate has run, so each lifecycle hook
        // checks for null.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
