/*
 * Holds one device's camera test settings as public fields and fills them from XML.
 * readInternalDefaultXml first restores the defaults in ResetFeatureValue, then applies the
 * bundled modelfeature resource. readUserXml applies a file on external storage on top of the
 * current values without resetting them. Both readers pass each start tag to getValue, which
 * matches attribute 0 against a setting name and converts attribute 1 with StringToBoolean,
 * StringToInt or StringToArrayInt. Order matters: running the bundled read after the user read
 * wipes the user overrides. Other code reads the fields directly, and FeatureValueCheck logs them.
 */
package com.sec.android.app.camera;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;

import com.sec.factory.camera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each public field is one setting that callers read directly. Its declared initializer is the
 * value for an instance built with the no-arg constructor, while ResetFeatureValue holds the
 * values that every readInternalDefaultXml starts from.
 */
public class Feature {
	/**
	 * Set only by the Context constructor; readInternalDefaultXml dereferences it to reach
	 * resources, so it must be non-null before that method runs.
	 */
	Context mContext;
	private static final String TAG = "testFeature";
	
	//for camera
	public boolean FLASH_EXIST = true;
	public boolean SUPPORT_AF_R = true;
	public boolean SUPPORT_FOCUS_INFINITY = false;
	public boolean	SUPPORT_ZOOM_R = true;
	public boolean FIX_CAMERA_DISPLAY_ORIENTATION = false;
	public String  PICTURE_RESOLUTION_F ="640x480";
	public String  PICTURE_RESOLUTION_R ="640x480";
	public boolean SET_MAX_SUPPORTED_PICTURE_SIZE = true;
	public boolean SET_SURFACE_VIEW_FINDER = true;
	public int PREVIEW_WIDTH = 640;
	public int PREVIEW_HEIGHT = 480;
	public int DATA_OUTPUT_PARALLEL = 0;
	public int DATA_OUTPUT_MIPI = 1;
	/**
	 * This field and BACK_CAMERA_OUTPUT copy the int held in DATA_OUTPUT_MIPI when the object is
	 * built; a later XML entry that changes DATA_OUTPUT_MIPI leaves them unchanged, so each must
	 * be set by its own entry.
	 */
	public int FRONT_CAMERA_OUTPUT = DATA_OUTPUT_MIPI;
	public int BACK_CAMERA_OUTPUT = DATA_OUTPUT_MIPI;
	public boolean DISPLAY_EXTERNAL_ISP = false;
	public boolean REAR_INTERNAL_ISP = false;
	public boolean REAR_QCLOADED_ISP = true;
	public boolean FRONT_INTERNAL_ISP = true;
	/**
	 * Declared true, but ResetFeatureValue sets it to false, so any instance that has run
	 * readInternalDefaultXml starts from false unless the XML sets it;
	 * CHECK_CAMCORDER_PREVIEW_TEST and CHECK_CAMCORDER_RECORDING_TEST behave the same way.
	 */
	public boolean FRONT_LOADED_FIRMWARE = true;
	public boolean INTERNAL_ISP = true;
	public boolean CHECK_ISP_CORE_VOLTAGE = true;
	public int DURATION_FIRMWARE_UPDATE = 20000;
	public int DURATION_DUMP = 20000;
	public boolean  NO_FIRMWARE_UPDATE_IN_USER = false;
	public boolean SUPPORT_CAMERA_HARD_KEY = false;
	
	public boolean CHECK_CAMCORDER_PREVIEW_TEST = true;
	/**
	 * Rows of {width, height}; a TEST_RESOLUTION entry replaces the whole array through
	 * StringToArrayInt, so the row count follows the XML, for example two rows from four numbers.
	 */
	public int[][] TEST_RESOLUTION =	{	{1280, 720},	};
	public int[][] OIS_TEST_RESOLUTION = {  {1920, 1280},   };
	
	public int SELF_TEST_FRONT_CAMERA_MODE = 2;
	public int SELF_TEST_FRONT_CAMERA_MAX_FPS = 15000;
	public int SELF_TEST_FRONT_CAMERA_MIN_FPS = 15000;
	public int SELF_TEST_FRONT_CAMERA_PREIVEW_W = 352;
	public int SELF_TEST_FRONT_CAMERA_PREIVEW_H = 288;
	public int SELF_TEST_FRONT_CAMERA_PICTURE_W = 640;
	public int SELF_TEST_FRONT_CAMERA_PICTURE_H = 480;
	
	public boolean CHECK_CAMCORDER_RECORDING_TEST = true;
	public boolean CHECK_POSTVIEW_TEST = false;
	public boolean SKIP_POSTVIEW_REAR = false;
	public boolean SKIP_POSTVIEW_FRONT = false;
	public int CAMCORDER_PREVIEW_FPS_MIN = 7000;
	public int CAMCORDER_PREVIEW_FPS_MAX = 30000;
	public boolean LCD_ORIENTATION_LANDSCAPE =  false;
	public boolean SET_PARAM_PICTURE_ROTATION = false;	
	public boolean DELAYED_START_PREVIEW =  false;
	public boolean CHECK_USER_FIRMWARE_FILE_DISABLE = false;
	public boolean CAMERA_FIRMWARE_UPDATE_BOOTING = false;
	public boolean CAMERA_FIXED_MEDIARECORDER_PROFILE = false;
	/**
	 * Evaluated in int arithmetic as 17000000, well inside int range.
	 */
	public int FIXED_VIDEO_ENCODING_BITRATE = 17 * 1000000;
	public int FIXED_AUDIO_ENCODING_BITRATE = 128000;
	public int FIXED_AUDIO_CHANNELS = 2;
	public int FIXED_AUDIO_SAMPLINGRATE = 48000;
	
