/*
 * Pixel I/O shared by BitmapIO.c and JNICanvas.c. The host has no libjnigraphics, so pixels move
 * through the Java methods Bitmap.getPixels / setPixels / createBitmap. Pixels are non-premultiplied
 * 0xAARRGGBB ints, as getPixels gives them.
 */
#ifndef BITMAP_JNI_H
#define BITMAP_JNI_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PA(p) ((int)((p) >> 24) & 0xFF)
#define PR(p) ((int)((p) >> 16) & 0xFF)
#define PG(p) ((int)((p) >> 8) & 0xFF)
#define PB(p) ((int)(p) & 0xFF)
#define PACK(a, r, g, b) (((uint32_t)(a) << 24) | ((uint32_t)(r) << 16) | ((uint32_t)(g) << 8) | (uint32_t)(b))

static inline int clamp255(float v) { return v < 0 ? 0 : v > 255 ? 255 : (int)(v + 0.5f); }

/* Copies the bitmap's pixels into a new buffer (free it with free); NULL on a null bitmap or a
 * Java exception, which stays pending for the caller. */
static uint32_t *read_pixels(JNIEnv *env, jobject bmp, int *w, int *h)
{
	if (bmp == NULL) return NULL;
	jclass cls = (*env)->GetObjectClass(env, bmp);
	int W = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	if ((*env)->ExceptionCheck(env)) return NULL;
	int H = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	if ((*env)->ExceptionCheck(env) || W <= 0 || H <= 0) return NULL;
	jintArray arr = (*env)->NewIntArray(env, W * H);
	if (arr == NULL) return NULL;
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
			arr, 0, W, 0, 0, W, H);
	uint32_t *px = NULL;
	if (!(*env)->ExceptionCheck(env) && (px = malloc((size_t)W * H * 4)) != NULL)
		(*env)->GetIntArrayRegion(env, arr, 0, W * H, (jint *)px);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, cls);
	*w = W;
	*h = H;
	return px;
}

/* Writes w*h pixels into the bitmap; an immutable bitmap throws IllegalStateException in Java. */
static void write_pixels(JNIEnv *env, jobject bmp, const uint32_t *px, int w, int h)
{
	jintArray arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL) return;
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, (const jint *)px);
	jclass cls = (*env)->GetObjectClass(env, bmp);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
			arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, cls);
}

/* A new mutable ARGB_8888 bitmap holding the pixels. */
static jobject new_bitmap(JNIEnv *env, const uint32_t *px, int w, int h)
{
	jclass cfgCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	jobject cfg = (*env)->GetStaticObjectField(env, cfgCls,
			(*env)->GetStaticFieldID(env, cfgCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
	jobject bmp = (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "createBitmap",
			"(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), w, h, cfg);
	if ((*env)->ExceptionCheck(env) || bmp == NULL) return NULL;
	write_pixels(env, bmp, px, w, h);
	return (*env)->ExceptionCheck(env) ? NULL : bmp;
}

#endif
