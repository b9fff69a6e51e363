/*
 * Shows one saved receipt for editing and turns it into an image that can be shared, saved, or
 * printed over Bluetooth, TCP, USB or the system print service. onCreate picks a layout and
 * printer width from stored settings and binds the views. loadData then fills the receipt from a
 * JSON store, using the month and index extras to find the entry. The nine editable lines and the
 * logo width are written back to SharedPrefManager on the back button, on back press and in
 * onDestroy. Every output path first draws a view into a bitmap, and the Bluetooth 2, TCP and USB
 * paths pack that bitmap into a one-bit raster command through bitmapToBytes. Banner and rewarded
 * ads run alongside, and the rewarded one can hide the credit line.
 */
package com.talralio.calculatorbon;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilia.printama.Printama;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.talralio.calculatorbon.model.DataKasir;
import com.talralio.calculatorbon.model.Kasir;
import com.talralio.calculatorbon.pos.AsyncBluetoothEscPosPrint;
import com.talralio.calculatorbon.pos.AsyncEscPosPrint;
import com.talralio.calculatorbon.pos.AsyncEscPosPrinter;
import com.talralio.calculatorbon.pos.AsyncTcpEscPosPrint;
import com.talralio.calculatorbon.pos.AsyncUsbEscPosPrint;
import com.talralio.calculatorbon.util.PrintAdapter;
import com.talralio.calculatorbon.util.SharedPrefManager;
import com.talralio.calculatorbon.util.Spm;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks only for the remove-credit button, and uses the slider callbacks to resize the
 * logo.
 */
