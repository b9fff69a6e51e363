/*
 * Wraps the app's single private SharedPreferences file "spBON" to store and read settings. Two
 * generic save methods write a value under any key and commit at once. Typed getters read fixed
 * keys with built-in defaults. The values cover stored lists, receipt header and footer text,
 * percentages, print styling flags, a network address and port, and the nine receipt labels. The
 * adapters build a new instance to read styling flags when they inflate and bind rows.
 */
package com.talralio.calculatorbon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    SharedPreferences sp;
    /**
     * A single editor is made in the constructor and reused by every save.
     */
    SharedPreferences.Editor spEditor;
    public static final String SP_SS_APP = "spBON";
    public static final String SP_PRODUK = "spProduk";
    public static final String SP_KASIR = "spKasir";
    public static final String SP_TXT = "spTxt";
    public static final String SP_LOGO = "spLogo";
    public static final String SP_BESAR = "spBesar";
    public static final String SP_KAPITAL = "spKapital";
    public static final String SP_KANDEL = "spKandel";
    public static final String SP_GARIS = "spGaris";
    public static final String SP_PAJAK = "spPajak";
    public static final String SP_DISKON = "spDiskon";
    public static final String SP_SUBTITLE = "spSubtitle";
    public static final String SP_ADMIN = "spAdmin";
    public static final String SP_SERVIS = "spServis";
    public static final String SP_FOOTER = "spFooter";
    public static final String SP_TITLE = "spTitle";
    public static final String SP_LG = "spLg";
    public static final String SP_IP = "spIp";
    public static final String SP_PORT = "spPort";
    public static final String SP_V = "spV";
    public static final String SP_BOLD = "spBold";
    public static final String SP_1 = "sp1";
    public static final String SP_2 = "sp2";
    public static final String SP_3 = "sp3";
    public static final String SP_4 = "sp4";
    public static final String SP_5 = "sp5";
    public static final String SP_6 = "sp6";
    public static final String SP_7 = "sp7";
    public static final String SP_8 = "sp8";
    public static final String SP_9 = "sp9";


    /**
     * Every instance opens the same "spBON" file in private mode, so values saved through one
     * instance are visible to the others.
     */
    public SharedPrefManager(Context context) {
        sp = context.getSharedPreferences(SP_SS_APP, Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    /**
     * commit writes synchronously on the calling thread before returning; its boolean result is
     * not checked here.
     */
    public void saveSPString(String keySP, String value) {
        spEditor.putString(keySP, value);
        spEditor.commit();
    }

    public void saveSPBoolean(String keySP, boolean value) {
        spEditor.putBoolean(keySP, value);
        spEditor.commit();
    }

    /**
     * Defaults to "[]", the text of an empty JSON array, until a list is saved; getSpKasir does
     * the same.
     */
    public String getSpProduk() {
        return sp.getString(SP_PRODUK, "[]");
    }

    public String getSpKasir() {
        return sp.getString(SP_KASIR, "[]");
    }

    /**
     * Defaults to "{}", the text of an empty JSON object.
     */
    public String getSpTxt() {
        return sp.getString(SP_TXT, "{}");
    }

    /**
     * Header, subtitle and footer fall back to the placeholder words "Title", "Subtitle" and
     * "Footer".
     */
    public String getSpTitle() {
        return sp.getString(SP_TITLE, "Title");
    }

    public String getSpSubtitle() {
        return sp.getString(SP_SUBTITLE, "Subtitle");
    }

    public String getSpFooter() {
        return sp.getString(SP_FOOTER, "Footer");
    }

    /**
     * The admin, discount, service and tax values default to an empty string, so callers must
     * handle "" before parsing them as numbers.
     */
    public String getSpAdmin() {
        return sp.getString(SP_ADMIN, "");
    }

    public String getSpDiskon() {
        return sp.getString(SP_DISKON, "");
    }

    public String getSpServis() {
        return sp.getString(SP_SERVIS, "");
    }

    public String getSpPajak() {
        return sp.getString(SP_PAJAK, "");
    }

    /**
     * Returns a boxed Boolean. Logo and garis default to true; bold, kandel, kapital and besar
     * default to false.
     */
    public Boolean getSpLogo() {
        return sp.getBoolean(SP_LOGO, true);
    }

    public Boolean getSpBold() {
        return sp.getBoolean(SP_BOLD, false);
    }

    public Boolean getSpKandel() {
        return sp.getBoolean(SP_KANDEL, false);
    }

    public Boolean getSpKapital() {
        return sp.getBoolean(SP_KAPITAL, false);
    }

    public Boolean getSpGaris() {
        return sp.getBoolean(SP_GARIS, true);
    }

    public Boolean getSpBesar() {
        return sp.getBoolean(SP_BESAR, false);
    }

    public String getSpV() {
        return sp.getString(SP_V, "");
    }

    /**
     * Defaults to the text "138" when nothing has been saved.
     */
    public String getSpLg() {
        return sp.getString(SP_LG, "138");
    }

    public String getSpIp() {
        return sp.getString(SP_IP, "");
    }

    public String getSpPort() {
        return sp.getString(SP_PORT, "");
    }

    /**
     * sp1 to sp9 are editable receipt labels, each with a default text used until the user saves
     * one.
     */
    public String getSp1() {
        return sp.getString(SP_1, "Kasir:");
    }

    public String getSp2() {
        return sp.getString(SP_2, "Pelanggan:");
    }

    public String getSp3() {
        return sp.getString(SP_3, "Subtotal");
    }

    /**
     * The trailing spaces are part of the default value and are shown as is. PrintAdapter puts
     * this label in the discount row's s1 view.
     */
    public String getSp4() {
        return sp.getString(SP_4, "Diskon   ");
    }

    public String getSp5() {
        return sp.getString(SP_5, "Servis   ");
    }

    public String getSp6() {
        return sp.getString(SP_6, "Pajak    ");
    }

    public String getSp7() {
        return sp.getString(SP_7, "Total");
    }

    public String getSp8() {
        return sp.getString(SP_8, "Bayar");
    }

    public String getSp9() {
        return sp.getString(SP_9, "Kembali");
    }
}
