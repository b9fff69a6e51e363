// Stand-in for the ZBar barcode scanner view (me.dm7.barcodescanner:zbar), whose decoder is native Android code that cannot load on the JVM: one decoded barcode.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
