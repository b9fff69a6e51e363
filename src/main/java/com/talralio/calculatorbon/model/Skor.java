/*
 * Wraps a Gson-mapped list of Kasir records under the key data. The list stays null until JSON or
 * setData supplies it.
 */
package com.talralio.calculatorbon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Skor {
    @SerializedName("data")
    @Expose
    private List<Kasir> data = null;

    public List<Kasir> getData() {
        return data;
    }

    public void setData(List<Kasir> data) {
        this.data = data;
    }
}
