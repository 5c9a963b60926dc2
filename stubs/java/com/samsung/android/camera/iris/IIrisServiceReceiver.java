// Stand-in for the phone vendor's iris service callback binder interface
// com.samsung.android.camera.iris.IIrisServiceReceiver, which this host lacks. It declares no calls:
// no caller uses any, and a plain phone has no iris service to call it.
package com.samsung.android.camera.iris;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IIrisServiceReceiver extends IInterface {

    abstract class Stub extends Binder implements IIrisServiceReceiver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
