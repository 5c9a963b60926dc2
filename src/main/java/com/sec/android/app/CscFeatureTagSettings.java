/*
 * String constants that pair Java field names with feature-tag keys, each key starting with
 * "CscFeature_Setting". The class holds no state and no methods.
 */
package com.sec.android.app;

public class CscFeatureTagSettings {

	/**
	 * These are compile-time constants, so Java copies each value into the classes that use it.
	 * Changing a value takes effect there only after those classes are recompiled, while renaming
	 * a field changes no key.
	 */
	public static final String TAG_CSCFEATURE_SETTINGS_CONFIGFORBIDAPPDISABLEBUTTON="CscFeature_Setting_ConfigForbidAppDisableButton";
	public static final String TAG_CSCFEATURE_SETTINGS_CONFIGOPERATORCALLSERVICE="CscFeature_Setting_ConfigOperatorCallService";
	public static final String TAG_CSCFEATURE_SETTINGS_CONFIGOPERATORHOMEMODE="CscFeature_Setting_ConfigOpeartorHomeMode";
	public static final String TAG_CSCFEATURE_SETTINGS_CONFIGPOWERSAVING="CscFeature_Setting_ConfigPowerSaving";
	public static final String TAG_CSCFEATURE_SETTINGS_LOCKAPNDURINGTETHERING="CscFeature_Setting_LockApnDuringTethering";
	public static final String TAG_CSCFEATURE_SETTINGS_SKT_ACCOUNT="CscFeature_Settings_SktAccount";
	public static final String TAG_CSCFEATURE_SETTINGS_WARNINGFORUSINGTETHERING="CscFeature_Setting_WarningForUsingTethering";
}
