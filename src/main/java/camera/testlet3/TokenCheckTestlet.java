package camera.testlet3;

import android.content.Intent;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;

public final class TokenCheckTestlet extends ParameterTestlet
{

    /**
     * Instantiates a new token check testlet.
     *
     * @param cameraContext the camera context
     * @param container the container
     * @param listener the listener
     * @param statusIntent the status intent
     * @param optionMode the option mode
     */
    public TokenCheckTestlet(final CameraController cameraContext, final ViewGroup container,
            final TestletListener listener, final Intent statusIntent, final int optionMode) {

        super(cameraContext, container, listener, statusIntent, optionMode);
    }

    /**
     * Applies the token check whatever optionMode is. Every "_"-separated token must map to
     * Boolean.TRUE in mgLessFlags. An empty string splits to one empty token.
     */
    @Override 
    public final boolean isSupported(final String parameterNames) {

        for (final String cmd : parameterNames.split("_")) {
            if (!Boolean.TRUE.equals(mgLessFlags.get(cmd))) {
                return false;
            }
        }
        return true;
    }

}
