/*
 * Renders one receipt line per DataKasir as RecyclerView rows for printing. Each row shows the
 * item name, unit price, quantity, line total and, when there is a discount, a discount sub-row.
 * Layout, typeface and letter case come from SharedPrefManager settings. Text colour comes from
 * the ungu flag that kolor sets. Prices and amounts pass through rupiah, which groups thousands
 * with '.' and uses ',' as the decimal mark. The backing list can be edited in place through add,
 * remove, delData and clear, each of which sends the matching change notification.
 */
package com.talralio.calculatorbon.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralio.calculatorbon.R;
import com.talralio.calculatorbon.model.DataKasir;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class PrintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Rows in display order. setData can replace this list with any list, null included, and
     * getItemCount treats null as empty.
     */
    private List<DataKasir> dataJudul;
    /**
     * Assigned only in getViewHolder. onBindViewHolder reads it, so binding depends on
     * onCreateViewHolder having run at least once before.
     */
    SharedPrefManager sharedPrefManager;
    /**
     * Picks the text colour on every bind: biru when true, hideng when false. It is changed only
     * through kolor.
     */
    boolean ungu = false;

    public PrintAdapter(Context context) {
        this.context = context;
        dataJudul = new ArrayList<>();
    }

    public List<DataKasir> getData() {
        return dataJudul;
    }

    /**
     * Keeps the caller's list itself, so later add and remove calls edit that same list. Nothing
     * is notified here, so the caller must refresh the view.
     */
    public void setData(List<DataKasir> mData) {
        dataJudul = mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return getViewHolder(parent, inflater);
    }

    /**
     * Picks one of four layouts from two settings: bold and besar gives item_print_bold2, bold
     * alone gives item_print_bold, besar alone gives item_print2, and neither gives item_print.
     * The choice is fixed for the life of the holder.
     */
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view;
        // Built anew for each holder, so settings saved since the last inflation are read here.
        sharedPrefManager = new SharedPrefManager(context);
        if (sharedPrefManager.getSpBold()) {
            if (sharedPrefManager.getSpBesar()) {
                view = inflater.inflate(R.layout.item_print_bold2, parent, false);
            } else {
                view = inflater.inflate(R.layout.item_print_bold, parent, false);

            }
        } else {
            if (sharedPrefManager.getSpBesar()) {
                view = inflater.inflate(R.layout.item_print2, parent, false);
            } else {
                view = inflater.inflate(R.layout.item_print, parent, false);

            }
        }

        return new ItemVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataKasir dm = dataJudul.get(position);
        final ItemVH vh = (ItemVH) holder;

        // Drops everything from the first '^' to the end, so "Teh Manis^es" shows as "Teh Manis".
        final String nama = dm.getNama().replaceAll("\\^(.*)", "");

        vh.tvNama.setText(nama);

        // Line total = price × quantity. For example, harga "15000" and jumlah "2.5" give 37500.0,
        // which "%.0f" turns into "37500" and rupiah shows as "37.500".
        double d = Double.parseDouble(dm.getHarga()) * Double.parseDouble(dm.getJumlah());
        vh.tvTotal.setText(rupiah(String.format("%.0f", d)));

        vh.s1.setText(sharedPrefManager.getSp4());

        // Each branch sets all eight text views, because a recycled holder would otherwise keep
        // the typeface of the row it showed before.
        if (sharedPrefManager.getSpBold()) {
            Typeface font;
            // In bold mode the kandel setting picks between two font assets instead of applying a
            // style.
            if (sharedPrefManager.getSpKandel()) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/strukbold.ttf");
            } else {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/dot.ttf");

            }
            vh.tvNama.setTypeface(font);
            vh.tvHarga.setTypeface(font);
            vh.tvJumlah.setTypeface(font);
            vh.tvTotal.setTypeface(font);
            vh.xx.setTypeface(font);
            vh.s1.setTypeface(font);
            vh.s2.setTypeface(font);
            vh.s3.setTypeface(font);
        } else {
            // In normal mode one font asset is used, and kandel only switches its style between
            // BOLD and NORMAL.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/struk.ttf");
            if (sharedPrefManager.getSpKandel()) {
                vh.tvNama.setTypeface(font, Typeface.BOLD);
                vh.tvHarga.setTypeface(font, Typeface.BOLD);
                vh.tvJumlah.setTypeface(font, Typeface.BOLD);
                vh.tvTotal.setTypeface(font, Typeface.BOLD);
                vh.xx.setTypeface(font, Typeface.BOLD);
                vh.s1.setTypeface(font, Typeface.BOLD);
                vh.s2.setTypeface(font, Typeface.BOLD);
                vh.s3.setTypeface(font, Typeface.BOLD);
            } else {
                vh.tvNama.setTypeface(font, Typeface.NORMAL);
                vh.tvHarga.setTypeface(font, Typeface.NORMAL);
                vh.tvJumlah.setTypeface(font, Typeface.NORMAL);
                vh.tvTotal.setTypeface(font, Typeface.NORMAL);
                vh.xx.setTypeface(font, Typeface.NORMAL);
                vh.s1.setTypeface(font, Typeface.NORMAL);
                vh.s2.setTypeface(font, Typeface.NORMAL);
                vh.s3.setTypeface(font, Typeface.NORMAL);

            }

        }

        vh.tvHarga.setText(rupiah(dm.getHarga()));

        // Splits the quantity at its '.'. Only the whole part goes through rupiah; the part after
        // the point is appended after a ','. For example, "1200.50" becomes "1.200,50".
        String str[] = dm.getJumlah().split("\\.");
        String s = rupiah(str[0]).replace("Rp.", "") + "," + str[1];


        // Removes ",00", so a whole quantity such as "12.00" shows as "12".
        vh.tvJumlah.setText(s.replace(",00", ""));

        // Both colour branches set every view, for the same recycling reason as the typeface.
        if (ungu) {
            vh.tvNama.setTextColor(context.getResources().getColor(R.color.biru));
            vh.tvHarga.setTextColor(context.getResources().getColor(R.color.biru));
            vh.tvJumlah.setTextColor(context.getResources().getColor(R.color.biru));
            vh.tvTotal.setTextColor(context.getResources().getColor(R.color.biru));
            vh.xx.setTextColor(context.getResources().getColor(R.color.biru));
            vh.s1.setTextColor(context.getResources().getColor(R.color.biru));
            vh.s2.setTextColor(context.getResources().getColor(R.color.biru));
            vh.s3.setTextColor(context.getResources().getColor(R.color.biru));
        } else {
            vh.tvNama.setTextColor(context.getResources().getColor(R.color.hideng));
            vh.tvHarga.setTextColor(context.getResources().getColor(R.color.hideng));
            vh.tvJumlah.setTextColor(context.getResources().getColor(R.color.hideng));
            vh.tvTotal.setTextColor(context.getResources().getColor(R.color.hideng));
            vh.xx.setTextColor(context.getResources().getColor(R.color.hideng));
            vh.s1.setTextColor(context.getResources().getColor(R.color.hideng));
            vh.s2.setTextColor(context.getResources().getColor(R.color.hideng));
            vh.s3.setTextColor(context.getResources().getColor(R.color.hideng));

        }

        // The discount row is hidden only when the text is exactly "0". Otherwise s2 shows the
        // percent and s3 shows the amount in brackets: 10% of 37500 gives 3750, shown as
        // "(3.750)".
        if (dm.getDiskon().equals("0")) {
            vh.sd.setVisibility(View.GONE);
        } else {
            vh.sd.setVisibility(View.VISIBLE);
            vh.s2.setText(dm.getDiskon() + "%");
            // Works from the unrounded total d, not from the text shown in tvTotal.
            double disk = d * Double.parseDouble(dm.getDiskon()) / 100;
            vh.s3.setText("(" + rupiah(String.format("%.0f", disk)) + ")");

        }


        // Caps are set to true or false on every view each time, so a recycled row never keeps the
        // previous setting.
        if (sharedPrefManager.getSpKapital()) {
            vh.tvNama.setAllCaps(true);
            vh.tvHarga.setAllCaps(true);
            vh.tvJumlah.setAllCaps(true);
            vh.tvTotal.setAllCaps(true);
            vh.xx.setAllCaps(true);
            vh.s1.setAllCaps(true);
            vh.s2.setAllCaps(true);
            vh.s3.setAllCaps(true);
        } else {
            vh.tvNama.setAllCaps(false);
            vh.tvHarga.setAllCaps(false);
            vh.tvJumlah.setAllCaps(false);
            vh.tvTotal.setAllCaps(false);
            vh.xx.setAllCaps(false);
            vh.s1.setAllCaps(false);
            vh.s2.setAllCaps(false);
            vh.s3.setAllCaps(false);
        }


    }

    @Override
    public int getItemCount() {
        return dataJudul == null ? 0 : dataJudul.size();
    }

    /**
     * Holds the row's views. sd is the discount container, s1 its label, s2 the percent and s3 the
     * amount.
     */
    protected class ItemVH extends RecyclerView.ViewHolder {
        private TextView tvNama;
        private TextView tvHarga;
        private TextView tvJumlah;
        private TextView tvTotal;
        private TextView xx;
        private TextView s1;
        private TextView s2;
        private TextView s3;
        private LinearLayout sd;

        public ItemVH(View itemView) {
            super(itemView);
            tvNama = itemView.findViewById(R.id.nama);
            tvHarga = itemView.findViewById(R.id.harga);
            tvJumlah = itemView.findViewById(R.id.jumlah);
            tvTotal = itemView.findViewById(R.id.total);
            xx = itemView.findViewById(R.id.xx);
            sd = itemView.findViewById(R.id.sd);
            s1 = itemView.findViewById(R.id.s1);
            s2 = itemView.findViewById(R.id.s2);
            s3 = itemView.findViewById(R.id.s3);

        }
    }

    /**
     * Parses the text as a double and formats it with the default locale's currency pattern. The
     * currency symbol is blanked, grouping is '.' and the decimal mark is ','. A trailing ",00" is
     * then stripped, so "15000" becomes "15.000" when the pattern has two decimals.
     */
    String rupiah(String number) {
        double harga = Double.parseDouble(number);
        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
        formatRp.setCurrencySymbol("");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');
        kursIndonesia.setDecimalFormatSymbols(formatRp);
        return kursIndonesia.format(harga).replaceAll(",00$", "");
    }

    /**
     * Changes the colour of all rows at once by rebinding every row.
     */
    public void kolor(boolean u) {
        ungu = u;
        notifyDataSetChanged();

    }

    /**
     * Removes by index, so an out-of-range position throws from List.remove.
     */
    public void delData(int position) {
        dataJudul.remove(position);
        notifyItemRemoved(position);

    }

    public void add(DataKasir r) {
        dataJudul.add(r);
        // Notifies the index of the newly appended last item.
        notifyItemInserted(dataJudul.size() - 1);
    }

    /**
     * Adds one item at a time, sending one insert notification per item.
     */
    public void addAll(List<DataKasir> datas) {
        for (DataKasir result : datas) {
            add(result);
        }
    }

    /**
     * Finds the first element equal to r through equals. If none is found, nothing is removed and
     * nothing is notified.
     */
    public void remove(DataKasir r) {
        int position = dataJudul.indexOf(r);
        if (position > -1) {
            dataJudul.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes from the head until the list is empty, sending one removal notification per item.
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
