/*
 * Binds DataKasir line items to rows inflated from item_laporan, showing nama, jumlah, total and
 * laba, where laba is total minus beli times jumlah. Money values use rupiah with an "Rp." prefix.
 * cekn looks the raw name up in the product JSON read through SharedPrefManager. A known product
 * shows its photo from the strukbon folder or its first letter, and an unknown one shows the
 * kosong drawable. The list methods act like those of KasirAdapter: setData sends no notice, and
 * the others notify per item.
 */
package com.talralio.calculatorbon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talralio.calculatorbon.R;
import com.talralio.calculatorbon.model.DataKasir;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaporanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DataKasir> dataJudul;
    private Context context;
    /**
     * It is created anew on every bind. cekn reads it, so cekn only works after onBindViewHolder
     * has set it.
     */
    SharedPrefManager sharedPrefManager;

    public LaporanAdapter(Context context) {
        this.context = context;
        dataJudul = new ArrayList<>();
    }

    public List<DataKasir> getData() {
        return dataJudul;
    }

    public void setData(List<DataKasir> dataJudul) {
        this.dataJudul = dataJudul;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return getViewHolder(parent, inflater);
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.item_laporan, parent, false);
        return new ItemVH(v1);
    }

    protected class ItemVH extends RecyclerView.ViewHolder {
        private TextView tvNo, tvNama, tvJumlah, tvTotal, tvLaba;
        private ImageView imFoto;

        public ItemVH(View view) {
            super(view);
            tvNo = view.findViewById(R.id.no);
            tvNama = view.findViewById(R.id.nama);
            tvJumlah = view.findViewById(R.id.jumlah);
            tvTotal = view.findViewById(R.id.total);
            imFoto=view.findViewById(R.id.foto);
            tvLaba=view.findViewById(R.id.laba);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataKasir dataKasir = dataJudul.get(position);

        ItemVH vh = (ItemVH) holder;
        sharedPrefManager = new SharedPrefManager(context);
        String nama=dataKasir.getNama().replaceAll("\\^(.*)", "");
        vh.tvNama.setText(nama);


        String jml[]=dataKasir.getJumlah().split("\\.");


        // rupiah here adds "Rp.", and this replace strips it. For "1500.5", "Rp.1.500" becomes
        // "1.500", and appending ",5" gives "1.500,5". A jumlah without '.' makes jml[1] throw.
        String j=rupiah(jml[0]).replace("Rp.","")+","+jml[1];
        vh.tvJumlah.setText(j.replace(",00",""));

        vh.tvTotal.setText(rupiah(dataKasir.getTotal()));

        // Trace total "30000", beli "8000", jumlah "3.0": 30000 - 8000*3 = 6000. "%.0f" turns that
        // into "6000", which shows as "Rp.6.000".
        double laba=(Double.parseDouble(dataKasir.getTotal())-(Double.parseDouble(dataKasir.getBeli())*Double.parseDouble(dataKasir.getJumlah())));
        vh.tvLaba.setText(rupiah(String.format("%.0f",laba)));

        // The raw name, including any '^' suffix, is compared, so "Kopi^2" only matches a product
        // named exactly that.
        if(cekn(dataKasir.getNama())){
            String foto=dataKasir.getFoto();
            File imgFile = new  File(context.getExternalFilesDir(null),"/strukbon/"+foto);

            if(imgFile.isFile()){
                vh.tvNo.setVisibility(View.GONE);
                vh.imFoto.setVisibility(View.VISIBLE);

                String fotoPath=imgFile.getAbsolutePath();
                // The kosong drawable loads as a thumbnail request and shows until the photo
                // finishes decoding. Both caches are off, so an overwritten file shows its current
                // content.
                Glide.with(context).load(fotoPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).centerCrop().thumbnail(Glide.with(context).load(context.getDrawable(R.drawable.kosong))).into(vh.imFoto);

            }else{
                nama=nama.trim();
                // An empty trimmed name makes substring(0,1) throw.
                String huruf=nama.substring(0,1).toUpperCase();
                vh.tvNo.setText(huruf);
                vh.tvNo.setVisibility(View.VISIBLE);
                vh.imFoto.setVisibility(View.GONE);
            }
        }else{
            vh.tvNo.setVisibility(View.GONE);
            vh.imFoto.setVisibility(View.VISIBLE);
            // Names not found among the products always show the kosong drawable.
            Glide.with(context).load(context.getDrawable(R.drawable.kosong))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).centerCrop().into(vh.imFoto);
        }





    }

    @Override
    public int getItemCount() {
        return dataJudul == null ? 0 : dataJudul.size();
    }

    /**
     * Reports true at the first object whose nama equals the given name, ignoring case and
     * surrounding spaces, so " Kopi " matches "kopi". A JSON error stops the search and is logged.
     * Because a match breaks out first, any error leaves the result false.
     */
    boolean cekn(String nama) {
        boolean status=false;
        try {



            JSONArray jsonArray = new JSONArray(sharedPrefManager.getSpProduk());

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String nu=obj.getString("nama").toLowerCase().trim();

                String nb=nama.toLowerCase().trim();

                if(nu.equals(nb)){
                    status=true;
                    break;
                }

            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Formats as in KasirAdapter.rupiah and then prefixes "Rp.", so "6000" gives "Rp.6.000".
     * Non-numeric input throws.
     */
    String rupiah(String harga) {
        double harga2 = Double.parseDouble(harga);


        DecimalFormat formatRupiah = (DecimalFormat) DecimalFormat.getCurrencyInstance();

        DecimalFormatSymbols formatSimbol = new DecimalFormatSymbols();
        formatSimbol.setCurrencySymbol("");
        formatSimbol.setMonetaryDecimalSeparator(',');
        formatSimbol.setGroupingSeparator('.');

        formatRupiah.setDecimalFormatSymbols(formatSimbol);

        String rupiah = formatRupiah.format(harga2);

        String hasil = rupiah.replaceAll(",00$", "");

        return "Rp."+hasil;
    }

    /**
     * Removes by index and notifies that row. An index out of range throws.
     */
    public void delData(int ps) {
        dataJudul.remove(ps);
        notifyItemRemoved(ps);
    }

    public void add(DataKasir datas) {
        dataJudul.add(datas);
        notifyItemInserted(dataJudul.size() - 1);
    }

    public void addAll(List<DataKasir> datas) {
        for (DataKasir result : datas) {
            add(result);
        }
    }

    /**
     * Without an equals override in DataKasir, only the same object is found, and an absent item
     * is ignored.
     */
    public void remove(DataKasir data) {
        int position = dataJudul.indexOf(data);
        if (position > -1) {
            dataJudul.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes index 0 repeatedly, sending one removal notice for each item.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public DataKasir getItem(int position) {
        return dataJudul.get(position);
    }


}
