/*
 * libSmartPath: JNI glue between com.privodex.Util.Path.SmartPath and the Clipper library
 * (Debian's libpolyclipping). Polygons are added as subject (target) or clip paths, scaled by the
 * given precision to Clipper's integer grid; an operation leaves its polygons in the result, which
 * is read back and then cleared with nativeClear.
 */
#include <jni.h>
#include <cmath>
#include <mutex>
#include <polyclipping/clipper.hpp>

using namespace ClipperLib;

#define FN(name) JNICALL Java_com_privodex_Util_Path_SmartPath_##name

static std::mutex lock;
static Paths subject, clip, result;

/* SmartPath's fill rule numbers: 0 EvenOdd, 1 NonZero, 2 Negative, 3 Positive. */
static PolyFillType fillType(int v)
{
	switch (v) {
	case 1: return pftNonZero;
	case 2: return pftNegative;
	case 3: return pftPositive;
	default: return pftEvenOdd;
	}
}

extern "C" {

JNIEXPORT void FN(nativeAddPolygon)(JNIEnv *env, jclass, jboolean target, jfloatArray xs, jfloatArray ys, jfloat prec)
{
	int n = std::min(env->GetArrayLength(xs), env->GetArrayLength(ys));
	Path poly(n);
	jfloat *x = env->GetFloatArrayElements(xs, NULL), *y = env->GetFloatArrayElements(ys, NULL);
	for (int i = 0; i < n; i++) poly[i] = IntPoint((cInt)llround(x[i] * prec), (cInt)llround(y[i] * prec));
	env->ReleaseFloatArrayElements(xs, x, JNI_ABORT);
	env->ReleaseFloatArrayElements(ys, y, JNI_ABORT);
	std::lock_guard<std::mutex> g(lock);
	(target ? subject : clip).push_back(poly);
}

/* clipType 0 intersection, 1 difference (subject minus clip). */
JNIEXPORT void FN(nativeClipPath)(JNIEnv *, jclass, jint clipType, jint fillA, jint fillB)
{
	std::lock_guard<std::mutex> g(lock);
	Clipper c;
	c.AddPaths(subject, ptSubject, true);
	c.AddPaths(clip, ptClip, true);
	result.clear();
	c.Execute(clipType == 1 ? ctDifference : ctIntersection, result, fillType(fillA), fillType(fillB));
}

/* Grows (delta > 0) or shrinks the subject polygons. joinType 0 square, 1 round, 2 miter; limit is
 * the miter limit. SmartPath sends only closed subpaths, so they are offset as closed polygons
 * whatever the end type (which caps open lines only). */
JNIEXPORT void FN(nativeOffsetPath)(JNIEnv *, jclass, jfloat delta, jint joinType, jint, jfloat limit, jfloat prec)
{
	std::lock_guard<std::mutex> g(lock);
	ClipperOffset o(limit, 0.25 * prec);
	o.AddPaths(subject, joinType == 1 ? jtRound : joinType == 2 ? jtMiter : jtSquare, etClosedPolygon);
	result.clear();
	o.Execute(result, delta * prec);
}

/* The outer contours of the subject's union, with their holes filled. */
JNIEXPORT void FN(nativeRemoveHoleFromPath)(JNIEnv *, jclass)
{
	std::lock_guard<std::mutex> g(lock);
	Clipper c;
	c.AddPaths(subject, ptSubject, true);
	PolyTree tree;
	c.Execute(ctUnion, tree, pftNonZero, pftNonZero);
	result.clear();
	for (int i = 0; i < tree.ChildCount(); i++) result.push_back(tree.Childs[i]->Contour);
}

JNIEXPORT jint FN(nativeGetResultNumberOfPolygon)(JNIEnv *, jclass)
{
	std::lock_guard<std::mutex> g(lock);
	return (jint)result.size();
}

JNIEXPORT jint FN(nativeGetResultNumberOfPointsInPolygon)(JNIEnv *, jclass, jint i)
{
	std::lock_guard<std::mutex> g(lock);
	return i >= 0 && i < (jint)result.size() ? (jint)result[i].size() : 0;
}

JNIEXPORT void FN(nativeGetResultPolygon)(JNIEnv *env, jclass, jint i, jfloatArray xs, jfloatArray ys, jfloat prec)
{
	std::lock_guard<std::mutex> g(lock);
	if (i < 0 || i >= (jint)result.size()) return;
	const Path &p = result[i];
	jsize n = std::min((jsize)p.size(), std::min(env->GetArrayLength(xs), env->GetArrayLength(ys)));
	jfloat *x = env->GetFloatArrayElements(xs, NULL), *y = env->GetFloatArrayElements(ys, NULL);
	for (jsize k = 0; k < n; k++) { x[k] = p[k].X / prec; y[k] = p[k].Y / prec; }
	env->ReleaseFloatArrayElements(xs, x, 0);
	env->ReleaseFloatArrayElements(ys, y, 0);
}

JNIEXPORT void FN(nativeClear)(JNIEnv *, jclass)
{
	std::lock_guard<std::mutex> g(lock);
	subject.clear();
	clip.clear();
	result.clear();
}

}
