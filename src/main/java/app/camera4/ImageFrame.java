/*
 * Wraps one camera Image and turns it into OpenCV Mats. toMat builds a Mat from the planes: YUV is
 * packed into one 8-bit buffer, JPEG bytes become a single row, and RAW or depth data keeps the
 * type it is given. getMat caches that Mat, and getConverted derives an 8-bit image from it per
 * format, using the static scaleBuffer that all frames share for depth masking. close releases
 * only the Image.
 */
package app.camera4;

import android.graphics.ImageFormat;
import android.media.Image;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public final class ImageFrame implements AutoCloseable {
	
	/**
	 * Static and shared by all frames. It is rebuilt only when the image size changes.
	 */
	public static Mat scaleBuffer;
	/**
	 * Optional prefix for toString; null or empty leaves it out.
	 */
	public String tag;
	public Image image;
	
	// getMat()
	public Mat bgrMat = null;
	public Mat rgbMat = null;
	
	// getConverted()
	public Mat outputMat = null;
	
	public Mat jpegMat = null;
	
	// DEPTH16 data masked to its low 13 bits, for the viewfinder
	public Mat clampedMat = null;
	
	public ImageFrame(Image image) {
		super();
		this.image = image;
	}
	
	public static Mat toMat(Image image, int type) {
        if (image.getFormat() == ImageFormat.YUV_420_888) {
            int w = image.getWidth();
            int h = image.getHeight();
            int wh = w * h;
            // The buffer holds the full Y plane plus half as many chroma bytes; for example, 4x2
            // gives 8 Y bytes and 12 in all.
            byte[] data = new byte[wh * 3 / 2];
            
            ByteBuffer plnY = getPlaneBuffer(image, 0);
            
            // When the stride is padded, getPlaneBuffer has already compacted the Y plane, so both
            // paths read w bytes per row in order.
            if (image.getPlanes()[0].getRowStride() == w) {
                plnY.get(data, 0, wh);
            } else {
                for (int i = 0; i < h; i++) {
                    plnY.get(data, i * w, w);
                }
            }
            
            int rowStrideU = image.getPlanes()[1].getRowStride();
            int pixelStrideU = image.getPlanes()[1].getPixelStride();
            int rowStrideV = image.getPlanes()[2].getRowStride();
            int pixelStrideV = image.getPlanes()[2].getPixelStride();
            
            ByteBuffer plnU = getPlaneBuffer(image, 1);
            ByteBuffer plnV = getPlaneBuffer(image, 2);
            
            // Y plane is followed by U and V samples interleaved
            for (int j = 0; j < h / 2; j++) {
                // Chroma is read with each plane's own row and pixel strides, then written U
                // before V per sample, the NV12 order. For 4x2, j=0 with i=0 and 1 fills bytes 8
                // to 11.
                for (int i = 0; i < w / 2; i++) {
                    data[wh++] = plnU.get(j * rowStrideU + i * pixelStrideU);
                    data[wh++] = plnV.get(j * rowStrideV + i * pixelStrideV);
                }
            }
            
            // h + h/2 rows of w bytes match the buffer: 4x2 gives 3 rows of 4.
            Mat mat = new Mat(h + h / 2, w, CvType.CV_8UC1);
            mat.put(0, 0, data);
            return mat;
        } else {
            ByteBuffer plnY = getPlaneBuffer(image, 0);

            if(image.getFormat() == ImageFormat.JPEG) {
                // The compressed bytes become one row of plnY.remaining() bytes, the shape
                // imdecode accepts.
                return new Mat(1, plnY.remaining(), type, plnY);
            }
            else {
            	// RAW_SENSOR and DEPTH16 are built on the plane buffer with the type that getMat
            	// passes.
            	Mat mat = new Mat( image.getHeight(), image.getWidth(), type, plnY);
            	return mat;
            }
        }
    }
	
	public static ByteBuffer getPlaneBuffer(Image image, int idx) {
        Image.Plane plane = image.getPlanes()[idx];
        int rowStride = plane.getRowStride();
        int w = image.getWidth();
        int h = image.getHeight();

        // Only the Y plane of a YUV image with padded rows is copied. For example, with w=100 and
        // rowStride=128, row i is read from offset 128*i into offset 100*i. Other planes come back
        // unchanged.
        if (image.getFormat() == ImageFormat.YUV_420_888 && rowStride != w && idx == 0) {
            ByteBuffer plnY = plane.getBuffer();
            int wh = w * h;
            ByteBuffer copyPlnY = ByteBuffer.allocateDirect(wh);
            plnY.rewind();

            byte[] buf = new byte[wh];
            for (int i = 0; i < h; i++) {
                plnY.position(i * rowStride);
                plnY.get(buf, i * w, w);
            }
            copyPlnY.put(buf);
            copyPlnY.rewind();
            
            return copyPlnY;
        }

        return plane.getBuffer();
    }
	
	/**
	 * @return the image as a Mat, created once and cached
	 */
	public Mat getMat() {
		// An unlisted format leaves bgrMat null, so each call tries again and returns null.
		if (bgrMat != null)
			return bgrMat;
		
		switch (image.getFormat()) {
		case ImageFormat.YUV_420_888:
		case ImageFormat.JPEG:
			bgrMat = toMat(image, CvType.CV_8UC1);
			break;
		case ImageFormat.RAW_SENSOR:
			bgrMat = toMat(image, CvType.CV_16UC1);
			break;
		case ImageFormat.DEPTH16:
			bgrMat = toMat(image, CvType.CV_16UC1);
			break;
		}
		
		return bgrMat;
	}
	
	/**
	 * @param alpha scale factor applied when converting raw or depth data
	 * @return the converted Mat
	 */
	public Mat getConverted(float alpha) {
		Mat matToConvert = getMat();
		
		switch (image.getFormat()) {
		case ImageFormat.YUV_420_888:
			// The YUV output is the Y plane alone as an h by w gray Mat; clone() gives it memory
			// separate from the image.
			outputMat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC1, getPlaneBuffer(image, 0)).clone();
			
			break;
		
		case ImageFormat.RAW_SENSOR:
			outputMat = new Mat();
			// Images wider than 1000 pixels go through cvtColor with code 88. Narrower ones are
			// scaled by alpha and saturate at 255.
			if (image.getWidth() > 1000) {
				Imgproc.cvtColor(matToConvert, outputMat, 88);
			} else {
				matToConvert.convertTo(outputMat, CvType.CV_8UC1, alpha);
			}
			
			break;
		
		case ImageFormat.JPEG:
			// Flag 0 decodes to a single-channel grayscale image.
			outputMat = Imgcodecs.imdecode(matToConvert, 0);
			
			break;
		case ImageFormat.DEPTH16:
			// The mask is rebuilt only when the size changes, and the old one is released first.
			if (scaleBuffer == null || scaleBuffer.rows() != image.getHeight() || scaleBuffer.cols() != image.getWidth()) {
				if (scaleBuffer != null)
					scaleBuffer.release();
				scaleBuffer = new Mat(image.getHeight(), image.getWidth(), CvType.CV_16UC1);
				scaleBuffer.setTo(new Scalar((1 << 13) - 1));
			}
			outputMat = new Mat();
			// Masks the cached getMat result in place, so later getMat calls see masked data. For
			// example, 0xE123 becomes 0x0123 (291) before scaling by alpha.
			Core.bitwise_and(matToConvert, scaleBuffer, matToConvert);
			matToConvert.convertTo(outputMat, CvType.CV_8UC1, alpha);
			
			break;
		
		}
		
		// Formats not listed leave outputMat unchanged, so it returns the previous result or null.
		return outputMat;
	}
	
	@Override
	public void close() {
		Log.d("GARLEVEL/Frame", "close");
		// Setting image to null makes a second close do nothing; the Mats are not released here.
		if (this.image != null) {
			this.image.close();
			this.image = null;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: tag "preview" with a 640x480 image at timestamp 42 gives "preview:640x480_42".
		sb.append(TextUtils.isEmpty(tag) ? "" : this.tag + ":");
		sb.append(this.image != null ? this.image.getWidth() + "x" + this.image.getHeight() + "_" + this.image.getTimestamp() : "");
		
		return sb.toString();
	}
}