public class PrintActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

    TextView tNama, tResi, tTanggal, tTotal, tSubtotal, pDiskon, pServis, pPajak, hServis, hPajak, hKasir, hDiskon, tBayar, tKembali, g1, g2, g3, g4, g5, g6, tTitle, tSubtitle, tFooter, kredit, b_back;
    EditText t1, t2, t3, t4, t5, t6, t7, t8, t9;
    ImageView logo;
    ImageButton b_print, b_save, b_share;
    LinearLayout lKasir, lPelanggan, ldiskon, lpajak, lservis, lhandap, shot, cetak, lSet, lsubtotal, lhapus;
    Button hapus;
    SharedPrefManager sharedPrefManager;
    Context con;
    /**
     * Key of the month array inside the stored JSON, taken from the "bulan" intent extra.
     */
    String bulan;
    /**
     * Position of this receipt within the month's array, parsed from the "index" extra, which must
     * hold a numeric string.
     */
    int index;
    private SeekBar uk;
    private List<DataKasir> dj=new ArrayList<>();
    private AdView mAdView;
    Spm spm;
    private RewardedAd rewardedAd;
    /**
     * Becomes true once a rewarded ad has paid out, so later ad loads do not show the
     * remove-credit button again.
     */
    boolean sudah = false;
    /**
     * Both values are chosen together from the wide-paper setting in onCreate: pwd is the pixel
     * width the ESC/POS image is scaled to, and pcr is passed to the printer object.
     */
    int pwd, pcr;
    /**
     * Passed to AsyncEscPosPrinter together with pcr. It is set with pwd, 72 with 576 or 48 with
     * 384.
     */
    float pmm;
    /**
     * A single params object is shared by onCreate and onStopTrackingTouch, so each change of logo
     * size edits and reapplies the same instance.
     */
    LinearLayout.LayoutParams lpl;
    private PrintAdapter adapter;
    /**
     * Bluetooth target picked in browseBluetoothDevice; null stands for the "Default printer"
     * entry and is passed on as the connection.
     */
    private BluetoothConnection selectedDevice;
    /**
     * Request codes for the one-at-a-time permission chain; onRequestPermissionsResult only
     * restarts the chain for these four.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    /**
     * The order of the entries matters: showPrintMenu dispatches on the tapped position, so 0 is
     * Printama, 1 is the Bluetooth list, 2 is TCP, 3 is USB and 4 is the system print dialog.
     */
    private String[] menux;
    private FrameLayout adContainerView;
    private Activity mActivity;
    /**
     * Kept in a field because the permission result arrives in a separate callback, which needs
     * the same action to run once every permission is granted.
     */
    public OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        spm = new Spm(this);

        sharedPrefManager = new SharedPrefManager(this);


        // Two stored flags choose one of four layouts. Every view looked up below must exist in
        // all four.
        if (sharedPrefManager.getSpBold()){
            if (sharedPrefManager.getSpBesar()){
                setContentView(R.layout.activity_print_bold2);
            }else {
                setContentView(R.layout.activity_print_bold);
            }
        }else {
            if (sharedPrefManager.getSpBesar()){
                setContentView(R.layout.activity_print2);
            }else {
                setContentView(R.layout.activity_print);
            }
        }

        // With wide paper the printed image is 576 pixels across, otherwise 384. The other two
        // values follow the same choice.
        if (spm.getSpLebar()){
            pmm=72;
            pcr = 42;
            pwd = 576;
        }else {
            pmm=48;
            pcr = 32;
            pwd = 384;
        }


        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // Posting defers loadBanner until after the first layout pass, so getAdSize can usually
        // read the real container width.
        adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });
        // Loading starts at once; the remove-credit button stays hidden (set below) until
        // onAdLoaded makes it visible.
        loadRewardedAd();

        con = this;
        mActivity = this;
        lSet = findViewById(R.id.set);
        shot = findViewById(R.id.shot);
        cetak = findViewById(R.id.cetak);
        logo = findViewById(R.id.logo);
        tNama = findViewById(R.id.nama);
        tResi = findViewById(R.id.resi);
        tTanggal = findViewById(R.id.tanggal);
        tTotal = findViewById(R.id.total);
        tSubtotal = findViewById(R.id.subtotal);
        pDiskon = findViewById(R.id.pdiskon);
        pServis = findViewById(R.id.pservis);
        pPajak = findViewById(R.id.ppajak);
        hServis = findViewById(R.id.tservis);
        hPajak = findViewById(R.id.tpajak);
        hKasir = findViewById(R.id.kasir);
        hDiskon = findViewById(R.id.tdiskon);
        tBayar = findViewById(R.id.tbayar);
        tKembali = findViewById(R.id.tkembali);
        lKasir = findViewById(R.id.lkasir);
        lPelanggan = findViewById(R.id.lpelanggan);
        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);
        t4 = findViewById(R.id.t4);
        t5 = findViewById(R.id.t5);
        t6 = findViewById(R.id.t6);
        t7 = findViewById(R.id.t7);
        t8 = findViewById(R.id.t8);
        t9 = findViewById(R.id.t9);
        g1 = findViewById(R.id.g1);
        g2 = findViewById(R.id.g2);
        g3 = findViewById(R.id.g3);
        g4 = findViewById(R.id.g4);
        g5 = findViewById(R.id.g5);
        g6 = findViewById(R.id.g6);
        lpajak = findViewById(R.id.lpajak);
        lservis = findViewById(R.id.lservis);
        lsubtotal = findViewById(R.id.lsubtotal);
        ldiskon = findViewById(R.id.ldiskon);
        lhandap = findViewById(R.id.lhandap);
        tTitle = findViewById(R.id.title);
        tSubtitle = findViewById(R.id.subtitle);
        tFooter = findViewById(R.id.footer);
        kredit = findViewById(R.id.kredit);
        lhapus = findViewById(R.id.lhapus);
        hapus = findViewById(R.id.hapus);
        lhapus.setVisibility(View.GONE);
        hapus.setOnClickListener(this);
        b_back = findViewById(R.id.back);
        b_print = findViewById(R.id.print);
        b_share = findViewById(R.id.share);
        b_save = findViewById(R.id.save);

        // Saves the edited lines and logo width, then returns to MenuActivity in a fresh task.
        b_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each line is saved with only its first letter in upper case; an empty field is
                // saved empty.
                String a1 = t1.length() == 0 ? "" : t1.getText().toString().substring(0, 1).toUpperCase() +
                        t1.getText().toString().substring(1).toLowerCase();
                String a2 = t2.length() == 0 ? "" : t2.getText().toString().substring(0, 1).toUpperCase() +
                        t2.getText().toString().substring(1).toLowerCase();
                String a3 = t3.length() == 0 ? "" : t3.getText().toString().substring(0, 1).toUpperCase() +
                        t3.getText().toString().substring(1).toLowerCase();
                String a4 = t4.length() == 0 ? "" : t4.getText().toString().substring(0, 1).toUpperCase() +
                        t4.getText().toString().substring(1).toLowerCase();
                String a5 = t5.length() == 0 ? "" : t5.getText().toString().substring(0, 1).toUpperCase() +
                        t5.getText().toString().substring(1).toLowerCase();
                String a6 = t6.length() == 0 ? "" : t6.getText().toString().substring(0, 1).toUpperCase() +
                        t6.getText().toString().substring(1).toLowerCase();
                String a7 = t7.length() == 0 ? "" : t7.getText().toString().substring(0, 1).toUpperCase() +
                        t7.getText().toString().substring(1).toLowerCase();
                String a8 = t8.length() == 0 ? "" : t8.getText().toString().substring(0, 1).toUpperCase() +
                        t8.getText().toString().substring(1).toLowerCase();
                String a9 = t9.length() == 0 ? "" : t9.getText().toString().substring(0, 1).toUpperCase() +
                        t9.getText().toString().substring(1).toLowerCase();

                // Keys sp1 to sp9 are read back by getSp1 to getSp9 in onCreate. spLg must stay an
                // integer string because onCreate parses it.
                sharedPrefManager.saveSPString("sp1", a1);
                sharedPrefManager.saveSPString("sp2", a2);
                sharedPrefManager.saveSPString("sp3", a3);
                sharedPrefManager.saveSPString("sp4", a4);
                sharedPrefManager.saveSPString("sp5", a5);
                sharedPrefManager.saveSPString("sp6", a6);
                sharedPrefManager.saveSPString("sp7", a7);
                sharedPrefManager.saveSPString("sp8", a8);
                sharedPrefManager.saveSPString("sp9", a9);
                sharedPrefManager.saveSPString("spLg", String.valueOf(logoWidth));

                // CLEAR_TASK together with NEW_TASK starts MenuActivity as the only activity of a
                // new task, so back does not return here.
                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        b_print.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing focusability first removes the cursor from any edited line before the
                // receipt is drawn into a bitmap.
                hilang();
                showPrintMenu();
            }
        });

        b_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hilang();
                cnv();
            }
        });

        b_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hilang();
                simpanImage();
            }
        });
        uk = findViewById(R.id.uk);
        // The slider runs 0 to 310 dp; 310 is treated as full width and 138 is the starting logo
        // width, matching the default of logoWidth.
        uk.setMax(310);
        uk.setProgress(138);
        // onStopTrackingTouch is the only slider callback with a body, so the logo is resized once
        // when the drag ends, not on every step.
        uk.setOnSeekBarChangeListener(this);


        // Full width with wrapped height is only the start value; the width is replaced by a pixel
        // value or MATCH_PARENT depending on the slider.
        lpl = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        // Toggles all receipt text, the logo variant and the list rows between a blue and a black
        // colour set.
        Switch simpleSwitch = findViewById(R.id.ungu);
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked)
            {
                if (isChecked){
                    kolor = Color.parseColor("#02339a");
                    biru();
                }else {
                    kolor = Color.BLACK;
                    hitam();
                }

            }
        });


        // Each touch first makes every line non-focusable, then lets only the touched field take
        // focus. Returning false lets the EditText still handle the touch to place the cursor and
        // open the keyboard.
        t1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t3.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t4.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t5.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t6.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t7.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t8.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        t9.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hilang();
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        tTitle.setText(sharedPrefManager.getSpTitle());
        tSubtitle.setText(sharedPrefManager.getSpSubtitle());
        tFooter.setText(sharedPrefManager.getSpFooter());

        // An empty or blank admin name hides the whole cashier row. Otherwise the name is shown
        // after a leading space.
        if (sharedPrefManager.getSpAdmin().trim().equals(""))
        {
            lKasir.setVisibility(View.GONE);
        }
        else
        {
            lKasir.setVisibility(View.VISIBLE);
            hKasir.setText(" " + sharedPrefManager.getSpAdmin());
        }

        //SUB BULAN
        Bundle bundle = getIntent().getExtras();
        // getExtras must not be null, and parseInt throws if the extra is missing or not a number.
        index = Integer.parseInt(bundle.getString("index"));
        bulan = bundle.getString("bulan");

        menux= new String[]{
                "Bluetooth 1",
                "Bluetooth 2",
                "Lan/Wifi",
                "USB",
                "PDF"
        };
        // The adapter must exist before loadData, because loadData adds the receipt items to it.
        adapter = new PrintAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,  RecyclerView.VERTICAL,  false);
        RecyclerView recyclerView = findViewById(R.id.rcv);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);



        // Path of a user-supplied logo. When it is absent, the bundled drawable is shown instead.
        final File img = new File(getExternalFilesDir(null),"/strukbon/logo.jpg");
        if (sharedPrefManager.getSpLogo())
        {
            lSet.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);

            // The stored width must be a parsable integer; it sets both the slider and logoWidth so a
            // later save writes back the same value.
            int c = Integer.parseInt(sharedPrefManager.getSpLg());
            uk.setProgress(c);
            logoWidth = c;
            // Converts dp to pixels: at density 2.0 the default width of 138 becomes 276 pixels.
            // The top value 310 instead fills the parent.
            float scale = con.getResources().getDisplayMetrics().density;
            int wdth = (int) (logoWidth * scale);
            if (logoWidth==310){
                lpl.width = LayoutParams.MATCH_PARENT;
            }else {
                lpl.width =wdth;
            }

            lpl.gravity = Gravity.CENTER_HORIZONTAL;
            logo.setLayoutParams(lpl);

            // Disk and memory caching are turned off because the logo file keeps the same path
            // when replaced; a cache would keep showing the old picture.
            if (img.exists()){
                Glide.with(con)
                        .load(img.toString())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(logo);
            }else {
                Glide.with(con)
                        .load(R.drawable.logo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(logo);
            }
        }
        else
        {
            lSet.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        }

        // Restores the nine saved lines; the capitals branch below overwrites them with upper-case
        // copies.
        t1.setText(sharedPrefManager.getSp1());
        t2.setText(sharedPrefManager.getSp2());
        t3.setText(sharedPrefManager.getSp3());
        t4.setText(sharedPrefManager.getSp4());
        t5.setText(sharedPrefManager.getSp5());
        t6.setText(sharedPrefManager.getSp6());
        t7.setText(sharedPrefManager.getSp7());
        t8.setText(sharedPrefManager.getSp8());
        t9.setText(sharedPrefManager.getSp9());



        // TextViews use setAllCaps. The editable lines get upper-cased text instead, which the
        // save path later turns back into first-letter-only capitals, so "TERIMA KASIH" is saved
        // as "Terima kasih".
        if (sharedPrefManager.getSpKapital())
        {
            tNama.setAllCaps(true);
            hKasir.setAllCaps(true);

            t1.setText(sharedPrefManager.getSp1().toUpperCase());
            t2.setText(sharedPrefManager.getSp2().toUpperCase());
            t3.setText(sharedPrefManager.getSp3().toUpperCase());
            t4.setText(sharedPrefManager.getSp4().toUpperCase());
            t5.setText(sharedPrefManager.getSp5().toUpperCase());
            t6.setText(sharedPrefManager.getSp6().toUpperCase());
            t7.setText(sharedPrefManager.getSp7().toUpperCase());
            t8.setText(sharedPrefManager.getSp8().toUpperCase());
            t9.setText(sharedPrefManager.getSp9().toUpperCase());

            tTitle.setAllCaps(true);
            tSubtitle.setAllCaps(true);
            tFooter.setAllCaps(true);
            kredit.setAllCaps(true);
        }

        //Garis
        if (sharedPrefManager.getSpGaris()){
            g1.setTextColor(getResources().getColor(R.color.hideng));
            g2.setTextColor(getResources().getColor(R.color.hideng));
            g3.setTextColor(getResources().getColor(R.color.hideng));
            g4.setTextColor(getResources().getColor(R.color.hideng));
            g5.setTextColor(getResources().getColor(R.color.hideng));
            g6.setTextColor(getResources().getColor(R.color.hideng));
        }else {
            g1.setTextColor(getResources().getColor(R.color.bodas));
            g2.setTextColor(getResources().getColor(R.color.bodas));
            g3.setTextColor(getResources().getColor(R.color.bodas));
            g4.setTextColor(getResources().getColor(R.color.bodas));
            g5.setTextColor(getResources().getColor(R.color.bodas));
            g6.setTextColor(getResources().getColor(R.color.bodas));
        }


