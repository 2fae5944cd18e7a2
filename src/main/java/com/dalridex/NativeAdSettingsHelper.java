package com.dalridex;

import com.dalridex.adapter.AdapterWithAdMobNative;

/** The set-as screen's name for the native ad settings that the ringtone list uses too. */
public class NativeAdSettingsHelper extends AdapterWithAdMobNative.NativeAdSettings {
}
