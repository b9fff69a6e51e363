/*
 * Lists the saved products, leaving out any whose name is already in the cashier list, and appends
 * a chosen one to that list. loadData fills the JSONArray products and the DataProduk list
 * allProducts in the same order, while search and category picks narrow the adapter to cariData
 * and clear the all flag. A tap adds one unit at the stored price and discount, and a long press
 * opens a dialog to edit price, quantity and discount. Both resolve the row to its index in the
 * unfiltered store by name, save the cashier list, reload KasirActivity and close this screen.
 */
package com.talralio.calculatorbon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.calculatorbon.model.DataProduk;
import com.talralio.calculatorbon.model.Produk;
import com.talralio.calculatorbon.util.ProdukAdapter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProdukActivity extends AppCompatActivity {
    /**
     * Parsed form of products, in the same order, so an index into this list is also an index into
     * products; it is what the adapter shows while all is true.
     */
    private List<DataProduk> allProducts = new ArrayList<>();
    /**
     * Static so loadData and showCategoryFilter can set the subtitle count; it points at this
     * activity's action bar once onCreate has run.
     */
    public static ActionBar acbr;
    RecyclerView recyclerView;
    SharedPrefManager sharedPrefManager;
    private ProdukAdapter adapter;
    /**
     * The product store minus every entry already in the cashier list, rebuilt by each loadData
     * call; its indexes differ from those of the stored array whenever entries were removed.
     */
    JSONArray products;
    /**
     * Category labels for the filter dialog, rebuilt by loadData: index 0 is "ALL" and the rest
     * are upper-cased name suffixes taken after "^".
     */
    public static String[] kat;
    /**
     * True while the adapter shows allProducts unfiltered, so a row position can index products
     * directly; false while it shows cariData.
     */
    boolean all = true;
    Context context;
    /**
     * Index into the unfiltered stored product array of the last clicked product, or -1 when its
     * name was not found.
     */
    int key;
    /**
     * Rows currently shown by a search or category filter; the click handlers only read it while
     * all is false.
     */
    private List<DataProduk> cariData;
    LinearLayout topLayout;

    private AdView mAdView;
    private FrameLayout adContainerView;

    /**
     * Sets up the action bar, the ad container and the product grid, wires tap and long press to
     * the two add paths, and loads the list only when the product store holds more than an empty
     * array.
     */
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produk);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tambah Produk");
        acbr = getSupportActionBar();
        context = this;

        // AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Find the ad view container
        adContainerView = findViewById(R.id.ad_view_container);
        // Load the banner once the container is laid out so its width is known
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after layout, so getAdSize can read the container's
                // measured width.
                loadBanner();
            }
        });

        sharedPrefManager = new SharedPrefManager(this);
        topLayout = findViewById(R.id.luhur);
        topLayout.setVisibility(View.GONE);
        adapter = new ProdukAdapter(this);
        recyclerView = findViewById(R.id.rcv);
        // Starts with a single column; setGridColumns at the end of onCreate replaces this manager
        // with one sized to the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Both callbacks turn the row position into a stored-product index the same way and differ
        // only in the add path they call.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // While unfiltered, adapter position p shows allProducts[p], which was parsed
                    // from products[p].
                    if (all) {
                        // Klik berdasarkan posisi
                        JSONObject hal = products.getJSONObject(position);
                        // The name is looked up again in the full store because products has had
                        // cart entries removed: for a store [A, B, C] with A in the cart, position
                        // 0 shows B and resolves to key 1.
                        key = findProductIndex(hal.getString("nama"));
                        addProductToCart(key);
                    } else {
                        // Klik berdasarkan pencarian
                        int posisi = allProducts.indexOf(cariData.get(position));
                        // indexOf turns the position within cariData into the position in
                        // allProducts, which is also the position in products.
                        JSONObject hal = products.getJSONObject(posisi);
                        key = findProductIndex(hal.getString("nama"));
                        addProductToCart(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                try {
                    if (all) {
                        // Klik berdasarkan posisi
                        JSONObject hal = products.getJSONObject(position);
                        key = findProductIndex(hal.getString("nama"));
                        // Same resolution as a tap, but opens the editable dialog instead of
                        // adding one unit directly.
                        showAddToCartDialog(key);
                    } else {
                        // Klik berdasarkan pencarian
                        int posisi = allProducts.indexOf(cariData.get(position));
                        JSONObject hal = products.getJSONObject(posisi);
                        key = findProductIndex(hal.getString("nama"));
                        showAddToCartDialog(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));

        // loadData appends to the adapter, so the adapter is cleared first; nothing is loaded when
        // the store is exactly the text "[]".
        if (!sharedPrefManager.getSpProduk().equals("[]")) {
            all = true;
            adapter.clear();
            loadData();
        }

        setGridColumns();
    }

    /**
     * Banner AdMob
     */
    private void loadBanner() {
        // Create the ad view.
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Empties the container so only this banner is shown in it.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        // Sized after the view is attached, from the container width measured by the time this
        // posted call runs.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Determine the screen width (less decorations) to use for the ad width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Width in pixels; it is still 0 if the container has not been measured yet.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Adaptive banners take their width in density-independent pixels: a 1080 px width at
        // density 2.625 gives 411.
        int adWidth = (int) (adWidthPixels / density);

        // Get Adaptive Banner View
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Recomputes the column count from the current screen width whenever this callback runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGridColumns();
    }

    /**
     * Columns are screen width divided by the action bar height and then by 3, with integer
     * division at each step: 1080 px wide with a 147 px action bar gives 1080 / 147 = 7 and 7 / 3
     * = 2 columns. The layout is left as it is if the theme gives no action bar size.
     */
    void setGridColumns() {
        // Menentukan kolom grid
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            int grids = context.getResources().getDisplayMetrics().widthPixels / actionBarHeight / 3;
            recyclerView.setLayoutManager(new GridLayoutManager(this, grids));
        }
    }

    /**
     * Mencari index produk
     */
    @SuppressLint("SetTextI18n")
    int findProductIndex(String nama) {
        // Reads the stored product array afresh and returns the index of the first entry whose
        // name equals nama after both are trimmed and lower-cased; returns -1 when none matches or
        // the store cannot be parsed.
        try {
            JSONArray jsonArray = new JSONArray(sharedPrefManager.getSpProduk());
            int keyCari = -1;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String namaProduk = jsonObject.getString("nama");
                if (namaProduk.toLowerCase().trim().equals(nama.toLowerCase().trim())) {
                    keyCari = i;
                    break;
                }
            }
            return keyCari;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Adds exactly one unit of the product at stored index key, keeping its stored price and
     * discount; nothing is written when the stock is below one unit.
     */
    @SuppressLint("SetTextI18n")
    private void addProductToCart(int key) {
        try {
            JSONArray jsonArray = new JSONArray(sharedPrefManager.getSpProduk());
            JSONObject jsonObject = jsonArray.getJSONObject(key);
            String stok = jsonObject.getString("stok");
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setMaximumFractionDigits(2);
            // Formats 1.0 as "1.00"; a comma is swapped for a dot because DecimalFormat uses the
            // locale's decimal separator and Double.parseDouble only accepts a dot.
            String jumlah = decimalFormat.format(1.0).replace(",", ".");

            // Cek stok
            if (Double.parseDouble(jumlah) > Double.parseDouble(stok)) {
                // Reached when the stored stock is less than 1.00, for example "0.50"; the cashier
                // list is left untouched.
                Toast.makeText(getApplicationContext(), "Stok kurang...", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The cashier list is read, appended to and written back whole, so each
                    // earlier entry is kept.
                    JSONArray jajake = new JSONArray(sharedPrefManager.getSpKasir());
                    JSONObject obje = new JSONObject();
                    // key is stored as text and refers to the unfiltered product store, not to a
                    // row of this screen.
                    obje.put("key", String.valueOf(key));
                    obje.put("nama", jsonObject.getString("nama"));
                    obje.put("harga", jsonObject.getString("harga"));
                    obje.put("jumlah", jumlah);
                    obje.put("foto", jsonObject.getString("foto"));
                    obje.put("beli", jsonObject.getString("beli"));
                    obje.put("diskon", jsonObject.getString("diskon"));
                    // Hitung total
                    DecimalFormat decimalFormat2 = new DecimalFormat("#.##");
                    decimalFormat2.setMinimumFractionDigits(0);
                    decimalFormat2.setMaximumFractionDigits(0);
                    // Price times quantity rounded to a whole number; DecimalFormat rounds
                    // half-even by default, so 2.5 units at 3001 (7502.5) become 7502.
                    String totalAwal = decimalFormat2.format(Double.parseDouble(jumlah) * Double.parseDouble(jsonObject.getString("harga"))).replace(".", "").replace(",", "");
                    // The discount is a percentage of that whole-number total: with a total of
                    // 15000 and diskon "10", dics is 1500.
                    double dics = Double.parseDouble(totalAwal) * Double.parseDouble(jsonObject.getString("diskon")) / 100;
                    // %.0f rounds the discounted amount to a whole number, here 15000 - 1500 gives
                    // "13500".
                    String diskon = String.format("%.0f", (Double.parseDouble(totalAwal) - dics));
                    obje.put("total", diskon);

                    jajake.put(obje);
                    sharedPrefManager.saveSPString("spKasir", jajake.toString());
                    // Refresh adapter
                    KasirActivity.adapter.clear();
                    // KasirActivity's adapter, flag and loadData are static, so the cart screen is
                    // refreshed from here before this one closes.
                    KasirActivity.all = true;
                    KasirActivity.loadData();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog for the product at stored index pos, pre-filled with its price, a quantity of
     * 1 and its discount; TAMBAH validates the input and appends a cart entry as addProductToCart
     * does, but with the edited values.
     */
    private void showAddToCartDialog(int pos) {
        try {
            JSONArray jsonArray = new JSONArray(sharedPrefManager.getSpProduk());
            JSONObject jsonObject = jsonArray.getJSONObject(pos);
            String stok = jsonObject.getString("stok");
            // Menampilkan dialog untuk menentukan jumlah yang ditambahkan
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The title drops the first "^" and everything after it, so "Kopi^minuman" shows as
            // "Kopi".
            builder.setTitle(jsonObject.getString("nama").replaceAll("\\^(.*)", ""));
            builder.setMessage(Html.fromHtml("<font color=#2f9b48>Stok " + stok + "</font>"));
            // Buat input filter
            InputFilter filter = new InputFilter() {
                // Returning "" drops the whole inserted text if any character in it is not a
                // digit, so pasting "12a" inserts nothing; returning null keeps the text as typed.
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Pola hanya memperbolehkan angka
                    Pattern pattern = Pattern.compile("[1234567890]*");

                    for (int i = start; i < end; i++) {
                        // Jika karakter tidak cocok pola
                        if (!pattern.matcher(source.charAt(i) + "").matches()) {
                            // Abaikan karakter
                            return "";
                        }
                    }
                    // Jika semua karakter cocok dengan pola, maka tidak dilakukan filter
                    return null;
                }
            };

            Resources r = context.getResources();
            // Density turns dp into pixels, so 8 dp at density 2 is 16 px.
            float px4 = 4 * r.getDisplayMetrics().density;
            float px8 = 8 * r.getDisplayMetrics().density;
            float txts = 16 * r.getDisplayMetrics().density;

            // Layout utama
            LinearLayout lout = new LinearLayout(context);
            lout.setOrientation(LinearLayout.VERTICAL);
            // Set padding keseluruhan
            int paddingLeft = (int) (12 * context.getResources().getDisplayMetrics().density) * 2;
            // 12 dp is truncated to whole pixels before being doubled, giving 48 px per side at
            // density 2.
            int paddingRight = paddingLeft;
            lout.setPadding(paddingLeft, 0, paddingRight, 0);

            // Buat layout horisontal
            LinearLayout lin = new LinearLayout(context);
            lin.setOrientation(LinearLayout.HORIZONTAL);
            lin.setPadding(0, 0, 0, (int) px4);
            // Zero width with weight 1, shared by the price and quantity columns so they split the
            // spare width equally.
            LinearLayout.LayoutParams parmspar = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            // Layout kiri
            LinearLayout leftlin = new LinearLayout(context);
            leftlin.setOrientation(LinearLayout.VERTICAL);
            leftlin.setPadding(0, 0, (int) px8, 0);
            leftlin.setLayoutParams(parmspar);

            // Teks atas tombol kiri
            final TextView leftTextView = new TextView(context);
            leftTextView.setText("Harga");
            leftTextView.setTextColor(getResources().getColor(R.color.bor));
            leftTextView.setPadding(0, 0, 0, (int) px4);

            // Input harga
            final EditText leftButton = new EditText(context);
            leftButton.setTextColor(getResources().getColor(R.color.hideng));
            leftButton.setHint(jsonObject.getString("harga"));
            leftButton.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The stored price is both hint and starting text; this field has no filter beyond the
            // numeric input type.
            leftButton.setText(jsonObject.getString("harga"));
            leftButton.setBackgroundColor(getResources().getColor(R.color.colorBg));
            int padding = (int) px8;
            leftButton.setPadding(padding, padding, padding, padding);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, txts);
            leftButton.setGravity(Gravity.CENTER_HORIZONTAL);

            // Layout atas kanan
            LinearLayout rightLin = new LinearLayout(context);
            rightLin.setOrientation(LinearLayout.VERTICAL);
            rightLin.setPadding(0, 0, 0, 0);
            rightLin.setLayoutParams(parmspar);

            // Teks keterangan atas layout atas kanan
            final TextView keterangan = new TextView(context);
            keterangan.setText("Jumlah");
            keterangan.setTextColor(getResources().getColor(R.color.bor));
            keterangan.setPadding(0, 0, 0, (int) px4);

            // Layout tombol kanan
            LinearLayout rightButton = new LinearLayout(context);
            rightButton.setOrientation(LinearLayout.HORIZONTAL);
            rightButton.setPadding(0, 0, 0, 0);
            rightButton.setBackgroundColor(getResources().getColor(R.color.colorBg));
            rightButton.setGravity(Gravity.CENTER_HORIZONTAL);

            // Input bagian atas kanan layout tombol kanan
            final EditText rightInput = new EditText(context);
            rightInput.setTextColor(getResources().getColor(R.color.hideng));
            rightInput.setHint("000");
            rightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Whole part of the quantity, starting at 1; the fraction goes in rightInput2 after
            // the comma shown between them.
            rightInput.setText("1");
            rightInput.setBackgroundColor(getResources().getColor(R.color.colorBg));
            rightInput.setPadding(padding, padding, padding, padding);
            rightInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, txts);
            rightInput.setGravity(Gravity.END);
            // Apply the filter to the EditText
            InputFilter[] fArray = new InputFilter[2];
            fArray[0] = filter;
            // Digits only, and at most 9 of them, for the whole part of the quantity.
            fArray[1] = new InputFilter.LengthFilter(9);
            rightInput.setFilters(fArray);

            // Koma
            final TextView rightK = new TextView(context);
            rightK.setText(",");
            rightK.setBackgroundColor(getResources().getColor(R.color.colorBg));
            rightK.setTextSize(TypedValue.COMPLEX_UNIT_PX, txts);
            rightK.setPadding(0, 0, 0, (int) px4);
            rightK.setTextColor(getResources().getColor(R.color.hideng));

            // Input bagian bawah kanan layout tombol kanan
            final EditText rightInput2 = new EditText(context);
            rightInput2.setTextColor(getResources().getColor(R.color.hideng));
            rightInput2.setHint("00");
            rightInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
            rightInput2.setBackgroundColor(getResources().getColor(R.color.colorBg));
            rightInput2.setPadding(padding, padding, padding, padding);
            rightInput2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txts);
            // Apply the filter to the EditText
            InputFilter[] fArray1 = new InputFilter[2];
            fArray1[0] = filter;
            // At most 2 digits for the quantity fraction; the same array is reused for the
            // discount field below.
            fArray1[1] = new InputFilter.LengthFilter(2);
            rightInput2.setFilters(fArray1);

            // Layout Diskon
            LinearLayout diskonLayout = new LinearLayout(context);
            diskonLayout.setOrientation(LinearLayout.VERTICAL);
            diskonLayout.setPadding((int) px8, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            diskonLayout.setLayoutParams(params);

            // Teks diskon (%)
            final TextView diskonke = new TextView(context);
            diskonke.setText("Diskon (%)");
            diskonke.setTextColor(getResources().getColor(R.color.bor));
            diskonke.setPadding(0, 0, 0, (int) px4);

            // Input diskon
            final EditText diskonin = new EditText(context);
            diskonin.setTextColor(getResources().getColor(R.color.hideng));
            diskonin.setHint(jsonObject.getString("diskon"));
            diskonin.setInputType(InputType.TYPE_CLASS_NUMBER);
            diskonin.setText(jsonObject.getString("diskon"));
            diskonin.setBackgroundColor(getResources().getColor(R.color.colorBg));
            diskonin.setPadding(padding, padding, padding, padding);
            diskonin.setTextSize(TypedValue.COMPLEX_UNIT_PX, txts);
            diskonin.setGravity(Gravity.CENTER_HORIZONTAL);

            // Sharing rightInput2's filters, the discount accepts at most two digits, so 0 to 99
            // percent.
            diskonin.setFilters(fArray1);

            // Buat layout utama
            leftlin.addView(leftTextView);
            leftlin.addView(leftButton);
            rightButton.addView(rightInput);
            rightButton.addView(rightK);
            rightButton.addView(rightInput2);
            rightLin.addView(keterangan);
            rightLin.addView(rightButton);
            diskonLayout.addView(diskonke);
            diskonLayout.addView(diskonin);
            lin.addView(leftlin);
            lin.addView(rightLin);
            lin.addView(diskonLayout);
            lout.addView(lin);
            builder.setView(lout);
            builder.setPositiveButton("TAMBAH", new DialogInterface.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String harga = leftButton.getText().toString().trim();
                    String ldiscon;
                    // An empty discount field counts as 0.
                    if (diskonin.getText().toString().trim().equals("")) {
                        ldiscon = "0";
                    } else
                        ldiscon = diskonin.getText().toString().trim();
                    String inpone = "0.0";
                    String inptwo = "0.0";
                    if (!rightInput.getText().toString().trim().equals("")) {
                        // The whole part gets ".0" and the fraction is prefixed with "0.", so "2"
                        // and "5" give 2.0 + 0.5 = 2.5, while "2" and "05" give 2.05.
                        inpone = rightInput.getText().toString().trim() + ".0";
                    }
                    if (!rightInput2.getText().toString().trim().equals("")) {
                        inptwo = "0." + rightInput2.getText().toString().trim();
                    }
                    double jum = Double.parseDouble(inpone) + Double.parseDouble(inptwo);
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    decimalFormat.setMinimumFractionDigits(2);
                    decimalFormat.setMaximumFractionDigits(2);
                    // 2.5 formats as "2.50"; a comma is replaced for locales whose decimal
                    // separator is a comma.
                    String jumlah = decimalFormat.format(jum).replace(",", ".");
                    // Two empty quantity fields yield "0.00" and are rejected here, as are an
                    // empty price and a price of exactly "0".
                    if (jumlah.equals("") || jumlah.equals("0.00") || harga.equals("") || harga.equals("0")) {
                        // The dialog's buttons dismiss it, so after this toast the user has to
                        // long press again.
                        Toast.makeText(getApplicationContext(), "Jangan kosong...", Toast.LENGTH_LONG).show();
                    } else if (Double.parseDouble(jumlah) > Double.parseDouble(stok)) {
                        // Checked against the stok read when the dialog was built.
                        Toast.makeText(getApplicationContext(), "Stok kurang...", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONArray jajake = new JSONArray(sharedPrefManager.getSpKasir());
                            JSONObject obje = new JSONObject();
                            // pos is the index into the unfiltered product store resolved by the
                            // long-press handler.
                            obje.put("key", String.valueOf(pos));
                            obje.put("nama", jsonObject.getString("nama"));
                            obje.put("harga", harga); // harga
                            obje.put("jumlah", jumlah); // desimal
                            obje.put("foto", jsonObject.getString("foto"));
                            obje.put("beli", jsonObject.getString("beli"));
                            obje.put("diskon", ldiscon);
                            // Hitung total
                            DecimalFormat decimalFormat2 = new DecimalFormat("#.##");
                            decimalFormat2.setMinimumFractionDigits(0);
                            decimalFormat2.setMaximumFractionDigits(0);
                            // Same total rule as addProductToCart, with the edited price: 2.50
                            // units at 4000 is 10000, and a discount of 10 leaves "9000" as the
                            // total.
                            String totalAwal = decimalFormat2.format(Double.parseDouble(jumlah) * Double.parseDouble(harga)).replace(".", "").replace(",", "");
                            double dics = Double.parseDouble(totalAwal) * Double.parseDouble(ldiscon) / 100;
                            String diskon = String.format("%.0f", (Double.parseDouble(totalAwal) - dics));
                            obje.put("total", diskon);

                            jajake.put(obje);
                            sharedPrefManager.saveSPString("spKasir", jajake.toString());
                            // Refresh adapter
                            KasirActivity.adapter.clear();
                            KasirActivity.all = true;
                            KasirActivity.loadData();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Tombol negatif
            builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds products, allProducts, the subtitle and kat from the stored arrays; it appends to
     * the adapter, so callers clear the adapter first.
     */
    void loadData() {
        try {
            products = new JSONArray(sharedPrefManager.getSpProduk());
            // Hilangkan produk yang sudah ditambahkan ke kasir dari master produk
            JSONArray kasirArray = new JSONArray(sharedPrefManager.getSpKasir());
            // Every cart entry is compared with every product by trimmed, lower-cased name, so
            // every product with a name already in the cart is removed, including repeated names.
            for (int a = 0; a < kasirArray.length(); a++) {
                for (int b = 0; b < products.length(); b++) {
                    String kasirProduct = kasirArray.getJSONObject(a).getString("nama");
                    String produkProduct = products.getJSONObject(b).getString("nama");
                    if (produkProduct.trim().toLowerCase().equals(kasirProduct.trim().toLowerCase())) {
                        // The next entry moves into b, so b is looked at again.
                        products.remove(b--);
                    }
                }
            }
            // Masukkan hasil produk yang sudah difilter ke new object
            JSONObject objectDua = new JSONObject();
            // Wrapped as {"data": [...]} so Gson can map it onto Produk, whose getData gives the
            // parsed entries in array order.
            objectDua.put("data", products);
            // Parse menggunakan gson
            Gson gson = new Gson();
            Produk dataProduk = gson.fromJson(objectDua.toString(), Produk.class);
            allProducts = dataProduk.getData();
            adapter.addAll(allProducts);

            // The subtitle shows how many products are left after the cart entries were removed.
            acbr.setSubtitle(Html.fromHtml("<small>ALL: " + allProducts.size() + "</small>"));

            // Load kategori
            // Fungsi mengambil data dengan pemisah ^
            JSONArray arrayCategories = new JSONArray("[]");
            for (int i = 0; i < products.length(); i++) {
                String jika = products.getJSONObject(i).getString("nama").trim();
                // The category is the text after the first "^", upper-cased: "Kopi^minuman" gives
                // "MINUMAN"; a name without "^" adds no category.
                if (jika.contains("^")) {
                    String[] part = jika.split("\\^");
                    String pis = part[1].toUpperCase();
                    // A repeated label is skipped by searching the array's JSON text for the
                    // quoted label.
                    if (!arrayCategories.toString().contains("\"" + pis + "\""))
                        arrayCategories.put(pis);
                }
            }
            // One slot more than the categories, for the leading "ALL".
            kat = new String[arrayCategories.length() + 1];
            kat[0] = "ALL";
            for (int i = 0; i < arrayCategories.length(); i++) {
                kat[i + 1] = arrayCategories.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Closes directly instead of calling the superclass.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources are inflated into the same menu, giving the search item and the
        // filter item.
        getMenuInflater().inflate(R.menu.menu_cari, menu);
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, and each run replaces the previous query
        // listener.
        MenuItem item = menu.findItem(R.id.caris);
        SearchView search = (SearchView) item.getActionView();
        search.setQueryHint("Cari...");
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String input) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Fungsi untuk pencarian
                adapter.clear();
                // Each keystroke clears the adapter and refills it: an empty query restores
                // allProducts, any other text runs filter over allProducts, so a search ignores an
                // active category filter.
                String trimmedQuery = query.trim();

                if (trimmedQuery.equals("")) {
                    all = true;
                    adapter.addAll(allProducts);
                } else {
                    all = false;
                    filter(trimmedQuery);
                }
                return true;
            }
        });
        // The filter item uses a custom action view, so its button needs its own click listener to
        // open the category dialog.
        View p = menu.findItem(R.id.filter).getActionView();
        Button btn_filter = p.findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryFilter();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // A filter item that arrives as a plain menu selection opens the same dialog.
        if (item.getItemId() == R.id.filter) {
            showCategoryFilter();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds cariData from the entries of allProducts whose name, lower-cased and with the "^"
     * suffix removed, contains the lower-cased text, so "Kopi^minuman" matches "kop" but not
     * "minum"; it appends to the adapter, which the caller has cleared.
     */
    private void filter(String text) {
        cariData = new ArrayList<>();

        for (DataProduk data : allProducts) {
            if (data.getNama().toLowerCase().replaceAll("\\^(.*)", "").contains(text.toLowerCase())) {
                cariData.add(data);
            }
        }
        adapter.addAll(cariData);
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // mAdView stays null until the posted loadBanner has run, hence the null checks in these
        // lifecycle methods.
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

    /**
     * Lists kat. Picking "ALL" reloads everything through loadData, which also resets the
     * subtitle. Any other label keeps the products whose upper-cased name contains "^" plus that
     * label, and shows that label's count.
     */
    private void showCategoryFilter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Kategori:");
        builder.setIcon(R.drawable.ic_kategori);
        builder.setItems(kat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared first because both branches append to the adapter.
                adapter.clear();
                if (which == 0) {
                    all = true;
                    loadData();
                } else {
                    all = false;
                    // Filter berdasarkan kategori
                    cariData = new ArrayList<>();
                    for (DataProduk data : allProducts) {
                        // "^" plus the upper-cased label is matched against the upper-cased name.
                        if (data.getNama().toUpperCase().contains("^" + kat[which])) {
                            // A substring match, so the label "MINUMAN" also keeps a name such as
                            // "Teh^minuman dingin".
                            cariData.add(data);
                        }
                    }
                    adapter.addAll(cariData);
                    acbr.setSubtitle(Html.fromHtml("<small>" + kat[which] + ": " + cariData.size() + "</small>"));
                }
            }
        });
        builder.show();
    }
}