//kandelan
        if (sharedPrefManager.getSpBold()){
            Typeface c;
            if (sharedPrefManager.getSpKandel()) {
                c = Typeface.createFromAsset(getAssets(), "fonts/strukbold.ttf");
            }else {
                c = Typeface.createFromAsset(getAssets(), "fonts/dot.ttf");
            }

            tNama.setTypeface(c);
            tResi.setTypeface(c);
            tTanggal.setTypeface(c);
            tTotal.setTypeface(c);
            tSubtotal.setTypeface(c);
            pDiskon.setTypeface(c);
            pServis.setTypeface(c);
            pPajak.setTypeface(c);
            hServis.setTypeface(c);
            hPajak.setTypeface(c);
            hKasir.setTypeface(c);
            hDiskon.setTypeface(c);
            tBayar.setTypeface(c);
            tKembali.setTypeface(c);
            t1.setTypeface(c);
            t2.setTypeface(c);
            t3.setTypeface(c);
            t4.setTypeface(c);
            t5.setTypeface(c);
            t6.setTypeface(c);
            t7.setTypeface(c);
            t8.setTypeface(c);
            t9.setTypeface(c);
            g1.setTypeface(c);
            g2.setTypeface(c);
            g3.setTypeface(c);
            g4.setTypeface(c);
            g5.setTypeface(c);
            g6.setTypeface(c);
            tTitle.setTypeface(c);
            tSubtitle.setTypeface(c);
            tFooter.setTypeface(c);
            kredit.setTypeface(c);

        }else {
            Typeface c = Typeface.createFromAsset(getAssets(), "fonts/struk.ttf");
            if (sharedPrefManager.getSpKandel()) {
                tNama.setTypeface(c, Typeface.BOLD);
                tResi.setTypeface(c, Typeface.BOLD);
                tTanggal.setTypeface(c, Typeface.BOLD);
                tTotal.setTypeface(c, Typeface.BOLD);
                tSubtotal.setTypeface(c, Typeface.BOLD);
                pDiskon.setTypeface(c, Typeface.BOLD);
                pServis.setTypeface(c, Typeface.BOLD);
                pPajak.setTypeface(c, Typeface.BOLD);
                hServis.setTypeface(c, Typeface.BOLD);
                hPajak.setTypeface(c, Typeface.BOLD);
                hKasir.setTypeface(c, Typeface.BOLD);
                hDiskon.setTypeface(c, Typeface.BOLD);
                tBayar.setTypeface(c, Typeface.BOLD);
                tKembali.setTypeface(c, Typeface.BOLD);
                t1.setTypeface(c, Typeface.BOLD);
                t2.setTypeface(c, Typeface.BOLD);
                t3.setTypeface(c, Typeface.BOLD);
                t4.setTypeface(c, Typeface.BOLD);
                t5.setTypeface(c, Typeface.BOLD);
                t6.setTypeface(c, Typeface.BOLD);
                t7.setTypeface(c, Typeface.BOLD);
                t8.setTypeface(c, Typeface.BOLD);
                t9.setTypeface(c, Typeface.BOLD);
                g1.setTypeface(c, Typeface.BOLD);
                g2.setTypeface(c, Typeface.BOLD);
                g3.setTypeface(c, Typeface.BOLD);
                g4.setTypeface(c, Typeface.BOLD);
                g5.setTypeface(c, Typeface.BOLD);
                g6.setTypeface(c, Typeface.BOLD);
                tTitle.setTypeface(c, Typeface.BOLD);
                tSubtitle.setTypeface(c, Typeface.BOLD);
                tFooter.setTypeface(c, Typeface.BOLD);
                kredit.setTypeface(c, Typeface.BOLD);

            }else {
                tNama.setTypeface(c, Typeface.NORMAL);
                tResi.setTypeface(c, Typeface.NORMAL);
                tTanggal.setTypeface(c, Typeface.NORMAL);
                tTotal.setTypeface(c, Typeface.NORMAL);
                tSubtotal.setTypeface(c, Typeface.NORMAL);
                pDiskon.setTypeface(c, Typeface.NORMAL);
                pServis.setTypeface(c, Typeface.NORMAL);
                pPajak.setTypeface(c, Typeface.NORMAL);
                hServis.setTypeface(c, Typeface.NORMAL);
                hPajak.setTypeface(c, Typeface.NORMAL);
                hKasir.setTypeface(c, Typeface.NORMAL);
                hDiskon.setTypeface(c, Typeface.NORMAL);
                tBayar.setTypeface(c, Typeface.NORMAL);
                tKembali.setTypeface(c, Typeface.NORMAL);
                t1.setTypeface(c, Typeface.NORMAL);
                t2.setTypeface(c, Typeface.NORMAL);
                t3.setTypeface(c, Typeface.NORMAL);
                t4.setTypeface(c, Typeface.NORMAL);
                t5.setTypeface(c, Typeface.NORMAL);
                t6.setTypeface(c, Typeface.NORMAL);
                t7.setTypeface(c, Typeface.NORMAL);
                t8.setTypeface(c, Typeface.NORMAL);
                t9.setTypeface(c, Typeface.NORMAL);
                g1.setTypeface(c, Typeface.NORMAL);
                g2.setTypeface(c, Typeface.NORMAL);
                g3.setTypeface(c, Typeface.NORMAL);
                g4.setTypeface(c, Typeface.NORMAL);
                g5.setTypeface(c, Typeface.NORMAL);
                g6.setTypeface(c, Typeface.NORMAL);
                tTitle.setTypeface(c, Typeface.NORMAL);
                tSubtitle.setTypeface(c, Typeface.NORMAL);
                tFooter.setTypeface(c, Typeface.NORMAL);
                kredit.setTypeface(c, Typeface.NORMAL);
            }
        }


        // The receipt width in dp follows the bold and wide-paper settings. For example, normal
        // mode on narrow paper uses 312 dp, which is 624 pixels at density 2.0.
        if (sharedPrefManager.getSpBold()){
            if (spm.getSpLebar()){
                setLebar(370);
            }else {
                setLebar(290);
            }
        }else {
            if (spm.getSpLebar()){
                setLebar(400);
            }else {
                setLebar(312);
            }
        }


        // Runs last, so every view and the adapter it writes to are already set up.
        loadData();
    }

    /**
     * Builds the banner in code so its size can be computed from the container width at run time.
     */
    private void loadBanner()
{
    mAdView = new AdView(this);
    mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

    // Clears the container first so a repeated call does not stack a second banner.
    adContainerView.removeAllViews();
    adContainerView.addView(mAdView);

     AdSize adSize = getAdSize();

    mAdView.setAdSize(adSize);

    AdRequest adRequest =
            new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
}

