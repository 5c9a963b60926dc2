/*
 * A SensorCropCompensatorV4 whose readCalX and readCalY ignore the ROM, so each calMaps entry gets
 * 0 at offsets 622 and 626.
 */
package app.norritra;

public final class ZeroDisparitySensorCropCompensator extends SensorCropCompensatorV4 {
    @Override
    public final float readCalX(byte[] bArr) {
        return 0.0f;
    }

    @Override
    public final float readCalY(byte[] bArr) {
        return 0.0f;
    }

    public ZeroDisparitySensorCropCompensator(int i11) {
        super(i11);
    }
}
