/*
 * Computes a value from the initializer's c() on the first getValue call and caches it, with
 * NotInitialized.INSTANCE marking the empty state.
 */
package app.common;

import androidx.lifecycle.E_2;

import base.Checks;

import java.io.Serializable;

public final class SynchronizedLazy implements Serializable {
   public volatile Object value;
   public E_2 initializer;
   public final Object lock;

   public SynchronizedLazy(E_2 initializer) {
      this.initializer = initializer;
      this.value = NotInitialized.INSTANCE;
      this.lock = this;
   }

   public final Object getValue() {
      Object _v1 = this.value;
      // The volatile read avoids locking once the value is set; the second check under the lock
      // stops concurrent first callers from both running c().
      if (_v1 != NotInitialized.INSTANCE) {
         return _v1;
      } else {
         synchronized (this.lock) {
            Object it = this.value;
            if (it == NotInitialized.INSTANCE) {
               E_2 init = this.initializer;
               Checks.checkNotNull(init);
               it = init.c();
               this.value = it;
               // Releases the initializer; if c() throws, both fields stay unchanged and the next
               // call retries.
               this.initializer = null;
            }

            return it;
         }
      }
   }

   @Override
   public final String toString() {
      return this.value != NotInitialized.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
   }
}
