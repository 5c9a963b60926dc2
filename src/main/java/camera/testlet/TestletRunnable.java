/*
 * Calls configureSession on its CreateSessionTestlet when run. Both kinds make the same call, so
 * the kind value has no effect here.
 */
package camera.testlet;

public final class TestletRunnable implements Runnable {
    public final int kind;
    public final CreateSessionTestlet target;

    public TestletRunnable(CreateSessionTestlet target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                target.configureSession();
                return;
            }
            default: {
                target.configureSession();
            }
        }
    }
}
