/*
 * Saves and reads boolean settings in the private preferences file named SP_SS_APP. Each write is
 * committed synchronously through the one shared editor. getSpLebar reads the SP_LEBAR flag, which
 * is false until it is saved.
 */
package com.talralio.calculatorbon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Spm {
    SharedPreferences sp;
    SharedPreferences.Editor spEditor;
    // Keys
    public static final String SP_SS_APP = "spKASIR";
    public static final String SP_LEBAR = "spLebar";

    public Spm(Context context) {
        // The editor is created once and reused for every write.
        sp = context.getSharedPreferences(SP_SS_APP, Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    public void saveSPBoolean(String spKey, boolean spValue) {
        spEditor.putBoolean(spKey, spValue);
        spEditor.commit();
    }

    public boolean getSpLebar() {
        return sp.getBoolean(SP_LEBAR, false);
    }
}
