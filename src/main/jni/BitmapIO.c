/*
 * libBitmapIO: the native side of com.privodex.Image.JBImage. One working image W is held here:
 * nativeSetBitmap copies it in, the filter natives change it in place, nativeGetBitmap hands back a
 * new mutable ARGB_8888 bitmap and nativeClean frees W with the texture T and the blur buffer B.
 * Blend steps that take a second image use B while a stack blur is set up, else T (tiled).
 */
#include <math.h>
#include <pthread.h>
#include "BitmapJNI.h"

#define FN(name) JNICALL Java_com_privodex_Image_JBImage_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static uint32_t *img, *tex, *blurBuf;
static int iw, ih, tw, th;

static void clean_all(void)
{
	free(img); free(tex); free(blurBuf);
	img = tex = blurBuf = NULL;
	iw = ih = tw = th = 0;
}

static inline float lum(uint32_t p) { return 0.299f * PR(p) + 0.587f * PG(p) + 0.114f * PB(p); }
static inline float smooth(float e0, float e1, float x)
{
	float t = e1 > e0 ? (x - e0) / (e1 - e0) : (x >= e1);
	t = t < 0 ? 0 : t > 1 ? 1 : t;
	return t * t * (3 - 2 * t);
}
static inline uint32_t mix(uint32_t a, uint32_t b, float t)
{
	return PACK(PA(a), clamp255(PR(a) + (PR(b) - PR(a)) * t), clamp255(PG(a) + (PG(b) - PG(a)) * t),
			clamp255(PB(a) + (PB(b) - PB(a)) * t));
}

/* ---- stack blur: two box passes per axis give the triangular (stacked) kernel of radius r ---- */
static void box_pass(const uint32_t *src, uint32_t *dst, int len, int lines, int step, int lineStep, int r)
{
	int div = 2 * r + 1;
	for (int l = 0; l < lines; l++) {
		const uint32_t *s = src + (size_t)l * lineStep;
		uint32_t *d = dst + (size_t)l * lineStep;
		int sum[4] = {0, 0, 0, 0};
		for (int k = -r; k <= r; k++) {
			uint32_t p = s[(size_t)(k < 0 ? 0 : k >= len ? len - 1 : k) * step];
			sum[0] += PA(p); sum[1] += PR(p); sum[2] += PG(p); sum[3] += PB(p);
		}
		for (int i = 0; i < len; i++) {
			d[(size_t)i * step] = PACK(sum[0] / div, sum[1] / div, sum[2] / div, sum[3] / div);
			int out = i - r, in = i + r + 1;
			uint32_t po = s[(size_t)(out < 0 ? 0 : out) * step], pi = s[(size_t)(in >= len ? len - 1 : in) * step];
			sum[0] += PA(pi) - PA(po); sum[1] += PR(pi) - PR(po);
			sum[2] += PG(pi) - PG(po); sum[3] += PB(pi) - PB(po);
		}
	}
}

static void stack_blur(uint32_t *px, int w, int h, int radius)
{
	if (px == NULL || radius <= 0) return;
	int r = (radius + 1) / 2;
	uint32_t *tmp = malloc((size_t)w * h * 4);
	if (tmp == NULL) return;
	for (int n = 0; n < 2; n++) {
		box_pass(px, tmp, w, h, 1, w, r);
		box_pass(tmp, px, h, w, w, 1, r);
	}
	free(tmp);
}

static uint32_t *copy_img(void)
{
	uint32_t *c = malloc((size_t)iw * ih * 4);
	if (c) memcpy(c, img, (size_t)iw * ih * 4);
	return c;
}

/* ---- blend modes on 0..255 channels; a is the image (base), b the blend layer ---- */
enum { OVERLAY, SCREEN, SOFTLIGHT, EXCLUSION, MULTIPLY };

static inline int blend1(int mode, int a, int b)
{
	switch (mode) {
	case OVERLAY: return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
	case SCREEN: return 255 - (255 - a) * (255 - b) / 255;
	case SOFTLIGHT: {
		float fa = a / 255.f, fb = b / 255.f;
		return clamp255(((1 - 2 * fb) * fa * fa + 2 * fb * fa) * 255);
	}
	case EXCLUSION: return a + b - 2 * a * b / 255;
	default: return a * b / 255;
	}
}

