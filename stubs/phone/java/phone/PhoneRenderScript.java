// Stand-in for the phone's RenderScript driver (the native side of android.renderscript): a context,
// and ids for elements, types and allocations, so that RenderScript.create, Element, Type.Builder and
// Allocation.createTyped work as on the phone; copyFrom and copyTo (arrays, Bitmap) move an allocation's
// bytes. The camera's frames to an input allocation are PhoneAllocation's; kernels are not run here: the
// program computes its kernels in Java. Registered in PhoneShadowProvider.
package phone;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.renderscript.RenderScriptCacheDir;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = RenderScript.class, isInAndroidSdk = false)
public class PhoneRenderScript {
    private static final int MESSAGE_NONE = 0;

    private static final AtomicLong ids = new AtomicLong(0x1000);
    /** Allocation id -> its bytes (null until written). */
    private static final Map<Long, byte[]> allocations = new ConcurrentHashMap<>();

    static void forgetAll() {
        allocations.clear();
    }

    @Implementation
    protected long nDeviceCreate() {
        return ids.incrementAndGet();
    }

    @Implementation
    protected long rsnContextCreate(long device, int flags, int sdkVersion, int contextType) {
        return ids.incrementAndGet();
    }

    /** The code cache directory that the phone's process start gives RenderScript. */
    @Implementation
    protected static synchronized String getCachePath() {
        File dir = ReflectionHelpers.getStaticField(RenderScriptCacheDir.class, "mCacheDir");
        if (dir == null) {
            dir = RuntimeEnvironment.getApplication().getCodeCacheDir();
            RenderScriptCacheDir.setupDiskCache(dir);
        }
        File cache = new File(dir, "com.android.renderscript.cache");
        cache.mkdirs();
        return cache.getAbsolutePath();
    }

    /** The context's message thread polls the driver's queue: no script messages come here. */
    @Implementation
    protected int nContextPeekMessage(long context, int[] subIdAndSize) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return MESSAGE_NONE;
    }

    @Implementation
    protected long rsnElementCreate(long context, long dataType, int dataKind, boolean normalized, int vectorSize) {
        return ids.incrementAndGet();
    }

    @Implementation
    protected long rsnTypeCreate(long context, long element, int x, int y, int z, boolean mipmaps, boolean faces, int yuv) {
        return ids.incrementAndGet();
    }

    @Implementation
    protected long rsnAllocationCreateTyped(long context, long type, int mipmaps, int usage, long pointer) {
        return ids.incrementAndGet();
    }

    @Implementation
    protected void rsnAllocationRead(long context, long allocation, Object array, int dataType, int elementSize, boolean padding) {
        // Unlike the driver, which copies out the allocation's memory, an allocation never written
        // here leaves the array unchanged, and only as many elements as both hold are copied;
        // dataType, elementSize and padding are ignored.
        byte[] bytes = allocations.get(allocation);
        if (bytes == null) {
            return;
        }
        ByteBuffer source = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (array instanceof byte[]) {
            source.get((byte[]) array, 0, Math.min(((byte[]) array).length, bytes.length));
        } else if (array instanceof short[]) {
            source.asShortBuffer().get((short[]) array, 0, Math.min(((short[]) array).length, bytes.length / 2));
        } else if (array instanceof int[]) {
            source.asIntBuffer().get((int[]) array, 0, Math.min(((int[]) array).length, bytes.length / 4));
        } else if (array instanceof float[]) {
            source.asFloatBuffer().get((float[]) array, 0, Math.min(((float[]) array).length, bytes.length / 4));
        }
    }

    @Implementation
    protected void rsnAllocationData1D(long context, long allocation, int offset, int mip, int count, Object array, int sizeBytes,
            int dataType, int elementSize, boolean padding) {
        // The offset and count are ignored: the whole array replaces the allocation's bytes, where
        // the driver writes only that range.
        write(allocation, array);
    }

    @Implementation
    protected void rsnAllocationData2D(long context, long allocation, int xOffset, int yOffset, int mip, int face, int width, int height,
            Object array, int sizeBytes, int dataType, int elementSize, boolean padding) {
        // The offsets, width and height are ignored as well: the whole array replaces the
        // allocation's bytes.
        write(allocation, array);
    }

    /** RGBA allocations fill the bitmap pixel by pixel; one byte per pixel gives grey. */
    @Implementation
    protected void rsnAllocationCopyToBitmap(long context, long allocation, Bitmap bitmap) {
        // An allocation never written leaves the bitmap unchanged here.
        byte[] bytes = allocations.get(allocation);
        if (bytes == null) {
            return;
        }
        int count = bitmap.getWidth() * bitmap.getHeight();
        int step = bytes.length >= count * 4 ? 4 : 1;
        int[] argb = new int[count];
        for (int i = 0; i < count && (i + 1) * step <= bytes.length; i++) {
            int r = bytes[i * step] & 0xff;
            int g = step == 4 ? bytes[i * step + 1] & 0xff : r;
            int b = step == 4 ? bytes[i * step + 2] & 0xff : r;
            int a = step == 4 ? bytes[i * step + 3] & 0xff : 0xff;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private static void write(long allocation, Object array) {
        ByteBuffer out;
        if (array instanceof byte[]) {
            allocations.put(allocation, ((byte[]) array).clone());
            return;
        } else if (array instanceof short[]) {
            out = ByteBuffer.allocate(((short[]) array).length * 2).order(ByteOrder.LITTLE_ENDIAN);
            out.asShortBuffer().put((short[]) array);
        } else if (array instanceof int[]) {
            out = ByteBuffer.allocate(((int[]) array).length * 4).order(ByteOrder.LITTLE_ENDIAN);
            out.asIntBuffer().put((int[]) array);
        } else if (array instanceof float[]) {
            out = ByteBuffer.allocate(((float[]) array).length * 4).order(ByteOrder.LITTLE_ENDIAN);
            out.asFloatBuffer().put((float[]) array);
        } else {
            // Arrays of other types, such as long[] or double[], are dropped, so the allocation
            // keeps its earlier bytes.
            return;
        }
        allocations.put(allocation, out.array());
    }
}
