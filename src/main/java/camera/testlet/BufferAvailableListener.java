/*
 * Bridges the render allocation's buffer-ready callback to the allocation testlet, latching the
 * new buffer and waking its blocked executeImpl.
 */
package camera.testlet;

import android.renderscript.Allocation;
import android.util.Log;

public final class BufferAvailableListener implements Allocation.OnBufferAvailableListener {
  public final CaptureAllocationTestlet testlet;

  public BufferAvailableListener(CaptureAllocationTestlet captureAllocationTestlet) {
    testlet = captureAllocationTestlet;

  }

  @Override
  public final void onBufferAvailable(Allocation allocation) {
    Log.d(testlet.tag, "onBufferAvailable");
    // Latches the buffer before waking the test.
    allocation.ioReceive();
    testlet.resumeTest();
  }
}