static inline uint32_t blend(int mode, uint32_t a, uint32_t b)
{
	return PACK(PA(a), blend1(mode, PR(a), PR(b)), blend1(mode, PG(a), PG(b)), blend1(mode, PB(a), PB(b)));
}

static void blend_solid(int mode, int r, int g, int b)
{
	if (img == NULL) return;
	uint32_t c = PACK(255, r & 255, g & 255, b & 255);
	for (size_t i = 0; i < (size_t)iw * ih; i++) img[i] = blend(mode, img[i], c);
}

/* Blends the blur buffer if one is set up, else the texture tiled over W, at strength alpha. */
static void blend_layer(int mode, float alpha)
{
	if (img == NULL || (blurBuf == NULL && tex == NULL)) return;
	for (int y = 0; y < ih; y++)
		for (int x = 0; x < iw; x++) {
			size_t i = (size_t)y * iw + x;
			uint32_t s = blurBuf ? blurBuf[i] : tex[(size_t)(y % th) * tw + x % tw];
			uint32_t o = blend(mode, img[i], s);
			img[i] = alpha >= 1 ? o : mix(img[i], o, alpha);
		}
}

/* ---- colour space helpers for hue/saturation ---- */
static void rgb2hsl(int r, int g, int b, float *h, float *s, float *l)
{
	float fr = r / 255.f, fg = g / 255.f, fb = b / 255.f;
	float mx = fmaxf(fr, fmaxf(fg, fb)), mn = fminf(fr, fminf(fg, fb)), d = mx - mn;
	*l = (mx + mn) / 2;
	*h = *s = 0;
	if (d <= 0) return;
	*s = *l > 0.5f ? d / (2 - mx - mn) : d / (mx + mn);
	if (mx == fr) *h = (fg - fb) / d + (fg < fb ? 6 : 0);
	else if (mx == fg) *h = (fb - fr) / d + 2;
	else *h = (fr - fg) / d + 4;
	*h /= 6;
}

static float hue2c(float p, float q, float t)
{
	if (t < 0) t += 1;
	if (t > 1) t -= 1;
	if (t < 1 / 6.f) return p + (q - p) * 6 * t;
	if (t < 0.5f) return q;
	if (t < 2 / 3.f) return p + (q - p) * (2 / 3.f - t) * 6;
	return p;
}

static uint32_t hsl2rgb(int a, float h, float s, float l)
{
	if (s <= 0) return PACK(a, clamp255(l * 255), clamp255(l * 255), clamp255(l * 255));
	float q = l < 0.5f ? l * (1 + s) : l + s - l * s, p = 2 * l - q;
	return PACK(a, clamp255(hue2c(p, q, h + 1 / 3.f) * 255), clamp255(hue2c(p, q, h) * 255),
			clamp255(hue2c(p, q, h - 1 / 3.f) * 255));
}

static void apply_tables(const int *tr, const int *tg, const int *tb, float alpha)
{
	if (img == NULL) return;
	for (size_t i = 0; i < (size_t)iw * ih; i++) {
		uint32_t p = img[i];
		uint32_t o = PACK(PA(p), tr[PR(p)], tg[PG(p)], tb[PB(p)]);
		img[i] = alpha >= 1 ? o : mix(p, o, alpha);
	}
}

/* ================= lifecycle ================= */

