/*
 * Maps one JSON object with thirteen String fields, among them nama, tanggal and total, plus a
 * list of DataKasir line items under data. No field has an initial value, so any key missing from
 * the JSON reads back as null. Every amount stays a string, so callers parse it before doing
 * arithmetic.
 */
package com.talralio.calculatorbon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Kasir {
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("no")
    @Expose
    private String no;
    @SerializedName("nama")
    @Expose
    private String nama;
    @SerializedName("tanggal")
    @Expose
    private String tanggal;
    @SerializedName("diskon")
    @Expose
    private String diskon;
    @SerializedName("servis")
    @Expose
    private String servis;
    @SerializedName("pajak")
    @Expose
    private String pajak;
    @SerializedName("subtotal")
    @Expose
    private String subtotal;
    @SerializedName("hdiskon")
    @Expose
    private String hdiskon;
    @SerializedName("hservis")
    @Expose
    private String hservis;
    @SerializedName("hpajak")
    @Expose
    private String hpajak;
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("bayar")
    @Expose
    private String bayar;
    /**
     * Stays null when the JSON has no data key. getData returns this same list object, so changes
     * made through it reach this record.
     */
    @SerializedName("data")
    @Expose
    private List<DataKasir> data = null;

    public String getKey() {
        return key;
    }

    public String getNo() {
        return no;
    }

    public String getNama() {
        return nama;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getDiskon() {
        return diskon;
    }

    public String getServis() {
        return servis;
    }

    public String getPajak() {
        return pajak;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getHdiskon() {
        return hdiskon;
    }

    public String getHservis() {
        return hservis;
    }

    public String getHpajak() {
        return hpajak;
    }

    public String getTotal() {
        return total;
    }

    public String getBayar() {
        return bayar;
    }

    public List<DataKasir> getData() {
        return data;
    }

    /**
     * Stores the given list as it is, with no copy.
     */
    public void setData(List<DataKasir> data) {
        this.data = data;
    }
}
