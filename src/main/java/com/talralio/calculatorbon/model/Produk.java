package com.talralio.calculatorbon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stored product array wrapped as {"data": [...]} so Gson can map it.
 */
public class Produk {
    @SerializedName("data")
    @Expose
    private List<DataProduk> data = null;

    public List<DataProduk> getData() {
        return data;
    }
}
