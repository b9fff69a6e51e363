/*
 * Runs the payment bottom sheet for the cashier screen, reading the cart totals, date parts and
 * preference store from static fields of KasirActivity, which must be filled before the sheet
 * opens. The cashier types an amount or taps a preset tile, and each change recomputes the change
 * owed. Saving takes the sold quantities off the stored product stock, appends a numbered
 * transaction record under the key in, and empties the cart. A dialog then offers printing that
 * record or returning to the menu. The width of the content box is recomputed from the screen
 * width on creation and on every configuration change.
 */
package com.talralio.calculatorbon.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talralio.calculatorbon.KasirActivity;
import com.talralio.calculatorbon.MenuActivity;
import com.talralio.calculatorbon.PrintActivity;
import com.talralio.calculatorbon.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.talralio.calculatorbon.KasirActivity.bulan;
import static com.talralio.calculatorbon.KasirActivity.d;
import static com.talralio.calculatorbon.KasirActivity.in;
import static com.talralio.calculatorbon.KasirActivity.m;
import static com.talralio.calculatorbon.KasirActivity.mHour;
import static com.talralio.calculatorbon.KasirActivity.mMinute;
import static com.talralio.calculatorbon.KasirActivity.rupiah;
import static com.talralio.calculatorbon.KasirActivity.sDiskon;
import static com.talralio.calculatorbon.KasirActivity.sPajak;
import static com.talralio.calculatorbon.KasirActivity.sServis;
import static com.talralio.calculatorbon.KasirActivity.sSubtotal;
import static com.talralio.calculatorbon.KasirActivity.sTotal;
import static com.talralio.calculatorbon.KasirActivity.sharedPrefManager;
import static com.talralio.calculatorbon.KasirActivity.tDiskon;
import static com.talralio.calculatorbon.KasirActivity.tPajak;
import static com.talralio.calculatorbon.KasirActivity.tServis;
import static com.talralio.calculatorbon.KasirActivity.tahun;
import static com.talralio.calculatorbon.KasirActivity.y;

public class ModalBayar extends BottomSheetDialogFragment {

