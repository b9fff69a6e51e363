/*
 * Passes the context and an optional finish callback to AsyncEscPosPrint and overrides nothing
 * else.
 */
package com.talralio.calculatorbon.pos;

import android.content.Context;

public class AsyncTcpEscPosPrint extends AsyncEscPosPrint {

    public AsyncTcpEscPosPrint(Context context) {
        super(context);
    }

    public AsyncTcpEscPosPrint(Context context, OnPrintFinished callback) {
        super(context, callback);
    }

}
