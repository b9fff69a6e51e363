package com.talralio.calculatorbon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stored product; the category rides in the name after "^".
 */
public class DataProduk {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("nama")
    @Expose
    private String nama;
    @SerializedName("harga")
    @Expose
    private String harga;
    @SerializedName("stok")
    @Expose
    private String stok="";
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

    public String getStok() {
        return stok;
    }

    public String getFoto() {
        return foto;
    }

    public String getDiskon() {
        return diskon;
    }
}
