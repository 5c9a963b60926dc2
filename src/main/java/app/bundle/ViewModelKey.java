/*
 * Holds a target class together with a factory; the constructor always fills the factory from the
 * static C_2.b field, whatever class is given.
 */
package app.bundle;

import androidx.lifecycle.C_2;

import o1.k_2;

public final class ViewModelKey {
    public final Class targetClass;
    public final k_2 storeFactory;

    public ViewModelKey(Class targetClass) {
        C_2 defaultFactory = C_2.b;
        this.targetClass = targetClass;
        this.storeFactory = defaultFactory;
    }
}
