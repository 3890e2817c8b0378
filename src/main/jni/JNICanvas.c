/*
 * libJNICanvas: the save compositor behind com.privodex.Moldiv.JNICanvas. It keeps copies of a
 * canvas, one target image and the photo background (kept between saves); the target is drawn
 * source-over onto the canvas at a top-left position, clipped to the canvas.
 */
#include <pthread.h>
#include "BitmapJNI.h"

#define FN(name) JNICALL Java_com_privodex_Moldiv_JNICanvas_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static uint32_t *canvas, *target, *photoBG;
static int cw, ch, tw, th, bw, bh;

static void set_copy(JNIEnv *env, jobject bmp, uint32_t **dst, int *w, int *h)
{
	pthread_mutex_lock(&lock);
	free(*dst);
	*dst = read_pixels(env, bmp, w, h);
	pthread_mutex_unlock(&lock);
}

static void clear(uint32_t **dst)
{
	pthread_mutex_lock(&lock);
	free(*dst);
	*dst = NULL;
	pthread_mutex_unlock(&lock);
}

static jobject get_copy(JNIEnv *env, uint32_t *src, int w, int h)
{
	pthread_mutex_lock(&lock);
	jobject r = src ? new_bitmap(env, src, w, h) : NULL;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT void FN(nativeSetCanvas)(JNIEnv *env, jclass c, jobject bmp) { set_copy(env, bmp, &canvas, &cw, &ch); }
JNIEXPORT void FN(nativeClearCanvas)(JNIEnv *env, jclass c) { clear(&canvas); }
JNIEXPORT jobject FN(nativeGetCanvasBitmap)(JNIEnv *env, jclass c) { return get_copy(env, canvas, cw, ch); }

JNIEXPORT void FN(nativeSetTargetImage)(JNIEnv *env, jclass c, jobject bmp) { set_copy(env, bmp, &target, &tw, &th); }
JNIEXPORT void FN(nativeClearTargetItem)(JNIEnv *env, jclass c) { clear(&target); }

JNIEXPORT void FN(nativeSetPhotoBGImage)(JNIEnv *env, jclass c, jobject bmp) { set_copy(env, bmp, &photoBG, &bw, &bh); }
JNIEXPORT void FN(nativeClearPhotoBGImage)(JNIEnv *env, jclass c) { clear(&photoBG); }
JNIEXPORT jobject FN(nativeGetPhotoBGImage)(JNIEnv *env, jclass c) { return get_copy(env, photoBG, bw, bh); }

/* Draws the target once with its top-left at (x, y), which may lie outside the canvas. */
JNIEXPORT void FN(nativeDrawTargetImage)(JNIEnv *env, jclass c, jint x, jint y)
{
	pthread_mutex_lock(&lock);
	for (int ty = 0; canvas && target && ty < th; ty++) {
		int cy = y + ty;
		if (cy < 0 || cy >= ch) continue;
		for (int tx = 0; tx < tw; tx++) {
			int cx = x + tx;
			if (cx < 0 || cx >= cw) continue;
			uint32_t s = target[(size_t)ty * tw + tx], *d = &canvas[(size_t)cy * cw + cx];
			int sa = PA(s), da = PA(*d);
			if (sa == 0) continue;
			if (sa == 255) { *d = s; continue; }
			/* non-premultiplied source-over, channels scaled by 255 */
			int db = da * (255 - sa) / 255, oa = sa + db;
			*d = PACK(oa, (PR(s) * sa + PR(*d) * db) / oa, (PG(s) * sa + PG(*d) * db) / oa,
					(PB(s) * sa + PB(*d) * db) / oa);
		}
	}
	pthread_mutex_unlock(&lock);
}
