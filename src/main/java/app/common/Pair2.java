/*
 * Holds two values as an immutable, serializable pair, equal when both components match under
 * Checks.areEqual and printed as (first, second).
 */
package app.common;

import base.Checks;

import java.io.Serializable;

public final class Pair2<A, B> implements Serializable {
   public final A first;
   public final B second;

   public Pair2(A first, B second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof Pair2) {
         Pair2<?, ?> pair = (Pair2<?, ?>)other;
         return Checks.areEqual(this.first, pair.first) && Checks.areEqual(this.second, pair.second);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      int secondHash = 0;
      Object value = this.first;
      int firstHash = value == null ? 0 : value.hashCode();
      value = this.second;
      if (value != null) {
         secondHash = value.hashCode();
      }

      // Null components hash as 0, giving firstHash * 31 + secondHash, so hashes 1 and 2 give 33
      // and (null, null) gives 0.
      return firstHash * 31 + secondHash;
   }

   @Override
   public final String toString() {
      return "(" + this.first + ", " + this.second + ')';
   }
}
