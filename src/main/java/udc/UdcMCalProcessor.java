package udc;

import android.util.Log;

import com.sec.android.app.camera.processor.udccal.UdcCalProcessor;

/**
 * UDC_MCAL: the master calibration. It runs like UDC_CAL, and the testlet then marks the temperature
 * in the master SPL file, so it is allowed whether or not master data exists.
 */
public final class UdcMCalProcessor extends UdcCalProcessor {

    public UdcMCalProcessor(String command) {
        super(command);
    }

    @Override
    public final boolean checkAllowProcessing2(boolean isFromMasterSpl) {
        Log.i(logTag, "checkAllowProcessing(" + isFromMasterSpl + "), always true as default");
        return true;
    }
}
