// Stand-in for the buffer queue between the phone's camera and a RenderScript input allocation
// (USAGE_IO_INPUT): getSurface gives a surface that a capture session can target; each frame the
// sensor sends to it is queued, the allocation's OnBufferAvailableListener is told, ioReceive latches
// the newest frame and copyTo(byte[]) reads it. A YUV allocation holds the frame's Y plane, X*Y bytes.
package phone;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.renderscript.Allocation;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(Allocation.class)
public class PhoneAllocation {
    private static final Map<Surface, PhoneAllocation> allocations = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    Allocation allocation;

    private Surface surface;
    private byte[] queued;
    private byte[] latched;

    /** The input allocation whose surface this is, or null. */
    static PhoneAllocation forSurface(Surface surface) {
        return allocations.get(surface);
    }

    static void forgetAll() {
        allocations.clear();
    }

    @Implementation
    protected Surface getSurface() {
        if ((allocation.getUsage() & Allocation.USAGE_IO_INPUT) == 0) {
            throw new android.renderscript.RSInvalidStateException("Allocation is not a surface texture.");
        }
        if (surface == null) {
            surface = new Surface(new SurfaceTexture(false));
            allocations.put(surface, this);
        }
        return surface;
    }

    /** The sensor's frame for this allocation's size; the listener hears of it on the caller's thread. */
    void queueFrame(PhoneSensor sensor, PhoneSensor.Exposure exposure) {
        int width = allocation.getType().getX();
        int height = Math.max(1, allocation.getType().getY());
        PhoneSensor.Pixels pixels = sensor.pixels(ImageFormat.YUV_420_888, width, height, exposure.gain, 95);
        ByteBuffer y = pixels.planes[0].duplicate();
        byte[] bytes = new byte[width * height];
        for (int row = 0; row < height; row++) {
            y.position(row * pixels.rowStrides[0]);
            y.get(bytes, row * width, width);
        }
        synchronized (this) {
            queued = bytes;
        }
        Allocation.OnBufferAvailableListener listener = ReflectionHelpers.getField(allocation, "mBufferNotifier");
        if (listener != null) {
            listener.onBufferAvailable(allocation);
        }
    }

    @Implementation
    protected void ioReceive() {
        synchronized (this) {
            if (queued != null) {
                latched = queued;
                queued = null;
            }
        }
    }

    @Implementation
    protected void copyTo(byte[] destination) {
        byte[] frame;
        synchronized (this) {
            frame = latched;
        }
        if (frame != null) {
            System.arraycopy(frame, 0, destination, 0, Math.min(frame.length, destination.length));
        }
    }
}
