package com.talralio.calculatorbon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What every job test needs: the app started from its menu, the stored JSON, dialogs answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobBase {

    /** FileProvider keeps its roots in a static map while each test gets a new data folder. */
    @After
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences sp() {
        return context().getSharedPreferences("spBON", Context.MODE_PRIVATE);
    }

    static void put(String key, String json) {
        sp().edit().putString(key, json).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (AssertionError notYet) {
                // the screen is not there yet
            }
            Thread.sleep(25);
            SystemClock.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Kopi (15000, beli 10000, stok 12.50, diskon 10) and Teh (5000, beli 3000, stok 10.00). */
    static void seedProducts() {
        put("spProduk", "[{\"id\":\"111\",\"nama\":\"Kopi^MINUMAN\",\"harga\":\"15000\",\"stok\":\"12.50\",\"foto\":\"\",\"beli\":\"10000\",\"diskon\":\"10\"},"
                + "{\"id\":\"222\",\"nama\":\"Teh\",\"harga\":\"5000\",\"stok\":\"10.00\",\"foto\":\"\",\"beli\":\"3000\",\"diskon\":\"0\"}]");
    }

    static MenuActivity menu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        return menu;
    }

    /** Starts, as the system would, the screen that the activity asked for last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    /** Opens a screen from the menu by its button. */
    static <T extends Activity> T open(int button, Class<T> type) {
        MenuActivity menu = menu();
        menu.findViewById(button).performClick();
        idle();
        return next(menu, type);
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new AssertionError("no AlertDialog showing: " + dialog);
        }
        return (AlertDialog) dialog;
    }

    /** Picks an entry of the list dialog that shows now. */
    static void choose(int which) {
        AlertDialog dialog = dialog();
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(which, null, null), which, which);
        idle();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Lets frames pass, so lists lay out their rows and animations end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A tap, or a press held past the long-press time, on a row of a list, by real touch events. */
    static void touch(RecyclerView rv, int pos, boolean lama) {
        settle();
        View row = rv.getLayoutManager().findViewByPosition(pos);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (lama) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Every view of the type below the root, in screen order. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Kopi 1 and Teh 2,50 into the cart, discount 5, service 10, tax 11, paid 50000 by Budi;
     * the saved dialog (Print / Nanti saja) is up. */
    static KasirActivity sale() {
        seedProducts();
        KasirActivity kasir = open(R.id.kasir, KasirActivity.class);
        kasir.findViewById(R.id.add).performClick();
        idle();
        touch(next(kasir, AddProdukActivity.class).findViewById(R.id.rcv), 0, false);
        kasir.findViewById(R.id.add).performClick();
        idle();
        touch(next(kasir, AddProdukActivity.class).findViewById(R.id.rcv), 0, true);
        List<EditText> fields = all(dialog().getWindow().getDecorView(), EditText.class);
        fields.get(1).setText("2");
        fields.get(2).setText("50");
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) kasir.findViewById(R.id.ldiskon).findViewById(R.id.diskon)).setText("5");
        ((EditText) kasir.findViewById(R.id.lservis).findViewById(R.id.servis)).setText("10");
        ((EditText) kasir.findViewById(R.id.lpajak).findViewById(R.id.pajak)).setText("11");
        kasir.findViewById(R.id.save).performClick();
        idle();
        View bayar = ((DialogFragment) kasir.getSupportFragmentManager().findFragmentByTag("fragment_bottomsheet3")).getView();
        ((EditText) bayar.findViewById(R.id.nama)).setText("Budi");
        ((EditText) bayar.findViewById(R.id.bayar)).setText("50000");
        bayar.findViewById(R.id.simpan).performClick();
        idle();
        return kasir;
    }
}