JNIEXPORT void FN(nativeSetBitmap)(JNIEnv *env, jclass c, jobject bmp)
{
	pthread_mutex_lock(&lock);
	clean_all();
	img = read_pixels(env, bmp, &iw, &ih);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject FN(nativeGetBitmap)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	jobject r = img ? new_bitmap(env, img, iw, ih) : NULL;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT void FN(nativeClean)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	clean_all();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(nativeSetTexture)(JNIEnv *env, jclass c, jobject bmp)
{
	pthread_mutex_lock(&lock);
	free(tex);
	tex = read_pixels(env, bmp, &tw, &th);
	pthread_mutex_unlock(&lock);
}

/* colorImage = colorImage + (W - colorImage) * alpha / 255, written back into colorImage. */
JNIEXPORT void FN(setAlphaBlendIndex)(JNIEnv *env, jclass c, jint alpha, jobject colorImage)
{
	int w, h;
	uint32_t *src = read_pixels(env, colorImage, &w, &h);
	if (src == NULL) return;
	pthread_mutex_lock(&lock);
	if (img != NULL && w == iw && h == ih) {
		for (size_t i = 0; i < (size_t)w * h; i++) src[i] = mix(src[i], img[i], alpha / 255.f);
		write_pixels(env, colorImage, src, w, h);
	}
	pthread_mutex_unlock(&lock);
	free(src);
}

/* ================= blur, shadow ================= */

JNIEXPORT void FN(setStackBlurFilter)(JNIEnv *env, jclass c, jint rate)
{
	pthread_mutex_lock(&lock);
	stack_blur(img, iw, ih, rate);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(setStackBlurAllIndex)(JNIEnv *env, jclass c, jint radius)
{
	pthread_mutex_lock(&lock);
	free(blurBuf);
	blurBuf = img ? copy_img() : NULL;
	stack_blur(blurBuf, iw, ih, radius);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(removeStackBlur)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	free(blurBuf);
	blurBuf = NULL;
	pthread_mutex_unlock(&lock);
}

/* Black silhouette whose alpha is the source alpha blurred by size, at 60% opacity. */
JNIEXPORT void FN(nativeCreateShadowImage)(JNIEnv *env, jclass c, jint size)
{
	pthread_mutex_lock(&lock);
	if (img != NULL) {
		for (size_t i = 0; i < (size_t)iw * ih; i++) img[i] &= 0xFF000000u;
		stack_blur(img, iw, ih, size);
		for (size_t i = 0; i < (size_t)iw * ih; i++) img[i] = PACK(PA(img[i]) * 3 / 5, 0, 0, 0);
	}
	pthread_mutex_unlock(&lock);
}

/* ================= point operations ================= */

JNIEXPORT void FN(setGrayScaleAllIndexWithAlpha)(JNIEnv *env, jclass c, jfloat alpha)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) {
		int l = clamp255(lum(img[i]));
		img[i] = mix(img[i], PACK(0, l, l, l), alpha);
	}
	pthread_mutex_unlock(&lock);
}

/* contrast in percent around mid grey (0 = none), brightness as a share of full scale. */
JNIEXPORT void FN(setContrastBrightnessAllIndex)(JNIEnv *env, jclass c, jint contrast, jfloat brightness)
{
	int t[256];
	for (int v = 0; v < 256; v++) t[v] = clamp255((v - 128) * (1 + contrast / 100.f) + 128 + brightness * 255);
	pthread_mutex_lock(&lock);
	apply_tables(t, t, t, 1);
	pthread_mutex_unlock(&lock);
}

/* hue shift in degrees, saturation change in percent (-100 = grey). */
JNIEXPORT void FN(setHueSaturationAllIndex)(JNIEnv *env, jclass c, jfloat hue, jfloat sat)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) {
		float h, s, l;
		rgb2hsl(PR(img[i]), PG(img[i]), PB(img[i]), &h, &s, &l);
		h = fmodf(h + hue / 360.f + 1, 1);
		s = fminf(1, fmaxf(0, s * (1 + sat / 100.f)));
		img[i] = hsl2rgb(PA(img[i]), h, s, l);
	}
	pthread_mutex_unlock(&lock);
}

