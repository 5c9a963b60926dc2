// Stand-in for the buffer queue between the phone's camera and an ImageReader: frames the sensor queues
// to the reader's surface come out of acquireNextImage/acquireLatestImage with their planes (JPEG 1
// plane; YUV_420_888 3 planes, chroma pixel stride 2; RAW_SENSOR and DEPTH16 1 plane, pixel stride 2;
// RAW10 1 packed plane) and the frame's sensor timestamp. Extends Robolectric's ShadowImageReader; its
// pickers (PhoneShadowProvider) put it before Robolectric's graphics-mode choice.
package phone;

import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(value = ImageReader.class, isInAndroidSdk = false)
public class PhoneImageReader extends ShadowImageReader {
    private static final int ACQUIRE_NO_BUFS = 1;
    private static final Map<Surface, PhoneImageReader> readers = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    ImageReader reader;

    private final ArrayDeque<Frame> pending = new ArrayDeque<>();
    private volatile boolean closed;

    /** One queued buffer: the sensor's pixels for this reader's format and size, and when. */
    static final class Frame {
        final PhoneSensor.Pixels pixels;
        final long timestamp;

        Frame(PhoneSensor.Pixels pixels, long timestamp) {
            this.pixels = pixels;
            this.timestamp = timestamp;
        }
    }

    public static final class Picker implements ShadowPicker<Object> {
        @Override
        public Class<?> pickShadowClass() {
            return PhoneImageReader.class;
        }
    }

    public static final class SurfaceImagePicker implements ShadowPicker<Object> {
        @Override
        public Class<?> pickShadowClass() {
            return PhoneSurfaceImage.class;
        }
    }

    /** The reader whose surface this is, or null. */
    static PhoneImageReader forSurface(Surface surface) {
        return readers.get(surface);
    }

    static void forgetAll() {
        readers.clear();
    }

    @Implementation
    @Override
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        readers.put(surface, this);
        return surface;
    }

    @Implementation
    @Override
    protected void close() {
        closed = true;
        synchronized (pending) {
            pending.clear();
        }
        super.close();
    }

    /**
     * The sensor fills a buffer for this reader and queues it; onImageAvailable follows on the
     * reader's handler. When the consumer keeps maxImages buffers waiting, the oldest is dropped.
     */
    void queueFrame(PhoneSensor sensor, PhoneSensor.Exposure exposure, long timestamp, int jpegQuality) {
        if (closed) {
            return;
        }
        PhoneSensor.Pixels pixels = sensor.pixels(reader.getImageFormat(), reader.getWidth(), reader.getHeight(), exposure.gain, jpegQuality);
        synchronized (pending) {
            if (pending.size() >= Math.max(1, reader.getMaxImages())) {
                pending.poll();
            }
            pending.add(new Frame(pixels, timestamp));
        }
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
    }

    @Implementation(minSdk = 34, methodName = "nativeImageSetup")
    @Override
    protected int nativeImageSetupFromU(Image image) {
        synchronized (pending) {
            if (pending.isEmpty()) {
                return ACQUIRE_NO_BUFS;
            }
            int status = super.nativeImageSetupFromU(image);
            if (status == 0) {
                Frame frame = pending.poll();
                PhoneSurfaceImage surfaceImage = Shadow.extract(image);
                surfaceImage.frame = frame;
                surfaceImage.setTimeStamp(frame.timestamp);
            }
            return status;
        }
    }

    /** The image side: planes over the frame's buffers, each image with its own positions. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class PhoneSurfaceImage extends ShadowSurfaceImage {
        @RealObject
        Object image;

        Frame frame;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ReflectiveOperationException {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", true, image.getClass().getClassLoader());
            int count = frame == null ? 0 : frame.pixels.planes.length;
            Object planes = Array.newInstance(planeClass, count);
            Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            for (int i = 0; i < count; i++) {
                ByteBuffer buffer = frame.pixels.planes[i].duplicate();
                Array.set(planes, i, constructor.newInstance(image, frame.pixels.rowStrides[i], frame.pixels.pixelStrides[i], buffer));
            }
            return planes;
        }

        /** The planes' buffers belong to the sensor's cache; closing the image only lets go of them. */
        @Implementation
        protected void clearSurfacePlanes() {
            Object[] planes = ReflectionHelpers.getField(image, "mPlanes");
            if (planes != null) {
                for (Object plane : planes) {
                    ReflectionHelpers.setField(plane, "mBuffer", null);
                }
            }
        }
    }
}
