/*
 * Keeps a list of entries stored as a JSON array string under "spKasir" in SharedPrefManager and
 * shows them through KasirAdapter. A tap edits an entry, a long press deletes it, a search narrows
 * it by name, and the save button opens ModalBayar once the list is non-empty. Every change takes
 * one path: clear the adapter, set all to true and call the static loadData. loadData re-parses
 * the stored array, refills the adapter and dj, saves the three percentage fields and recomputes
 * subtotal, diskon, servis, pajak and total. Because loadData and many fields are static, onCreate
 * must assign sharedPrefManager, adapter and the views before the first loadData call.
 */
package com.talralio.calculatorbon;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.calculatorbon.fragment.ModalBayar;
import com.talralio.calculatorbon.model.DataKasir;
import com.talralio.calculatorbon.model.Kasir;
import com.talralio.calculatorbon.util.KasirAdapter;
import com.talralio.calculatorbon.util.RecyclerTouchListener;
import com.talralio.calculatorbon.util.SharedPrefManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KasirActivity extends AppCompatActivity {

    /**
     * Items parsed by the last loadData, in the same order as the stored JSON array, so an index
     * into dj is also an index into "spKasir"; the click handlers and filter rely on this.
     */
    public static List<DataKasir> dj = new ArrayList<>();
    /**
     * Static so the static loadData can refill it; callers clear it first because loadData only
     * appends.
     */
    public static KasirAdapter adapter;
    /**
     * Rows shown while a search is active; it holds the same objects taken from dj, which lets
     * indexOf map a filtered row back to its stored position.
     */
    private List<DataKasir> cariData;

    LinearLayout lKotak;
    ImageButton ibAdd, ibSken, ibSave;

    /**
     * Static views read by loadData; they are assigned in onCreate and must be set before loadData
     * runs.
     */
    public static LinearLayout lpajak, lservis, ldiskon, lsubtotal;
    public static TextView tTotal, tSubtotal, hPajak, hServis, hDiskon;
    public static EditText tPajak, tServis, tDiskon;
    LinearLayout lwaktu;
    private String[] menux;
    public static SharedPrefManager sharedPrefManager;
    /**
     * Whole-number amounts written by loadData as "%.0f" strings; the percentage text watchers
     * parse sSubtotal, which works because loadData runs in onCreate before any watcher is
     * attached.
     */
    public static String sSubtotal, sTotal;
    /**
     * Amounts of each percentage of the subtotal, not the percentages themselves, kept as
     * whole-number strings.
     */
    public static String sPajak = "0", sServis = "0", sDiskon = "0";
    TextView tdate;
    /**
     * Date and time shown in tdate; m is stored 1-based, unlike Calendar and DatePicker months.
     */
    public static int d, m, y, mHour, mMinute;
    /**
     * Derived from m and y whenever the date is shown: bulan is the two-digit month, tahun is y
     * with a leading "20" removed, and in is the two-digit month, a dash and the full year.
     */
    public static String bulan, tahun, in;
    /**
     * True while the adapter shows all of dj, false while it shows cariData; the click listeners
     * use it to decide how a row position becomes an index into dj.
     */
    public static boolean all = true;
    public static ImageView sSow;

    /**
     * Screen width in pixels, used by setKotak and refreshed on configuration change.
     */
    float wid;
    Context con;

    /**
     * Index into dj and into the stored array of the row last tapped or long-pressed.
     */
    int key;
    private AdView mAdView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kasir);
        // requireNonNull throws at once if the theme gives no action bar, rather than failing on
        // the title call below.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kasir");
        con = this;

        //iklan
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Posting the banner load defers it until the container has been laid out, so getAdSize
        // can usually read a real width.
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });

        lKotak = findViewById(R.id.kotak);
        ibAdd = findViewById(R.id.add);
        ibSken = findViewById(R.id.sken);
        ibSave = findViewById(R.id.save);
        lpajak = findViewById(R.id.lpajak);
        lservis = findViewById(R.id.lservis);
        ldiskon = findViewById(R.id.ldiskon);
        lsubtotal = findViewById(R.id.lsubtotal);
        tTotal = findViewById(R.id.total);
        tSubtotal = findViewById(R.id.subtotal);
        tPajak = findViewById(R.id.pajak);
        tServis = findViewById(R.id.servis);
        tDiskon = findViewById(R.id.diskon);
        hPajak = findViewById(R.id.tpajak);
        hServis = findViewById(R.id.tservis);
        hDiskon = findViewById(R.id.tdiskon);
        lwaktu = findViewById(R.id.waktu);
        tdate = findViewById(R.id.date);
        sSow = findViewById(R.id.ssow);

        // The saved percentages go into the fields before their text watchers are attached below,
        // so restoring them triggers no recalculation; loadData further down computes the amounts
        // from them.
        sharedPrefManager = new SharedPrefManager(this);
        tServis.setText(sharedPrefManager.getSpServis());
        tDiskon.setText(sharedPrefManager.getSpDiskon());
        tPajak.setText(sharedPrefManager.getSpPajak());

        menux = new String[]{
                "Print", "Nanti saja"
        };

        showDate();
        adapter = new KasirAdapter(this);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        RecyclerView recyclerView = findViewById(R.id.rcv);
        recyclerView.setLayoutManager(layoutManager2);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Both handlers need an index into the full list, because the stored array is addressed by
        // that index even while a search narrows the rows.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (all == true) {
                    key = position;
                } else {
                    // While filtered, the row position refers to cariData, so the item is looked
                    // up in dj to get its stored index.
                    key = dj.indexOf(cariData.get(position));
                }
                showEditDialog(key);
            }

            @Override
            public void onLongClick(View view, int position) {
                if (all == true) {
                    key = position;
                } else {
                    key = dj.indexOf(cariData.get(position));
                }
                confirmDelete(key);
            }
        }));

        // First fill of the list and totals; it must stay after the adapter is attached and the
        // views and sharedPrefManager are assigned, since the static method reads them all.
        loadData();
        lwaktu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentDate = Calendar.getInstance();
                final int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                final int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                // The picker starts at today's date. On confirmation the chosen date goes into the
                // static fields and the time picker opens next; only that time picker's callback
                // updates the shown text.
                DatePickerDialog dpd = new DatePickerDialog(con, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int myear, int mmonth, int dayOfMonth) {
                        y = myear;
                        // DatePicker months are 0-based, while m is kept 1-based for display.
                        m = mmonth + 1;
                        d = dayOfMonth;
                        showDate2();
                    }
                }, mYear, mMonth, mDay);

                dpd.show();
            }
        });

        sSow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lsubtotal starts visible and is hidden by the delayed post at the end of
                // onCreate; this click toggles it either way.
                if (lsubtotal.getVisibility() == View.VISIBLE) {
                    lsubtotal.setVisibility(View.GONE);
                } else {
                    lsubtotal.setVisibility(View.VISIBLE);
                }
            }
        });

        wid = con.getResources().getDisplayMetrics().widthPixels;
        setKotak();
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), AddProdukActivity.class);
                startActivity(i);
            }
        });

        ibSken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), BarcodeActivity.class);
                i.putExtra("bek", "kasir");
                startActivity(i);
            }
        });

        ibSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Reads the stored array afresh instead of using dj, and opens the bottom
                    // sheet only when at least one entry exists; a parse failure is only logged.
                    JSONArray kasir = new JSONArray(sharedPrefManager.getSpKasir());
                    if (kasir.length() > 0) {
                        setNama();
                    } else {
                        Toast.makeText(getApplicationContext(), "Masih kosong...", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        tServis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text makes the servis amount that percentage of the current subtotal,
                // e.g. subtotal 50000 and 10 gives 5000; empty text resets the amount to "0".
                if (!tServis.getText().toString().trim().equals("")) {
                    final String sServ = s.toString().trim();
                    // The watcher detaches itself while the list reloads and reattaches
                    // afterwards. loadData then recomputes sServis from the same text and
                    // overwrites hServis with the formatted amount, so the unformatted value set
                    // here lasts only until that call returns.
                    tServis.removeTextChangedListener(this);

                    // FORMAT DOUBLE TO STRING
                    sServis = String.format("%.0f", ((Double.parseDouble(sSubtotal) * Double.parseDouble(sServ)) / 100));
                    hServis.setText(sServis);
                    adapter.clear();
                    all = true;
                    loadData();
                    tServis.addTextChangedListener(this);
                } else {
                    tServis.removeTextChangedListener(this);

                    sServis = "0";
                    hServis.setText("");
                    adapter.clear();
                    all = true;
                    loadData();
                    tServis.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        tPajak.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same steps as the servis watcher, for pajak; loadData both persists the new
                // percentage and recomputes every amount and the total.
                if (!tPajak.getText().toString().trim().equals("")) {
                    final String sServ = s.toString().trim();
                    tPajak.removeTextChangedListener(this);

                    // FORMAT DOUBLE TO STRING
                    sPajak = String.format("%.0f", ((Double.parseDouble(sSubtotal) * Double.parseDouble(sServ)) / 100));
                    hPajak.setText(sPajak);
                    adapter.clear();
                    all = true;
                    loadData();
                    tPajak.addTextChangedListener(this);
                } else {
                    tPajak.removeTextChangedListener(this);

                    sPajak = "0";
                    hPajak.setText("");
                    adapter.clear();
                    all = true;
                    loadData();
                    tPajak.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        tDiskon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same steps for diskon; loadData later subtracts its amount from the subtotal,
                // while servis and pajak are added.
                if (!tDiskon.getText().toString().trim().equals("")) {
                    final String sServ = s.toString().trim();
                    tDiskon.removeTextChangedListener(this);

                    // FORMAT DOUBLE TO STRING
                    sDiskon = String.format("%.0f", ((Double.parseDouble(sSubtotal) * Double.parseDouble(sServ)) / 100));
                    hDiskon.setText(sDiskon);
                    adapter.clear();
                    all = true;
                    loadData();
                    tDiskon.addTextChangedListener(this);
                } else {
                    tDiskon.removeTextChangedListener(this);

                    sDiskon = "0";
                    hDiskon.setText("");
                    adapter.clear();
                    all = true;
                    loadData();
                    tDiskon.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Hides the lsubtotal panel two seconds after creation; sSow can toggle it back.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        lsubtotal.setVisibility(View.GONE);
                    }
                },
                2000);
    }

    /**
     * Builds a fresh AdView on each call, replaces any earlier view in the container, and sizes it
     * to the container width before requesting an ad.
     */
    private void loadBanner() {
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the container width in pixels to density-independent units for an adaptive banner.
     * It falls back to the screen width when the container has not been measured; for example,
     * 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the screen width and re-applies the panel width, so lKotak follows a rotation
        // that does not recreate the activity.
        wid = con.getResources().getDisplayMetrics().widthPixels;
        setKotak();
    }


    /**
     * Sizes lKotak by how many action-bar heights fit across the screen, with lebar3 being that
     * count divided by 3 in integer math. Above 2, the panel gets wid divided by lebar3/2.5;
     * otherwise it gets the full width. For example, width 2400 px and bar height 147 px give 16/3
     * = 5, so 2400 / 2.0 = 1200 px, while width 1080 px gives 7/3 = 2 and the full 1080 px. If the
     * theme lacks an action bar size, the params stay unchanged.
     */
    void setKotak() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            int lebar3 = ((con.getResources().getDisplayMetrics().widthPixels / actionBarHeight) / 3);

            if (lebar3 > 2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) (wid / (((lebar3) / 2.5f))), 0, 1);
                lKotak.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) (wid), 0, 1);
                lKotak.setLayoutParams(params);
            }
        }
    }

    /**
     * Starts the shown date and time at the current moment and derives bulan, tahun and in the
     * same way onTimeSet does later.
     */
    private void showDate() {
        final Calendar c = Calendar.getInstance();
        d = c.get(Calendar.DAY_OF_MONTH);
        m = c.get(Calendar.MONTH) + 1;
        y = c.get(Calendar.YEAR);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        bulan = String.format("%02d", m);
        tahun = String.valueOf(y).replaceAll("^20", "");
        in = bulan + "-" + y;
        // Shown as dd/MM/yyyy HH:mm with every part zero-padded.
        tdate.setText(String.format("%02d", d) + "/" + String.format("%02d", m) + "/" + y +
                " " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute));
    }

    private void showDate2() {
        final Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);

        // The picker opens at the current time in 24-hour mode. Its callback combines the chosen
        // hour and minute with the d, m and y set by the date picker just before.
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                mHour = hour;
                mMinute = minute;

                bulan = String.format("%02d", m);
                tahun = String.valueOf(y).replaceAll("^20", "");
                in = bulan + "-" + y;
                tdate.setText(String.format("%02d", d) + "/" + String.format("%02d", m) + "/" + y +
                        " " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute));
            }
        }, currentHour, currentMinute, true);

        tpd.show();
    }

    /**
     * Builds the edit dialog for the entry at position in the stored array. The entry's "key" is
     * an index into the "spProduk" array. The product record, not the entry, supplies the initial
     * harga, diskon and the stok limit, while jumlah comes from the entry. Any JSON error,
     * including an out-of-range index, is only logged and no dialog is shown.
     */
    private void showEditDialog(final int position) {
        try {
            JSONObject Kasir = new JSONArray(sharedPrefManager.getSpKasir()).getJSONObject(position);
            final JSONObject Produk = new JSONArray(sharedPrefManager.getSpProduk()).getJSONObject(Integer.parseInt(Kasir.getString("key")));

            // Rejects a whole insertion (returning "") if any of its characters is not a digit;
            // returning null keeps the input unchanged. The pattern is compiled again for each
            // character checked.
            InputFilter filter = new InputFilter() {
                final String blockCharacterSet = "0123456789";

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int i = start; i < end; i++) {
                        if (!Pattern.compile("[" + blockCharacterSet + "]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                            return "";
                        }
                    }

                    return null;
                }
            };
            String nstok = Produk.getString("stok");
            AlertDialog.Builder builder = new AlertDialog.Builder(con);
            // Everything from the first '^' on is dropped from the product name, the same rule
            // filter applies.
            builder.setTitle(Produk.getString("nama").replaceAll("\\^(.*)", ""));
            builder.setMessage(Html.fromHtml("<font color=#2f9b48>Stok " + nstok + "</font>")); // message can also be set in custom html format

            // Padding sizes in pixels: 8 dp, 4 dp, and 24 dp on the left and right of the dialog
            // body.
            float density = con.getResources().getDisplayMetrics().density;
            int padsatu = (int) (8 * density);
            int padsengah = (int) (4 * density);
            int a = (int) (12 * density) * 2;

            LinearLayout mainLayout = new LinearLayout(con);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setPadding(a, 0, a, 0);

            LinearLayout llayout = new LinearLayout(con);
            llayout.setOrientation(LinearLayout.HORIZONTAL);
            llayout.setPadding(0, 0, 0, padsengah);
            // Shared by the harga and jumlah columns so they split the row's leftover width
            // equally; the diskon column wraps its content instead.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            LinearLayout lbharga = new LinearLayout(con);
            lbharga.setOrientation(LinearLayout.VERTICAL);
            lbharga.setPadding(0, 0, padsatu, 0);
            lbharga.setLayoutParams(lp1);

            TextView thrg = new TextView(con);
            thrg.setText("Harga");
            thrg.setTextColor(getResources().getColor(R.color.bor));
            thrg.setPadding(0, 0, 0, padsengah);

            final EditText ihrg = new EditText(con);
            ihrg.setTextColor(getResources().getColor(R.color.hideng));
            ihrg.setHint(Produk.getString("harga"));
            ihrg.setInputType(InputType.TYPE_CLASS_NUMBER);
            ihrg.setText(Produk.getString("harga"));
            ihrg.setBackgroundColor(getResources().getColor(R.color.colorBg));

            ihrg.setPadding(padsatu, padsatu, padsatu, padsatu);
            float textSize = 16 * density;
            ihrg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ihrg.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout ljumlah = new LinearLayout(con);
            ljumlah.setOrientation(LinearLayout.VERTICAL);
            ljumlah.setPadding(0, 0, 0, 0);
            ljumlah.setLayoutParams(lp1);

            TextView tjmh = new TextView(con);
            tjmh.setText("Jumlah");
            tjmh.setTextColor(getResources().getColor(R.color.bor));
            tjmh.setPadding(0, 0, 0, padsengah);

            LinearLayout llKg = new LinearLayout(con);
            llKg.setOrientation(LinearLayout.HORIZONTAL);
            llKg.setPadding(0, 0, 0, 0);
            llKg.setBackgroundColor(getResources().getColor(R.color.colorBg));
            llKg.setGravity(Gravity.CENTER_HORIZONTAL);


            // jumlah is expected in the two-decimal form that UPDATE writes, such as "2.50", which
            // splits into "2" for the whole field and "50" for the fraction field.
            String sjmh = Kasir.getString("jumlah");
            String[] jmh = sjmh.split("\\.");
            final EditText ijmh = new EditText(con);
            ijmh.setTextColor(getResources().getColor(R.color.hideng));
            ijmh.setHint("000");
            ijmh.setText(jmh[0]);
            ijmh.setInputType(InputType.TYPE_CLASS_NUMBER);
            ijmh.setBackgroundColor(getResources().getColor(R.color.colorBg));

            ijmh.setPadding(padsatu, padsatu, padsatu, padsatu);
            ijmh.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Digits only, at most 9 for the whole part; the fraction field below allows 2 digits,
            // and so does the diskon field, so diskon ranges 0 to 99.
            ijmh.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(9)});
            ijmh.setGravity(Gravity.END);

            TextView kigit = new TextView(con);
            kigit.setText(",");
            kigit.setBackgroundColor(getResources().getColor(R.color.colorBg));
            kigit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            kigit.setPadding(0, 0, 0, padsengah);
            kigit.setTextColor(getResources().getColor(R.color.hideng));

            final EditText digit = new EditText(con);
            digit.setTextColor(getResources().getColor(R.color.hideng));
            digit.setHint("00");
            digit.setText(jmh[1]);
            digit.setInputType(InputType.TYPE_CLASS_NUMBER);
            digit.setBackgroundColor(getResources().getColor(R.color.colorBg));

            digit.setPadding(padsatu, padsatu, padsatu, padsatu);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            digit.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout ldiskon = new LinearLayout(con);
            ldiskon.setOrientation(LinearLayout.VERTICAL);
            ldiskon.setPadding(padsatu, 0, 0, 0);
            ldiskon.setLayoutParams(lp2);

            TextView tdisk = new TextView(con);
            tdisk.setText("Diskon (%)");
            tdisk.setTextColor(getResources().getColor(R.color.bor));
            tdisk.setPadding(0, 0, 0, padsengah);

            final EditText idisk = new EditText(con);
            idisk.setTextColor(getResources().getColor(R.color.hideng));
            idisk.setHint(Produk.getString("diskon"));
            idisk.setInputType(InputType.TYPE_CLASS_NUMBER);
            idisk.setText(Produk.getString("diskon"));
            idisk.setBackgroundColor(getResources().getColor(R.color.colorBg));

            idisk.setPadding(padsatu, padsatu, padsatu, padsatu);
            idisk.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            idisk.setGravity(Gravity.CENTER_HORIZONTAL);
            idisk.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});

            lbharga.addView(thrg);
            lbharga.addView(ihrg);

            llKg.addView(ijmh);
            llKg.addView(kigit);
            llKg.addView(digit);

            ljumlah.addView(tjmh);
            ljumlah.addView(llKg);

            ldiskon.addView(tdisk);
            ldiskon.addView(idisk);

            llayout.addView(lbharga);
            llayout.addView(ljumlah);
            llayout.addView(ldiskon);

            mainLayout.addView(llayout);

            builder.setView(mainLayout);

            builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // harga is taken as typed; an empty diskon field counts as 0.
                    String tHarga = ihrg.getText().toString().trim();

                    String tDiskon;
                    if (idisk.getText().toString().trim().equals("")) {
                        tDiskon = "0";
                    } else {
                        tDiskon = idisk.getText().toString().trim();
                    }

                    // The two fields are joined as one decimal: whole "2" becomes 2.0 and fraction
                    // "5" becomes 0.5, so the fraction text is read as digits after the point.
                    // Both fields empty gives 0.0.
                    String tJumlah1 = "0.0";
                    String tJumlah2 = "0.0";
                    if (!ijmh.getText().toString().trim().equals("")) {
                        tJumlah1 = ijmh.getText().toString().trim() + ".0";
                    }
                    if (!digit.getText().toString().trim().equals("")) {
                        tJumlah2 = "0." + digit.getText().toString().trim();
                    }

                    double dj1 = Double.parseDouble(tJumlah1);
                    double dj2 = Double.parseDouble(tJumlah2);
                    double jj = dj1 + dj2;
                    // Always two decimals, so 2.5 becomes "2.50"; the comma replacement keeps a
                    // dot separator in locales whose DecimalFormat writes a comma.
                    DecimalFormat frmt = new DecimalFormat("#.##");
                    frmt.setMinimumFractionDigits(2);
                    frmt.setMaximumFractionDigits(2);
                    String tJumlah = frmt.format(jj).replace(",", ".");

                    // An empty or zero quantity or price is refused, as is a quantity above the
                    // product's stok; in both cases nothing is saved.
                    if (tJumlah.equals("") || tJumlah.equals("0.00") || tHarga.equals("") || tHarga.equals("0")) {
                        Toast.makeText(getApplicationContext(), "Jangan kosong...", Toast.LENGTH_LONG).show();
                    } else {
                        if (Double.parseDouble(tJumlah) > Double.parseDouble(nstok)) {
                            Toast.makeText(getApplicationContext(), "Stok kurang...", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // Re-reads the stored array and updates harga, jumlah and diskon
                                // at the same index before computing the line total.
                                JSONArray jAk = new JSONArray(sharedPrefManager.getSpKasir());
                                jAk.getJSONObject(position).put("harga", tHarga);
                                jAk.getJSONObject(position).put("jumlah", tJumlah);
                                jAk.getJSONObject(position).put("diskon", tDiskon);

                                // Quantity times price is rounded to a whole number (DecimalFormat
                                // rounds half-even), and separators are stripped so it parses
                                // back. It is then reduced by the diskon percent; for example,
                                // 2.50 × 15000 = 37500, minus 10% gives 33750, stored as "33750".
                                DecimalFormat decim = new DecimalFormat("#.##");
                                decim.setMinimumFractionDigits(0);
                                decim.setMaximumFractionDigits(0);
                                String sTotal = decim.format(Double.parseDouble(tJumlah) * Double.parseDouble(tHarga)).replace(".", "").replace(",", "");
                                Double dtot = Double.parseDouble(sTotal) -
                                        ((Double.parseDouble(sTotal) * Double.parseDouble(tDiskon)) / 100);
                                jAk.getJSONObject(position).put("total", String.format("%.0f", dtot));
                                // Persisting must come before reloading, because loadData reads
                                // the list and totals back from storage.
                                sharedPrefManager.saveSPString("spKasir", jAk.toString());
                                adapter.clear();
                                all = true;
                                loadData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // create and show the alert dialog
            builder.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ModalBayar bottom sheet; the save button calls this only after checking that the
     * stored list is not empty.
     */
    void setNama() {
        FragmentManager fm = getSupportFragmentManager();
        ModalBayar modal = ModalBayar.newInstance();
        modal.show(fm, "fragment_bottomsheet3");
    }

    /**
     * Asks before removing. On Yes, the entry at position is removed from the stored array, later
     * entries shift down one index, and the list and totals are rebuilt.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(con)
                .setMessage("Hapus ?")
                .setCancelable(true)
                .setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    JSONArray mjSon = new JSONArray(sharedPrefManager.getSpKasir());
                                    mjSon.remove(position);
                                    sharedPrefManager.saveSPString("spKasir", mjSon.toString());
                                    adapter.clear();
                                    all = true;
                                    loadData();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(
                        "No",
                        null)
                .show();
    }

    /**
     * Single refresh path for the list and totals, called after each change; it appends to the
     * adapter, so callers clear it first. It also saves the three percentage field texts to
     * preferences, which is how onCreate restores them next time.
     */
    public static void loadData() {
        try {
            JSONArray mJSONArray = new JSONArray(sharedPrefManager.getSpKasir());

            sharedPrefManager.saveSPString("spDiskon", tDiskon.getText().toString().trim());
            sharedPrefManager.saveSPString("spServis", tServis.getText().toString().trim());
            sharedPrefManager.saveSPString("spPajak", tPajak.getText().toString().trim());

            JSONObject mJSONObject = new JSONObject();
            // Wrapping the array under "data" lets Gson map it onto Kasir, whose getData returns
            // the entries in array order; dj is replaced by this new list.
            mJSONObject.put("data", mJSONArray);
            Gson gson = new Gson();

            Kasir kasir = gson.fromJson(mJSONObject.toString(), Kasir.class);
            List<DataKasir> items = kasir.getData();
            dj = items;
            adapter.addAll(items);

            // The subtotal sums each entry's stored "total" string, which the UPDATE branch
            // computes after the item's own diskon.
            double dsubtotal = 0;
            for (int a = 0; a < mJSONArray.length(); a++) {
                dsubtotal += Double.parseDouble(mJSONArray.getJSONObject(a).getString("total"));
            }

            // FORMAT DOUBLE TO STRING
            sSubtotal = String.format("%.0f", dsubtotal);
            tSubtotal.setText(rupiah(sSubtotal));

            double dServis;
            // An empty percentage field counts as 0 percent, here and for diskon and pajak below.
            if (tServis.getText().toString().trim().equals("")) {
                dServis = 0;
            } else {
                dServis = Double.parseDouble(tServis.getText().toString().trim());
            }
            sServis = String.format("%.0f", ((Double.parseDouble(sSubtotal) * dServis) / 100));
            hServis.setText(rupiah(sServis));

            double dDiskon;
            if (tDiskon.getText().toString().trim().equals("")) {
                dDiskon = 0;
            } else {
                dDiskon = Double.parseDouble(tDiskon.getText().toString().trim());
            }
            // FORMAT DOUBLE TO STRING
            sDiskon = String.format("%.0f", ((Double.parseDouble(sSubtotal) * dDiskon) / 100));
            hDiskon.setText("-" + rupiah(sDiskon));

            double dPajak;
            if (tPajak.getText().toString().trim().equals("")) {
                dPajak = 0;
            } else {
                dPajak = Double.parseDouble(tPajak.getText().toString().trim());
            }
            // FORMAT DOUBLE TO STRING
            sPajak = String.format("%.0f", ((Double.parseDouble(sSubtotal) * dPajak) / 100));
            hPajak.setText(rupiah(sPajak));

            // Each percentage is taken from the subtotal, not compounded. Subtotal 100000 with
            // diskon 10, servis 5 and pajak 11 gives 10000, 5000 and 11000, so the total is 100000
            // - 10000 + 5000 + 11000 = 106000.
            double dTotsat = Double.parseDouble(sSubtotal) - Double.parseDouble(sDiskon) +
                    Double.parseDouble(sServis) + Double.parseDouble(sPajak);
            // FORMAT DOUBLE TO STRING
            sTotal = String.format("%.0f", dTotsat);
            tTotal.setText(rupiah(sTotal));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a numeric string with the default locale's currency pattern, using '.' grouping, ','
     * decimals and an empty currency symbol, then drops a trailing ",00". With a two-digit
     * currency pattern, "1500000" becomes "1.500.000,00" and then "1.500.000". The input must
     * parse as a double.
     */
    public static String rupiah(String b) {
        double harga = Double.parseDouble(b);
        DecimalFormat formatRupiah = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols formatSimbol = new DecimalFormatSymbols();

        formatSimbol.setCurrencySymbol("");
        formatSimbol.setMonetaryDecimalSeparator(',');
        formatSimbol.setGroupingSeparator('.');
        formatRupiah.setDecimalFormatSymbols(formatSimbol);

        return formatRupiah.format(harga).replaceAll(",00$", "");
    }

    @Override
    public void onBackPressed() {
        // Back opens MenuActivity in a new task with the old task cleared; super is not called, so
        // the default back behaviour never runs.
        Intent i = new Intent(getApplicationContext(), MenuActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cari, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The query listener is installed each time the menu is prepared. Each change clears the
        // adapter, then either restores all of dj for a blank query (all = true) or shows the
        // filter result (all = false).
        final SearchView searchView = (SearchView) menu.findItem(R.id.caris).getActionView();
        searchView.setQueryHint("Cari...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String digit) {
                adapter.clear();

                String newText = digit.trim();
                if (newText.equals("")) {
                    all = true;
                    adapter.addAll(dj);
                } else {
                    all = false;
                    filter(newText);
                }

                return true;

            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like back: MenuActivity with the task cleared.
                Intent i = new Intent(getApplicationContext(), MenuActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive substring match on each name with the part from '^' on removed, so a name
     * "Teh^x" matches "teh" but not "x". The matches are the same objects as in dj, which the
     * click listeners need for indexOf.
     */
    private void filter(String text) {
        cariData = new ArrayList<>();
        for (DataKasir d : dj) {
            if (d.getNama().toLowerCase().replaceAll("\\^(.*)", "").contains(text.toLowerCase())) {
                cariData.add(d);
            }
        }

        adapter.addAll(cariData);
    }

    @Override
    public void onPause() {
        // mAdView stays null until the posted loadBanner has run, hence this check and the ones
        // below.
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
        // Releases the ad view before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
