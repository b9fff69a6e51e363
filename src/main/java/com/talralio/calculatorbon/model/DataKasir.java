/*
 * Holds one line item as strings that Gson maps by the keys shown. There are only getters, so
 * values arrive through deserialization.
 */
package com.talralio.calculatorbon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataKasir {
    @SerializedName("nama")
    @Expose
    private String nama;
    @SerializedName("harga")
    @Expose
    private String harga;
    @SerializedName("jumlah")
    @Expose
    private String jumlah;
    @SerializedName("total")
    @Expose
    private String total;
    /**
     * When the JSON lacks these keys, foto, beli and diskon keep these initial values because Gson
     * builds the object through the default constructor. Both adapters compare diskon with "0" and
     * parse beli as a number.
     */
    @SerializedName("foto")
    @Expose
    private String foto="";
    @SerializedName("beli")
    @Expose
    private String beli="0";
    @SerializedName("diskon")
    @Expose
    private String diskon="0";

    public String getNama() {
        return nama;
    }

    public String getHarga() {
        return harga;
    }

    public String getJumlah() {
        return jumlah;
    }

    public String getTotal() {
        return total;
    }

    public String getFoto() {
        return foto;
    }

    public String getBeli() {
        return beli;
    }

    public String getDiskon() {
        return diskon;
    }
}
