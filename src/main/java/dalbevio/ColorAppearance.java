/*
 * Converts between sRGB colors and CAM16 appearance attributes, with a UCS form of lightness and
 * colorfulness kept alongside. fromRgb runs the forward model and fromJch builds the same
 * attributes straight from lightness, chroma and hue, both under the viewing conditions in
 * CropCalData.DEFAULT. toColor runs the inverse model under the conditions it is given, so a value
 * converted back matches its source only when those are the default ones.
 */
package dalbevio;

import android.graphics.Color;

import graphics.ColorSpaces;

// Color appearance attributes
public final class ColorAppearance {
    public final float hue;         // Hue (degrees)
    public final float brightness;  // Chroma
    public final float lightness;   // Lightness (J)
    public final float colorfulness;// UCS lightness (J*)
    public final float redGreen;    // UCS a* coordinate
    public final float yellowBlue;  // UCS b* coordinate

    public ColorAppearance(float hue, float brightness, float lightness, float colorfulness, float rg, float yb) {
        this.hue = hue;
        this.brightness = brightness;
        this.lightness = lightness;
        this.colorfulness = colorfulness;
        this.redGreen = rg;
        this.yellowBlue = yb;
    }

    /**
     * Linearizes each sRGB channel, maps it to XYZ and then to CAM16 cone responses, scales them
     * by the adaptation factors in rgbD, and compresses each with 400F/(F+27.13), keeping its
     * sign; the compressed responses yield the opponent a and b, the achromatic signal that gives
     * J, and the chroma that gives colorfulness M.
     */
    public static ColorAppearance fromRgb(int rgb) {
        CropCalData crop0 = CropCalData.DEFAULT;
        float rc = E2pPairs.linearized(Color.red(rgb));
        float gc = E2pPairs.linearized(Color.green(rgb));
        float bc = E2pPairs.linearized(Color.blue(rgb));
        float[][] rgbToXyzMat = E2pPairs.SRGB_TO_XYZ;
        float x = rc * rgbToXyzMat[0][0] + gc * rgbToXyzMat[0][1] + bc * rgbToXyzMat[0][2];
        float y = rc * rgbToXyzMat[1][0] + gc * rgbToXyzMat[1][1] + bc * rgbToXyzMat[1][2];
        float z = rc * rgbToXyzMat[2][0] + gc * rgbToXyzMat[2][1] + bc * rgbToXyzMat[2][2];
        float[] xyz = new float[]{x, y, z};
        float[][] xyzToRgbMat = E2pPairs.XYZ_TO_CAM16RGB;
        float l  = xyz[0] * xyzToRgbMat[0][0] + xyz[1] * xyzToRgbMat[0][1] + xyz[2] * xyzToRgbMat[0][2];
        float m  = xyz[0] * xyzToRgbMat[1][0] + xyz[1] * xyzToRgbMat[1][1] + xyz[2] * xyzToRgbMat[1][2];
        float s  = xyz[0] * xyzToRgbMat[2][0] + xyz[1] * xyzToRgbMat[2][1] + xyz[2] * xyzToRgbMat[2][2];
        float[] norm = crop0.rgbD;
        float lw = norm[0] * l;
        float mw = norm[1] * m;
        float sw = norm[2] * s;
        float F  = (float) Math.pow(Math.abs(lw) * crop0.fl / 100.0, 0.42);
        float F0 = (float) Math.pow(Math.abs(mw) * crop0.fl / 100.0, 0.42);
        float F1 = (float) Math.pow(Math.abs(sw) * crop0.fl / 100.0, 0.42);
        float lc = Math.signum(lw) * 400f * F / (F + 27.13f);
        float mc = Math.signum(mw) * 400f * F0 / (F0 + 27.13f);
        float sc = Math.signum(sw) * 400f * F1 / (F1 + 27.13f);
        float a  = (float) (mc * -12.0 + lc * 11.0 + sc) / 11f;
        float b  = (float) (lc + mc - sc * 2.0) / 9f;
        float u  = (20f * lc + 20f * mc + 21f * sc) / 20f;
        float p2 = (40f * lc + 20f * mc + sc) / 20f;
        // atan2 returns -180 to 180 degrees, so a negative angle is moved up by 360: -30 becomes
        // 330, keeping H in [0, 360).
        float atanDegrees = (float) Math.atan2(b, a) * 180 / 3.1415927f;
        float H;
        if (atanDegrees < 0) {
            H = atanDegrees + 360f;
        } else if (atanDegrees >= 360) {
            H = atanDegrees - 360f;
        } else {
            H = atanDegrees;
        }
        float Hrad = 3.1415927f * H / 180f;
        float At = p2 * crop0.nbb;
        float h1 = crop0.aw;// AW
        float h2 = crop0.surroundFactor;// c
        float J = (float) Math.pow(At / h1, crop0.zExponent * h2) * 100f;
        Math.sqrt(J / 100f);
        float awPlus4 = h1 + 4f;
        float ht;
        // Hues under 20.14 degrees are shifted by 360 before the eccentricity term, as the model
        // defines it; a hue of 10 uses 370.
        if (H < 20.14) {
            ht = H + 360f;
        } else {
            ht = H;
        }
        float t = (float) (Math.cos(ht * 3.141592653589793 / 180.0 + 2.0) + 3.8)
                * 0.25f * 3846.1538f * crop0.nc * crop0.ncb * (float) Math.sqrt(b * b + a * a) / (u + 0.305f);
        float t2 = (float) Math.pow(1.64 - Math.pow(0.29, crop0.backgroundRatio), 0.73) * (float) Math.pow(t, 0.9);
        float chroma = t2 * (float) Math.sqrt(J / 100.0);
        float M = crop0.flRoot * chroma;
        Math.sqrt(t2 * h2 / awPlus4);
        // UCS colorfulness M* is ln(1 + 0.0228 M) / 0.0228, the constant being the reciprocal of
        // 0.0228; red-green and yellow-blue come from M* and the hue angle.
        float df = (float) Math.log(M * 0.0228f + 1f) * 43.85965f;
        return new ColorAppearance(
                H,
                chroma,
                J,
                1.7f * J / (0.007f * J + 1f),
                df * (float) Math.cos(Hrad),
                df * (float) Math.sin(Hrad)
        );
    }

