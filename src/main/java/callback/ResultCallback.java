package callback;

/**
 * Implemented by CameraBaseActivity, which the fragment and testlets reach through it, and the
 * callback of the font loading in ResourceHolder/TypefaceLoader. The activity implements none of
 * the methods, so they do nothing unless overridden.
 */
public interface ResultCallback {
    default void onResult(int id, Object item) {
    }

    default void onFailed() {
    }

    default void onFailure() {
        onFailed();
    }
}