/**
 * Derives an adaptive banner size from the container width in dp, or from the screen width when
 * the container has not been measured yet.
 */
private AdSize getAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;

    float adWidthPixels = adContainerView.getWidth();

    // fall back to the screen width while the container has no width yet
    if (adWidthPixels == 0f) {
        adWidthPixels = outMetrics.widthPixels;
    }

    // Pixels are divided by density: a 1080-pixel container at density 2.75 gives 392 dp.
    int adWidth = (int) (adWidthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
}



    /**
     * logoWidth is in dp and is what gets saved as spLg; 138 matches the slider's starting
     * progress.
     */
    int logoWidth =138, kolor = Color.BLACK;
    /**
     * Left empty on purpose: resizing happens only in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Widths below 50 dp are raised to 50. For example, a drag to 20 gives a 50 dp logo, while
        // the slider still shows 20.
        logoWidth = seekBar.getProgress();
        if (logoWidth<50){
            logoWidth=50;
        }
        float scale = con.getResources().getDisplayMetrics().density;
        int wdth = (int) (logoWidth * scale);

        // The new height depends on the logo's measured size, so the work is done in a pre-draw
        // pass, when measurements are available.
        ViewTreeObserver vto = logo.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run only once per drag.
                logo.getViewTreeObserver().removeOnPreDrawListener(this);
                int h = logo.getMeasuredHeight();
                int w = logo.getMeasuredWidth();
                // Height scales by the same ratio as width. For example, a 276x138 measured logo
                // set to 400 pixels gives p of about 1.449 and a height of 200.
                float p = wdth / (float) w;
                int ha = (int)(h * p);

                // At the slider maximum the logo fills the parent width, while the height computed
                // from wdth is still applied.
                if (seekBar.getProgress()==310){
                    lpl.width = LayoutParams.MATCH_PARENT;
                }else {
                    lpl.width =wdth;
                }

                lpl.height =ha;
                lpl.gravity = Gravity.CENTER_HORIZONTAL;
                logo.setLayoutParams(lpl);
                return true;
            }
        });
    }


    /**
     * Does nothing while an ad is already held, so repeated calls never load a second one.
     */
    private void loadRewardedAd()
    {
        if (rewardedAd == null)
        {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            // Shows the remove-credit button only if no reward has been earned yet
                            // in this activity.
                            if (!sudah){
                                lhapus.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Handles only the remove-credit button. The other buttons have their own listeners.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.hapus)
        {
            // Without a loaded ad, a toast is shown and nothing else happens.
            if (rewardedAd != null)
            {
                Activity activityContext = mActivity;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        rewardedAd = null;
                        lhapus.setVisibility(View.GONE);
                        // Loads the next ad after dismissal. If no reward was earned, the button
                        // reappears when that load finishes, because sudah is still false.
                        loadRewardedAd();


                    }
                });
                rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // Hides the credit line for the rest of this screen. sudah also keeps the
                        // button from coming back after the next load.
                        sudah = true;
                        kredit.setVisibility(View.GONE);

                    }
                });
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Cek koneksi internet anda.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Reads the stored JSON object, takes the month array named by bulan and the entry at index,
     * and fills the receipt views from that entry. A missing key or bad index throws
     * JSONException, which skips every later step.
     */
    void loadData()
    {
        try
        {
            JSONObject obj = new JSONObject(sharedPrefManager.getSpTxt());
            JSONArray m = obj.getJSONArray(bulan);
            JSONObject data = m.getJSONObject(index);

            // The item array is wrapped again as {"data": [...]} so Gson can map it onto Kasir,
            // whose getData returns the items.
            JSONArray array = data.getJSONArray("data");
            JSONObject object = new JSONObject();
            object.put("data", array);
            Kasir mi = new Gson().fromJson(object.toString(), Kasir.class);
            final List<DataKasir> dt = mi.getData();

            dj = dt;
            adapter.addAll(dt);

            tTanggal.setText(data.getString("tanggal"));

            // A blank customer name hides the customer row. Otherwise the trimmed name is shown
            // after a space.
            if (data.getString("nama").trim().equals("")){
                lPelanggan.setVisibility(View.GONE);
            }else {
                lPelanggan.setVisibility(View.VISIBLE);
                tNama.setText(" " + data.getString("nama").trim());
            }

            // Removes exactly four leading digits from the number before display, so "12345678" is
            // shown as "#5678". A number with fewer than four leading digits is shown unchanged.
            String sReset=data.getString("no").replaceAll("^[0-9]{4}", "");
            tResi.setText("#" + sReset);

            // The subtotal block appears only if at least one of discount, service or tax is set.
            // Each of the three rows is then shown only when its own percent is not empty.
            if (data.getString("pajak").equals("") && data.getString("servis").equals("") && data.getString("diskon").equals("")) {
                lsubtotal.setVisibility(View.GONE);
            }else {
                lsubtotal.setVisibility(View.VISIBLE);
                tSubtotal.setText(rupiah(data.getString("subtotal")));

                if (data.getString("diskon").equals("")) {
                    ldiskon.setVisibility(View.GONE);
                }else {
                    ldiskon.setVisibility(View.VISIBLE);
                    pDiskon.setText(data.getString("diskon") + "%");
                    hDiskon.setText("(" + rupiah(data.getString("hdiskon")) + ")");
                }

                if (data.getString("servis").equals("")) {
                    lservis.setVisibility(View.GONE);
                }else {
                    lservis.setVisibility(View.VISIBLE);
                    pServis.setText(data.getString("servis") + "%");
                    hServis.setText(rupiah(data.getString("hservis")));
                }

                if (data.getString("pajak").equals("")) {
                    lpajak.setVisibility(View.GONE);
                }else {
                    lpajak.setVisibility(View.VISIBLE);
                    pPajak.setText(data.getString("pajak") + "%");
                    hPajak.setText(rupiah(data.getString("hpajak")));
                }
            }

            // change is paid amount minus total; no payment means no change
            String sKembali = data.getString("bayar").equals("") ? "0"
                    : rupiah(String.valueOf(Integer.parseInt(data.getString("bayar")) - Integer.parseInt(data.getString("total"))));
            // Shows paid and change only when a payment exists and the change does not format to
            // "0". For example, paying 50000 on a total of 42500 shows change 7.500. Otherwise the
            // paid row shows the total.
            if (!data.getString("bayar").equals("") && !sKembali.equals("0")) {
                lhandap.setVisibility(View.VISIBLE);
                tBayar.setText(rupiah(data.getString("bayar")));
                tKembali.setText(sKembali);
            }else {
                lhandap.setVisibility(View.GONE);
                tBayar.setText(rupiah(data.getString("total")));
            }
            tTotal.setText(rupiah(data.getString("total")));

        }
        catch (JSONException e)
        {
            // A parse failure is only logged; whatever was filled before the failing key stays on
            // screen.
            e.printStackTrace();
        }

    }


    /**
     * Formats a numeric string with dots for thousands and a comma for decimals, and no currency
     * symbol. When the text ends in ",00" that ending is dropped, so 1500000 comes out as
     * 1.500.000.
     */
    String rupiah(String s)
    {
        // parseDouble throws NumberFormatException for an empty or non-numeric string, and callers
        // do not catch it.
        double hasil = Double.parseDouble(s);
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
        formatRp.setCurrencySymbol("");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(formatRp);
        return decimalFormat.format(hasil).replaceAll(",00$", "");
    }

    /**
     * Runs on every exit, including after onBackPressed or the back button, so the lines may be
     * saved twice with the same values.
     */
    @Override
    public void onDestroy() {
        // Saves the same way as the back button so edits are kept on any exit.
        String a1 = t1.length() == 0 ? "" : t1.getText().toString().substring(0, 1).toUpperCase() +
                t1.getText().toString().substring(1).toLowerCase();
        String a2 = t2.length() == 0 ? "" : t2.getText().toString().substring(0, 1).toUpperCase() +
                t2.getText().toString().substring(1).toLowerCase();
        String a3 = t3.length() == 0 ? "" : t3.getText().toString().substring(0, 1).toUpperCase() +
                t3.getText().toString().substring(1).toLowerCase();
        String a4 = t4.length() == 0 ? "" : t4.getText().toString().substring(0, 1).toUpperCase() +
                t4.getText().toString().substring(1).toLowerCase();
        String a5 = t5.length() == 0 ? "" : t5.getText().toString().substring(0, 1).toUpperCase() +
                t5.getText().toString().substring(1).toLowerCase();
        String a6 = t6.length() == 0 ? "" : t6.getText().toString().substring(0, 1).toUpperCase() +
                t6.getText().toString().substring(1).toLowerCase();
        String a7 = t7.length() == 0 ? "" : t7.getText().toString().substring(0, 1).toUpperCase() +
                t7.getText().toString().substring(1).toLowerCase();
        String a8 = t8.length() == 0 ? "" : t8.getText().toString().substring(0, 1).toUpperCase() +
                t8.getText().toString().substring(1).toLowerCase();
        String a9 = t9.length() == 0 ? "" : t9.getText().toString().substring(0, 1).toUpperCase() +
                t9.getText().toString().substring(1).toLowerCase();

        sharedPrefManager.saveSPString("sp1", a1);
        sharedPrefManager.saveSPString("sp2", a2);
        sharedPrefManager.saveSPString("sp3", a3);
        sharedPrefManager.saveSPString("sp4", a4);
        sharedPrefManager.saveSPString("sp5", a5);
        sharedPrefManager.saveSPString("sp6", a6);
        sharedPrefManager.saveSPString("sp7", a7);
        sharedPrefManager.saveSPString("sp8", a8);
        sharedPrefManager.saveSPString("sp9", a9);
        sharedPrefManager.saveSPString("spLg", String.valueOf(logoWidth));

        // Releases the banner before the activity is torn down.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Replaces the default back behaviour without calling super: it saves, then starts
     * MenuActivity in a cleared task, as the back button does.
     */
    @Override
    public void onBackPressed()
    {
        String a1 = t1.length() == 0 ? "" : t1.getText().toString().substring(0, 1).toUpperCase() +
                t1.getText().toString().substring(1).toLowerCase();
        String a2 = t2.length() == 0 ? "" : t2.getText().toString().substring(0, 1).toUpperCase() +
                t2.getText().toString().substring(1).toLowerCase();
        String a3 = t3.length() == 0 ? "" : t3.getText().toString().substring(0, 1).toUpperCase() +
                t3.getText().toString().substring(1).toLowerCase();
        String a4 = t4.length() == 0 ? "" : t4.getText().toString().substring(0, 1).toUpperCase() +
                t4.getText().toString().substring(1).toLowerCase();
        String a5 = t5.length() == 0 ? "" : t5.getText().toString().substring(0, 1).toUpperCase() +
                t5.getText().toString().substring(1).toLowerCase();
        String a6 = t6.length() == 0 ? "" : t6.getText().toString().substring(0, 1).toUpperCase() +
                t6.getText().toString().substring(1).toLowerCase();
        String a7 = t7.length() == 0 ? "" : t7.getText().toString().substring(0, 1).toUpperCase() +
                t7.getText().toString().substring(1).toLowerCase();
        String a8 = t8.length() == 0 ? "" : t8.getText().toString().substring(0, 1).toUpperCase() +
                t8.getText().toString().substring(1).toLowerCase();
        String a9 = t9.length() == 0 ? "" : t9.getText().toString().substring(0, 1).toUpperCase() +
                t9.getText().toString().substring(1).toLowerCase();

        sharedPrefManager.saveSPString("sp1", a1);
        sharedPrefManager.saveSPString("sp2", a2);
        sharedPrefManager.saveSPString("sp3", a3);
        sharedPrefManager.saveSPString("sp4", a4);
        sharedPrefManager.saveSPString("sp5", a5);
        sharedPrefManager.saveSPString("sp6", a6);
        sharedPrefManager.saveSPString("sp7", a7);
        sharedPrefManager.saveSPString("sp8", a8);
        sharedPrefManager.saveSPString("sp9", a9);
        sharedPrefManager.saveSPString("spLg", String.valueOf(logoWidth));

        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Draws the on-screen receipt into a bitmap, writes it as PNG to the cache, and offers it to
     * other apps through a share chooser.
     */
    public void cnv()
    {
        int totalHeight = shot.getHeight();
        int totalWidth = shot.getWidth();

        // shot must have been laid out, since createBitmap throws on a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        shot.draw(canvas);

        try
        {
            File cachePath = new File(this.getApplicationContext().getCacheDir(), "images");

            cachePath.mkdirs();
            // Uses a fixed name, so each share overwrites the previous image.
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        File imagePath = new File(this.getApplicationContext().getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // The authority must match a declared FileProvider, or getUriForFile throws. Read
        // permission is granted to the receiving app through the intent flag.
        Uri contentUri = FileProvider.getUriForFile(this.getApplicationContext(),this.getPackageName() + ".provider", newFile);

        if (contentUri != null)
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    /**
     * Sends the receipt bitmap to the system print framework, scaled to fit the page; it serves
     * the last menu entry.
     */
    private void doPhotoPrint()
    {
        int totalHeight = shot.getHeight();
        int totalWidth = shot.getWidth();

        Bitmap bmp = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        shot.draw(canvas);
        PrintHelper photoPrinter = new PrintHelper(con);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("droids.jpg - test print", bmp);
    }

    /**
     * Maps the tapped menu position to an output path, and any position from 4 up goes to the
     * system print dialog.
     */
    private void showPrintMenu(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(menux, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    showPrinterList();
                }else if(which==1){
                    browseBluetoothDevice();
                }else if(which==2){
                    dowifi();
                }else if(which==3){
                    printUsb();
                }else {
                    doPhotoPrint();
                }
            }
        });
        builder.show();
    }

    /**
     * Lets Printama choose a printer and prints when the returned message does not contain
     * "failed"; otherwise the message is shown as a toast.
     */
    private void showPrinterList(){
        Printama.showPrinterList(PrintActivity.this, R.color.colorPrimary, message -> {
            if (!message.contains("failed")) {
                printPrintama();
            }else {
                Toast.makeText(PrintActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prints the cetak area rather than shot. The capture is always scaled to 384 pixels wide,
     * whatever the paper setting.
     */
    public void printPrintama(){
        int totalHeight = cetak.getHeight();
        int totalWidth = cetak.getWidth();

        Bitmap bmp = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        cetak.draw(canvas);
        Bitmap bm= getResizedBitmap(bmp);
        Printama printama = Printama.with(this, this);
        // On connect it prints the image, adds a line and closes the connection. A connection
        // error goes to showToast.
        printama.connect(printama1 -> {
            printama1.printImage(bm);
            printama1.addNewLine(0);
            printama1.close();
        }, this::showToast);
    }

    //resize bitmap
    public Bitmap getResizedBitmap(Bitmap image) {
        // Width is fixed and height keeps the aspect ratio. For example, a 576x1200 capture
        // becomes 384x800.
        int newWidthIn=384;
        int width = image.getWidth();
        int height = (int) (image.getHeight() * ((float) newWidthIn / width));
        image = Bitmap.createScaledBitmap(image, newWidthIn, height, true);
        return image ;
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Captures cetak, scales it to pwd pixels, packs it with bitmapToBytes and hands the hex text
     * to the printer as one left-aligned image tag.
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection deviceConnection) {
        int totalHeight = cetak.getHeight();
        int totalWidth = cetak.getWidth();

        Bitmap bmp = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        cetak.draw(canvas);
        // At 576 wide on wide paper or 384 otherwise, the image matches the printer's pixel width.
        // A capture that already has that width is not rescaled.
        Bitmap bm= getResizedBitmap(bmp, pwd);

        // 203 is passed as given; pmm and pcr come from the paper setting chosen in onCreate.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(deviceConnection, 203, pmm, pcr);
        return printer.addTextToPrint(
                "[L]<img>" + PrinterTextParserImg.bytesToHexadecimalString(bitmapToBytes(bm)) + "</img>\n");
    }

    /**
     * Prepare buffer for image command
     *
     * @param widthPixels width of the image in bytes (eight pixels each)
     * @param heightPixel height in pixels of the image
     * @return the byte[] with buffer for image command
     */
    public static byte[] initImageCommand(int widthPixels, int heightPixel) {
        // image command
        int widthBytes = widthPixels / 256;
        // Width and height are each written as a low byte then a high byte. For example, a height
        // of 1000 gives heightBytes 3 and a low byte of 1000 - 768 = 232.
        int heightBytes = heightPixel / 256;
        byte[] imageCommandBytes = {
                0x1D, 0x76, 0x30, 0x00,
                (byte) (widthPixels - widthBytes * 256), (byte) widthBytes,
                (byte) (heightPixel - heightBytes * 256), (byte) heightBytes
        };
        // Eight header bytes are followed by one byte per eight-pixel group of each row. For
        // example, 48 bytes by 1000 rows makes a buffer of 48008 bytes.
        byte[] message = new byte[8 + widthPixels * heightPixel];
        System.arraycopy(imageCommandBytes, 0, message, 0, imageCommandBytes.length);
        return message;
    }

    /**
     * Convert bitmap to byte[] using image command
     *
     * @param bitmap bitmap to convert
     * @return byte[] with the image command and the image data
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds up so a partial group still gets a byte. For example, 30 pixels need 4 bytes, and
        // 384 pixels need exactly 48.
        int widthBytes = (int) Math.ceil(((float) width) / 8);

        byte[] imagesBytesWithCommand = initImageCommand(widthBytes, height);

        // Pixel data starts right after the 8-byte header written by initImageCommand.
        int index = 8;

        for (int line = 0; line < height; line++) {
            for (int offset = 0; offset < width; offset += 8) {
                StringBuilder binary = new StringBuilder();
                for (int bit = 0; bit < 8; bit++) {
                    if (offset + bit < width) {
                        int pixelColor = bitmap.getPixel(offset + bit, line);
                        int red = (pixelColor >> 16) & 0xFF;
                        int green = (pixelColor >> 8) & 0xFF;
                        int blue = pixelColor & 0xFF;
                        // A pixel prints as 0 (blank) only when red, green and blue are all above
                        // 160; anything darker prints as 1. Alpha is not read.
                        int mediumColor = 160;

                        // Bits are added from left to right, so the leftmost pixel of each group
                        // becomes the most significant bit.
                        if (red > mediumColor && green > mediumColor && blue > mediumColor)
                            binary.append("0");
                        else
                            binary.append("1");
                    } else binary.append("0");
                }
                // parseInt with radix 2 gives 0 to 255, and the cast keeps the low 8 bits. For
                // example, "10000000" becomes 128, stored as -128.
                imagesBytesWithCommand[index++] = (byte) Integer.parseInt(binary.toString(), 2);
            }
        }
        return imagesBytesWithCommand;
    }

    /**
     * Receives the answer to the USB permission request sent by printUsb, and on a grant prints
     * through the device named in the broadcast.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Each print registers the receiver again, so the answer to it lets it go.
                unregisterReceiver(this);
                synchronized (this) {
                    UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A denied request, or a missing manager or device, ends the attempt without
                    // printing or showing any message.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(usbManager != null && usbDevice != null) {
                            new AsyncUsbEscPosPrint(
                                    context,
                                    new AsyncEscPosPrint.OnPrintFinished() {
                                        @Override
                                        public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                                            Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                                        }

                                        @Override
                                        public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                                            Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                                        }
                                    }
                            )
                                    .execute(getAsyncEscPosPrinter(new UsbConnection(usbManager, usbDevice)));
                        }
                    }
                }
            }
        }
    };
    /**
     * Action shared by the PendingIntent and the IntentFilter in printUsb; both must use the same
     * string for the answer to reach usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Finds the first connected USB printer and asks the user for permission. Printing happens
     * later in usbReceiver, not here.
     */
    public void printUsb(){
        UsbConnection usbConnection = UsbPrintersConnections.selectFirstConnected(this);
        UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        int pendingFlag = 0;
        // From Android 12 the PendingIntent must state its mutability; it is mutable so the system
        // can add the device and grant extras to the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)pendingFlag = PendingIntent.FLAG_MUTABLE;
        if (usbConnection != null && usbManager != null) {
            PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), pendingFlag );
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Registered only for the duration of one request; usbReceiver unregisters itself when
            // the answer arrives.
            registerReceiver(this.usbReceiver, filter);
            usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);
        }else {
            new AlertDialog.Builder(this)
                    .setTitle("USB Connection")
                    .setMessage("No USB printer found.")
                    .show();
        }
    }

/**
 * Builds a dialog with IP and port fields filled from the saved values. PRINT sends the receipt
 * over TCP, and empty fields reopen the dialog.
 */
void dowifi(){
    AlertDialog.Builder b2 = new AlertDialog.Builder(con);
    b2.setTitle("Lan/Wifi");
    float scall = con.getResources().getDisplayMetrics().density;
    // Padding is 21 dp and the gap between the fields is 8 dp, both converted to pixels with the
    // screen density.
    int p = (int) (21 * scall);
    int m = (int) (8 * scall);

    final TextInputLayout textField1 =new TextInputLayout(con);
    textField1.setPadding(0,0,0,0);
    final TextInputLayout textField2 =new TextInputLayout(con);
    textField2.setPadding(0,0,0,0);



    LinearLayout
            lMain = new LinearLayout(con),
            lp1 = new LinearLayout(con),
            lp2 = new LinearLayout(con),
            lpr = new LinearLayout(con);
    // The IP column takes all width left over, with weight 1, while the port column is fixed at 90
    // dp.
    lp1.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    lp1.setOrientation(LinearLayout.VERTICAL);
    lp1.setPadding(0,0, m,0);
    lp2.setLayoutParams(new LinearLayout.LayoutParams((int) (scall * 90), LayoutParams.WRAP_CONTENT, 0));
    lp2.setOrientation(LinearLayout.VERTICAL);
    lp2.setPadding(m,0,0,0);
    lpr.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
    lpr.setOrientation(LinearLayout.HORIZONTAL);
    lpr.setPadding(0, p,0,0);




    lMain.setOrientation(LinearLayout.VERTICAL);
    lMain.setPadding(p,0,p,p);

    final EditText input = new EditText(con);
    input.setHint("IP address");
    // Only digits and dots can be typed; the address format itself is not checked here.
    input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    input.setText(sharedPrefManager.getSpIp());


    final EditText input2 = new EditText(con);
    input2.setHint("Port");
    input2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    input2.setText(sharedPrefManager.getSpPort());

    textField1.addView(input);
    lp1.addView(textField1);
    lpr.addView(lp1);
    textField2.addView(input2);
    lp2.addView(textField2);
    lpr.addView(lp2);
    lMain.addView(lpr);

    b2.setView(lMain);
    b2.setPositiveButton("PRINT", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            String ip = input.getText().toString().trim();
            String port = input2.getText().toString().trim();

            // Both fields must be non-empty after trimming. The values are saved for next time
            // before printing starts.
            if (!ip.equals("") && !port.equals("")){
                try
                {
                    sharedPrefManager.saveSPString("spIp", ip);
                    sharedPrefManager.saveSPString("spPort", port);
                    new AsyncTcpEscPosPrint(
                            con,
                            new AsyncEscPosPrint.OnPrintFinished() {
                                @Override
                                public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                                    Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                                }

                                @Override
                                public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                                    Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                                }
                            }
                    ).execute(getAsyncEscPosPrinter(new TcpConnection(ip, Integer.parseInt(port))));
                }catch (NumberFormatException e)
                {
                    // Shown when the port text cannot be parsed as an int, for example a digit
                    // string too large for an int.
                    new AlertDialog.Builder(con)
                            .setTitle("Invalid TCP port address")
                            .setMessage("Port field must be a number.")
                            .show();
                    e.printStackTrace();
                }

            }else {
                Toast.makeText(getApplicationContext(), "Wajib di isi ...", Toast.LENGTH_SHORT).show();
                // The positive button has already closed the dialog, so it is opened again to let
                // the user fill in the fields.
                dowifi();
            }

        }

    });
    b2.setNegativeButton("BATAL", new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            dialogInterface.cancel();
        }
    });
    b2.show();
}