	public boolean JF_FIRMWARE_FORCE_UPDATE = false;
	public boolean CAMCORDER_SUPPORT_WIDE_RESOLUTION = false;
	public boolean NO_FIRMWARE_TYPE_FILE = false;
	public boolean DEFAULT_FIRMWARE_UPDATE = false;
	public int DURATION_COMPANION_FIRMWARE_UPDATE = 20000;
	public boolean CAMERA_NO_TRANSITION_ANIMATION = false;
	public boolean CAMERA_USE_DI_CAMERAFIRMWARE = false;
	
	public boolean CHECK_LOW_LIGHT_CAPTURE_TEST = false;
	public boolean CHECK_LOW_LIGHT_CAPTURE_TEST_FRONT = false;
	public boolean CAMERA_BOOST_ENABLE = false;
	
	public boolean SUPPORT_PHASE_AF = false;
	public int SHUTTER_DELAY_TIME = 200;
	public boolean NOT_SUPPORT_AUTO_ANTIBANDING = false;
	public boolean FACTORY_CAMERA_FIX_RESOLUTION_640X480 = false;
	public boolean CROP_CAMCORDER_PREVIEW_ENABLE = false;
	public boolean SET_CAMCORDER_VIDEO_SIZE = false;
	public boolean CHECK_CAMERA_LATEST_MODULE = false;
	public boolean CHECK_OIS_TEST = false;
	public int LAUNCHING_POSTVIEW_DELAY_TIME = 0;
	public boolean NO_CANCEL_FOCUS = false;
	public boolean NO_VENDOR_ID = false;
	
	public boolean CAMERA_FEATURE_END = false;

