package app.norritra;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

/** The tilt alignment finds the chart's chess corner through these scans of the frame. */
@RunWith(RobolectricTestRunner.class)
public class ChartPointFinderTest {
    @BeforeClass
    public static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** A chess chart of 20-pixel cells: grey (110) cells where row + column is even, white (200) elsewhere. */
    private static Mat chessChart() {
        Mat mat = new Mat(120, 120, CvType.CV_8UC1, new Scalar(200));
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {
                if ((row + col) % 2 == 0) {
                    mat.submat(row * 20, row * 20 + 20, col * 20, col * 20 + 20).setTo(new Scalar(110));
                }
            }
        }
        return mat;
    }

    @Test
    public void theBezelAroundTheScanPointGivesTheChessCornerWithADimAverageRaisedTo130() {
        ChartPointFinder finder = new ChartPointFinder(1);
        // An average of 95 would read every cell as bright; mode 1 raises it to 130.
        Rect bezel = finder.findBezel(70, 70, chessChart(), 3, 95.0d);
        assertEquals(new Rect(40, 40, 60, 60), bezel);
        assertEquals(new Point(80, 80), finder.findCentre(bezel, 70, 70, false));
    }

    @Test
    public void aChartWithoutEdgesFallsBackToTheScanPoint() {
        ChartPointFinder finder = new ChartPointFinder(1);
        Mat flat = new Mat(120, 120, CvType.CV_8UC1, new Scalar(200));
        Rect bezel = finder.findBezel(70, 70, flat, 3, 150.0d);
        assertEquals(new Rect(0, 0, 0, 0), bezel);
        assertEquals(new Point(70, 70), finder.findCentre(bezel, 70, 70, false));
    }
}
