// Stand-in for the ZBar barcode scanner view (me.dm7.barcodescanner:zbar), whose decoder is native Android code that cannot load on the JVM: the barcode kinds a scan may ask for.
package me.dm7.barcodescanner.zbar;

public enum BarcodeFormat {
    EAN13
}
