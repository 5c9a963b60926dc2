/*
 * Creates an extras object seeded with every entry of another one, copied into its own values map
 * after a non-null check on the source.
 */
package app.bundle;

import kotlin.jvm.internal.Intrinsics;

public final class CopiedExtras extends BaseExtras {
    public CopiedExtras(BaseExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        this.values.putAll(initialExtras.values);
    }
}