    /**
     * Takes no arguments; every value the sheet shows or saves comes from KasirActivity's static
     * fields when the view is created.
     */
    public static ModalBayar newInstance() {
        return new ModalBayar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modal_bayar, container);
    }

    /**
     * Content box whose width setKotak sets from the screen width.
     */
    LinearLayout lKotak;

    /**
     * Static and assigned in onViewCreated; the listeners, onConfigurationChanged and setKotak all
     * read it, so they rely on the view having been created first.
     */
    public static Context con;
    KasirActivity global;
    /**
     * Screen width in pixels, re-read before each setKotak call.
     */
    float wid;

    /**
     * Labels for the after-save dialog; item index 0 opens printing and any other index returns to
     * the menu.
     */
    private String[] menux;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        con = getContext();
        // The cast throws ClassCastException if the sheet is shown over any activity other than
        // KasirActivity.
        global = (KasirActivity) getActivity();

        menux = new String[]{
                "Print", //0
                "Nanti saja"//1
        };

        lKotak = view.findViewById(R.id.kotak);

        TextView total          = view.findViewById(R.id.total);
        Button simpan            = view.findViewById(R.id.simpan);
        EditText nama           = view.findViewById(R.id.nama);
        EditText bayar           = view.findViewById(R.id.bayar);
        TextView kembali        = view.findViewById(R.id.kembali);
        // Preset amount tiles: t1 pays exactly the total, while t2 to t12 each pay the amount
        // printed on the tile.
        TextView t1        = view.findViewById(R.id.t1);
        TextView t2        = view.findViewById(R.id.t2);
        TextView t3        = view.findViewById(R.id.t3);
        TextView t4        = view.findViewById(R.id.t4);
        TextView t5        = view.findViewById(R.id.t5);
        TextView t6        = view.findViewById(R.id.t6);
        TextView t7        = view.findViewById(R.id.t7);
        TextView t8        = view.findViewById(R.id.t8);
        TextView t9        = view.findViewById(R.id.t9);
        TextView t10        = view.findViewById(R.id.t10);
        TextView t11        = view.findViewById(R.id.t11);
        TextView t12        = view.findViewById(R.id.t12);

        total.setText("Total Rp." + rupiah(sTotal));

        // The text watcher is attached further down, so this prefill does not update the change
        // view.
        bayar.setText(sTotal);
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field fires the watcher, which computes a change of zero; the plain
                // "0" then replaces its formatted result.
                bayar.setText(sTotal);
                kembali.setText("0");
            }
        });
        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tile text such as "50.000" loses its dots to become "50000"; with sTotal "42500"
                // the tile is accepted and the change is 50000 - 42500 = 7500, passed to rupiah as
                // "7500".
                String btot = t2.getText().toString().replace(".","");
                // A tile worth less than the total leaves both the payment and the change
                // untouched and only shows the toast.
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    // This fires the watcher, which already writes the same change; the next lines
                    // write it again.
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        // Tiles t3 to t12 repeat t2's rule, each reading its own text.
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t3.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t4.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t5.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t6.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t7.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t8.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t9.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t10.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        t11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t11.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });
        // Last preset tile, same comparison and change calculation as t2.
        t12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btot = t12.getText().toString().replace(".","");
                if(Double.parseDouble(btot) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    bayar.setText(btot);
                    Double k = Double.parseDouble(btot) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                }
            }
        });

        // Every edit to the payment field recomputes the change. A field blank once its dots are
        // stripped shows a change of "0" rather than being parsed.
        bayar.addTextChangedListener(new TextWatcher() {
            // The emptiness check reads the field's current text but the parse uses s; both hold
            // the same edited content here. Typing "60.000" against a total of 42500 gives 60000 -
            // 42500 = 17500. An amount under the total is not rejected here, so "40000" shows a
            // change of -2500. Text that Double.parseDouble cannot read, such as a comma decimal,
            // throws NumberFormatException from this callback.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!bayar.getText().toString().replace(".","").trim().equals("")){
                    String cs = s.toString().replace(".","").trim();
                    bayar.removeTextChangedListener(this);
                    Double k = Double.parseDouble(cs) - Double.parseDouble(sTotal);
                    kembali.setText(rupiah(String.format("%.0f", k)));
                    bayar.addTextChangedListener(this);
                }
                else{
                    bayar.removeTextChangedListener(this);
                    kembali.setText("0");
                    bayar.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer name may be empty and is stored as typed, minus surrounding spaces.
                String cNama = nama.getText().toString().trim();
                // The trimmed text, without the thousands dots the change watcher accepts, is stored
                // as "bayar" further down, so an empty field is saved as an empty string. Only the
                // comparison falls back to the total.
                String cBayar = bayar.getText().toString().replace(".","").trim();
                // an empty payment field is checked against the total itself
                String nBayar = cBayar;
                if(cBayar.equals("")){
                    nBayar = sTotal;
                }
                // Both sides are compared as doubles; an unreadable payment text throws
                // NumberFormatException here before anything is saved.
                if(Double.parseDouble(nBayar) < Double.parseDouble(sTotal)){
                    Toast.makeText(con, "Jumlah bayar kurang...", Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        // The cart is an array of lines, each holding the product's position in
                        // the product array under "key" and the sold quantity under "jumlah";
                        // products keep their stock under "stok".
                        JSONArray kasir = new JSONArray(sharedPrefManager.getSpKasir());
                        JSONArray produk = new JSONArray(sharedPrefManager.getSpProduk());
                        for(int i=0;i < kasir.length(); i++){
                            // "key" must be a valid index into produk, otherwise a JSONException
                            // lands in the catch below. The loop runs before any save, so a
                            // failure inside it leaves stock, transactions and cart all unchanged.
                            int j = Integer.parseInt(kasir.getJSONObject(i).getString("key"));

                            // Example: stock "10.00" minus quantity "2.5" gives 7.5, written back
                            // as "7.50". Nothing stops the stock going below zero.
                            double _stok = Double.parseDouble(produk.getJSONObject(j).getString("stok")) - Double.parseDouble(kasir.getJSONObject(i).getString("jumlah"));
                            DecimalFormat df = new DecimalFormat("#.##");
                            df.setMinimumFractionDigits(2);
                            df.setMaximumFractionDigits(2);
                            // DecimalFormat uses the default locale, so in a locale with a comma
                            // decimal mark it yields "7,50"; the replace keeps stored stock in dot
                            // form. The pattern has no grouping, so no other commas appear.
                            String strDouble = df.format(_stok).replace(",",".");
                            produk.getJSONObject(j).put("stok", strDouble);
                            // The product index is dropped from each cart line before the cart is
                            // stored inside the transaction.
                            kasir.getJSONObject(i).remove("key");
                        }
                        // Stock is saved before the transaction record is built, so a JSON failure
                        // after this point keeps the reduced stock without recording the sale.
                        sharedPrefManager.saveSPString("spProduk", produk.toString());

                        // Transactions are one JSON object whose keys are values like in, each
                        // holding an array of records in save order.
                        JSONObject txt = new JSONObject(sharedPrefManager.getSpTxt());

                        if(!txt.has(in)){
                            JSONArray array = new JSONArray();
                            txt.put(in, array);
                        }
                        // An empty list starts numbering at 1; otherwise the last record's "no"
                        // has the bulan+tahun text removed and is incremented. With prefix text P
                        // and a last number P7, the new record gets P8.
                        int no = txt.getJSONArray(in).length()+1;
                        if(txt.getJSONArray(in).length() > 0){
                            no = Integer.parseInt(txt.getJSONArray(in).getJSONObject(txt.getJSONArray(in).length()-1).getString("no").replace(bulan+tahun, ""))+1;
                        }
                        JSONObject data = new JSONObject();
                        data.put("no", bulan+tahun+String.valueOf(no));
                        data.put("nama", cNama);
                        // Day, month, hour and minute are padded to two digits, so 5 becomes 05;
                        // the year is written as it is.
                        data.put("tanggal", String.valueOf(String.format("%02d", d)+"/"+String.format("%02d", m)+"/"+y+" "+String.format("%02d", mHour)+":"+String.format("%02d", mMinute)));
                        // The three rate fields are stored as raw screen text, while the
                        // h-prefixed keys hold the computed amounts.
                        data.put("servis", tServis.getText().toString().trim());
                        data.put("pajak", tPajak.getText().toString().trim());
                        data.put("diskon", tDiskon.getText().toString().trim());
                        data.put("subtotal", sSubtotal);
                        data.put("hdiskon", sDiskon);
                        data.put("hpajak", sPajak);
                        data.put("hservis", sServis);
                        data.put("total", sTotal);
                        // The typed payment, not the fallback used in the check, so an empty field
                        // is stored as "".
                        data.put("bayar", cBayar);
                        data.put("data", kasir);

                        txt.getJSONArray(in).put(data);
                        // arp is the same array now holding the new record last, so arp.length()-1
                        // is that record's index for printing.
                        JSONArray arp = txt.getJSONArray(in);
                        sharedPrefManager.saveSPString("spTxt", txt.toString());
                        // The sale is stored, so the next one starts from an empty cart.
                        sharedPrefManager.saveSPString("spKasir", "[]");

                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(con);

                        // Not cancelable, so the cashier has to choose printing or returning to
                        // the menu.
                        builder.setCancelable(false);

                        builder.setTitle("Berhasil disimpan");
                        builder.setItems(menux, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 0){
                                    // PrintActivity receives the transaction key in as "bulan" and
                                    // the record's position as a string "index".
                                    final Intent newIntent = new Intent(con, PrintActivity.class);
                                    newIntent.putExtra("bulan", in);
                                    newIntent.putExtra("index", String.valueOf(arp.length()-1));
                                    startActivity(newIntent);
                                }
                                else{
                                    Intent newIntent = new Intent(con, MenuActivity.class);
                                    // NEW_TASK together with CLEAR_TASK clears the existing task
                                    // before MenuActivity starts, so Back does not lead to the
                                    // emptied cashier screen.
                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(newIntent);
                                }
                            }
                        });

                        builder.show();
                    } catch (JSONException e) {
                        // A JSON failure is only logged; the cashier sees no message and the sheet
                        // stays open.
                        e.printStackTrace();
                    }
                }
            }
        });
        // The width is read only after con is set, because the display metrics come from it.
        final DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
        wid = displayMetrics.widthPixels;

        setKotak();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation changes the screen width, so it is re-read before the box is resized; con must
        // already be set by onViewCreated.
        final DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
        wid = displayMetrics.widthPixels;

        setKotak();
    }

    /**
     * Divides the screen width by the action bar height and then by 3 with integer division. With
     * width 1080 and bar 168, 1080/168 = 6 and 6/3 = 2, not above 2, so the box takes the full
     * width. With width 2400, 2400/168 = 14 and 14/3 = 4, so the box gets 2400 / (4 / 2.5) = 1500
     * px. If actionBarSize does not resolve, the box keeps its current layout params.
     */
    void setKotak(){
        TypedValue typedValue = new TypedValue();
        if (con.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            final DisplayMetrics displayMetrics = con.getResources().getDisplayMetrics();
            int heightPixels = displayMetrics.widthPixels / actionBarHeight / 3;
            if(heightPixels > 2){
                float div = wid/(heightPixels / 2.5f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)div,ViewGroup.LayoutParams.WRAP_CONTENT);
                lKotak.setLayoutParams(lp);
            }
            else{
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)wid,ViewGroup.LayoutParams.WRAP_CONTENT);
                lKotak.setLayoutParams(lp);
            }
        }
    }
}
