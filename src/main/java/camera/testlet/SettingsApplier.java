/*
 * BiConsumer whose behaviour depends on kind: kinds 0 and 1 copy non-null key/value pairs into a
 * CaptureRequest.Builder, and any other kind checks values in a Map against expected integers for
 * a CdrTestlet.
 */
package camera.testlet;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import app.camera.constants.SemCaptureKeys;
import camera.testlet3.CdrTestlet;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

public final class SettingsApplier implements BiConsumer {
  public final Object request;
  public final Object target;
  public final int kind;

  public SettingsApplier(BaseTestlet baseTestlet, Object obj, int kind) {
    this.kind = kind;
    this.target = baseTestlet;
    this.request = obj;
  }

  public SettingsApplier(CaptureRequest.Builder builder, LinkedHashSet linkedHashSet) {
    kind = 1;
    request = builder;
    target = linkedHashSet;
  }

  @Override
  public final void accept(Object obj, Object obj1) {
    switch (kind) {
      case 0: {
        CaptureRequest.Key key = (CaptureRequest.Key) obj;
        // kind 0 requires the target to be a CaptureDualTestlet, or this cast throws.
        CaptureDualTestlet dualTestlet = (CaptureDualTestlet) target;
        if (obj1 != null) {
          SemCaptureKeys.setKeyValue((CaptureRequest.Builder) request, null, key, obj1);
        }
        break;
      }
      case 1: {
        CaptureRequest.Key key = (CaptureRequest.Key) obj;
        if (obj1 != null) {
          // kind 1 also passes the LinkedHashSet to setKeyValue.
          SemCaptureKeys.setKeyValue((CaptureRequest.Builder) request, (Set) target, key, obj1);
        }
        break;
      }
      default: {
        String s = (String) obj;
        Integer value = (Integer) obj1;
        CdrTestlet testlet = (CdrTestlet) target;
        // Objects.equals treats two nulls as a match; a mismatch for name n appends _n to cdrMode,
        // e.g. base becomes base_n.
        if (!Objects.equals(((Map) request).get(s), value)) {
          Log.e(testlet.tag, "i2c error " + s);
          testlet.cdrMode += "_" + s;
        }
        break;
      }
    }
  }
}
