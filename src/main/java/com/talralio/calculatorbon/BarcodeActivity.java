/*
 * Scans EAN-13 barcodes with the camera and acts on the decoded code according to the "bek" string
 * in the launching intent. It can open the product screen, add the product to the cashier cart, or
 * fill the product-code field of the item dialog. Products and cart are JSON arrays stored as
 * strings through SharedPrefManager. cekp finds a code in the product array, cekn checks the cart
 * for a name, and addProductToCart appends a cart row and saves it back. The lanjut flag decides
 * which decoded results are acted on, and the camera runs only between onResume and onPause.
 */
package com.talralio.calculatorbon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talralio.calculatorbon.fragment.ModalBarang;
import com.talralio.calculatorbon.util.SharedPrefManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scanner view calls handleResult for each decoded barcode once this activity is registered as
 * its result handler.
 */
public class BarcodeActivity extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    Context con;
    ProgressDialog loading;
    SharedPrefManager sharedPrefManager;

    private List<BarcodeFormat> mFormats;
    private ZBarScannerView qrCodeReaderView;
    /**
     * Mode read once in onCreate: "produk" opens the product screen, "kasir" adds to the cart, and
     * any other value registers a new product code.
     */
    String bek;
    /**
     * Starts false, so the first decode after launch only sets it to true and resumes the preview,
     * and the next decode is handled; it is cleared at the start of handling so later results are
     * ignored until re-armed.
     */
    boolean lanjut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Barcode Scanner");

        // Installs a VM policy built with no detections, replacing any VM policy set earlier for
        // the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        con = this;

        sharedPrefManager = new SharedPrefManager(this);

        // Throws if the activity was started without extras; handleResult also calls equals on
        // this value, so the "bek" extra must be present.
        bek = Objects.requireNonNull(getIntent().getExtras()).getString("bek");

        mFormats = new ArrayList<>();
        // Only EAN-13 is decoded, so other symbologies never reach handleResult.
        mFormats.add(BarcodeFormat.EAN13);

        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setAutoFocus(true);
        qrCodeReaderView.setFormats(mFormats);
        qrCodeReaderView.setResultHandler(this);
    }

    @Override
    public void handleResult(final Result result) {
        if(lanjut) {
            lanjut = false;

            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep);
            // Each scan creates its own player, which is released when its beep finishes.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vv.vibrate(100);

            // Strips all whitespace so the value matches a stored id, e.g. " 899 123" becomes
            // "899123".
            final String id = result.getContents().replaceAll("\\s+", "").trim();
            if (bek.equals("produk")) {
                Intent intent = new Intent(getApplicationContext(), ProdukActivity.class);
                intent.putExtra("id", id);
                // Together with CLEAR_TASK on the next line, this clears the existing task so
                // ProdukActivity becomes the root and back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if (bek.equals("kasir")) {
                loading = ProgressDialog.show(con, null, "Loading ...", true, false);

                // Index of the product in the stored array, or -1 when absent.
                int x = cekp(id);

                if (x >= 0) {
                    // The dialog stays up for one second, after which the cart add runs on the
                    // main thread.
                    new Handler(Looper.getMainLooper())
                            .postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            loading.dismiss();
                                            addProductToCart(x);
                                        }
                                    },
                                    1000);
                } else {
                    new Handler(Looper.getMainLooper())
                            .postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            loading.dismiss();
                                            Toast.makeText(getApplicationContext(), "Produk tidak ada.", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    },
                                    1000);
                }
            } else {
                loading = ProgressDialog.show(con, null, "Loading ...", true, false);

                int x = cekp(id);

                if(x >= 0)
                {
                    new Handler(Looper.getMainLooper())
                            .postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            loading.dismiss();
                                            Toast.makeText(getApplicationContext(), "Kode produk sudah terdaftar.", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    },
                                    1000);
                }
                else {
                    new Handler(Looper.getMainLooper())
                            .postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            loading.dismiss();
                                            // Depends on ModalBarang having set its static eKode
                                            // field before this scan was started.
                                            ModalBarang.eKode.setText(id);
                                            finish();
                                        }
                                    },
                                    1000);
                }
            }
        } else {
            // Reached on the first decode or whenever the flag was cleared, so the scan is dropped
            // and scanning continues.
            lanjut = true;
            qrCodeReaderView.resumeCameraPreview(this);
        }

    }

    /**
     * Builds a cart row with quantity 1 from the product at index x, after checking for a
     * duplicate name and for sufficient stock, then saves the cart and refreshes the cashier
     * screen.
     */
    private void addProductToCart(int x) {
        try {
            JSONArray a2= new JSONArray(sharedPrefManager.getSpProduk());
            JSONObject o3 = a2.getJSONObject(x);

            // If a product with this name is already in the cart, the screen closes without adding
            // it, so scanning never creates a second row for the same name.
            if(cekn(o3.getString("nama")))
                finish();
            else {
                String stok = o3.getString("stok");

                DecimalFormat formatter = new DecimalFormat("#.##");
                formatter.setMinimumFractionDigits(2);
                formatter.setMaximumFractionDigits(2);
                // Quantity one formatted as "1.00"; in locales that use a decimal comma the output
                // "1,00" is turned into "1.00" so it parses.
                String t = formatter.format(1D).replace(",", ".");

                // Rejects the add when stock is below one, e.g. stok "0" or "0.5".
                if (Double.parseDouble(t) > Double.parseDouble(stok)) {
                    Toast.makeText(getApplicationContext(), "Stok kurang...", Toast.LENGTH_LONG).show();
                    // The scanner takes the next code.
                    lanjut = true;
                    qrCodeReaderView.resumeCameraPreview(this);
                } else {
                    try {
                        JSONArray a = new JSONArray(sharedPrefManager.getSpKasir());
                        JSONObject o = new JSONObject();
                        // The key holds the product's array index as a string.
                        o.put("key", String.valueOf(x));
                        o.put("nama", o3.getString("nama"));
                        o.put("harga", o3.getString("harga"));
                        o.put("jumlah", t);
                        o.put("foto", o3.getString("foto"));
                        o.put("beli", o3.getString("beli"));
                        o.put("diskon", o3.getString("diskon"));
                        DecimalFormat formatter2 = new DecimalFormat("#.##");
                        formatter2.setMinimumFractionDigits(0);
                        formatter2.setMaximumFractionDigits(0);
                        // Line price with no decimals and with separators removed, e.g. 1.00 ×
                        // harga "15000" gives "15,000" or "15.000" depending on locale, which both
                        // become "15000".
                        String t2 = formatter2.format(Double.parseDouble(t) * Double.parseDouble(o3.getString("harga"))).replace(".", "").replace(",", "");
                        // Applies diskon as a percentage, e.g. 15000 with diskon "10" gives 15000
                        // − 1500 = "13500".
                        String t3 = String.format("%.0f", Double.parseDouble(t2) - (Double.parseDouble(t2) * Double.parseDouble(o3.getString("diskon")) / 100));
                        o.put("total", t3);
                        a.put(o);
                        sharedPrefManager.saveSPString("spKasir", a.toString());
                        // The cashier screen is refreshed through its static members before this
                        // scanner closes.
                        KasirActivity.adapter.clear();
                        KasirActivity.all = true;
                        KasirActivity.loadData();
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive, trimmed name match against every cart row; returns false on an empty cart
     * or a JSON error.
     */
    boolean cekn(String nama) {
        try {
            JSONArray a= new JSONArray(sharedPrefManager.getSpKasir());
            for (int i=0;i<a.length();i++) {
                JSONObject o = a.getJSONObject(i);
                if(o.getString("nama").toLowerCase().trim().equals(nama.toLowerCase().trim()))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Exact match on "id", returning the first matching index; returns -1 when no product matches
     * or the stored text is not valid JSON.
     */
    int cekp(String id) {
        try {
            JSONArray a= new JSONArray(sharedPrefManager.getSpProduk());
            for (int i=0;i<a.length();i++) {
                JSONObject o = a.getJSONObject(i);
                if(o.getString("id").equals(id))
                    return i;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered again on each resume before the camera restarts.
        qrCodeReaderView.setResultHandler(this);
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera while the activity is not in the foreground.
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void onBackPressed() {
        // Closes only this screen and returns no result to the caller.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        int id = item.getItemId();

        // The about, rate and share items all fall through to the super call below.
        if (id == R.id.action_about) {

            // The dialog can only be closed with its Ok button because it is not cancelable.
            View deletedialog = getLayoutInflater().inflate(R.layout.garnes_apps, null);

            AlertDialog.Builder diaBox = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setNegativeButton("Ok", null)
                    .setView(deletedialog);

            diaBox.show();
        } else if (id == R.id.action_rate) {
            String link = "https://play.google.com/store/apps/details?id=com.talralio.calculatorbon";
            Uri uri = Uri.parse(link);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.action_share) {
            String link = "https://play.google.com/store/apps/details?id=com.talralio.calculatorbon";
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(sendIntent, "Share link using"));
        }

        // For about, rate and share the superclass result is returned after the action has already
        // started.
        return super.onOptionsItemSelected(item);
    }
}