/* Levels: black and white input points, the midtone at strength % of the range (50 = neutral). */
JNIEXPORT void FN(setHistogramWithPercentAllIndex)(JNIEnv *env, jclass c, jint strength, jint black, jint white)
{
	int t[256];
	float mid = (strength < 1 ? 1 : strength > 99 ? 99 : strength) / 100.f;
	float gamma = logf(0.5f) / logf(mid);
	if (white <= black) white = black + 1;
	for (int v = 0; v < 256; v++) {
		float x = (float)(v - black) / (white - black);
		x = x < 0 ? 0 : x > 1 ? 1 : x;
		t[v] = clamp255(powf(x, gamma) * 255);
	}
	pthread_mutex_lock(&lock);
	apply_tables(t, t, t, 1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jintArray FN(getHistogramGraphIndex)(JNIEnv *env, jclass c)
{
	jint hist[256] = {0};
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) hist[clamp255(lum(img[i]))]++;
	pthread_mutex_unlock(&lock);
	jintArray r = (*env)->NewIntArray(env, 256);
	if (r) (*env)->SetIntArrayRegion(env, r, 0, 256, hist);
	return r;
}

/* Radial darkening, up to alpha at the corners. */
JNIEXPORT void FN(setVignettingWithAlphaAllIndex)(JNIEnv *env, jclass c, jfloat alpha)
{
	pthread_mutex_lock(&lock);
	float cx = iw / 2.f, cy = ih / 2.f, maxd = cx * cx + cy * cy;
	for (int y = 0; y < ih; y++)
		for (int x = 0; x < iw; x++) {
			uint32_t *p = &img[(size_t)y * iw + x];
			float f = 1 - alpha * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxd;
			*p = PACK(PA(*p), clamp255(PR(*p) * f), clamp255(PG(*p) * f), clamp255(PB(*p) * f));
		}
	pthread_mutex_unlock(&lock);
}

/* Channels scaled toward warm (temperature > 0) or cool; temperature as a share, e.g. 0.2. */
JNIEXPORT void FN(setWhiteBalanceAllIndex)(JNIEnv *env, jclass c, jfloat temp)
{
	int tr[256], tg[256], tb[256];
	for (int v = 0; v < 256; v++) { tr[v] = clamp255(v * (1 + temp)); tg[v] = v; tb[v] = clamp255(v * (1 - temp)); }
	pthread_mutex_lock(&lock);
	apply_tables(tr, tg, tb, 1);
	pthread_mutex_unlock(&lock);
}

/* Green against magenta; intensity as a share. */
JNIEXPORT void FN(setTintAllIndex)(JNIEnv *env, jclass c, jfloat intensity)
{
	int t[256], tg[256];
	for (int v = 0; v < 256; v++) { t[v] = v; tg[v] = clamp255(v * (1 + intensity)); }
	pthread_mutex_lock(&lock);
	apply_tables(t, tg, t, 1);
	pthread_mutex_unlock(&lock);
}

/* Colour splash: colours near hue (0..1) stay, the rest turn grey; intensity widens the band. */
JNIEXPORT void FN(setSelectiveColorAllIndex)(JNIEnv *env, jclass c, jfloat hue, jfloat intensity)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) {
		float h, s, l;
		rgb2hsl(PR(img[i]), PG(img[i]), PB(img[i]), &h, &s, &l);
		float d = fabsf(h - hue);
		d = fminf(d, 1 - d);
		int g = clamp255(lum(img[i]));
		img[i] = mix(PACK(PA(img[i]), g, g, g), img[i], 1 - smooth(intensity * 0.2f, intensity * 0.4f, d));
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(setInvertIndex)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) img[i] ^= 0x00FFFFFFu;
	pthread_mutex_unlock(&lock);
}

/* Sepia-toned luminance mixed in at intensity (0..1). */
JNIEXPORT void FN(setColorizeIndex)(JNIEnv *env, jclass c, jfloat intensity)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) {
		float l = lum(img[i]);
		img[i] = mix(img[i], PACK(0, clamp255(l * 1.07f + 20), clamp255(l * 0.95f + 8), clamp255(l * 0.75f)), intensity);
	}
	pthread_mutex_unlock(&lock);
}

/* Rotates the channel order: 1 gives (g, b, r), 2 gives (b, r, g). */
JNIEXPORT void FN(setChannelSwap)(JNIEnv *env, jclass c, jint degree)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) {
		uint32_t p = img[i];
		if (degree % 3 == 1) img[i] = PACK(PA(p), PG(p), PB(p), PR(p));
		else if (degree % 3 == 2) img[i] = PACK(PA(p), PB(p), PR(p), PG(p));
	}
	pthread_mutex_unlock(&lock);
}

/* Grey from one channel: 0 red, 1 green, 2 blue. */
JNIEXPORT void FN(setGrayChannelAllIndex)(JNIEnv *env, jclass c, jint color)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) {
		int v = color == 0 ? PR(img[i]) : color == 1 ? PG(img[i]) : PB(img[i]);
		img[i] = PACK(PA(img[i]), v, v, v);
	}
	pthread_mutex_unlock(&lock);
}

/* The image multiplied with itself, mixed in at intensity (0..1). */
JNIEXPORT void FN(setMultiplyAllIndex)(JNIEnv *env, jclass c, jfloat intensity)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) img[i] = mix(img[i], blend(MULTIPLY, img[i], img[i]), fminf(1, intensity));
	pthread_mutex_unlock(&lock);
}

