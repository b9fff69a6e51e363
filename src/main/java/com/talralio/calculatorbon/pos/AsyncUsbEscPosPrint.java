/*
 * Passes the context and an optional finish callback to AsyncEscPosPrint and overrides nothing
 * else.
 */
package com.talralio.calculatorbon.pos;

import android.content.Context;

public class AsyncUsbEscPosPrint extends AsyncEscPosPrint {

    public AsyncUsbEscPosPrint(Context context) {
        super(context);
    }

    public AsyncUsbEscPosPrint(Context context, OnPrintFinished callback) {
        super(context, callback);
    }
}
