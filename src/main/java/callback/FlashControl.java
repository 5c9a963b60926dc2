package callback;

/**
 * A testlet whose flash can be switched on or off by HardwareMegaTestlet.
 */
public interface FlashControl {
    void setFlashEnable(boolean enabled);
}
