/*
 * Wraps a Throwable as a serializable value; two instances are equal when Checks.areEqual accepts
 * their wrapped exceptions.
 */
package app.common;

import base.Checks;

import java.io.Serializable;

public final class Failure implements Serializable {
   public final Throwable exception;

   public Failure(Throwable exception) {
      this.exception = exception;
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof Failure && Checks.areEqual(this.exception, ((Failure)other).exception);
   }

   @Override
   public final int hashCode() {
      // Requires a non-null exception, since hashCode is called on it directly.
      return this.exception.hashCode();
   }

   @Override
   public final String toString() {
      return "Failure(" + this.exception + ')';
   }
}
