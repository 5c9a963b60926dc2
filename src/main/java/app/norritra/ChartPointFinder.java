/*
 * Adjusts the chart feature detection of CameraTestUtils according to a mode fixed at
 * construction. Mode 1 raises low bezel thresholds, and mode 0 changes how centres and edge pairs
 * are found. Each edge finder scans a single row or column of an OpenCV Mat, reading the first
 * channel. The scan starts just past the given point and moves back toward index 0. It records the
 * first dark pixel that has a bright neighbour before it, then the matching step back to bright.
 * Mode 0 retries at doubling offsets until it finds a narrow pair; other modes scan once. Each
 * edge pair is returned packed into a Point.
 */
package app.norritra;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.media.session.CameraTestUtils;
import android.util.Log;

import org.opencv.core.Mat;

public final class ChartPointFinder extends CameraTestUtils {
    /**
     * Selects the behaviour of every override: findBezel has its own branch for 1, the other
     * methods have one for 0, and any other value takes the default branches.
     */
    public final int mode;

    public ChartPointFinder(int mode) {
        this.mode = mode;
    }

    @Override // CameraTestUtils
    public Rect findBezel(int x, int y, Mat mat, int offset, double avgValue) {
        double threshold;
        switch (this.mode) {
            case 1:
                // Clamps the threshold to at least 130, so avgValue 95 becomes 130 while avgValue
                // 150 stays 150.
                if (avgValue < 130.0d) {
                    threshold = 130.0d;
                    Log.i("GARLEVEL/NormalChart", "findBezel avgValue(" + avgValue + ") is too small. set to 130");
                } else {
                    threshold = avgValue;
                }
                return super.findBezel(x, y, mat, offset, threshold);
            default:
                return super.findBezel(x, y, mat, offset, avgValue);
        }
    }

    @Override // CameraTestUtils
    public final Point findCentre(Rect rect, int defaultX, int defaultY, boolean atEdge) {
        switch (this.mode) {
            // Without atEdge, mode 0 extends right and bottom by one rect width and height; with
            // atEdge it uses right and bottom as they are. E.g. left 100, right 120, top 50,
            // bottom 60, not at edge, gives (140, 70).
            case 0:
                Point point = new Point(0, 0);
                point.x = rect.right + (atEdge ? 0 : rect.right - rect.left);
                point.y = atEdge ? rect.bottom : rect.bottom + (rect.bottom - rect.top);
                // A zero on either side of an axis counts as not found, and that axis falls back
                // to its default.
                if (rect.right == 0 || rect.left == 0) {
                    point.x = defaultX;
                }
                if (rect.bottom == 0 || rect.top == 0) {
                    point.y = defaultY;
                }
                Log.i("GARLEVEL/ChessChart", "findCenter center : (" + point.x + ", " + point.y + ")");
                return point;
            default:
                // Same as mode 0 without atEdge (2 * right - left and 2 * bottom - top), so atEdge
                // is ignored here.
                Point point2 = new Point(0, 0);
                point2.x = (rect.right * 2) - rect.left;
                point2.y = (rect.bottom * 2) - rect.top;
                if (rect.right == 0 || rect.left == 0) {
                    point2.x = defaultX;
                }
                if (rect.bottom == 0 || rect.top == 0) {
                    point2.y = defaultY;
                }
                return point2;
        }
    }

