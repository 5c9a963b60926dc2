/*
 * Builds a Bundle from a stored bundle, c_2, plus the entries of map c held by the G_2 that d.a()
 * returns. The registry given to the constructor is kept in a, and d wraps an E_2 built from the
 * owner. Each call to a() starts from a fresh Bundle.
 */
package androidx.lifecycle;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

public final class F_2 implements d0.c {

    public final h1.d_2 d;
    public final d0.d_2 a;
    public boolean b;

    public F_2(d0.d_2 savedStateRegistry, androidx.fragment.app.p owner) {
        p1.c.e(savedStateRegistry, "savedStateRegistry");
        this.a = savedStateRegistry;
        this.d = new h1.d_2(new E_2(owner));
    }

    /**
     * Optional bundle whose mappings are copied first into every result of a(); when null, nothing
     * is added from it.
     */
    public Bundle c_2;

    @Override
    public final Bundle a() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.c_2;
        if(bundle2 != null) {
            bundle.putAll(bundle2);
        }

        // Only an empty map reaches the branch that resets b to false and returns the bundle.
        Iterator it = ((G_2) this.d.a()).c.entrySet().iterator();
        if(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String string = (String)entry.getKey();
            A.a_2.s(entry.getValue());
            throw new NullPointerException();
        } else {
            this.b = false;
            return bundle;
        }
    }
}
