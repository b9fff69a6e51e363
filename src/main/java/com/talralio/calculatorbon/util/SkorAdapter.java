/*
 * Shows Kasir records as RecyclerView rows: a countdown number, a shortened receipt number, a
 * rupiah total, a customer name and a time. The adapter holds one list. setData replaces that
 * list, and add, addAll, remove and clear change it in place, each firing the matching notify
 * call.
 */
package com.talralio.calculatorbon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talralio.calculatorbon.R;
import com.talralio.calculatorbon.model.Kasir;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class SkorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected class ItemVH extends RecyclerView.ViewHolder {
        private TextView tvNo, tvResi, tvTotal, tvCustomer, tvTime;

        public ItemVH(View itemView) {
            super(itemView);

            tvNo = itemView.findViewById(R.id.no);
            tvResi = itemView.findViewById(R.id.resi);
            tvTotal = itemView.findViewById(R.id.total);
            tvCustomer = itemView.findViewById(R.id.customer);
            tvTime = itemView.findViewById(R.id.time);
        }
    }

    private Context context;
    private List<Kasir> dataJudul;

    public SkorAdapter(Context context) {
        this.context = context;
        dataJudul = new ArrayList<>();
    }

    public List<Kasir> getData() {
        return dataJudul;
    }

    public void setData(List<Kasir> dataJudul) {
        // Keeps the given list itself, not a copy, and fires no change notification.
        this.dataJudul = dataJudul;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return getViewHolder(parent, inflater);
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_histori, parent, false);
        return new ItemVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Kasir kasir = dataJudul.get(position);

        ItemVH vh = (ItemVH) holder;
        // Numbers count down: with 5 items, position 0 shows 5 and position 4 shows 1.
        String angka = String.valueOf(getItemCount() - position);
        vh.tvNo.setText(angka);
        // Strips only a leading run of four digits, so 12345678 shows as 5678.
        vh.tvResi.setText(kasir.getNo().replaceAll("^[0-9]{4}", ""));
        vh.tvTotal.setText(rupiah(kasir.getTotal()));
        // A name that is empty or only whitespace shows as Guest.
        String nama = kasir.getNama().trim().equals("") ? "Guest" : kasir.getNama().trim();
        vh.tvCustomer.setText(nama);
        // Shows the second space-separated piece of the date string; a value with no space throws
        // ArrayIndexOutOfBoundsException.
        vh.tvTime.setText(kasir.getTanggal().split(" ")[1]);

    }

    @Override
    public int getItemCount() {
        // Returns 0 when setData has stored null.
        return dataJudul == null ? 0 : dataJudul.size();
    }

    /**
     * Parses the total as a double, so non-numeric text throws NumberFormatException. It then uses
     * the default locale's currency pattern with an empty symbol, comma decimals and dot grouping:
     * with two decimals, 15000 becomes 15.000,00, loses the trailing ,00, and gives Rp.15.000.
     */
    String rupiah(String number) {
        double myNumber = Double.parseDouble(number);
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance();

        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();

        formatRp.setCurrencySymbol("");
        formatRp.setMonetaryDecimalSeparator(',');
        formatRp.setGroupingSeparator('.');

        formatter.setDecimalFormatSymbols(formatRp);

        return ("Rp." + formatter.format(myNumber).replaceAll(",00$", ""));
    }


    public void add(Kasir kasir) {
        dataJudul.add(kasir);
        notifyItemInserted(dataJudul.size() - 1);
    }

    public void addAll(List<Kasir> kasirs) {
        for (Kasir kasir : kasirs) {
            add(kasir);
        }
    }

    public void remove(Kasir kasir) {
        // Looks up the first entry equal to the argument; if there is none, nothing happens.
        int position = dataJudul.indexOf(kasir);
        if (position > -1) {
            dataJudul.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Removes from the front one row at a time, with one removal notification per row.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public Kasir getItem(int position) {
        return dataJudul.get(position);
    }

}