    /**
     * Builds attributes from given J, C and h without any RGB step, computing M and its UCS form
     * the same way as fromRgb.
     */
    public static ColorAppearance fromJch(float j, float c, float h) {
        CropCalData crop0 = CropCalData.DEFAULT;
        float surround = crop0.surroundFactor;
        double jRatio = j / 100.0;
        Math.sqrt(jRatio);
        float awPlus4 = crop0.aw + 4f;
        float M = crop0.flRoot * c;
        Math.sqrt(c / (float) Math.sqrt(jRatio) * crop0.surroundFactor / awPlus4);
        float mStar = (float) Math.log(M * 0.0228 + 1.0) * 43.85965f;
        double Hrad = 3.1415927f * h / 180f;
        float a = mStar * (float) Math.cos(Hrad);
        float b = mStar * (float) Math.sin(Hrad);
        return new ColorAppearance(h, c, j, 1.7f * j / (0.007f * j + 1f), a, b);
    }

    // Convert to RGB color
    public int toColor(final CropCalData crop0) {
        float hk;
        // With zero chroma or zero lightness the eccentricity term is zero, so a and b below
        // become zero and the result is achromatic.
        if (brightness != 0.0 && lightness != 0.0) {
            hk = brightness / (float) Math.sqrt(lightness / 100.0);
        } else {
            hk = 0f;
        }
        float Z2 = (float) Math.pow(hk / Math.pow(1.64 - Math.pow(0.29, crop0.backgroundRatio), 0.73), 1.1111111111111112);
        double hr = hue * 3.1415927f / 180f;
        float et = (float) (Math.cos(2.0 + hr) + 3.8) * 0.25f;
        // Inverts the lightness formula to get A / Aw, then the achromatic signal A and p2, from
        // which the opponent components are solved.
        float J = (float) Math.pow(lightness / 100.0, 1.0 / crop0.surroundFactor / crop0.zExponent);
        float A = crop0.aw * J;
        float p1 = et * 3846.1538f * crop0.nc * crop0.ncb;
        float p2 = A / crop0.nbb;
        float sh = (float) Math.sin(hr);
        float ch = (float) Math.cos(hr);
        float bVal = (0.305f + p2) * 23f * Z2 / (Z2 * 108f * sh + (11f * Z2 * ch + p1 * 23f));
        float a = ch * bVal;
        float b = bVal * sh;
        float nR = p2 * 460f;
        float nRa = (288f * b + (451f * a + nR)) / 1403f;
        float nGa = (nR - 891f * a - 261f * b) / 1403f;
        float nBa = (nR - a * 220f - b * 6300f) / 1403f;
        // Inverse compression; a response above 400 in magnitude makes the ratio negative, which
        // the max clamps to zero.
        float rBase = (float) Math.max(0.0, Math.abs(nRa) * 27.13 / (400.0 - Math.abs(nRa)));
        float nb = Math.signum(nRa);
        float scale = 100f / crop0.fl;
        float Rm = nb * scale * (float) Math.pow(rBase, 2.380952380952381);
        float gBase = (float) Math.max(0.0, Math.abs(nGa) * 27.13 / (400.0 - Math.abs(nGa)));
        float Gm = Math.signum(nGa) * scale * (float) Math.pow(gBase, 2.380952380952381);
        float bBase = (float) Math.max(0.0, Math.abs(nBa) * 27.13 / (400.0 - Math.abs(nBa)));
        float Bm = Math.signum(nBa) * scale * (float) Math.pow(bBase, 2.380952380952381);
        float[] str = crop0.rgbD;
        // Removes the adaptation scaling before mapping back to XYZ; ColorSpaces.colorFromXyz
        // builds the packed color.
        float Rc = Rm / str[0];
        float Gc = Gm / str[1];
        float Bc = Bm / str[2];
        float[][] matb = E2pPairs.CAM16RGB_TO_XYZ;
        float rp = Rc * matb[0][0] + Gc * matb[0][1] + Bc * matb[0][2];
        float gp = Rc * matb[1][0] + Gc * matb[1][1] + Bc * matb[1][2];
        float bp = Rc * matb[2][0] + Gc * matb[2][1] + Bc * matb[2][2];
        return ColorSpaces.colorFromXyz(rp, gp, bp);
    }
}
