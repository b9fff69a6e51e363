/*
 * Robolectric tests for the receipt screen PrintActivity, opened either from a sale paid at the
 * cashier or from a receipt stored as JSON in the "spTxt" preference. They check what the receipt
 * shows, how labels, width and colour are saved, how the image is saved and shared, and what each
 * printer path sends. Helpers set up the state: the settings dialog, the stored receipt, paired
 * Bluetooth devices, and an RFCOMM reader. A test opens the receipt, picks a printer with print(p,
 * which) and captures the bytes with a Printer thread or a shadow. escpos then checks the ESC/POS
 * framing. Shadow statics (Radio.used, UsbPrinter.got, PrintService fields) persist between tests,
 * so they are reset before a job is read.
 */
package com.talralio.calculatorbon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The receipt screen (PrintActivity) and its printers.
 */
@Config(shadows = PrintTest.Radio.class)
public class PrintTest extends JobBase {

    // ---- helpers -------------------------------------------------------------------------

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        // Runs pending work after each edit, so whatever the screen does in response has happened
        // before the next field is typed or a button is pressed.
        idle();
    }

    /**
     * Reads the message text of whichever dialog dialog() returns now; waitFor conditions poll it
     * for the status the printer paths report.
     */
    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Needs a laid-out view: Bitmap.createBitmap throws IllegalArgumentException for a zero width
     * or height. The copy is compared pixel by pixel with the bitmap handed to the print service.
     */
    static Bitmap draw(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    /**
     * BitmapFactory returns null when the bytes are not an image, so a caller reading its width
     * fails there instead of on a later assertion.
     */
    static Bitmap decode(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** Fills the menu's receipt settings and saves them. */
    static void settings(boolean lebar) {
        MenuActivity menu = menu();
        menu.findViewById(R.id.setting).performClick();
        idle();
        // The dialog's fields are reached through the root view of one known field, because the
        // dialog has no activity to search from.
        View s = dialog().findViewById(R.id.title).getRootView();
        type(s, R.id.title, "Toko Maju");
        type(s, R.id.subtitle, "Jl. Merdeka 1");
        type(s, R.id.footer, "Terima kasih");
        type(s, R.id.admin, "Ani");
        ((android.widget.Switch) s.findViewById(R.id.lebar)).setChecked(lebar);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The cart issue's sale, paid through Kasir and ModalBayar, then "Print". */
    static PrintActivity saleToReceipt() {
        // After choose(0) in the payment flow, next returns the PrintActivity started from the
        // cashier screen.
        KasirActivity kasir = sale();
        choose(0);
        return next(kasir, PrintActivity.class);
    }

    /**
     * Month key of the stored receipts: Calendar.MONTH counts from zero, hence +1, so March 2026
     * gives "03-2026". It is computed once when the class loads.
     */
    static final String BULAN = String.format("%02d-%d", Calendar.getInstance().get(Calendar.MONTH) + 1,
            Calendar.getInstance().get(Calendar.YEAR));

    /** A receipt of the shape ModalBayar stores, opened with the extras the app passes. */
    static PrintActivity struk() {
        // The figures agree with one another. Kopi: 15000 × 1 less 10% = 13500. Teh: 5000 × 2.5 =
        // 12500. Subtotal 26000 less 5% (1300), plus 10% service (2600) and 11% tax (2860), gives
        // 30160.
        put("spTxt", "{\"" + BULAN + "\":[{\"no\":\"01261\",\"nama\":\"Budi\",\"tanggal\":\"02/01/2026 10:00\","
                + "\"servis\":\"10\",\"pajak\":\"11\",\"diskon\":\"5\",\"subtotal\":\"26000\",\"hdiskon\":\"1300\","
                + "\"hpajak\":\"2860\",\"hservis\":\"2600\",\"total\":\"30160\",\"bayar\":\"50000\",\"data\":["
                + "{\"nama\":\"Kopi^MINUMAN\",\"harga\":\"15000\",\"jumlah\":\"1.00\",\"foto\":\"\",\"beli\":\"10000\",\"diskon\":\"10\",\"total\":\"13500\"},"
                + "{\"nama\":\"Teh\",\"harga\":\"5000\",\"jumlah\":\"2.50\",\"foto\":\"\",\"beli\":\"3000\",\"diskon\":\"0\",\"total\":\"12500\"}]}]}");
        // "bulan" picks the month list and "index", passed as a string, picks the first and only
        // receipt in it.
        Intent i = new Intent(context(), PrintActivity.class).putExtra("bulan", BULAN).putExtra("index", "0");
        // setup() drives the activity through create, start, resume and visible, so the idle()
        // after it lets layout give the views their sizes.
        PrintActivity p = Robolectric.buildActivity(PrintActivity.class, i).setup().get();
        idle();
        return p;
    }

    /** Picks a printer in the "Print" list of the receipt. */
    static void print(PrintActivity p, int which) {
        // Printer list positions as the tests use them: 0 Printama Bluetooth, 1 the second
        // Bluetooth path, 2 LAN, 3 USB, 4 system print.
        p.findViewById(R.id.print).performClick();
        idle();
        choose(which);
    }

    /** Reads a stream to its end on another thread, as a printer would. */
    static class Printer extends Thread {
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        final InputStream in;
        BluetoothSocket socket;

        Printer(InputStream in) {
            this.in = in;
            start();
        }

        @Override
        public void run() {
            try {
                byte[] buf = new byte[4096];
                // The loop ends when read returns -1, meaning the writer closed its end.
                for (int n; (n = in.read(buf)) > 0; ) {
                    got.write(buf, 0, n);
                }
            } catch (Exception ignored) {
            }
        }

        byte[] bytes() throws Exception {
            // Blocks until the reading thread ends, which needs the sender to close the stream.
            // The Printama test polls got directly for that reason.
            waitFor(() -> !isAlive());
            return got.toByteArray();
        }
    }

    /**
     * Checks one ESC/POS job of the receipt (ESC a 0, GS v 0 raster of widthBytes a row, LF,
     * feed and cut) and returns the raster's rows.
     */
    static int escpos(byte[] got, int widthBytes, View cetak) {
        // Job layout: ESC a 0 (3 bytes), then the raster header GS v 0 0 xL xH yL yH (8 bytes,
        // rows little-endian at offsets 9–10), then widthBytes × rows of pixels, LF, and ESC d 4
        // plus GS V 1 (6 bytes). For 48 bytes and 700 rows the length is 3 + 8 + 33600 + 1 + 6 =
        // 33618.
        int rows = rows(got, 9);
        assertArrayEquals(new byte[]{0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 0, (byte) widthBytes, 0},
                Arrays.copyOf(got, 9));
        // The expected row count scales the receipt view to widthBytes × 8 dots wide. A 1080 ×
        // 2000 view at 48 bytes gives 2000 × 384 / 1080 = 711. The tolerance of 1 allows for
        // rounding that differs from this integer division.
        assertEquals(cetak.getHeight() * widthBytes * 8 / cetak.getWidth(), rows, 1);
        assertEquals(3 + 8 + widthBytes * rows + 1 + 6, got.length);
        assertArrayEquals(new byte[]{'\n', 0x1B, 0x64, 4, 0x1D, 0x56, 1}, Arrays.copyOfRange(got, got.length - 7, got.length));
        return rows;
    }

    /**
     * Little-endian 16-bit value: bytes 44 and 1 give 44 + 256 = 300.
     */
    static int rows(byte[] got, int at) {
        return (got[at] & 0xFF) + (got[at + 1] & 0xFF) * 256;
    }

    /** Bluetooth on, the given printers paired (in this order), the app allowed to use them. */
    static BluetoothDevice[] paired(String... names) {
        // Both permissions are granted here; a test that needs a permission request denies them
        // again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice[] devices = new BluetoothDevice[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each device's address ends in its index, so the devices can be told apart through
            // Radio.used.
            devices[i] = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
            shadowOf(devices[i]).setName(names[i]);
        }
        // A LinkedHashSet keeps the order given, so the first name is the first bonded device,
        // which the default-printer test expects to be used.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
        return devices;
    }

    /** Robolectric hands out one RFCOMM socket for all devices: this notes which device asked for it. */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        /**
         * Address of the last device asked for an RFCOMM socket. It is static, so it carries over
         * between tests until rfcomm() clears it.
         */
        static String used;
        @RealObject
        BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Recorded before delegating, so a test can tell which paired device the app connected
            // to, even though every device returns the same socket.
            used = device.getAddress();
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** The RFCOMM socket, read as the printer. */
    static Printer rfcomm() throws Exception {
        // The socket is taken from a throwaway device. That call itself sets Radio.used, so used
        // is cleared afterwards to count only the app's request.
        BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00").createRfcommSocketToServiceRecord(UUID.randomUUID());
        Radio.used = null;
        // The sink carries whatever is written to the socket's output stream, which makes this
        // reader the printer's end.
        Printer printer = new Printer(shadowOf(socket).getOutputStreamSink());
        printer.socket = socket;
        return printer;
    }

    // ---- jobs ----------------------------------------------------------------------------

    @Test
    public void receiptShowsTheSalePaidAtTheCashier() throws Exception {
        // Settings are saved before the sale, so the receipt picks up the title, subtitle, footer
        // and cashier name.
        settings(false);
        PrintActivity p = saleToReceipt();
        Calendar c = Calendar.getInstance();
        // The first sale made in a test gets receipt number 1.
        assertEquals("#1", p.tResi.getText().toString());
        // Only today's date and the space after it are compared, since the time part can change
        // during the test.
        assertTrue(p.tTanggal.getText().toString().startsWith(
                String.format("%02d/%02d/%d ", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR))));
        assertEquals(" Budi", p.tNama.getText().toString());
        RecyclerView rv = p.findViewById(R.id.rcv);
        // Amounts use a dot for thousands and a comma for decimals: 2.5 shows as "2,50". A null
        // skips the discount cells of Teh, which has no discount.
        String[][] rows = {{"Kopi", "15.000", "1", "15.000", "10%", "(1.500)"}, {"Teh", "5.000", "2,50", "12.500", null, null}};
        for (int i = 0; i < 2; i++) {
            View row = rv.getChildAt(i);
            int[] ids = {R.id.nama, R.id.harga, R.id.jumlah, R.id.total, R.id.s2, R.id.s3};
            for (int j = 0; j < 6; j++) {
                if (rows[i][j] != null) {
                    assertEquals(rows[i][j], ((TextView) row.findViewById(ids[j])).getText().toString());
                }
            }
            // The discount line is visible only for Kopi, the item with a 10% discount.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.sd).getVisibility());
        }
        String[] shown = {p.tSubtotal.getText().toString(), p.pDiskon.getText().toString(), p.hDiskon.getText().toString(),
                p.pServis.getText().toString(), p.hServis.getText().toString(), p.pPajak.getText().toString(),
                p.hPajak.getText().toString(), p.tTotal.getText().toString(), p.tBayar.getText().toString(),
                p.tKembali.getText().toString(), p.tTitle.getText().toString(), p.tSubtitle.getText().toString(),
                p.tFooter.getText().toString(), p.hKasir.getText().toString()};
        // Change is payment less total: 50000 − 30160 = 19840.
        assertArrayEquals(new String[]{"26.000", "5%", "(1.300)", "10%", "2.600", "11%", "2.860", "30.160", "50.000",
                "19.840", "Toko Maju", "Jl. Merdeka 1", "Terima kasih", " Ani"}, shown);
    }

    @Test
    public void labelsLogoWidthColourSaveAndShare() throws Exception {
        PrintActivity p = struk();
        p.t1.setText("KASIR TOKO");
        p.t9.setText("uang kembali");
        SeekBar uk = p.findViewById(R.id.uk);
        // The touch point lies 60% along the track between the paddings, halfway down the bar; a
        // down followed by an up makes it a tap.
        float y = uk.getHeight() / 2f, x = uk.getPaddingLeft() + (uk.getWidth() - uk.getPaddingLeft() - uk.getPaddingRight()) * 0.6f;
        long t = SystemClock.uptimeMillis();
        uk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        uk.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        int lebar = uk.getProgress();
        assertEquals(186, lebar, 2);
        // Leaving the screen stores the labels with only the first letter upper case ("KASIR TOKO"
        // becomes "Kasir toko"), stores the width as a string and opens MenuActivity.
        p.onBackPressed();
        assertEquals("Kasir toko", sp().getString("sp1", null));
        assertEquals("Uang kembali", sp().getString("sp9", null));
        assertEquals(String.valueOf(lebar), sp().getString("spLg", null));
        assertEquals(MenuActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // A newly opened receipt reads the saved label and width back.
        p = struk();
        assertEquals("Kasir toko", p.t1.getText().toString());
        assertEquals(lebar, ((SeekBar) p.findViewById(R.id.uk)).getProgress());
        p.t2.setText("pembeli");
        // The back button saves the labels the same way the system back press does.
        p.b_back.performClick();
        assertEquals("Pembeli", sp().getString("sp2", null));

        // Each click on ungu switches both the totals and the item names between the two colours,
        // so a second click restores the first.
        int biru = p.getColor(R.color.biru), hitam = p.getColor(R.color.hideng);
        TextView kopi = ((RecyclerView) p.findViewById(R.id.rcv)).getChildAt(0).findViewById(R.id.nama);
        p.findViewById(R.id.ungu).performClick();
        idle();
        assertEquals(biru, p.tTotal.getCurrentTextColor());
        assertEquals(biru, kopi.getCurrentTextColor());
        p.findViewById(R.id.ungu).performClick();
        idle();
        assertEquals(hitam, p.tTotal.getCurrentTextColor());
        assertEquals(hitam, kopi.getCurrentTextColor());

        // Saving writes one PNG into the strukbon folder of the app's external files, named
        // strukbon- plus 1 to 4 digits, and the toast shows its path.
        p.findViewById(R.id.save).performClick();
        File[] saved = new File(p.getExternalFilesDir(null), "strukbon").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("strukbon-\\d{1,4}\\.png"));
        assertEquals("Tersimpan di: " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(p.shot.getWidth(), decode(saved[0]).getWidth());

        // Sharing wraps an ACTION_SEND in a chooser and sends the cached images/image.png through
        // the app's content provider with read permission granted.
        p.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.talralio.calculatorbon.provider/images/image.png", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(p.shot.getHeight(), decode(new File(p.getCacheDir(), "images/image.png")).getHeight());
    }

    @Test
    public void emptiedLabelIsStoredEmpty() {
        PrintActivity p = struk();
        // A label emptied by the user is stored as an empty string instead of being left out.
        p.t3.setText("");
        p.b_back.performClick();
        assertEquals("", sp().getString("sp3", null));
        next(p, MenuActivity.class);
    }

    @Test
    public void lanPrintSendsTheRasterAndKeepsTheAddress() throws Exception {
        PrintActivity p = struk();
        print(p, 2);
        AlertDialog lan = dialog();
        List<EditText> f = all(lan.getWindow().getDecorView(), EditText.class);
        // An empty first field shows a toast, and a new dialog replaces the old one, as
        // assertNotSame checks.
        f.get(0).setText("");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wajib di isi ...", ShadowToast.getTextOfLatestToast());
        assertNotSame(lan, dialog());
        f = all(dialog().getWindow().getDecorView(), EditText.class);
        f.get(0).setText("127.0.0.1");
        // 91000 is outside the TCP port range 0–65535, so the connection cannot be made and the
        // failure message appears.
        f.get(1).setText("91000");
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().equals("Printer tidak dapat terhubung."));
        print(p, 2);

        // Port 0 picks a free loopback port; accept() blocks until the app connects to it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            f = all(dialog().getWindow().getDecorView(), EditText.class);
            f.get(0).setText("127.0.0.1");
            f.get(1).setText(String.valueOf(server.getLocalPort()));
            press(AlertDialog.BUTTON_POSITIVE);
            Socket s = server.accept();
            int rows = escpos(new Printer(s.getInputStream()).bytes(), 48, p.cetak);
            waitFor(() -> dialog().isShowing() && message().equals("Struk berhasil dicetak."));
            // More than 300 rows shows the whole receipt was rendered, not just a fragment.
            assertTrue(rows > 300);
            s.close();
        }
        // The address entered for a job that succeeded is saved and prefilled, together with the
        // saved port, the next time.
        assertEquals("127.0.0.1", sp().getString("spIp", null));
        print(p, 2);
        List<EditText> again = all(dialog().getWindow().getDecorView(), EditText.class);
        assertEquals("127.0.0.1", again.get(0).getText().toString());
        assertEquals(sp().getString("spPort", null), again.get(1).getText().toString());
    }

    @Test
    public void bluetooth2AsksPermissionsListsPairedPrintersAndPrints() throws Exception {
        BluetoothDevice[] printers = paired("Printer A", "Printer B");
        // Permissions are denied after paired() granted them, so the app has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        PrintActivity p = struk();
        print(p, 1);
        // The requests come one at a time, CONNECT then SCAN, and each is answered before the next
        // is expected.
        for (String perm : new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}) {
            assertEquals(perm, shadowOf(p).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
            p.onRequestPermissionsResult(shadowOf(p).getLastRequestedPermission().requestCode, new String[]{perm},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
        }
        AlertDialog list = dialog();
        // The list holds "Default printer" followed by the two paired devices.
        assertEquals(3, list.getListView().getAdapter().getCount());
        assertEquals("Default printer", list.getListView().getAdapter().getItem(0));
        // Printer B's position is looked up rather than assumed, since the test does not rely on
        // the list keeping the paired order.
        int b = list.getListView().getAdapter().getItem(1).equals("Printer B") ? 1 : 2;
        // The reader must be attached, and Radio.used cleared, before the choice makes the app
        // open its socket.
        Printer bt = rfcomm();
        choose(b);
        escpos(bt.bytes(), 48, p.cetak);
        waitFor(() -> message().equals("Struk berhasil dicetak."));
        assertEquals(printers[1].getAddress(), Radio.used);
    }

    @Test
    public void bluetooth2DefaultPrinterIsTheFirstPairedOneOrNone() throws Exception {
        // With Bluetooth on and nothing paired, the list holds only the default entry, and
        // choosing it reports that no printer was found.
        paired();
        PrintActivity p = struk();
        print(p, 1);
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        choose(0);
        waitFor(() -> message().equals("Printer tidak ditemukan."));
        // Once two devices are paired, the default entry connects to the first bonded one.
        String first = paired("Printer A", "Printer B")[0].getAddress();
        Printer bt = rfcomm();
        print(p, 1);
        choose(0);
        escpos(bt.bytes(), 48, p.cetak);
        waitFor(() -> message().equals("Struk berhasil dicetak."));
        assertEquals(first, Radio.used);
    }

    @Test
    public void bluetooth1PrintamaKeepsTheChosenPrinterAndPrints() throws Exception {
        String b = paired("Printer A", "Printer B")[1].getAddress();
        PrintActivity p = struk();
        Printer bt = rfcomm();
        print(p, 0);
        // Printer B is chosen whichever position it has, and the choice is stored in the default
        // preferences under "bonded_device".
        choose(dialog().getListView().getAdapter().getItem(0).equals("Printer B") ? 0 : 1);
        assertEquals(b, PreferenceManager.getDefaultSharedPreferences(p).getString("bonded_device", null));
        // Printama closes the socket but not its stream, so the printer reads until the job's length.
        waitFor(() -> !bt.socket.isConnected() && bt.got.size() > 8 && bt.got.size() >= 11 + 48 * rows(bt.got.toByteArray(), 6));
        byte[] got = bt.got.toByteArray();
        int rows = rows(got, 6);
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 48, 0}, Arrays.copyOf(got, 6));
        // For 700 rows: 8 + 33600 + 3 = 33611. This job has no ESC a prefix, and it ends with ESC
        // d 0.
        assertEquals(8 + 48 * rows + 3, got.length);
        assertArrayEquals(new byte[]{0x1B, 0x64, 0}, Arrays.copyOfRange(got, got.length - 3, got.length));
        // 384 dots is 48 bytes × 8, so the view's height is scaled to that width.
        assertEquals(p.cetak.getHeight() * 384 / p.cetak.getWidth(), rows, 1);
        assertEquals(b, Radio.used);
    }

    @Test
    public void bluetooth1WithNoPairedDeviceSaysItFailed() {
        paired();
        PrintActivity p = struk();
        print(p, 0);
        // Only a part of the toast text is matched.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("failed"));
    }

    /** Takes the bytes a USB printer is sent by bulk transfer. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbPrinter extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream got = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Every byte the app sends is appended, and the full length is reported as sent. got
            // is static, so each test resets it before a job.
            got.write(buffer, offset, length);
            return length;
        }
    }

    @Test
    @Config(shadows = UsbPrinter.class)
    public void usbPrintAsksPermissionAndSendsByBulkTransfer() throws Exception {
        PrintActivity p = struk();
        print(p, 3);
        assertEquals("No USB printer found.", message());

        // Endpoint address 0x01 has the direction bit 0x80 clear, which makes it a bulk OUT
        // endpoint, inside a printer-class interface.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{out});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "Maker", "POS58", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false)
                .build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        UsbManager usb = (UsbManager) p.getSystemService(UsbManager.class);
        // The device is added without permission, so the print has to ask for it.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        UsbPrinter.got.reset();
        print(p, 3);
        // With FLAG_NO_CREATE, getBroadcast returns only an existing matching PendingIntent, so a
        // non-null result proves the app requested permission.
        PendingIntent asked = PendingIntent.getBroadcast(p, 0, new Intent("com.android.example.USB_PERMISSION"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(asked);
        // Permission is granted first, and then the app's request is answered as the system would
        // answer it.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        asked.send(p, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitFor(() -> dialog().isShowing() && message().equals("Struk berhasil dicetak."));
        escpos(UsbPrinter.got.toByteArray(), 48, p.cetak);

        // A second print answers its own permission once: one job reaches the printer.
        dialog().dismiss();
        UsbPrinter.got.reset();
        print(p, 3);
        asked.send(p, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitFor(() -> dialog().isShowing() && message().equals("Struk berhasil dicetak."));
        // A marker task queued on the serial executor finishes only after tasks queued before it.
        // Waiting for it lets any duplicate job land before escpos checks the length of a single
        // job.
        AtomicBoolean queued = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queued.set(true));
        waitFor(queued::get);
        escpos(UsbPrinter.got.toByteArray(), 48, p.cetak);
    }

    /** Takes the job PrintHelper hands to the system print service. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Both fields are static and hold the last print request. Returning null gives the caller
         * no PrintJob.
         */
        static String job;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = name;
            adapter = documentAdapter;
            return null;
        }
    }

    @Test
    @Config(shadows = PrintService.class)
    public void pdfGoesToTheSystemPrintService() {
        PrintActivity p = struk();
        print(p, 4);
        assertEquals("droids.jpg - test print", PrintService.job);
        // mBitmap is read by reflection from the adapter the helper built; it has to match a fresh
        // drawing of the receipt's shot pixel for pixel.
        Bitmap sent = ReflectionHelpers.getField(PrintService.adapter, "mBitmap");
        assertTrue(sent.sameAs(draw(p.shot)));
    }

    @Test
    public void hapusWithNoAdAsksToCheckTheConnection() {
        PrintActivity p = struk();
        // The lhapus block starts hidden. Clicking hapus then shows the connection toast and makes
        // kredit visible.
        assertEquals(View.GONE, p.findViewById(R.id.lhapus).getVisibility());
        p.findViewById(R.id.hapus).performClick();
        assertEquals("Cek koneksi internet anda.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, p.kredit.getVisibility());
    }

    // ---- rules ---------------------------------------------------------------------------

    @Test
    public void rasterPacksEightPixelsABytePaddedWithDarkBelow160() {
        // A 10-pixel width needs 2 bytes a row. The 300 rows are written as 44 and 1 (44 + 256).
        Bitmap bmp = Bitmap.createBitmap(10, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.rgb(170, 170, 150));
        bmp.setPixel(1, 0, Color.rgb(161, 161, 161));
        bmp.setPixel(7, 0, Color.rgb(2, 51, 154));
        bmp.setPixel(8, 0, Color.BLACK);
        bmp.setPixel(9, 299, Color.rgb(160, 200, 200));
        byte[] b = PrintActivity.bitmapToBytes(bmp);
        assertEquals(8 + 2 * 300, b.length);
        // 0x81 sets the bits of x = 0 (top bit) and x = 7, while x = 1 stays clear. 0x80 is x = 8,
        // and the six padding bits stay clear.
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 44, 1, (byte) 0x81, (byte) 0x80}, Arrays.copyOf(b, 10));
        // In the last row only x = 9 is set, which is bit 0x40 of the second byte.
        assertArrayEquals(new byte[]{0, 0x40}, Arrays.copyOfRange(b, b.length - 2, b.length));
    }

    @Test
    public void widePaperPrints72BytesARowAndUnreachablePrinterIsReported() throws Exception {
        // The wide-paper setting makes the LAN job 72 bytes a row.
        settings(true);
        PrintActivity p = struk();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            print(p, 2);
            List<EditText> f = all(dialog().getWindow().getDecorView(), EditText.class);
            f.get(0).setText("127.0.0.1");
            f.get(1).setText(String.valueOf(server.getLocalPort()));
            press(AlertDialog.BUTTON_POSITIVE);
            Socket s = server.accept();
            escpos(new Printer(s.getInputStream()).bytes(), 72, p.cetak);
            s.close();
        }
        waitFor(() -> message().equals("Struk berhasil dicetak."));
        int closed;
        // A socket is opened and closed at once to get a loopback port with nothing listening on
        // it, so the next LAN job fails to connect.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = gone.getLocalPort();
        }
        print(p, 2);
        all(dialog().getWindow().getDecorView(), EditText.class).get(1).setText(String.valueOf(closed));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().equals("Printer tidak dapat terhubung."));
    }
}