    @Override // CameraTestUtils
    public final Point findLeftRightEdges(int x, int y, Mat mat, int offset, double threshold) {
        boolean found;
        int right = 0;
        int left = 0;
        switch (this.mode) {
            case 0:
                // rowOffset is how far above y the scanned row lies, and it doubles after each
                // failed row. E.g. offset 3 and y 40 try rows 37, 34, 28 and 16, then stop.
                int rowOffset = offset;
                boolean done = false;
                while (y - rowOffset > 0 && !done) {
                    // Starts two columns right of x and walks left; col stays above 0, so col - 1
                    // is always a valid index.
                    int col = x + 2;
                    while (col > 0 && y >= rowOffset) {
                        // Right edge: the first column below threshold whose left neighbour is at
                        // or above it.
                        if (mat.get(y - rowOffset, col)[0] < threshold && mat.get(y - rowOffset, col - 1)[0] >= threshold && right == 0) {
                            right = col;
                        }
                        // Left edge: a later column above threshold whose left neighbour is at or
                        // below it, found at least 6 columns left of right.
                        if (mat.get(y - rowOffset, col)[0] > threshold && mat.get(y - rowOffset, col - 1)[0] <= threshold && right != 0 && left == 0 && right - col > 5) {
                            left = col;
                        }
                        if (right != 0 && left != 0) {
                            break;
                        }
                        col--;
                    }
                    // A pair is accepted only when both edges exist and lie fewer than 20 columns
                    // apart. Otherwise both are cleared, so a search that runs out of rows returns
                    // (0, 0).
                    if (right == 0 || left == 0 || right - left >= 20) {
                        // no usable edge pair on this row: double the offset and retry
                        rowOffset += rowOffset;
                        left = 0;
                        right = 0;
                        found = done;
                    } else {
                        found = true;
                    }
                    // On a failed row, the logged offset is already the doubled one.
                    Log.d("GARLEVEL/ChessChart", "findLeftRight offset = " + rowOffset + "  right = " + right + " left = " + left);
                    done = found;
                }
                // Packed as x = left column, y = right column.
                return new Point(left, right);
            default:
                // Single pass on row y - offset using the same edge rules. Nothing is scanned when
                // y is less than offset, which gives (0, 0).
                for (int col = x + 2; col > 0 && y >= offset; col--) {
                    if (mat.get(y - offset, col)[0] < threshold && mat.get(y - offset, col - 1)[0] >= threshold && right == 0) {
                        right = col;
                    }
                    if (mat.get(y - offset, col)[0] > threshold && mat.get(y - offset, col - 1)[0] <= threshold && right != 0 && left == 0 && right - col > 5) {
                        left = col;
                    }
                    if (right != 0 && left != 0) {
                        break;
                    }
                }
                return new Point(left, right);
        }
    }

    @Override // CameraTestUtils
    public final Point findTopBottomEdges(int x, int y, Mat mat, int offset, double threshold) {
        boolean found;
        int bottom = 0;
        int top = 0;
        switch (this.mode) {
            case 0:
                boolean done = false;
                int colOffset = offset;
                // Column counterpart of the horizontal search: it scans column x - colOffset from
                // row y + 2 upward and doubles colOffset after each failure.
                while (x - colOffset > 0 && !done) {
                    int row = y + 2;
                    while (row > 0 && x >= colOffset) {
                        if (mat.get(row, x - colOffset)[0] < threshold && mat.get(row - 1, x - colOffset)[0] >= threshold && bottom == 0) {
                            bottom = row;
                        }
                        // Here top must lie at least 5 rows above bottom, one fewer than the
                        // default branch and the horizontal search require.
                        if (mat.get(row, x - colOffset)[0] > threshold && mat.get(row - 1, x - colOffset)[0] <= threshold && bottom != 0 && top == 0 && bottom - row > 4) {
                            top = row;
                        }
                        if (bottom != 0 && top != 0) {
                            break;
                        }
                        row--;
                    }
                    // The same 20-pixel width limit applies, and a search that runs out of columns
                    // returns (0, 0).
                    if (bottom == 0 || top == 0 || bottom - top >= 20) {
                        // no usable edge pair on this column: double the offset and retry
                        colOffset += colOffset;
                        top = 0;
                        bottom = 0;
                        found = done;
                    } else {
                        found = true;
                    }
                    Log.d("GARLEVEL/ChessChart", "findTopBottom offset = " + colOffset + "  bottom = " + bottom + " top = " + top);
                    done = found;
                }
                // Packed as x = top row, y = bottom row.
                return new Point(top, bottom);
            default:
                // Single pass on column x - offset, with top required to lie at least 6 rows above
                // bottom.
                for (int row = y + 2; row > 0 && x >= offset; row--) {
                    if (mat.get(row, x - offset)[0] < threshold && mat.get(row - 1, x - offset)[0] >= threshold && bottom == 0) {
                        bottom = row;
                    }
                    if (mat.get(row, x - offset)[0] > threshold && mat.get(row - 1, x - offset)[0] <= threshold && bottom != 0 && top == 0 && bottom - row > 5) {
                        top = row;
                    }
                    if (bottom != 0 && top != 0) {
                        break;
                    }
                }
                return new Point(top, bottom);
        }
    }
}
