package callback;

/**
 * Registered in ShockDetector.listeners. On a shock the detector marks the capture of each
 * listener, a NorritraCaptureTestlet, as failed.
 */
public interface ShockListener {
}
