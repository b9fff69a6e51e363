/*
 * Binds DataKasir line items to RecyclerView rows inflated from item_kasir, showing nama, harga,
 * jumlah, total and the diskon percent. The image slot shows a photo from the external strukbon
 * folder, or the first letter of the name when no such file exists. Money values pass through
 * rupiah. The adapter keeps the list handed to setData. add, delData, remove and clear change that
 * list and send matching item notices, while setData sends none.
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

public class KasirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DataKasir> dataJudul;
    private Context context;

    public KasirAdapter(Context context) {
        this.context = context;
        dataJudul = new ArrayList<>();
    }

    public List<DataKasir> getData() {
        return dataJudul;
    }

    /**
     * No notification is sent here, so visible rows keep their old content until the caller
     * notifies the adapter.
     */
    public void setData(List<DataKasir> dataJudul) {
        this.dataJudul = dataJudul;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return getViewHolder(parent, inflater);
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.item_kasir, parent, false);
        return new ItemVH(v1);
    }

    protected class ItemVH extends RecyclerView.ViewHolder {
        private TextView tvNo, tvNama, tvHarga, tvJumlah, tvTotal,tvDiskon;
        private ImageView imFoto;

        public ItemVH(View view) {
            super(view);
            tvNo = view.findViewById(R.id.no);
            tvNama = view.findViewById(R.id.nama);
            tvHarga = view.findViewById(R.id.harga);
            tvJumlah = view.findViewById(R.id.jumlah);
            tvTotal = view.findViewById(R.id.total);
            imFoto=view.findViewById(R.id.foto);
            tvDiskon=view.findViewById(R.id.diskon);

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataKasir dataKasir = dataJudul.get(position);

        ItemVH vh = (ItemVH) holder;
        // Drops everything from the first '^' onward, so "Kopi^2" shows as "Kopi".
        String nama=dataKasir.getNama().replaceAll("\\^(.*)", "");
        vh.tvNama.setText(nama);
        vh.tvHarga.setText(rupiah(dataKasir.getHarga()));
        // Only the exact string "0" hides the label. Any other value, such as "10", shows as
        // "(10%)".
        if(dataKasir.getDiskon().equals("0")){
            vh.tvDiskon.setVisibility(View.GONE);
        }else{
            vh.tvDiskon.setVisibility(View.VISIBLE);
            vh.tvDiskon.setText("("+dataKasir.getDiskon()+"%)");
        }



        // jumlah must contain a '.'. A value without one leaves jml one element long, and jml[1]
        // below throws.
        String jml[]=dataKasir.getJumlah().split("\\.");


        // Trace "1500.5": rupiah("1500") gives "1.500" under a two-decimal pattern, and appending
        // ",5" gives "1.500,5". A "2.00" becomes "2,00", and the next line shows it as "2".
        String j=rupiah(jml[0]).replace("Rp.","")+","+jml[1];
        vh.tvJumlah.setText(j.replace(",00",""));

        vh.tvTotal.setText(rupiah(dataKasir.getTotal()));

        String foto=dataKasir.getFoto();
        // The path becomes <external files>/strukbon/<foto>; an empty foto points at the folder
        // itself, which is no photo.
        File imgFile = new  File(context.getExternalFilesDir(null),"/strukbon/"+foto);

        // Both caches are skipped, so the file is decoded again on each bind and a file
        // overwritten under the same name shows its current content.
        if(imgFile.isFile()){
            vh.tvNo.setVisibility(View.GONE);
            vh.imFoto.setVisibility(View.VISIBLE);

            String fotoPath=imgFile.getAbsolutePath();
            Glide.with(context).load(fotoPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).centerCrop().into(vh.imFoto);

        }else{
            nama=nama.trim();
            // The name before '^' needs at least one non-space character. An empty trimmed name
            // makes substring(0,1) throw.
            String huruf=nama.substring(0,1).toUpperCase();
            vh.tvNo.setText(huruf);
            vh.tvNo.setVisibility(View.VISIBLE);
            vh.imFoto.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // A list set to null counts as zero rows.
        return dataJudul == null ? 0 : dataJudul.size();
    }

    /**
     * Parses the string as a double, which throws on non-numeric text. It formats the value with
     * the default locale's currency pattern, but with an empty symbol, '.' grouping and ','
     * decimals, then strips a final ",00". Under a two-decimal pattern, "25000" gives "25.000" and
     * "2500.5" gives "2.500,50".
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

        return rupiah.replaceAll(",00$", "");
    }

    /**
     * Removes by index and notifies that row. An index out of range throws from the list.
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
     * DataKasir does not override equals, so indexOf matches the same object only. An item not in
     * the list is ignored.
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
