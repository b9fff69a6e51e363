/*
 * Shows the saved products in a grid and lets the user add, edit, delete, search, filter by
 * category, and back up, restore or wipe them. The whole product list lives as one JSON array
 * string in SharedPrefManager. loadData parses that string into the static list dj, fills the
 * static adapter, and rebuilds the category list kat. Each change writes the string back, clears
 * the adapter and calls loadData again. The flag all tells whether the adapter shows dj itself or
 * the search/filter subset cariData; click handlers use it to turn an adapter position into an
 * index in dj and the stored array. A barcode id passed in the launching Intent opens that product
 * for editing, or starts a new product with that id.
 */
package com.talralio.calculatorbon;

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
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talralio.calculatorbon.fragment.ModalBarang;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdukActivity extends AppCompatActivity {
    /**
     * Static, and read by the static loadData and cekn, so onCreate must set it before either
     * runs.
     */
    public static SharedPrefManager sharedPrefManager;
    RecyclerView rv;
    Context con;
    /**
     * Index in dj, and in the stored JSON array, of the product last clicked; the delete
     * confirmation reads it later.
     */
    int key;
    /**
     * Static because loadData fills it; loadData only appends, so each caller clears it first.
     */
    public static ProdukAdapter adapter;
    LinearLayout lLuhur;
    ImageButton ibAdd, ibSken, ibDb;
    ProgressDialog loading;
    /**
     * Barcode id handed to a new product; set from the scanner extra and reset to empty for a
     * plain add.
     */
    String sId="";
    /**
     * True while the adapter shows all of dj, so an adapter position equals an index in dj; false
     * while it shows cariData.
     */
    public static boolean all = true;
    /**
     * Parsed from the stored JSON array in the same order, so its indexes also address the stored
     * array.
     */
    public static List<DataProduk> dj = new ArrayList<>(); //data utama
    private String[] menuBackup,menuEdit;
    /**
     * Search or category subset built from the same element objects held in dj, which lets
     * dj.indexOf find them again.
     */
    public static List<DataProduk> cariData;
    /**
     * Category names for the filter dialog: index 0 is always "ALL", followed by each distinct
     * uppercased category.
     */
    public static String[] kat; //kategori
    /**
     * Kept so the static loadData can write the product count into the subtitle.
     */
    public static ActionBar acbr;
    private AdView mAdView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stores the action bar and context first, because the click handlers and loadData below
        // use acbr and con.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produk);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Produk");
        acbr = getSupportActionBar();
        con = this;

        //banner
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Gather the view.
        adContainerView = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadBanner();
                            }
                        });

        //menu edit
        menuEdit = new String[2];
        menuEdit[0]="Update";
        menuEdit[1]="Hapus";
        //menu backup dialog
        menuBackup = new String[3];
        // The order matters: showBackupMenu treats position 0 as backup, 1 as restore and any
        // other as delete.
        menuBackup[0]="Backup";
        menuBackup[1]="Restore";
        menuBackup[2]="Hapus";

        // Must be created before loadData, cekp or cekn read the stored product string.
        sharedPrefManager=new SharedPrefManager(this);
        lLuhur=findViewById(R.id.luhur);
        ibAdd=findViewById(R.id.add);
        ibSken=findViewById(R.id.sken);
        ibDb=findViewById(R.id.db);
        lLuhur.setVisibility(View.VISIBLE);

        // The single-column layout set here is replaced by setGridColumns at the end of onCreate.
        adapter = new ProdukAdapter(this);
        rv = findViewById(R.id.rcv);
        rv.setLayoutManager(new GridLayoutManager(this, 1));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        rv.addOnItemTouchListener(new RecyclerTouchListener(this,
                rv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Maps the touched row to an index in dj: directly when the full list is shown, or
                // through dj.indexOf when a subset is shown. For example, a third row in a
                // filtered view might map to index 7.
                if(all) {
                    key=position;
                }else {
                    key=dj.indexOf(cariData.get(position));
                }
                edit(key);
            }

            @Override
            public void onLongClick(View view, int position) {
                //hapus
                if(all) {
                    key=position;
                }else {
                    key=dj.indexOf(cariData.get(position));
                }
                // The dialog can't be cancelled by tapping outside, so only Yes or No closes it.
                new AlertDialog.Builder(con)
                        .setTitle("Hapus Produk")
                        .setMessage("Yakin ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                JSONArray jdt;
                                try {
                                    // Removes the entry from the freshly read stored array, not
                                    // from dj; this relies on both having the same order.
                                    jdt = new JSONArray(sharedPrefManager.getSpProduk());
                                    String foto = jdt.getJSONObject(key).getString("foto");

                                    // Deletes the product's photo from the strukbon folder in the
                                    // app's external files directory before the entry itself is
                                    // removed.
                                    File file = new File(getExternalFilesDir(null), "/strukbon/"+foto);
                                    if (file.isFile()) {
                                        file.delete();
                                    }
                                    jdt.remove(key);
                                    sharedPrefManager.saveSPString("spProduk", jdt.toString());
                                    //reload data
                                    adapter.clear();
                                    // The adapter is cleared just above because loadData appends.
                                    // all is reset since the reloaded list is unfiltered and
                                    // positions must again match dj.
                                    all=true;
                                    loadData();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }));

        // The screen opens on the full list, whatever a search left in the static flag.
        all=true;
        // "[]" marks an empty store; other code, such as backup and delete-all, checks or writes
        // the same marker.
        if(!sharedPrefManager.getSpProduk().equals("[]")){
            loadData();
        }
        //buka berdasar id dari Scanner
        Bundle extras=getIntent().getExtras();
        // Extras arrive when the barcode screen opens this activity; "id" holds the scanned code.
        if(extras!=null) {
            String id = extras.getString("id");
            // Shown for the fixed one-second delay below. The dialog can't be cancelled, and each
            // branch dismisses it before opening the bottom sheet.
            loading = ProgressDialog.show(con, null, "Loading ...", true, false);
            Handler handler;

            // x is the product's index in the stored array, or -1 when no product has this id.
            int x = cekp(id); //cek produk
            if (x >= 0) {
                //edit
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        edit(x);
                    }
                }, 1000);

            } else {
                //tambah
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        // Keeps the scanned id so tambah passes it to the new product form.
                        sId = id;
                        tambah();
                    }
                }, 1000);
            }
        }
        // Runs after loadData so the grid gets its final span count from the screen width.
        setGridColumns();
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sId="";
                tambah();
            }
        });
        ibSken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanneqr=new Intent(getApplicationContext(),BarcodeActivity.class);
                scanneqr.putExtra("bek","produk");
                startActivity(scanneqr);
            }
        });
        ibDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupMenu();
            }
        });
    }

    /**
     * Posted from onCreate so the container has been laid out and has a width. Old views are
     * removed first so a second call doesn't stack banners.
     */
    private void loadBanner() {
        // Create an AdView and set the ad unit ID on it.
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Turns the container width from pixels into density-independent units for the adaptive
     * banner. For example, 1080 px at density 2.625 gives 411. If the container still reports 0,
     * it falls back to the full screen width.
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

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the span count on rotation, since the screen width changes.
        setGridColumns();
    }

    /**
     * Sets columns to the screen width divided by the action bar height, divided again by 3, using
     * integer division. For example, 1080 px / 168 px = 6, and 6 / 3 = 2 columns; in landscape,
     * 1920 / 168 = 11, and 11 / 3 = 3. Nothing changes if the theme has no action bar size.
     */
    void setGridColumns(){
        final TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            final int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            int widthDevice = con.getResources().getDisplayMetrics().widthPixels;
            int numberSpan=(widthDevice/actionBarHeight)/3;

            rv.setLayoutManager(new GridLayoutManager(this, numberSpan));
        }
    }

    /**
     * Returns the index of the first stored product whose "id" string equals id. It returns -1
     * when none matches or the stored text or an entry can't be read.
     */
    int cekp(String id){
        int idx=-1;
        JSONArray jdt;
        try {
            jdt = new JSONArray(sharedPrefManager.getSpProduk());
            for(int i=0;i<jdt.length();i++) {
                JSONObject getDataObj = jdt.getJSONObject(i);
                if (getDataObj.getString("id").equals(id)) {
                    idx = i;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return idx;
    }
    void tambah(){
        FragmentManager fm = getSupportFragmentManager();
        // Index "-1" asks ModalBarang for a new product; sId, possibly empty, goes with it.
        ModalBarang bsd = ModalBarang.newInstance(sId, String.valueOf(-1)); //produk baru
        bsd.show(fm, "fragment_bottomsheet3");
    }
    void edit(int pos){
        FragmentManager fm = getSupportFragmentManager();
        // Passes the product's index as a string and an empty id; the form finds the product by
        // that index.
        ModalBarang bsd = ModalBarang.newInstance("", String.valueOf(pos)); //produk yang ada
        bsd.show(fm, "fragment_bottomsheet3");
    }

    /**
     * True when any stored product has the same name, ignoring case and surrounding spaces; "Kopi
     * " matches "kopi". A parse failure yields false.
     */
    public static boolean cekn(String nama){
        boolean ada=false;
        JSONArray jd;
        try {
            jd = new JSONArray(sharedPrefManager.getSpProduk());
            for(int i=0;i<jd.length();i++) {
                JSONObject getDataObj = jd.getJSONObject(i);
                if (getDataObj.getString("nama").toLowerCase().trim().equals(nama.toLowerCase().trim())) {
                    ada = true;break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ada;
    }
    //edit
    public static boolean cekn(String nama,int noId){
        // Edit variant of the name check: a match at index noId is the product being edited, so it
        // doesn't count. Renaming product 3 to its own name therefore returns false, while a clash
        // with product 5 returns true.
        boolean ada=false;
        JSONArray jd;
        try {
            jd = new JSONArray(sharedPrefManager.getSpProduk());
            for(int i=0;i<jd.length();i++) {
                JSONObject getDataObj = jd.getJSONObject(i);
                if (getDataObj.getString("nama").toLowerCase().trim().equals(nama.toLowerCase().trim())) {
                    if(i==noId) ada = false; //cek kalau ada di posisi ybs
                    else {
                        ada = true;break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ada;
    }
    //load json,update
    public static void loadData(){
        // Static, so it works through the static fields alone; sharedPrefManager, adapter and acbr
        // must already be set.
        try {
            //data
            JSONArray jdt=new JSONArray(sharedPrefManager.getSpProduk());
            // Wraps the array as {"data": [...]} so Gson can map it onto Produk and return its
            // data list.
            JSONObject builder = new JSONObject();
            builder.put("data",jdt);

            Gson gson = new Gson();
            dj = gson.fromJson(builder.toString(), Produk.class).getData();
            // Appends without clearing, which is why every caller clears the adapter first.
            adapter.addAll(dj); //diapdapter
            acbr.setSubtitle(Html.fromHtml("<small>ALL: " +dj.size()+"</small>"));

            //kategori
            JSONArray jKat=new JSONArray("[]");
            for(int i=0;i<jdt.length();i++) {
                // A category is the text after the first '^' in a name, up to any next '^', in
                // uppercase. "Teh Manis^minuman" gives "MINUMAN".
                String nama = jdt.getJSONObject(i).getString("nama").trim();
                if(nama.contains("^")){
                    nama=nama.split("\\^")[1].toUpperCase();
                    // Removes duplicates by looking for the quoted name in the array's JSON text,
                    // so each category is listed once, in the order it is first seen.
                    if(!jKat.toString().contains("\""+nama+"\"")) jKat.put(nama);
                }
            }

            // One slot more than the categories, so "ALL" can take index 0 and fil can treat 0 as
            // no filter.
            kat=new String[jKat.length()+1];
            kat[0]="ALL";
            for(int i=0;i<jKat.length();i++) {
                kat[i + 1] = jKat.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //backup dari sini
    private void showBackupMenu(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(menuBackup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Backup writes the stored JSON string, plus a line break, to
                // strukbon/strukbon-produk.txt in the app's external files directory, then offers
                // it through a share chooser.
                if(position==0){
                    //--------simpan,backup--------------------------
                    if(sharedPrefManager.getSpProduk().equals("[]")) Toast.makeText(getApplicationContext(),"Data masih kosong...",Toast.LENGTH_LONG).show();
                    else {
                        //--------tulis ke file------------------------
                        final File fp = getExternalFilesDir(null);
                        // Creates the strukbon folder first, since the output stream can't create
                        // missing directories.
                        File file = new File(fp, "/strukbon/strukbon-produk.txt");
                        file.getParentFile().mkdirs();
                        FileOutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        PrintWriter pw = new PrintWriter(outputStream);
                        pw.println(sharedPrefManager.getSpProduk());
                        pw.flush();
                        pw.close();
                        try {
                            outputStream.close();
                            Toast.makeText(getApplicationContext(),"Data berhasil dibackup...",Toast.LENGTH_LONG).show();
                            //------kirim sebagai attachmet--------------------
                            Uri fileUri;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                fileUri = FileProvider.getUriForFile(con, getPackageName()+".provider", file);
                            }else{
                                fileUri=Uri.fromFile(file);
                            }
                            Intent newIntent = new Intent();
                            newIntent.setAction(Intent.ACTION_SEND);
                            newIntent.setType("text/*");
                            newIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            // Lets the receiving app read the content URI without holding storage
                            // permission.
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(newIntent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (position==1){
                    // Restore reads the same file that backup writes; without it, the user is told
                    // which folder to copy the file into.
                    File cekFile = new File(getExternalFilesDir(null), "/strukbon/strukbon-produk.txt");
                    if (cekFile.exists()) {
                        new AlertDialog.Builder(con)
                                .setTitle("Yakin ?")
                                .setMessage("Data yang sudah ada akan terhapus dan digantikan oleh data yang direstore.")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //-----dari file ke string
                                        String str = usingBufferedReader(cekFile.toString());
                                        // A file that cannot be read leaves the products as they are.
                                        if (str == null) return;
                                        // Stores the file text as is, replacing every current
                                        // product. loadData then parses it; if that fails, it only
                                        // prints the error.
                                        sharedPrefManager.saveSPString("spProduk",str);
                                        Toast.makeText(getApplicationContext(),"Data berhasil direstore...",Toast.LENGTH_LONG).show();
                                        //reload data
                                        adapter.clear();
                                        all=true;
                                        loadData();

                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();

                    } else{
                        final File fp = getExternalFilesDir(null);
                        File file = new File(fp, "/strukbon");
                        new AlertDialog.Builder(con)
                                .setTitle("Cara Restore Data")
                                .setMessage("Salin file strukbon-produk.txt ke direktori \""+file.getAbsolutePath()+"\"")
                                .setCancelable(true)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .setNegativeButton(null, null)
                                .show();
                    }
                } else {
                    new AlertDialog.Builder(con)
                            .setTitle("Yakin ?")
                            .setMessage("Semua data akan dihapus secara permanen.")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Writes the empty marker, then clears and reloads the list,
                                    // which leaves the adapter and subtitle showing zero products.
                                    sharedPrefManager.saveSPString("spProduk","[]");
                                    Toast.makeText(getApplicationContext(),"Data berhasil dihapus...",Toast.LENGTH_LONG).show();
                                    //reload data
                                    adapter.clear();
                                    all=true;loadData();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();

                }
            }
        });
        builder.show();
    }
    // reads the whole file as UTF-8 text; null when reading fails
    private String usingBufferedReader(String filePath)
    {
        StringBuilder contentBuilder = new StringBuilder();
        Charset ccs=Charset.forName("UTF-8");
        try (BufferedReader reader = new BufferedReader( new InputStreamReader (new FileInputStream(filePath), ccs) ))
        {
            String sCurrentLine;
            while( ( sCurrentLine = reader.readLine() ) != null )
            {
                // Puts "\n" after every line, including the last. A file with "\r\n" endings
                // therefore comes back with "\n" only.
                contentBuilder.append(sCurrentLine).append("\n");
            }
            return contentBuilder.toString();
        }
        catch (UnsupportedEncodingException | FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    //tombol kembali
    @Override
    public void onBackPressed() {
        // Returns to MenuActivity and clears the task, so Back never reaches an earlier screen.
        // super is not called.
        Intent i=new Intent(getApplicationContext(),MenuActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus are inflated into the same bar: the search field and the category filter.
        getMenuInflater().inflate(R.menu.menu_cari, menu);
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Runs each time the menu is prepared and sets the listeners again, so they always use the
        // current adapter.
        MenuItem menuItem=menu.findItem(R.id.caris);
        SearchView searchView= (SearchView) menuItem.getActionView();
        searchView.setQueryHint("Cari...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke rebuilds the list from scratch. An empty or blank query restores
                // all of dj and sets all; any other text filters and clears all.
                adapter.clear();
                s=s.trim();
                if(s.equals("")){
                    all=true;
                    adapter.addAll(dj);
                } else {
                    all=false;
                    filter(s);
                }
                return true;
            }
        });
        //filter
        MenuItem menuItem2=menu.findItem(R.id.filter);
        View klik= menuItem2.getActionView();
        Button btnf = klik.findViewById(R.id.btn_filter);
        btnf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fil();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home){
            Intent i=new Intent(getApplicationContext(),MenuActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return true;
        }
        if(item.getItemId()==R.id.filter) fil();

        return super.onOptionsItemSelected(item);
    }
    /**
     * Keeps products whose name, lowercased and with everything from the first '^' removed,
     * contains the query, ignoring case. So "Teh Manis^MINUMAN" matches "manis" but not "minum".
     * The result goes into cariData and the adapter; the subtitle isn't changed.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        cariData = new ArrayList<>();
        //looping through existing elements
        for(DataProduk s : dj){
            //if the existing elements contains the search input
            if(s.getNama().toLowerCase().replaceAll("\\^(.*)","").contains(text.toLowerCase())){
                //adding the element to filtered list
                cariData.add(s);
            }
        }
        //calling a method of the adapter class and passing the filtered list
        adapter.addAll(cariData);
    }
    //---------- Called when leaving the activity
    @Override
    public void onPause() {
        // mAdView stays null until loadBanner has run, so each lifecycle hook checks for it first.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    //---------- Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    //---------- Called before the activity is destroyed
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Lists kat in a dialog. "ALL" reloads from storage; any other choice keeps products whose
     * uppercased name contains '^' plus that category.
     */
    private void fil() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Kategori:");
        builder.setIcon(R.drawable.ic_kategori);
        builder.setItems(kat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int p) {
                    adapter.clear();
                    // Index 0 is "ALL", so the list is reloaded from storage rather than filtered
                    // from dj; loadData also resets the subtitle to the total.
                    if(p==0){
                        all=true;
                        loadData();
                    } else {
                        all=false;
                        cariData = new ArrayList<>();
                        // The match is by substring, so category "MIN" would also pick "^MINUMAN";
                        // loadData only builds categories that were taken whole from names.
                        for(DataProduk s : dj){
                            // Picks products whose name contains '^' followed by the chosen
                            // category text, in any case, since the category list is uppercased.
                            if(s.getNama().toUpperCase().contains("^"+kat[p])){
                                cariData.add(s);
                            }
                        }
                        adapter.addAll(cariData);
                        // Shows the chosen category and its count, such as "MINUMAN: 4"; the full
                        // list shows "ALL: n" instead.
                        acbr.setSubtitle(Html.fromHtml("<small>" + kat[p] + ": " + cariData.size() + "</small>"));
                    }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
