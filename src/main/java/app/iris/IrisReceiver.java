/*
 * Empty iris service receiver that inherits all binder behaviour from IIrisServiceReceiver.Stub.
 */
package app.iris;

import com.samsung.android.camera.iris.IIrisServiceReceiver;

public final class IrisReceiver extends IIrisServiceReceiver.Stub {
}