//scale bitmap to the printer width
 public Bitmap getResizedBitmap(Bitmap image, int newWidthIn) {
     // Leaves the bitmap untouched when it already has the target width. Otherwise it scales to
     // newWidthIn and keeps the aspect ratio, so 768x1000 to 384 gives 384x500.
     if (image.getWidth()!=newWidthIn){
         int width = image.getWidth();
         int height = (int) (image.getHeight() * ((float) newWidthIn / width));
         image = Bitmap.createScaledBitmap(image, newWidthIn, height, true);
     }

        return image ;
    }

    /**
     * Saves the on-screen receipt as a PNG under the app's external files folder and shows the
     * path in a toast.
     */
    void simpanImage()
    {
        int totalHeight = shot.getHeight();
        int totalWidth = shot.getWidth();

        Bitmap bmp = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        shot.draw(canvas);

        FileOutputStream fos = null;
        File file = null;

        // Same folder the logo files are read from; mkdirs creates it on first use.
        final File path = new File(getExternalFilesDir(null), "/strukbon");
        if (!path.exists())
        {
            path.mkdirs();
        }

        // The name uses a random number below 10000, so it can repeat; a name already taken is
        // drawn again, so an earlier saved receipt is kept.
        String namaFoto = "strukbon-" + new Random().nextInt(10000) + ".png";
        file = new File(path, namaFoto);

        while (file.exists())
        {
            namaFoto = "strukbon-" + new Random().nextInt(10000) + ".png";
            file = new File(path, namaFoto);
        }

        try
        {
            // Any write failure is only logged, and no toast is shown in that case.
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(getApplicationContext(), "Tersimpan di: " + file.getPath(), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }
/**
 * Makes all nine lines non-focusable, which also clears focus from the one being edited; a touch
 * listener restores focus only to the touched field.
 */
void hilang(){
    t1.setFocusable(false);
    t2.setFocusable(false);
    t3.setFocusable(false);
    t4.setFocusable(false);
    t5.setFocusable(false);
    t6.setFocusable(false);
    t7.setFocusable(false);
    t8.setFocusable(false);
    t9.setFocusable(false);
}

    /**
     * Applies the black colour set: it reloads the default logo, recolours the text, recolours the
     * dividers only when the line setting is on, and tells the adapter to use the non-blue
     * colouring.
     */
    void hitam(){
            if (sharedPrefManager.getSpLogo())
            {
                // The black set uses logo.jpg, the same file onCreate shows. biru uses logo2.jpg.
                final File img = new File(getExternalFilesDir(null), "/strukbon/logo.jpg");
                if (img.exists()){
                    Glide.with(con)
                            .load(img.toString())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(logo);
                }else {
                    Glide.with(con)
                            .load(R.drawable.logo)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(logo);
                }
            }

        tNama.setTextColor (getResources().getColor(R.color.hideng));
        tResi.setTextColor (getResources().getColor(R.color.hideng));
        tTanggal.setTextColor (getResources().getColor(R.color.hideng));
        tTotal.setTextColor (getResources().getColor(R.color.hideng));
        tSubtotal.setTextColor (getResources().getColor(R.color.hideng));
        pDiskon.setTextColor (getResources().getColor(R.color.hideng));
        pServis.setTextColor (getResources().getColor(R.color.hideng));
        pPajak.setTextColor (getResources().getColor(R.color.hideng));
        hServis.setTextColor (getResources().getColor(R.color.hideng));
        hPajak.setTextColor (getResources().getColor(R.color.hideng));
        hKasir.setTextColor (getResources().getColor(R.color.hideng));
        hDiskon.setTextColor (getResources().getColor(R.color.hideng));
        tBayar.setTextColor (getResources().getColor(R.color.hideng));
        tKembali.setTextColor (getResources().getColor(R.color.hideng));
        t1.setTextColor (getResources().getColor(R.color.hideng));
        t2.setTextColor (getResources().getColor(R.color.hideng));
        t3.setTextColor (getResources().getColor(R.color.hideng));
        t4.setTextColor (getResources().getColor(R.color.hideng));
        t5.setTextColor (getResources().getColor(R.color.hideng));
        t6.setTextColor (getResources().getColor(R.color.hideng));
        t7.setTextColor (getResources().getColor(R.color.hideng));
        t8.setTextColor (getResources().getColor(R.color.hideng));
        t9.setTextColor (getResources().getColor(R.color.hideng));
        if (sharedPrefManager.getSpGaris()){
            g1.setTextColor (getResources().getColor(R.color.hideng));
            g2.setTextColor (getResources().getColor(R.color.hideng));
            g3.setTextColor (getResources().getColor(R.color.hideng));
            g4.setTextColor (getResources().getColor(R.color.hideng));
            g5.setTextColor (getResources().getColor(R.color.hideng));
            g6.setTextColor (getResources().getColor(R.color.hideng));
        }

        tTitle.setTextColor (getResources().getColor(R.color.hideng));
        tSubtitle.setTextColor (getResources().getColor(R.color.hideng));
        tFooter.setTextColor (getResources().getColor(R.color.hideng));
        kredit.setTextColor (getResources().getColor(R.color.hideng));
        adapter.kolor(false);

    }

    /**
     * Applies the blue colour set, in the same steps as hitam, using logo2.jpg or the second
     * bundled drawable.
     */
    void biru(){
        if (sharedPrefManager.getSpLogo())
        {
            final File iml = new File(getExternalFilesDir(null), "/strukbon/logo2.jpg");
            if (iml.exists()){
                Glide.with(con)
                        .load(iml.toString())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(logo);
            }else {
                Glide.with(con)
                        .load(R.drawable.logo2)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(logo);
            }
        }

        tNama.setTextColor (getResources().getColor(R.color.biru));
        tResi.setTextColor (getResources().getColor(R.color.biru));
        tTanggal.setTextColor (getResources().getColor(R.color.biru));
        tTotal.setTextColor (getResources().getColor(R.color.biru));
        tSubtotal.setTextColor (getResources().getColor(R.color.biru));
        pDiskon.setTextColor (getResources().getColor(R.color.biru));
        pServis.setTextColor (getResources().getColor(R.color.biru));
        pPajak.setTextColor (getResources().getColor(R.color.biru));
        hServis.setTextColor (getResources().getColor(R.color.biru));
        hPajak.setTextColor (getResources().getColor(R.color.biru));
        hKasir.setTextColor (getResources().getColor(R.color.biru));
        hDiskon.setTextColor (getResources().getColor(R.color.biru));
        tBayar.setTextColor (getResources().getColor(R.color.biru));
        tKembali.setTextColor (getResources().getColor(R.color.biru));
        t1.setTextColor (getResources().getColor(R.color.biru));
        t2.setTextColor (getResources().getColor(R.color.biru));
        t3.setTextColor (getResources().getColor(R.color.biru));
        t4.setTextColor (getResources().getColor(R.color.biru));
        t5.setTextColor (getResources().getColor(R.color.biru));
        t6.setTextColor (getResources().getColor(R.color.biru));
        t7.setTextColor (getResources().getColor(R.color.biru));
        t8.setTextColor (getResources().getColor(R.color.biru));
        t9.setTextColor (getResources().getColor(R.color.biru));
        if (sharedPrefManager.getSpGaris()){
            g1.setTextColor (getResources().getColor(R.color.biru));
            g2.setTextColor (getResources().getColor(R.color.biru));
            g3.setTextColor (getResources().getColor(R.color.biru));
            g4.setTextColor (getResources().getColor(R.color.biru));
            g5.setTextColor (getResources().getColor(R.color.biru));
            g6.setTextColor (getResources().getColor(R.color.biru));
        }

        tTitle.setTextColor (getResources().getColor(R.color.biru));
        tSubtitle.setTextColor (getResources().getColor(R.color.biru));
        tFooter.setTextColor (getResources().getColor(R.color.biru));
        kredit.setTextColor (getResources().getColor(R.color.biru));
        adapter.kolor(true);

    }
    /**
     * Pauses the banner while the activity is not in the foreground; onResume resumes it.
     */
    @Override
    public void onPause()
    {
        if (mAdView != null)
        {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mAdView != null)
        {
            mAdView.resume();
        }
    }
        /**
         * Sets the receipt area to x dp wide with wrapped height. For example, x of 400 at density
         * 2.0 gives 800 pixels.
         */
        void setLebar(int x){
            float scall = con.getResources().getDisplayMetrics().density;
            int dp = (int) (x * scall);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dp,
                    LayoutParams.WRAP_CONTENT
            );
            shot.setLayoutParams(params);
        }

    /**
     * After each granted permission the chain is checked again, which asks for the next missing
     * permission or runs the stored action. A denial ends the chain and nothing runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            if (requestCode==PERMISSION_BLUETOOTH || requestCode==PERMISSION_BLUETOOTH_ADMIN || requestCode==PERMISSION_BLUETOOTH_CONNECT || requestCode==PERMISSION_BLUETOOTH_SCAN){
                checkBluetoothPermissions(this.onBluetoothPermissionsGranted);
            }
        }
    }
    /**
     * Requests at most one permission per call, in a fixed order. Below Android 12 it asks for
     * BLUETOOTH then BLUETOOTH_ADMIN; from 12 on it asks for BLUETOOTH_CONNECT then
     * BLUETOOTH_SCAN. The callback runs only when none is missing.
     */
    public void checkBluetoothPermissions(OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) {
        this.onBluetoothPermissionsGranted = onBluetoothPermissionsGranted;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
        } else {
            // Reached only when every permission needed on this Android version is already held.
            this.onBluetoothPermissionsGranted.onPermissionsGranted();
        }
    }
    /**
     * Lists paired Bluetooth printers after permissions are in place, with "Default printer" as
     * the first entry, and prints to the chosen one.
     */
    public void browseBluetoothDevice(){
        this.checkBluetoothPermissions(() -> {
            BluetoothConnection[] bluetoothDevicesList = (new BluetoothPrintersConnections()).getList();

            // When getList returns null, no dialog appears and nothing is printed.
            if (bluetoothDevicesList != null) {
                // One extra slot at the front holds the default entry, so device k in the list
                // appears at position k + 1.
                String[] items = new String[bluetoothDevicesList.length + 1];
                items[0] = "Default printer";
                int i = 0;
                for (BluetoothConnection device : bluetoothDevicesList) {
                    items[++i] = device.getDevice().getName();
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(con);
                alertDialog.setTitle("Bluetooth printer selection");

                alertDialog.setItems(items, (dialogInterface, i1) -> {
                    // Shifts the tapped position back by one. Tapping position 0 gives -1 and
                    // selects no device, while tapping 2 selects bluetoothDevicesList[1].
                    int index = i1 - 1;
                    if (index == -1) {
                        selectedDevice = null;
                    } else {
                        selectedDevice = bluetoothDevicesList[index];
                    }
                    printBluetooth();
                });

                AlertDialog alert = alertDialog.create();
                // Stops a stray outside tap from closing the list; back can still dismiss it.
                alert.setCanceledOnTouchOutside(false);
                alert.show();

            }
        });
    }
    /**
     * Checks permissions again, since printBluetooth can be reached on its own. It then prints the
     * cetak capture to selectedDevice in the background, and the result is only logged.
     */
    public void printBluetooth() {
        this.checkBluetoothPermissions(() -> {
            new AsyncBluetoothEscPosPrint(
                    this,
                    new AsyncEscPosPrint.OnPrintFinished() {
                        @Override
                        public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                            Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                        }

                        @Override
                        public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                            Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                        }
                    }
            )
                    .execute(this.getAsyncEscPosPrinter(selectedDevice));
        });
    }
    /**
     * Callback that checkBluetoothPermissions stores and runs once every needed Bluetooth
     * permission is granted.
     */
    public interface OnBluetoothPermissionsGranted {
        void onPermissionsGranted();
    }
}
