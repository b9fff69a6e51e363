/*
 * Shows the product catalogue as RecyclerView rows. Each row shows the name, an optional discount
 * badge, a price prefixed "Rp.", a stock figure, and either a photo or the name's initial. Rows
 * with empty or non-positive stock are dimmed to half opacity on the colorBg background; stocked
 * rows are fully opaque on bodas. Photos are read from a "strukbon" folder in the app's external
 * files directory and loaded with Glide. The list editing methods edit the backing list in place
 * and send the matching notifications.
 */
package com.talralio.calculatorbon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talralio.calculatorbon.R;
import com.talralio.calculatorbon.model.DataProduk;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class ProdukAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DataProduk> dataJudul;

    public ProdukAdapter(Context context) {
        this.context = context;
        dataJudul = new ArrayList<>();
    }

    public List<DataProduk> getData() {
        return dataJudul;
    }

    /**
     * Keeps the caller's list without notifying; a null list shows as empty.
     */
    public void setData(List<DataProduk> mData) {
        dataJudul = mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return getViewHolder(parent, inflater);
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_produk, parent, false);
        return new ItemVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DataProduk dm = dataJudul.get(position);
        final ItemVH vh = (ItemVH) holder;

        // Drops everything from the first '^', and the same trimmed name supplies the initial
        // shown when there is no photo.
        final String nama = dm.getNama().replaceAll("\\^(.*)", "");

        vh.tvNama.setText(nama);

        // The badge is hidden only for the exact text "0"; any other value is shown with "%"
        // appended, for example "15%".
        if (dm.getDiskon().equals("0")) {
            vh.tvDiskon.setVisibility(View.GONE);
        } else {
            vh.tvDiskon.setVisibility(View.VISIBLE);
            vh.tvDiskon.setText(dm.getDiskon() + "%");
        }

        // Price with prefix: "15000" shows as "Rp.15.000".
        vh.tvHarga.setText(rupiah(dm.getHarga()));

        // An empty stock string is not parsed; it goes to the dimmed branch below and shows as
        // "0".
        if (!dm.getStok().equals("")) {
            Double f = Double.parseDouble(dm.getStok());
            // Zero or negative stock dims all row parts to 0.5 alpha. The else branch restores
            // alpha 1 and the bodas background, which a recycled row needs after showing an
            // out-of-stock item.
            if (f <= 0) {
                vh.tvNo.setAlpha(.5f);
                vh.tvNama.setAlpha(.5f);
                vh.tvHarga.setAlpha(.5f);
                vh.tvStok.setAlpha(.5f);
                vh.imFoto.setAlpha(.5f);
                vh.l1.setAlpha(.5f);
                vh.i1.setAlpha(.5f);
                vh.l1.setBackgroundColor(context.getResources().getColor(R.color.colorBg));

            } else {
                vh.tvNo.setAlpha(1f);
                vh.tvNama.setAlpha(1f);
                vh.tvHarga.setAlpha(1f);
                vh.tvStok.setAlpha(1f);
                vh.imFoto.setAlpha(1f);
                vh.l1.setAlpha(1f);
                vh.i1.setAlpha(1f);
                vh.l1.setBackgroundColor(context.getResources().getColor(R.color.bodas));
            }
            // This rupiah adds "Rp.", so the replace removes it again. "12.50" becomes "12" +
            // ",50", giving "12,50". "5.00" ends as "5" once ",00" is removed.
            String str[] = dm.getStok().split("\\.");
            String s = rupiah(str[0]).replace("Rp.", "") + "," + str[1];


            vh.tvStok.setText(s.replace(",00", ""));

        } else {
            vh.tvNo.setAlpha(.5f);
            vh.tvNama.setAlpha(.5f);
            vh.tvHarga.setAlpha(.5f);
            vh.tvStok.setAlpha(.5f);
            vh.imFoto.setAlpha(.5f);
            vh.l1.setAlpha(.5f);
            vh.i1.setAlpha(.5f);
            vh.l1.setBackgroundColor(context.getResources().getColor(R.color.colorBg));
            vh.tvStok.setText("0");
        }

        String filepath = dm.getFoto();
        // Resolves the stored file name under the external files directory, inside "strukbon".
        File imgFile = new File(context.getExternalFilesDir(null), "/strukbon/" + filepath);

        if (imgFile.isFile()) {
            vh.tvNo.setVisibility(View.GONE);
            vh.imFoto.setVisibility(View.VISIBLE);
            String path = imgFile.getAbsolutePath();
            // Disk and memory caching are both off, so a photo overwritten under the same file
            // name is read again from the file.
            Glide.with(context).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(vh.imFoto);
        } else {
            // With no photo file, shows the first letter of the trimmed name in upper case, so "
            // nasi goreng" shows "N".
            vh.tvNo.setText(nama.trim().substring(0, 1).toUpperCase());
            vh.tvNo.setVisibility(View.VISIBLE);
            vh.imFoto.setVisibility(View.GONE);

        }


    }

    @Override
    public int getItemCount() {
        return dataJudul == null ? 0 : dataJudul.size();
    }

    protected class ItemVH extends RecyclerView.ViewHolder {
        private ImageView imFoto;
        private TextView tvNo;
        private TextView tvNama;
        private TextView tvDiskon;
        private TextView tvHarga;
        private TextView tvStok;
        private LinearLayout l1;
        private ImageView i1;

        public ItemVH(View itemView) {
            super(itemView);
            tvNo = itemView.findViewById(R.id.no);
            tvNama = itemView.findViewById(R.id.nama);
            tvHarga = itemView.findViewById(R.id.harga);
            tvStok = itemView.findViewById(R.id.stok);
            imFoto = itemView.findViewById(R.id.foto);
            l1 = itemView.findViewById(R.id.l1);
            i1 = itemView.findViewById(R.id.i1);
            tvDiskon = itemView.findViewById(R.id.diskon);


        }
    }

    /**
     * Same formatting as the receipt adapter's helper, but the result is prefixed with "Rp.".
     */
    String rupiah(String number) {
        double harga = Double.parseDouble(number);
        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
        formatRp.setCurrencySymbol("");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        kursIndonesia.setDecimalFormatSymbols(formatRp);
        return "Rp." + kursIndonesia.format(harga).replaceAll(",00$", "");
    }

    public void delData(int position) {
        dataJudul.remove(position);
        notifyItemRemoved(position);

    }

    public void add(DataProduk r) {
        dataJudul.add(r);
        notifyItemInserted(dataJudul.size() - 1);
    }

    public void addAll(List<DataProduk> datas) {
        for (DataProduk result : datas) {
            add(result);
        }
    }

    /**
     * Matches through equals and removes only the first match; it does nothing when the item is
     * absent.
     */
    public void remove(DataProduk r) {
        int position = dataJudul.indexOf(r);
        if (position > -1) {
            dataJudul.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Empties the list one head item at a time, with one removal notification each.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public DataProduk getItem(int position) {
        return dataJudul.get(position);
    }


}
