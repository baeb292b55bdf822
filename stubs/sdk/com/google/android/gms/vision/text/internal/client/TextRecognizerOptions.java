// Stands in for Mobile Vision's text recognizer options parcel; play-services-vision ships it only
// under obfuscated names. The recognizer is built with the defaults, so it holds nothing.
package com.google.android.gms.vision.text.internal.client;

public class TextRecognizerOptions {
}