/* Step 24 (HalfSkyGround): no filter uses it and its arguments' meaning is not known; no change. */
JNIEXPORT void FN(setHalfAllIndex)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h, jint div, jint m, jfloat n, jfloat p) {}

/* Per-channel auto levels: the darkest and brightest 0.5% are clipped and the rest stretched. */
JNIEXPORT void FN(AutoEnhance)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	if (img != NULL) {
		int hist[3][256] = {{0}}, t[3][256];
		size_t n = (size_t)iw * ih, cut = n / 200;
		for (size_t i = 0; i < n; i++) { hist[0][PR(img[i])]++; hist[1][PG(img[i])]++; hist[2][PB(img[i])]++; }
		for (int ch = 0; ch < 3; ch++) {
			int lo = 0, hi = 255;
			size_t acc = 0;
			while (lo < 255 && (acc += hist[ch][lo]) <= cut) lo++;
			for (acc = 0; hi > 0 && (acc += hist[ch][hi]) <= cut; ) hi--;
			for (int v = 0; v < 256; v++) t[ch][v] = hi > lo ? clamp255((v - lo) * 255.f / (hi - lo)) : v;
		}
		apply_tables(t[0], t[1], t[2], 1);
	}
	pthread_mutex_unlock(&lock);
}

/* ================= colour and layer blends ================= */

JNIEXPORT void FN(setExclusionIndex)(JNIEnv *env, jclass c, jint r, jint g, jint b)
{ pthread_mutex_lock(&lock); blend_solid(EXCLUSION, r, g, b); pthread_mutex_unlock(&lock); }

JNIEXPORT void FN(setOverlayRGB)(JNIEnv *env, jclass c, jint r, jint g, jint b)
{ pthread_mutex_lock(&lock); blend_solid(OVERLAY, r, g, b); pthread_mutex_unlock(&lock); }

JNIEXPORT void FN(setScreenRGB)(JNIEnv *env, jclass c, jint r, jint g, jint b)
{ pthread_mutex_lock(&lock); blend_solid(SCREEN, r, g, b); pthread_mutex_unlock(&lock); }

/* Soft light with a solid colour; the three arguments are its red, green and blue. */
JNIEXPORT void FN(setSoftLightChennelBlend)(JNIEnv *env, jclass c, jint r, jint g, jint b)
{ pthread_mutex_lock(&lock); blend_solid(SOFTLIGHT, r, g, b); pthread_mutex_unlock(&lock); }

JNIEXPORT void FN(setOverlaySelf)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; img && i < (size_t)iw * ih; i++) img[i] = blend(OVERLAY, img[i], img[i]);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(setSoftLightTextureBlend)(JNIEnv *env, jclass c, jfloat alpha)
{ pthread_mutex_lock(&lock); blend_layer(SOFTLIGHT, alpha); pthread_mutex_unlock(&lock); }

JNIEXPORT void FN(setScreenAllIndex)(JNIEnv *env, jclass c)
{ pthread_mutex_lock(&lock); blend_layer(SCREEN, 1); pthread_mutex_unlock(&lock); }

JNIEXPORT void FN(setOverlayAllIndex)(JNIEnv *env, jclass c)
{ pthread_mutex_lock(&lock); blend_layer(OVERLAY, 1); pthread_mutex_unlock(&lock); }

/* The texture tiled over the image in overlay mode. */
JNIEXPORT void FN(setOverlayPattern)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	uint32_t *b = blurBuf;
	blurBuf = NULL;
	blend_layer(OVERLAY, 1);
	blurBuf = b;
	pthread_mutex_unlock(&lock);
}

/* HDR: the blur buffer becomes its inverted luminance, which setOverlayAllIndex then lays over W. */
JNIEXPORT void FN(setNewHDR)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	if (blurBuf == NULL && img != NULL) blurBuf = copy_img();
	for (size_t i = 0; blurBuf && i < (size_t)iw * ih; i++) {
		int v = 255 - clamp255(lum(blurBuf[i]));
		blurBuf[i] = PACK(255, v, v, v);
	}
	pthread_mutex_unlock(&lock);
}

