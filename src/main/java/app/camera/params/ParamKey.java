/*
 * Wraps one parameter name; without an equals override, keys compare by identity.
 */
package app.camera.params;

public final class ParamKey {
    public final String value;

    public ParamKey(String str) {
        value = str;
    }
}