	/**
	 * Loads the bundled settings at once. Any exception that escapes readInternalDefaultXml, such
	 * as a NumberFormatException from a malformed number, is printed and swallowed here, leaving
	 * the fields as far as parsing got.
	 */
	public Feature(Context context) {
		mContext = context;
		Log.i(TAG,"Feature.Feature(context)");
		try {
			readInternalDefaultXml();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves mContext null and the fields at their declared initializers; readInternalDefaultXml
	 * needs a Context, but readUserXml, getValue and the converters can be used because they don't
	 * touch mContext.
	 */
	public Feature() {
		Log.i(TAG,"Feature.Feature()");
	}
	
	//read Internal XML
	public void readInternalDefaultXml() {
		Log.i(TAG,"Feature.readInternalDefaultXml()");
		
		// Resetting first means no value from an earlier read survives, including readUserXml
		// overrides; afterwards only keys present in the bundled XML differ from the
		// ResetFeatureValue defaults.
		ResetFeatureValue();
		
		Resources res = this.mContext.getResources();
		// The parser starts on START_DOCUMENT, so the loop below checks the current event before
		// advancing.
		XmlResourceParser _xml = res.getXml(R.xml.modelfeature);		
		
		try {			
			// Visits every event in document order. Only START_TAG events reach getValue, so text
			// and end tags are skipped, and a key that appears twice ends up with its last value.
			while(_xml.getEventType()!=XmlPullParser.END_DOCUMENT) {
				switch (_xml.getEventType()) {
					case XmlPullParser.START_TAG:
					    String ob = _xml.getName();
					    // getValue reads the attributes of the current start tag, so it must run
					    // before next() moves the parser on.
					    getValue(ob, _xml);				    
					    break; 
				}
			    _xml.next();				
			}
		} 
		catch(XmlPullParserException xpe) {
			// A parse error ends the loop where it was: fields set by earlier tags keep their new
			// values and the rest keep the reset defaults.
			Log.i(TAG,"Feature.readInternalDefaultXml XmlPullParserException.....");
			xpe.printStackTrace();
		}		
		catch(IOException ioe) {
			Log.i(TAG,"Feature.readInternalDefaultXml Parser IOException.....");
			ioe.printStackTrace();
		}
		finally {
			// Closes the resource parser on every exit path, including an unchecked exception
			// thrown by getValue.
			_xml.close();
		}
	}
	
	public boolean readUserXml() throws XmlPullParserException, IOException {
		// Overlays settings without calling ResetFeatureValue, so keys absent from the file keep
		// whatever the previous read left. It returns true only when the file was parsed through
		// END_DOCUMENT, and false when the file is absent, can't be opened or fails to parse. A
		// NumberFormatException from a bad value is not caught here and reaches the caller after
		// the streams are closed.
		Log.i(TAG,"Feature.readUserXml()...");
		
		boolean result;
		String mStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// For a storage root of /sdcard the file read is /sdcard/CameraTest/userfeature.xml.
		String UserXMLFeatureFile =	mStoragePath + "/CameraTest/userfeature.xml";
		Log.i(TAG,"Feature.readUserXml() mStoragePath : "+mStoragePath);
		Log.i(TAG,"Feature.readUserXml() path : "+UserXMLFeatureFile);
		// Checking for the file first lets a missing file return false with a log line instead of
		// going through the open below.
		if (ChkUserXMLFeatureFile(UserXMLFeatureFile)) {
			FileInputStream fis = null;
			InputStreamReader is = null;

			try {
				// Opening can still fail after the existence check, for example when the path is a
				// directory; the FileNotFoundException returns false before any field has changed.
				fis = new FileInputStream(UserXMLFeatureFile);
				is = new InputStreamReader(fis);				 
			} catch(FileNotFoundException fe) {
				Log.e(TAG,"readUserXml File not found!!!");
				fe.printStackTrace();	
				return false;
			} catch(IOException ie) {
				Log.e(TAG,"readUserXml IOException...");
				ie.printStackTrace();
				return false;
			}
			try {
				// newInstance can throw XmlPullParserException, which lands in the catch below and
				// gives false.
				XmlPullParserFactory mParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = mParserFactory.newPullParser();
				// InputStreamReader was built without a charset, so bytes are decoded with the
				// platform default charset.
				xpp.setInput(is);
				int eventType = xpp.getEventType();
				// Same walk as readInternalDefaultXml, but driven by the event type that next()
				// returns rather than by asking getEventType on each pass.
				while(eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_TAG) {
						String ob = xpp.getName();
						getValue(ob, xpp);
					}
					eventType = xpp.next();
				}
				// Reached only when the loop gets to END_DOCUMENT without an exception.
				result = true;
			} catch(XmlPullParserException xpe) {
				// As with the bundled file, a failure partway through leaves the entries already
				// read from this file applied.
				Log.i(TAG,"readUserXml XmlPullParserException.....");
				xpe.printStackTrace();
				result = false;
			} catch(IOException ioe) {
				Log.i(TAG,"readUserXml Parser IOException.....");
				ioe.printStackTrace();
				result = false;
			} finally {				
				// Runs after success, after a caught failure and after an unchecked exception
				// alike, so the file handle is released in every case.
				try {					
					if(fis != null) fis.close();					
					if(is != null) is.close();					
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG,"readUserXml File not found!!!");
			return false;			
		}
		return result;
	}
	
	
	/**
	 * Reports only File.exists(), so a directory at the path also counts; whether the file can be
	 * read is left to the open in readUserXml.
	 */
	protected boolean ChkUserXMLFeatureFile(final String filePath) {
		Log.i(TAG,"ChkUserXMLFeatureFile");
		String UserXMLFeatureFile = filePath;
		Log.i(TAG,"ChkUserXMLFeatureFile : "+UserXMLFeatureFile);
		File f = new File(UserXMLFeatureFile);		
		boolean result;
		if (f.exists()) {
			Log.i(TAG,"User XML feature file exists");
			result = true;
		}
		else {
			Log.i(TAG,"User XML feature file doesn't exist");
			result = false;		
		}
		return result;
	}

	/**
	 * Acts only on tags whose name ends with "local". Each such tag carries the setting name as
	 * attribute 0 and the value as attribute 1, by position, whatever the attributes are called.
	 * The first branch whose name matches assigns the field, and an unknown name is ignored.
	 * Adding a setting takes a field, a branch here and a line in ResetFeatureValue so that
	 * bundled reads start from a known value.
	 */
	public void getValue(String name, XmlPullParser _xml) {
		// Other tags have no effect, so elements that wrap the entries need no handling.
		if(name.endsWith("local") == true) {
			// The comparison is case-sensitive, so a name written as "flash_exist" matches no
			// branch and is ignored.
			if (_xml.getAttributeValue(0).equals("FLASH_EXIST")) {
				FLASH_EXIST = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SUPPORT_AF_R")) {
				SUPPORT_AF_R = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SUPPORT_FOCUS_INFINITY")) {
				SUPPORT_FOCUS_INFINITY = StringToBoolean(_xml.getAttributeValue(1));
			}			
			else if (_xml.getAttributeValue(0).equals("SUPPORT_ZOOM_R")) {
				SUPPORT_ZOOM_R = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FIX_CAMERA_DISPLAY_ORIENTATION")) {
				FIX_CAMERA_DISPLAY_ORIENTATION = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("PICTURE_RESOLUTION_F")) {
				// Resolution strings are stored exactly as given; their "WxH" form is not checked
				// here.
				PICTURE_RESOLUTION_F = _xml.getAttributeValue(1);
			}
			else if (_xml.getAttributeValue(0).equals("PICTURE_RESOLUTION_R")) {
				PICTURE_RESOLUTION_R = _xml.getAttributeValue(1);
			}
			else if (_xml.getAttributeValue(0).equals("SET_MAX_SUPPORTED_PICTURE_SIZE")) {
				SET_MAX_SUPPORTED_PICTURE_SIZE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SET_SURFACE_VIEW_FINDER")) {
				SET_SURFACE_VIEW_FINDER = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("PREVIEW_WIDTH")) {
				// Integer settings go through StringToInt, so a non-numeric value throws
				// NumberFormatException out of getValue and ends the read.
				PREVIEW_WIDTH = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("PREVIEW_HEIGHT")) {
				PREVIEW_HEIGHT = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DATA_OUTPUT_PARALLEL")) {
				DATA_OUTPUT_PARALLEL = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DATA_OUTPUT_MIPI")) {
				DATA_OUTPUT_MIPI = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FRONT_CAMERA_OUTPUT")) {
				FRONT_CAMERA_OUTPUT = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("BACK_CAMERA_OUTPUT")) {
				BACK_CAMERA_OUTPUT = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DISPLAY_EXTERNAL_ISP")) {
				DISPLAY_EXTERNAL_ISP = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("REAR_INTERNAL_ISP")) {
				REAR_INTERNAL_ISP = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("REAR_QCLOADED_ISP")) {
				REAR_QCLOADED_ISP = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FRONT_INTERNAL_ISP")) {
				FRONT_INTERNAL_ISP = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FRONT_LOADED_FIRMWARE")) {
				FRONT_LOADED_FIRMWARE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("INTERNAL_ISP")) {
				INTERNAL_ISP = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_ISP_CORE_VOLTAGE")) {
				CHECK_ISP_CORE_VOLTAGE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DURATION_FIRMWARE_UPDATE")) {
				DURATION_FIRMWARE_UPDATE = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DURATION_DUMP")) {
				DURATION_DUMP = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("NO_FIRMWARE_UPDATE_IN_USER")) {
				NO_FIRMWARE_UPDATE_IN_USER = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SUPPORT_CAMERA_HARD_KEY")) {
				SUPPORT_CAMERA_HARD_KEY = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_CAMCORDER_PREVIEW_TEST")) {
				CHECK_CAMCORDER_PREVIEW_TEST = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("TEST_RESOLUTION")) {
				// StringToArrayInt assigns TEST_RESOLUTION itself, so this branch needs no
				// assignment.
				StringToArrayInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SELF_TEST_FRONT_CAMERA_MODE")) {
				SELF_TEST_FRONT_CAMERA_MODE = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SELF_TEST_FRONT_CAMERA_MAX_FPS")) {
				SELF_TEST_FRONT_CAMERA_MAX_FPS = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SELF_TEST_FRONT_CAMERA_MIN_FPS")) {
				SELF_TEST_FRONT_CAMERA_MIN_FPS = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SELF_TEST_FRONT_CAMERA_PREIVEW_W")) {
				SELF_TEST_FRONT_CAMERA_PREIVEW_W = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SELF_TEST_FRONT_CAMERA_PREIVEW_H")) {
				SELF_TEST_FRONT_CAMERA_PREIVEW_H = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SELF_TEST_FRONT_CAMERA_PICTURE_W")) {
				SELF_TEST_FRONT_CAMERA_PICTURE_W = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SELF_TEST_FRONT_CAMERA_PICTURE_H")) {
				SELF_TEST_FRONT_CAMERA_PICTURE_H = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_CAMCORDER_RECORDING_TEST")) {
				CHECK_CAMCORDER_RECORDING_TEST = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_POSTVIEW_TEST")) {
				CHECK_POSTVIEW_TEST = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SKIP_POSTVIEW_REAR")) {
				SKIP_POSTVIEW_REAR = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SKIP_POSTVIEW_FRONT")) {
				SKIP_POSTVIEW_FRONT = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMCORDER_PREVIEW_FPS_MIN")) {
				CAMCORDER_PREVIEW_FPS_MIN = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMCORDER_PREVIEW_FPS_MAX")) {
				CAMCORDER_PREVIEW_FPS_MAX = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("LCD_ORIENTATION_LANDSCAPE")) {
				LCD_ORIENTATION_LANDSCAPE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SET_PARAM_PICTURE_ROTATION")) {
				SET_PARAM_PICTURE_ROTATION = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DELAYED_START_PREVIEW")) {
				DELAYED_START_PREVIEW = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_USER_FIRMWARE_FILE_DISABLE")) {
				CHECK_USER_FIRMWARE_FILE_DISABLE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMERA_FIRMWARE_UPDATE_BOOTING")) {
				CAMERA_FIRMWARE_UPDATE_BOOTING = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMERA_FIXED_MEDIARECORDER_PROFILE")) {
				CAMERA_FIXED_MEDIARECORDER_PROFILE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FIXED_VIDEO_ENCODING_BITRATE")) {
				FIXED_VIDEO_ENCODING_BITRATE = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FIXED_AUDIO_ENCODING_BITRATE")) {
				FIXED_AUDIO_ENCODING_BITRATE = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FIXED_AUDIO_CHANNELS")) {
				FIXED_AUDIO_CHANNELS = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FIXED_AUDIO_SAMPLINGRATE")) {
				FIXED_AUDIO_SAMPLINGRATE = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("JF_FIRMWARE_FORCE_UPDATE")) {
				JF_FIRMWARE_FORCE_UPDATE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMCORDER_SUPPORT_WIDE_RESOLUTION")) {
				CAMCORDER_SUPPORT_WIDE_RESOLUTION = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("NO_FIRMWARE_TYPE_FILE")) {
				NO_FIRMWARE_TYPE_FILE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DEFAULT_FIRMWARE_UPDATE")) {
				DEFAULT_FIRMWARE_UPDATE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("DURATION_COMPANION_FIRMWARE_UPDATE")) {
				DURATION_COMPANION_FIRMWARE_UPDATE = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMERA_NO_TRANSITION_ANIMATION")) {
				CAMERA_NO_TRANSITION_ANIMATION = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMERA_USE_DI_CAMERAFIRMWARE")) {
				CAMERA_USE_DI_CAMERAFIRMWARE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_LOW_LIGHT_CAPTURE_TEST")) {
				CHECK_LOW_LIGHT_CAPTURE_TEST = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_LOW_LIGHT_CAPTURE_TEST_FRONT")) {
				CHECK_LOW_LIGHT_CAPTURE_TEST_FRONT = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CAMERA_BOOST_ENABLE")) {
				CAMERA_BOOST_ENABLE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SUPPORT_PHASE_AF")) {
				SUPPORT_PHASE_AF = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SHUTTER_DELAY_TIME")) {
				SHUTTER_DELAY_TIME = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("LAUNCHING_POSTVIEW_DELAY_TIME")) {
				LAUNCHING_POSTVIEW_DELAY_TIME = StringToInt(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("NO_CANCEL_FOCUS")) {
				NO_CANCEL_FOCUS = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("NOT_SUPPORT_AUTO_ANTIBANDING")) {
				NOT_SUPPORT_AUTO_ANTIBANDING = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("FACTORY_CAMERA_FIX_RESOLUTION_640X480")) {
				FACTORY_CAMERA_FIX_RESOLUTION_640X480= StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CROP_CAMCORDER_PREVIEW_ENABLE")) {
				CROP_CAMCORDER_PREVIEW_ENABLE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("SET_CAMCORDER_VIDEO_SIZE")) {
				SET_CAMCORDER_VIDEO_SIZE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_CAMERA_LATEST_MODULE")) {
				CHECK_CAMERA_LATEST_MODULE = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("NO_VENDOR_ID")) {
				NO_VENDOR_ID = StringToBoolean(_xml.getAttributeValue(1));
			}
			else if (_xml.getAttributeValue(0).equals("CHECK_OIS_TEST")) {
				CHECK_OIS_TEST = StringToBoolean(_xml.getAttributeValue(1));
			}
		}
	}
	
	public boolean StringToBoolean(String _att) {
		// Only the exact lowercase string "true" gives true; "True", "1", "yes" and an empty
		// string all give false, and a null argument throws NullPointerException at equals.
		boolean result = false;
		if (_att.equals("true"))
			result = true;
		return result;
	}
	
	public int StringToInt(String _att) {
		// Integer.parseInt accepts an optional sign followed by decimal digits: "20000" gives
		// 20000, while " 20000", "20,000", "0x10" or a value beyond int range throw
		// NumberFormatException.
		return Integer.parseInt(_att);
	}
	
	// Parses "w,h,w,h,..." into TEST_RESOLUTION rows of {w, h}
	public void StringToArrayInt(String _att) {
		// j is the row being filled and k the column within it, 0 for width and 1 for height.
		int i=0, j=0, k=0;
	    String[] entries = _att.split(",");
	    // The old array is replaced before any number is parsed, so a failure below leaves a
	    // partly filled new array; an empty string splits into one empty entry, allocates 1/2 = 0
	    // rows, then fails in StringToInt.
	    TEST_RESOLUTION = new int[entries.length/2][2];	
	    // The list must hold an even count of integers. For "1920,1080,1280,720" there are 4
	    // entries and 2 rows: i=0 stores 1920 at [0][0], i=1 stores 1080 at [0][1] and moves to
	    // row 1, and i=2 and i=3 give {1280, 720}. With three entries only one row exists, and the
	    // third write throws ArrayIndexOutOfBoundsException.
	    for (i=0; i<entries.length; i++) {   	
	    		TEST_RESOLUTION[j][k] = StringToInt(entries[i]);
	    		// An odd i is a height and closes its row, so the next value goes to column 0 of
	    		// the following row.
	    		if (i%2 != 0) {
	    			j++;
	    			k=0;
	    		}
	    		else k++;
		}
	}
	
	/**
	 * Restores the values readInternalDefaultXml starts from. They match the declared initializers
	 * except for the three flags noted at FRONT_LOADED_FIRMWARE. OIS_TEST_RESOLUTION and
	 * CAMERA_FEATURE_END are not assigned here and keep whatever value they already had.
	 */
	public void ResetFeatureValue() {
		Log.i(TAG,"ResetFeatureValue");
		FLASH_EXIST = true;
		SUPPORT_AF_R = true;
		SUPPORT_FOCUS_INFINITY = false;
		SUPPORT_ZOOM_R = true;
		FIX_CAMERA_DISPLAY_ORIENTATION = false;
		PICTURE_RESOLUTION_F ="640x480";
		PICTURE_RESOLUTION_R ="640x480";
		SET_MAX_SUPPORTED_PICTURE_SIZE = true;
		SET_SURFACE_VIEW_FINDER = true;
		PREVIEW_WIDTH = 640;
		PREVIEW_HEIGHT = 480;
		DATA_OUTPUT_PARALLEL = 0;
		// DATA_OUTPUT_MIPI is reset before the two lines that copy it, so both outputs get 1
		// rather than a number left by an earlier XML read.
		DATA_OUTPUT_MIPI = 1;
		FRONT_CAMERA_OUTPUT = DATA_OUTPUT_MIPI;
		BACK_CAMERA_OUTPUT = DATA_OUTPUT_MIPI;
		DISPLAY_EXTERNAL_ISP = false;
		REAR_INTERNAL_ISP = false;
		REAR_QCLOADED_ISP = true;
		FRONT_INTERNAL_ISP = true;
		FRONT_LOADED_FIRMWARE = false;
		INTERNAL_ISP = true;
		CHECK_ISP_CORE_VOLTAGE = true;
		DURATION_FIRMWARE_UPDATE = 20000;
		DURATION_DUMP = 20000;
		NO_FIRMWARE_UPDATE_IN_USER = false;
		SUPPORT_CAMERA_HARD_KEY = false;
		CHECK_CAMCORDER_PREVIEW_TEST = false;
		// Allocates a new single-row array, so no rows from any earlier TEST_RESOLUTION parse
		// are kept.
		TEST_RESOLUTION = new int[][] { {1280, 720}, };
		SELF_TEST_FRONT_CAMERA_MODE = 2;
		SELF_TEST_FRONT_CAMERA_MAX_FPS = 15000;
		SELF_TEST_FRONT_CAMERA_MIN_FPS = 15000;
		SELF_TEST_FRONT_CAMERA_PREIVEW_W = 352;
		SELF_TEST_FRONT_CAMERA_PREIVEW_H = 288;
		SELF_TEST_FRONT_CAMERA_PICTURE_W = 640;
		SELF_TEST_FRONT_CAMERA_PICTURE_H = 480;
		CHECK_CAMCORDER_RECORDING_TEST = false;
		CHECK_POSTVIEW_TEST = false;
		SKIP_POSTVIEW_REAR = false;
		SKIP_POSTVIEW_FRONT = false;
		CAMCORDER_PREVIEW_FPS_MIN = 7000;
		CAMCORDER_PREVIEW_FPS_MAX = 30000;
		LCD_ORIENTATION_LANDSCAPE =  false;
		SET_PARAM_PICTURE_ROTATION = false;	
		DELAYED_START_PREVIEW =  false;
		CHECK_USER_FIRMWARE_FILE_DISABLE = false;
		CAMERA_FIRMWARE_UPDATE_BOOTING = false;
		CAMERA_FIXED_MEDIARECORDER_PROFILE = false;
		FIXED_VIDEO_ENCODING_BITRATE = 17 * 1000000;
		FIXED_AUDIO_ENCODING_BITRATE = 128000;
		FIXED_AUDIO_CHANNELS = 2;
		FIXED_AUDIO_SAMPLINGRATE = 48000;
		JF_FIRMWARE_FORCE_UPDATE = false;
		CAMCORDER_SUPPORT_WIDE_RESOLUTION = false;
		NO_FIRMWARE_TYPE_FILE = false;
		DEFAULT_FIRMWARE_UPDATE = false;
		DURATION_COMPANION_FIRMWARE_UPDATE = 20000;
		CAMERA_NO_TRANSITION_ANIMATION = false;
		CAMERA_USE_DI_CAMERAFIRMWARE = false;
		CHECK_LOW_LIGHT_CAPTURE_TEST = false;
		CHECK_LOW_LIGHT_CAPTURE_TEST_FRONT = false;
		CAMERA_BOOST_ENABLE = false;
		SUPPORT_PHASE_AF = false;
		SHUTTER_DELAY_TIME = 200;
		LAUNCHING_POSTVIEW_DELAY_TIME = 0;
		NO_CANCEL_FOCUS = false;
		NOT_SUPPORT_AUTO_ANTIBANDING = false;
		FACTORY_CAMERA_FIX_RESOLUTION_640X480 = false;
		CROP_CAMCORDER_PREVIEW_ENABLE = false;
		SET_CAMCORDER_VIDEO_SIZE = false;
		CHECK_CAMERA_LATEST_MODULE = false;
		CHECK_OIS_TEST = false;
		NO_VENDOR_ID = false;
	}
	
	/**
	 * Writes each setting to the log so a read's outcome can be checked; it changes no field.
	 */
	public void FeatureValueCheck() {
				Log.i(TAG,"Feature.FeatureValueCheck()");
				Log.i(TAG,"Feature.getFeatureValue() FLASH_EXIST : "+FLASH_EXIST);
				Log.i(TAG,"Feature.getFeatureValue() SUPPORT_AF_R : "+SUPPORT_AF_R);
				Log.i(TAG,"Feature.getFeatureValue() SUPPORT_FOCUS_INFINITY : "+SUPPORT_FOCUS_INFINITY);
				Log.i(TAG,"Feature.getFeatureValue() SUPPORT_ZOOM_R : "+SUPPORT_ZOOM_R);
				Log.i(TAG,"Feature.getFeatureValue() FIX_CAMERA_DISPLAY_ORIENTATION : "+FIX_CAMERA_DISPLAY_ORIENTATION);
				Log.i(TAG,"Feature.getFeatureValue() PICTURE_RESOLUTION_F : "+PICTURE_RESOLUTION_F);
				Log.i(TAG,"Feature.getFeatureValue() PICTURE_RESOLUTION_R : "+PICTURE_RESOLUTION_R);
				Log.i(TAG,"Feature.getFeatureValue() SET_MAX_SUPPORTED_PICTURE_SIZE : "+SET_MAX_SUPPORTED_PICTURE_SIZE);
				Log.i(TAG,"Feature.getFeatureValue() SET_SURFACE_VIEW_FINDER : "+SET_SURFACE_VIEW_FINDER);
				Log.i(TAG,"Feature.getFeatureValue() PREVIEW_WIDTH : "+PREVIEW_WIDTH);
				Log.i(TAG,"Feature.getFeatureValue() PREVIEW_HEIGHT : "+PREVIEW_HEIGHT);
				Log.i(TAG,"Feature.getFeatureValue() DATA_OUTPUT_PARALLEL : "+DATA_OUTPUT_PARALLEL);
				Log.i(TAG,"Feature.getFeatureValue() DATA_OUTPUT_MIPI : "+DATA_OUTPUT_MIPI);
				Log.i(TAG,"Feature.getFeatureValue() FRONT_CAMERA_OUTPUT : "+FRONT_CAMERA_OUTPUT);
				Log.i(TAG,"Feature.getFeatureValue() BACK_CAMERA_OUTPUT : "+BACK_CAMERA_OUTPUT);
				Log.i(TAG,"Feature.getFeatureValue() DISPLAY_EXTERNAL_ISP : "+DISPLAY_EXTERNAL_ISP);
				Log.i(TAG,"Feature.getFeatureValue() REAR_INTERNAL_ISP : "+REAR_INTERNAL_ISP);
				Log.i(TAG,"Feature.getFeatureValue() REAR_QCLOADED_ISP : "+REAR_QCLOADED_ISP);
				Log.i(TAG,"Feature.getFeatureValue() FRONT_INTERNAL_ISP : "+FRONT_INTERNAL_ISP);
				Log.i(TAG,"Feature.getFeatureValue() INTERNAL_ISP : "+INTERNAL_ISP);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_ISP_CORE_VOLTAGE : "+CHECK_ISP_CORE_VOLTAGE);
				Log.i(TAG,"Feature.getFeatureValue() DURATION_FIRMWARE_UPDATE : "+DURATION_FIRMWARE_UPDATE);
				Log.i(TAG,"Feature.getFeatureValue() DURATION_DUMP : "+DURATION_DUMP);
				Log.i(TAG,"Feature.getFeatureValue() NO_FIRMWARE_UPDATE_IN_USER : "+NO_FIRMWARE_UPDATE_IN_USER);
				Log.i(TAG,"Feature.getFeatureValue() SUPPORT_CAMERA_HARD_KEY : "+SUPPORT_CAMERA_HARD_KEY);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_CAMCORDER_PREVIEW_TEST : "+CHECK_CAMCORDER_PREVIEW_TEST);
				// True only when there is exactly one row. The else branch prints rows 0 and 1, so
				// it needs at least two rows, and rows past the second are not printed; three rows
				// log the first two with "Length : 3".
				if (TEST_RESOLUTION.length > 0 && TEST_RESOLUTION.length < 2)
					Log.i(TAG,"Feature.getFeatureValue() TEST_RESOLUTION : "+TEST_RESOLUTION[0][0]+" x "+TEST_RESOLUTION[0][1]+", Length : "+TEST_RESOLUTION.length);
				else Log.i(TAG,"Feature.getFeatureValue() TEST_RESOLUTION : "+TEST_RESOLUTION[0][0]+" x "+TEST_RESOLUTION[0][1]+", "+TEST_RESOLUTION[1][0]+" x "+TEST_RESOLUTION[1][1]+", Length : "+TEST_RESOLUTION.length);
				Log.i(TAG,"Feature.getFeatureValue() SELF_TEST_FRONT_CAMERA_MODE : "+SELF_TEST_FRONT_CAMERA_MODE);
				Log.i(TAG,"Feature.getFeatureValue() SELF_TEST_FRONT_CAMERA_MAX_FPS : "+SELF_TEST_FRONT_CAMERA_MAX_FPS);
				Log.i(TAG,"Feature.getFeatureValue() SELF_TEST_FRONT_CAMERA_MIN_FPS : "+SELF_TEST_FRONT_CAMERA_MIN_FPS);
				Log.i(TAG,"Feature.getFeatureValue() SELF_TEST_FRONT_CAMERA_PREIVEW_W : "+SELF_TEST_FRONT_CAMERA_PREIVEW_W);
				Log.i(TAG,"Feature.getFeatureValue() SELF_TEST_FRONT_CAMERA_PREIVEW_H : "+SELF_TEST_FRONT_CAMERA_PREIVEW_H);
				Log.i(TAG,"Feature.getFeatureValue() SELF_TEST_FRONT_CAMERA_PICTURE_W : "+SELF_TEST_FRONT_CAMERA_PICTURE_W);
				Log.i(TAG,"Feature.getFeatureValue() SELF_TEST_FRONT_CAMERA_PICTURE_H : "+SELF_TEST_FRONT_CAMERA_PICTURE_H);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_CAMCORDER_RECORDING_TEST : "+CHECK_CAMCORDER_RECORDING_TEST);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_POSTVIEW_TEST : "+CHECK_POSTVIEW_TEST);
				Log.i(TAG,"Feature.getFeatureValue() SKIP_POSTVIEW_REAR : "+SKIP_POSTVIEW_REAR);
				Log.i(TAG,"Feature.getFeatureValue() SKIP_POSTVIEW_FRONT : "+SKIP_POSTVIEW_FRONT);
				Log.i(TAG,"Feature.getFeatureValue() CAMCORDER_PREVIEW_FPS_MIN : "+CAMCORDER_PREVIEW_FPS_MIN);
				Log.i(TAG,"Feature.getFeatureValue() CAMCORDER_PREVIEW_FPS_MAX : "+CAMCORDER_PREVIEW_FPS_MAX);
				Log.i(TAG,"Feature.getFeatureValue() LCD_ORIENTATION_LANDSCAPE : "+LCD_ORIENTATION_LANDSCAPE);
				Log.i(TAG,"Feature.getFeatureValue() SET_PARAM_PICTURE_ROTATION : "+SET_PARAM_PICTURE_ROTATION);
				Log.i(TAG,"Feature.getFeatureValue() DELAYED_START_PREVIEW : "+DELAYED_START_PREVIEW);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_USER_FIRMWARE_FILE_DISABLE : "+CHECK_USER_FIRMWARE_FILE_DISABLE);
				Log.i(TAG,"Feature.getFeatureValue() CAMERA_FIRMWARE_UPDATE_BOOTING : "+CAMERA_FIRMWARE_UPDATE_BOOTING);
				Log.i(TAG,"Feature.getFeatureValue() CAMERA_FIXED_MEDIARECORDER_PROFILE : "+CAMERA_FIXED_MEDIARECORDER_PROFILE);
				Log.i(TAG,"Feature.getFeatureValue() FIXED_VIDEO_ENCODING_BITRATE : "+FIXED_VIDEO_ENCODING_BITRATE);
				Log.i(TAG,"Feature.getFeatureValue() FIXED_AUDIO_ENCODING_BITRATE : "+FIXED_AUDIO_ENCODING_BITRATE);
				Log.i(TAG,"Feature.getFeatureValue() FIXED_AUDIO_CHANNELS : "+FIXED_AUDIO_CHANNELS);
				Log.i(TAG,"Feature.getFeatureValue() FIXED_AUDIO_SAMPLINGRATE : "+FIXED_AUDIO_SAMPLINGRATE);
				Log.i(TAG,"Feature.getFeatureValue() JF_FIRMWARE_FORCE_UPDATE : "+JF_FIRMWARE_FORCE_UPDATE);
				Log.i(TAG,"Feature.getFeatureValue() CAMCORDER_SUPPORT_WIDE_RESOLUTION : "+CAMCORDER_SUPPORT_WIDE_RESOLUTION);
				Log.i(TAG,"Feature.getFeatureValue() NO_FIRMWARE_TYPE_FILE : "+NO_FIRMWARE_TYPE_FILE);
				Log.i(TAG,"Feature.getFeatureValue() DEFAULT_FIRMWARE_UPDATE : "+DEFAULT_FIRMWARE_UPDATE);
				Log.i(TAG,"Feature.getFeatureValue() DURATION_COMPANION_FIRMWARE_UPDATE : "+DURATION_COMPANION_FIRMWARE_UPDATE);
				Log.i(TAG,"Feature.getFeatureValue() CAMERA_NO_TRANSITION_ANIMATION : "+CAMERA_NO_TRANSITION_ANIMATION);
				Log.i(TAG,"Feature.getFeatureValue() CAMERA_USE_DI_CAMERAFIRMWARE : "+CAMERA_USE_DI_CAMERAFIRMWARE);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_LOW_LIGHT_CAPTURE_TEST : "+CHECK_LOW_LIGHT_CAPTURE_TEST);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_LOW_LIGHT_CAPTURE_TEST_FRONT : "+CHECK_LOW_LIGHT_CAPTURE_TEST_FRONT);
				Log.i(TAG,"Feature.getFeatureValue() CAMERA_BOOST_ENABLE : "+CAMERA_BOOST_ENABLE);
				Log.i(TAG,"Feature.getFeatureValue() SUPPORT_PHASE_AF : "+SUPPORT_PHASE_AF);
				Log.i(TAG,"Feature.getFeatureValue() SUTTER_DELAY_TIME : "+SHUTTER_DELAY_TIME);
				Log.i(TAG,"Feature.getFeatureValue() NOT_SUPPORT_AUTO_ANTIBANDING : "+NOT_SUPPORT_AUTO_ANTIBANDING);
				Log.i(TAG,"Feature.getFeatureValue() FACTORY_CAMERA_FIX_RESOLUTION_640X480 : "+FACTORY_CAMERA_FIX_RESOLUTION_640X480);
				Log.i(TAG,"Feature.getFeatureValue() CROP_CAMCORDER_PREVIEW_ENABLE : "+CROP_CAMCORDER_PREVIEW_ENABLE);
				Log.i(TAG,"Feature.getFeatureValue() SET_CAMCORDER_VIDEO_SIZE : "+SET_CAMCORDER_VIDEO_SIZE);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_CAMERA_LATEST_MODULE : "+CHECK_CAMERA_LATEST_MODULE);
				Log.i(TAG,"Feature.getFeatureValue() CHECK_OIS_TEST : "+CHECK_OIS_TEST);
				Log.i(TAG,"Feature.getFeatureValue() LAUNCHING_POSTVIEW_DELAY_TIME : "+LAUNCHING_POSTVIEW_DELAY_TIME);
				Log.i(TAG,"Feature.getFeatureValue() NO_VENDOR_ID : "+NO_VENDOR_ID);
				Log.i(TAG,"Feature.getFeatureValue() NO_CANCEL_FOCUS : "+NO_CANCEL_FOCUS);
	}
}