/* High pass: the blur buffer becomes W - blur + 128, for setOverlayAllIndex to lay over W. */
JNIEXPORT void FN(setHighPassAllIndex)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	for (size_t i = 0; blurBuf && img && i < (size_t)iw * ih; i++) {
		uint32_t p = img[i], b = blurBuf[i];
		blurBuf[i] = PACK(255, clamp255(PR(p) - PR(b) + 128), clamp255(PG(p) - PG(b) + 128), clamp255(PB(p) - PB(b) + 128));
	}
	pthread_mutex_unlock(&lock);
}

/* Pencil sketch: grey colour-dodged with its blurred negative. */
static void sketch(int radius)
{
	uint32_t *inv = malloc((size_t)iw * ih * 4);
	if (inv == NULL) return;
	for (size_t i = 0; i < (size_t)iw * ih; i++) {
		int g = clamp255(lum(img[i]));
		img[i] = PACK(PA(img[i]), g, g, g);
		inv[i] = img[i] ^ 0x00FFFFFFu;
	}
	stack_blur(inv, iw, ih, radius < 2 ? 2 : radius);
	for (size_t i = 0; i < (size_t)iw * ih; i++) {
		int g = PR(img[i]), d = PR(inv[i]);
		int v = d >= 255 ? 255 : clamp255(g * 255.f / (255 - d));
		img[i] = PACK(PA(img[i]), v, v, v);
	}
	free(inv);
}

JNIEXPORT void FN(setColorDodgeBlurIndex)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	if (img) sketch((iw > ih ? iw : ih) / 70);
	pthread_mutex_unlock(&lock);
}

/* Cartoon (isColor): posterised, lightly blurred colours with dark Sobel edges; else a pencil
 * sketch. strock is the blur radius; the result is mixed over W at opacity colorNum. */
JNIEXPORT void FN(setCartoonFilter)(JNIEnv *env, jclass c, jfloat strock, jfloat opacity, jboolean isColor)
{
	pthread_mutex_lock(&lock);
	uint32_t *orig = img ? copy_img() : NULL;
	if (orig != NULL) {
		if (!isColor) sketch((int)strock);
		else {
			uint32_t *s = copy_img();
			if (s != NULL) {
				stack_blur(s, iw, ih, strock < 2 ? 2 : (int)strock);
				for (int y = 0; y < ih; y++)
					for (int x = 0; x < iw; x++) {
						int xm = x > 0 ? x - 1 : 0, xp = x < iw - 1 ? x + 1 : x, ym = y > 0 ? y - 1 : 0, yp = y < ih - 1 ? y + 1 : y;
#define L(xx, yy) lum(s[(size_t)(yy) * iw + (xx)])
						float gx = L(xp, ym) + 2 * L(xp, y) + L(xp, yp) - L(xm, ym) - 2 * L(xm, y) - L(xm, yp);
						float gy = L(xm, yp) + 2 * L(x, yp) + L(xp, yp) - L(xm, ym) - 2 * L(x, ym) - L(xp, ym);
#undef L
						float f = 1 - smooth(40, 120, fabsf(gx) + fabsf(gy));
						uint32_t p = s[(size_t)y * iw + x];
#define Q(v) clamp255(((v) * 6 / 256) * 51 * f)
						img[(size_t)y * iw + x] = PACK(PA(orig[(size_t)y * iw + x]), Q(PR(p)), Q(PG(p)), Q(PB(p)));
#undef Q
					}
				free(s);
			}
		}
		for (size_t i = 0; opacity < 1 && i < (size_t)iw * ih; i++) img[i] = mix(orig[i], img[i], opacity);
		free(orig);
	}
	pthread_mutex_unlock(&lock);
}

/* Out of focus: the blur buffer blends in from radius inner (none) to outer (full) around (cx, cy). */
JNIEXPORT void FN(setOutfocusMaskAllIndex)(JNIEnv *env, jclass c, jint cx, jint cy, jfloat inner, jfloat outer)
{
	pthread_mutex_lock(&lock);
	for (int y = 0; blurBuf && img && y < ih; y++)
		for (int x = 0; x < iw; x++) {
			size_t i = (size_t)y * iw + x;
			img[i] = mix(img[i], blurBuf[i], smooth(inner, outer, hypotf(x - cx, y - cy)));
		}
	pthread_mutex_unlock(&lock);
}

