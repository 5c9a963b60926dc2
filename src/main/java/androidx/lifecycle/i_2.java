/*
 * Walks every entry in an owner's store and attaches any controller that is not yet attached to
 * the owner's lifecycle, then calls f on the owner's registry when the store is non-empty. The
 * owner must implement K_2, which supplies the store through c(). Its b() supplies the registry
 * and d() the lifecycle.
 */
package androidx.lifecycle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class i_2 implements d0.b_2 {
    public final void a(d0.f_2 owner) {
        // Owners that do not implement K_2 are rejected with IllegalStateException before the
        // store or registry is read.
        if(!(owner instanceof K_2)) {
            throw new IllegalStateException("Internal error: OnRecreation should be registered only on components that implement ViewModelStoreOwner");
        }
        J_2 store = ((K_2) owner).c();
        d0.d_2 savedRegistry = owner.b();

        // Iterates over a copy of the key set, so changes made to store.a during the loop cannot
        // disturb the iterator.
        Iterator<String> iterator = new HashSet<>(store.a.keySet()).iterator();
        while(iterator.hasNext()) {
            H_2 entry = (H_2) store.a.get(iterator.next());
            s_2 lifecycle = owner.d();
            HashMap state = entry.a;
            Object obj;
            // An entry with a null map has no controller; otherwise the tagged value is read while
            // holding that map's lock.
            if(state == null) {
                obj = null;
            } else {
                synchronized (state) {
                    obj = entry.a.get("androidx.lifecycle.savedstate.vm.tag");
                }
            }
            SavedStateHandleController attached = (SavedStateHandleController) obj;
            // Only a controller whose b flag is still false is marked attached and then registered
            // on the lifecycle, so registration happens once per controller.
            if(attached != null && !attached.b) {
                if (attached.b) {
                    throw new IllegalStateException("Already attached to lifecycleOwner");
                }
                attached.b = true;
                lifecycle.a(attached);
                throw null;
            }
        }
        // f is called on the registry only when the store holds at least one entry; an empty store
        // leaves the registry untouched.
        if(!new HashSet<String>(store.a.keySet()).isEmpty()) {
            savedRegistry.f();
        }
    }
}
