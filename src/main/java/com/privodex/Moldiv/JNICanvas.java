/*
 * Static entry points into the native JNICanvas library, which is loaded when the class
 * initializes; they pass bitmaps for a canvas, a photo background and a target image to native
 * code and read bitmaps back.
 */
package com.privodex.Moldiv;

import android.graphics.Bitmap;

public class JNICanvas {

    static  { System.loadLibrary( "JNICanvas" ); }

    native static public void nativeSetCanvas(Bitmap bit);
    native static public void nativeClearCanvas();

    native static public void nativeSetPhotoBGImage(Bitmap bit);
    native static public void nativeClearPhotoBGImage();
    native static public Bitmap nativeGetPhotoBGImage();

    native static public void nativeSetTargetImage(Bitmap bit);
    native static public void nativeDrawTargetImage(int countX, int countY);
    native static public void nativeClearTargetItem();

    native static public Bitmap nativeGetCanvasBitmap();

}
