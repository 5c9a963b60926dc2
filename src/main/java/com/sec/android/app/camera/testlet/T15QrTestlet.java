/*
 * Runs a camera autofocus and QR decode test. It opens camera 0 and starts a preview, then makes
 * up to three attempts that trigger autofocus, capture a frame, crop the centre of its luminance
 * plane and decode it with the bundled reader. A pass needs the decoded text to equal one fixed
 * message; the result screen then shows the cropped image and text. On failure the screen offers
 * Fail and Retry buttons, whose onClick handlers set mProcessing and unlock the waiting
 * executeImpl, so Retry repeats the whole outer loop and Fail ends it.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.camera.testlet.view.ViewQrPreview;
import com.sec.android.app.camera.testlet.view.ViewQrResult;
import com.sec.android.app.qrcode.PlanarYUVLuminanceSource;
import com.sec.android.app.qrcode.core.BarcodeFormat;
import com.sec.android.app.qrcode.core.BinaryBitmap;
import com.sec.android.app.qrcode.core.DecodeHintType;
import com.sec.android.app.qrcode.core.MultiFormatReader;
import com.sec.android.app.qrcode.core.NotFoundException;
import com.sec.android.app.qrcode.core.Result;
import com.sec.android.app.qrcode.core.common.HybridBinarizer;
import com.sec.factory.camera.R;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class T15QrTestlet extends Testlet implements View.OnClickListener {

    /**
     * True at construction so the outer loop in executeImpl runs at least once; each pass clears
     * it, and only Retry sets it again.
     */
    public boolean mProcessing = true;
    String mCameraId = "0";
    ViewQrPreview mView;
    ViewQrResult mResultView;
    String mDecoededText;
    Bitmap mCroppedQrBitmap;
    /**
     * When false, executeImpl shows no result screen after either outcome.
     */
    boolean mFailedGuiEnabled = true;
    /**
     * Fraction of the 1080-pixel frame height used as the side of the square decode region; 0.7
     * gives 756 pixels.
     */
    float mActiveRegion = 0.7f;
    static final String AF_FAILED = "AF Failed";
    static final String DECODED_FAILED = "Decoded Failed : ";
    String mQrResultText;
    /**
     * Cleared by either button so that a click arriving before the failure path reaches its lock()
     * does not leave that path waiting; reset to true afterwards.
     */
    private boolean mNeedLock = true;
    private int mResult;


    public T15QrTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/T15QrTestlet";
    }

    public void enableFailedGui(boolean en) {
        mFailedGuiEnabled = en;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonQrFail:
                Log.d(TAG, "qr test failed");
                mNeedLock = false;
                mResult = -1;
                // Leaving mProcessing false makes the outer loop end after this pass, and -1 is
                // reported.
                mProcessing = false;
                unlock();
                break;
            case R.id.buttonQrRetry:
                Log.d(TAG, "retry qr test");
                mNeedLock = false;
                mResult = -1;
                // Setting mProcessing back to true makes the outer loop reopen the camera and run
                // all three attempts again.
                mProcessing = true;
                unlock();
                break;
            default:
                break;
        }
    }

    public void setActiveRegion(float factor) {
        mActiveRegion = factor;
        mView.setActiveRegion(factor);
    }

    protected void deinitViews() {
        runOnUiThread(() -> {
            mView.hide();
            mResultView.hide();
        });
    }

    @Override
    protected int executeImpl() throws InterruptedException {
// pre operation
        initViews(this);
        OpenTestlet openTl = new OpenTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        CreateSessionTestlet createSessionTl = new CreateSessionTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        CaptureTestlet captureTl = new CaptureTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        PreviewTestlet previewTl = new PreviewTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);
        AeAfTestlet aeafTl = new AeAfTestlet(mCamera, mParentViewGroup, null, mIncommingIntent);

        while (mProcessing) {
            // Cleared first so the loop ends unless Retry sets it back during this pass.
            mProcessing = false;
            setTitle("Place a barcode inside the viewfinder rectangle to scan it");
            runOnUiThread(() -> {
                mView.show();
                mResultView.hide();
                mPreviewView.show();
                showPreview();
            });

            // Capture and autofocus sounds are off; one sound is played after all attempts
            // instead.
            captureTl.setSoundEnabled(false);
            aeafTl.setSoundEnabled(false);
// execute
            openTl.setCameraId("0");
            createSessionTl.setMode(2);
            previewTl.setAe(1);
            previewTl.setFocus(4);
            openTl.execute();
            createSessionTl.execute();

            // A preview failure reports -1 at once and skips the attempts and the result screen.
            if (previewTl.execute() < 0) {
                putResult(-1);
                return -1;
            }

            // lock(300) holds the thread briefly after the preview starts, before the first
            // autofocus.
            lock(300);
            // Defaults to failure; only an exact text match below sets 1.
            mResult = -1;

            // Up to three autofocus attempts; a matching decode breaks out early.
            for (int i = 0; i < 3; i++) {
                aeafTl.setFocus(AeAfTestlet.AUTO);
                int afResult = aeafTl.execute();
                if (afResult == 1) {
// capture
                    runOnUiThread(() -> mView.drawFocused());
                    captureTl.execute();
                    Image image = mCamera.popImage().image;
                    // Only plane 0 is copied and handed to the decoder as luminance; rewind makes
                    // the copy start from the first byte.
                    ByteBuffer b = image.getPlanes()[0].getBuffer();
                    b.rewind();
                    byte[] data = new byte[b.capacity()];
                    b.get(data);
                    // decode
                    if (decode(data, image.getWidth(), image.getHeight())) {
                        if (mDecoededText.equals("This is Camera Auto Focus function test.\nAs AF is executed rightly, then [Pass] would be seen Automatically.\nIf you see [Pass] word, please test next.\n\n[Pass]")) {
                            mResult = 1;
                            break;
                        }
                        mQrResultText = DECODED_FAILED;
                    } else
                        mQrResultText = DECODED_FAILED;

                    // After a wrong or missing decode, waits, cancels the focus trigger and
                    // refocuses before the next attempt, which then triggers autofocus once more.
                    lock(1000);
                    runOnUiThread(() -> mView.drawFocusing());
                    aeafTl.setFocus(AeAfTestlet.TRIGGER_CANCEL);
                    aeafTl.execute();
                    aeafTl.setFocus(AeAfTestlet.AUTO);
                    aeafTl.execute();
                } else {
                    runOnUiThread(() -> {
                        mView.drawFocusFailed();
                        // Set on the UI thread together with the failed-focus drawing; the failure
                        // screen reads it later.
                        mQrResultText = AF_FAILED;
                    });
                    lock(1000);
                    runOnUiThread(() -> mView.drawFocusing());
                }
            } // end three times loop

            setTitle("");
            Log.d(TAG, "QR Result : " + mResult + " : " + mDecoededText);
            mCamera.playSound(3);

            if (mResult == 1) {
                if (mFailedGuiEnabled)
                    runOnUiThread(() -> {
                        mPreviewView.setVisibility(View.INVISIBLE);
                        mView.drawFocusNone();
                        mView.hide();
                        mResultView.setQrImage(mCroppedQrBitmap);
                        mResultView.setQrText(mDecoededText);
                        mResultView.show();
                    });
                mCamera.close();
                lock(1000);
            } else {
                if (mFailedGuiEnabled)
                    runOnUiThread(() -> {
                        mPreviewView.setVisibility(View.INVISIBLE);
                        mView.drawFocusNone();
                        mView.hide();
                        // An autofocus failure shows only its message; a decode failure appends
                        // mDecoededText, the last text the reader returned.
                        mResultView.setQrText(mQrResultText == AF_FAILED ? mQrResultText : mQrResultText + mDecoededText);
                        mResultView.show();
                        mResultView.showButtons();
                    });
                mCamera.close();
                // Waits for Fail or Retry, unless one of them was already pressed during this
                // pass.
                if (mNeedLock)
                    lock();
                mNeedLock = true;
            }

            deinitViews();
        }


        mNeedLock = true;
        putResult(mResult);
        return mResult;
    }

    protected void initViews(View.OnClickListener listener) {
        runOnUiThread(() -> {
            mView = new ViewQrPreview(getContext(), mParentViewGroup, listener);
            mResultView = new ViewQrResult(getContext(), mParentViewGroup, listener);
            mResultView.hide();
            mView.hide();
            setActiveRegion(0.7f);
            showPreview();
        });
    }


    private Bitmap convertImageYToBitmap(byte[] plane, int width, int height) {
        final int ySize = width * height;
        // The buffer holds a full Y plane followed by ySize / 2 chroma bytes; for a 756x756 crop
        // that is 571536 plus 285768 bytes.
        byte[] mImageData = new byte[ySize * 3 / 2];

        // neutral chroma so only the luminance plane is shown
        Arrays.fill(mImageData, ySize, mImageData.length, (byte) 127);

        // Fills the start of the buffer with the luminance data; the chroma bytes keep the fill
        // value.
        System.arraycopy(plane, 0, mImageData, 0, plane.length);

        // The RenderScript context and allocations are created for each call and destroyed before
        // returning.
        RenderScript rs = RenderScript.create(mCamera.getActivity());
        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

        final Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(mImageData.length);
        Allocation in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
        Allocation out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);

        in.copyFrom(mImageData);
        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);

        Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        out.copyTo(croppedBitmap);

        yuvToRgbIntrinsic.destroy();
        in.destroy();
        out.destroy();
        rs.destroy();

        return croppedBitmap;
    }

    private boolean decode(byte[] data, int width, int height) {
        // The crop is computed for a 1920x1080 frame whatever width and height are passed. With
        // mActiveRegion 0.7 the side is 756 and the rectangle is (582, 162) to (1338, 918).
        final int heightValue = 1080;
        final int widthValue = 1920;
        int centerRectSize = (int) (mActiveRegion * heightValue);

        final Rect finalRect =
                new Rect((widthValue - centerRectSize) / 2,
                        (heightValue - centerRectSize) / 2,
                        (centerRectSize + widthValue) / 2,
                        (centerRectSize + heightValue) / 2);

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, finalRect.left, finalRect.top, finalRect.width(), finalRect.height(), false);
        // The cropped luminance is kept as a bitmap for the success screen.
        mCroppedQrBitmap = convertImageYToBitmap(source.getMatrix(), source.getWidth(), source.getHeight());

        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Map<DecodeHintType, Object> tmpHints = new EnumMap<>(DecodeHintType.class);
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);

        // Restricts the reader to QR codes only.
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
        tmpHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(tmpHints);

        Result result = null;
        try {
            result = multiFormatReader.decode(binaryBitmap);
        } catch (NotFoundException e) {
            Log.d(TAG, "nothing founded. ");
            return false;
        } finally {
            if (result == null)
                return false;
        }

        mDecoededText = result.getText();
        Log.d(TAG, "decoded qr code : " + mDecoededText);
        return true;
    }

}
