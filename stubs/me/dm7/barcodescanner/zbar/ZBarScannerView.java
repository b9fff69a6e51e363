// Stand-in for the ZBar barcode scanner view (me.dm7.barcodescanner:zbar), whose decoder is native Android code that cannot load on the JVM: a plain view; the camera and decoder are not rebuilt, decoded results are handed in through onResult.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No lens here to focus. */
    public void setAutoFocus(boolean autoFocus) { }

    /** The decoder that would be limited to these formats lives with the camera, not here. */
    public void setFormats(List<BarcodeFormat> formats) { }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** A decoded camera frame: handed to the ResultHandler while the camera is started, else dropped. */
    public void onResult(Result result) {
        if (cameraStarted && resultHandler != null) resultHandler.handleResult(result);
    }
}