/* Tilt shift: a sharp band through (cx, cy), horizontal for angle 0 (half height bandH) or
 * vertical for 90 (half width bandW); the blur buffer fades in over the next band width. */
JNIEXPORT void FN(setMiniatureMaskAllIndex)(JNIEnv *env, jclass c, jint cx, jint cy, jfloat bandW, jfloat bandH, jfloat angle)
{
	pthread_mutex_lock(&lock);
	int vertical = fabsf(angle - 90) < 45;
	float band = vertical ? bandW : bandH;
	for (int y = 0; blurBuf && img && y < ih; y++)
		for (int x = 0; x < iw; x++) {
			size_t i = (size_t)y * iw + x;
			img[i] = mix(img[i], blurBuf[i], smooth(band, 2 * band, fabsf(vertical ? x - cx : y - cy)));
		}
	pthread_mutex_unlock(&lock);
}

/* ================= tables: LUT and curves ================= */

/* A colour cube LUT image of N^3 entries: blue picks the N x N tile (row-major), red is x and
 * green is y inside it (512x512 = 8x8 tiles of 64, or strips such as 4096x64 and 64x4096).
 * Applied to W at once with trilinear interpolation. */
JNIEXPORT void FN(setLUTBitmap)(JNIEnv *env, jclass c, jobject lut)
{
	int lw, lh;
	uint32_t *L = read_pixels(env, lut, &lw, &lh);
	if (L == NULL) return;
	int N = (int)lroundf(cbrtf((float)lw * lh)), tpr = lw / (N > 0 ? N : 1);
	pthread_mutex_lock(&lock);
	if (N >= 2 && tpr >= 1 && (long)N * N * N == (long)lw * lh) {
		for (size_t i = 0; img && i < (size_t)iw * ih; i++) {
			float f[3] = {PR(img[i]) * (N - 1) / 255.f, PG(img[i]) * (N - 1) / 255.f, PB(img[i]) * (N - 1) / 255.f};
			int i0[3], i1[3];
			for (int k = 0; k < 3; k++) { i0[k] = (int)f[k]; i1[k] = i0[k] < N - 1 ? i0[k] + 1 : i0[k]; f[k] -= i0[k]; }
			float acc[3] = {0, 0, 0};
			for (int corner = 0; corner < 8; corner++) {
				int r = corner & 1 ? i1[0] : i0[0], g = corner & 2 ? i1[1] : i0[1], b = corner & 4 ? i1[2] : i0[2];
				float wgt = (corner & 1 ? f[0] : 1 - f[0]) * (corner & 2 ? f[1] : 1 - f[1]) * (corner & 4 ? f[2] : 1 - f[2]);
				uint32_t p = L[(size_t)((b / tpr) * N + g) * lw + (b % tpr) * N + r];
				acc[0] += wgt * PR(p); acc[1] += wgt * PG(p); acc[2] += wgt * PB(p);
			}
			img[i] = PACK(PA(img[i]), clamp255(acc[0]), clamp255(acc[1]), clamp255(acc[2]));
		}
	}
	pthread_mutex_unlock(&lock);
	free(L);
}

/* Tone curves as 256-entry tables: 256 values apply to all channels, 768 are R, G, B and 1024 are
 * a composite curve (applied after its channel) then R, G, B. lock applies the first 256 to all.
 * srcAlpha (0..255) is the strength. */
JNIEXPORT void FN(setCurvesIndexRGBIndex)(JNIEnv *env, jclass c, jint srcAlpha, jintArray arr, jboolean lockAll)
{
	int n = arr ? (*env)->GetArrayLength(env, arr) : 0;
	if (n < 256) return;
	jint *v = (*env)->GetIntArrayElements(env, arr, NULL);
	int t[3][256];
	for (int ch = 0; ch < 3; ch++)
		for (int x = 0; x < 256; x++) {
			int y;
			if (lockAll || n < 768) y = v[x];
			else if (n < 1024) y = v[ch * 256 + x];
			else y = v[(v[(ch + 1) * 256 + x] & 255)];
			t[ch][x] = y < 0 ? 0 : y > 255 ? 255 : y;
		}
	(*env)->ReleaseIntArrayElements(env, arr, v, JNI_ABORT);
	pthread_mutex_lock(&lock);
	apply_tables(t[0], t[1], t[2], srcAlpha / 255.f);
	pthread_mutex_unlock(&lock);
}
