/*
 * Stand-in for the native engine libarchitect.so (AR engine, 3D renderer, licence check), which
 * is not rebuilt here. It implements the native methods of the Java classes so that their code
 * runs: it keeps per handle what it is given, refuses every licence key, draws nothing, calls
 * nothing back, and logs each call that carries data (tag ArchitectEngine).
 */
#include <jni.h>
#include <float.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ARCHITECT(name) Java_com_evvivo_architect_ArchitectView_##name
#define GAMEPLAY(name) Java_com_evvivo_architect_Gameplay_##name

typedef struct {
	char *coreDirectory;
	char *resourcePath;
	jlong architectView;
	float cullingDistance, fieldOfView, farClippingPlane, scaling[3];
	int orientation, width, height, running;
} Handle;

static Handle *handle(jlong nativeHandle) {
	return (Handle *) (intptr_t) nativeHandle;
}

static void logInfo(JNIEnv *env, const char *format, ...) {
	char message[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "ArchitectEngine"), (*env)->NewStringUTF(env, message));
}

static char *copyString(JNIEnv *env, jstring string) {
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return copy;
}

static jlong createHandle(void) {
	Handle *h = calloc(1, sizeof(Handle));
	h->cullingDistance = FLT_MAX;
	return (jlong) (intptr_t) h;
}

static void destroyHandle(jlong nativeHandle) {
	Handle *h = handle(nativeHandle);
	if (h != NULL) {
		free(h->coreDirectory);
		free(h->resourcePath);
		free(h);
	}
}

/* ArchitectView: engine, core and licence */

JNIEXPORT jlong JNICALL ARCHITECT(createNative)(JNIEnv *env, jobject self) {
	return createHandle();
}

JNIEXPORT void JNICALL ARCHITECT(destroyNative)(JNIEnv *env, jobject self, jlong nativeHandle) {
	destroyHandle(nativeHandle);
}

JNIEXPORT void JNICALL ARCHITECT(createARchitectCore)(JNIEnv *env, jobject self, jlong nativeHandle, jobject listener, jobject assets, jstring coreDirectory) {
	Handle *h = handle(nativeHandle);
	jclass type = (*env)->GetObjectClass(env, listener);
	jstring name = (*env)->CallObjectMethod(env, type, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, type), "getSimpleName", "()Ljava/lang/String;"));
	char *listenerName = copyString(env, name);
	free(h->coreDirectory);
	h->coreDirectory = copyString(env, coreDirectory);
	h->running = 1;
	logInfo(env, "core created in %s, callback listener %s", h->coreDirectory, listenerName);
	free(listenerName);
}

JNIEXPORT void JNICALL ARCHITECT(destroyEngine)(JNIEnv *env, jobject self, jlong nativeHandle) {
	handle(nativeHandle)->running = 0;
}

JNIEXPORT void JNICALL ARCHITECT(setKey)(JNIEnv *env, jobject self, jlong nativeHandle, jstring appName, jstring key) {
	char *app = copyString(env, appName);
	logInfo(env, "licence key refused for %s", app);
	free(app);
}

JNIEXPORT jstring JNICALL ARCHITECT(getLicenseType)(JNIEnv *env, jobject self, jlong nativeHandle) {
	return (*env)->NewStringUTF(env, "unlicensed");
}

JNIEXPORT jstring JNICALL ARCHITECT(getCustomerMail)(JNIEnv *env, jobject self, jlong nativeHandle) {
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL ARCHITECT(getShowIcon)(JNIEnv *env, jobject self, jlong nativeHandle) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ARCHITECT(getShowSplash)(JNIEnv *env, jobject self, jlong nativeHandle) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ARCHITECT(getDoTracking)(JNIEnv *env, jobject self, jlong nativeHandle) {
	return JNI_TRUE;
}

/* services of the view: camera, location, the world's messages */

JNIEXPORT void JNICALL Java_com_evvivo_architect_PlatformCamera_frameAvailable(JNIEnv *env, jobject self, jlong nativeHandle, jbyteArray frame, jint width, jint height) {
	logInfo(env, "camera frame %dx%d, %d bytes", width, height, (*env)->GetArrayLength(env, frame));
}

JNIEXPORT void JNICALL Java_com_evvivo_architect_PlatformCamera_release(JNIEnv *env, jobject self, jlong nativeHandle) {
}

JNIEXPORT void JNICALL Java_com_evvivo_architect_LocationService_setLocation(JNIEnv *env, jobject self, jlong nativeHandle, jdouble latitude, jdouble longitude, jdouble altitude, jstring provider, jfloat accuracy, jlong time) {
	char *name = copyString(env, provider);
	if (isnan(altitude)) {
		logInfo(env, "location %.6f,%.6f accuracy %.1f from %s", latitude, longitude, accuracy, name);
	} else {
		logInfo(env, "location %.6f,%.6f altitude %.1f accuracy %.1f from %s", latitude, longitude, altitude, accuracy, name);
	}
	free(name);
}

JNIEXPORT void JNICALL Java_com_evvivo_architect_ArchitectWebView_callCore(JNIEnv *env, jobject self, jlong nativeHandle, jstring message) {
	char *text = copyString(env, message);
	logInfo(env, "JS bridge message %s", text);
	free(text);
}

/* Gameplay: the 3D renderer */

JNIEXPORT jlong JNICALL GAMEPLAY(createNative)(JNIEnv *env, jobject self) {
	return createHandle();
}

JNIEXPORT void JNICALL GAMEPLAY(destroyNative)(JNIEnv *env, jobject self, jlong nativeHandle) {
	destroyHandle(nativeHandle);
}

JNIEXPORT void JNICALL GAMEPLAY(setDistanceBasedScalingParameters)(JNIEnv *env, jobject self, jlong nativeHandle, jfloat z0, jfloat y0, jfloat x0) {
	Handle *h = handle(nativeHandle);
	h->scaling[0] = z0;
	h->scaling[1] = y0;
	h->scaling[2] = x0;
}

JNIEXPORT void JNICALL GAMEPLAY(setFarClippingPlane)(JNIEnv *env, jobject self, jlong nativeHandle, jfloat distance) {
	handle(nativeHandle)->farClippingPlane = distance;
}

JNIEXPORT void JNICALL GAMEPLAY(setFieldOfView)(JNIEnv *env, jobject self, jlong nativeHandle, jfloat theta) {
	handle(nativeHandle)->fieldOfView = theta;
	logInfo(env, "field of view %.1f", theta);
}

JNIEXPORT void JNICALL GAMEPLAY(setCullingDistance)(JNIEnv *env, jobject self, jlong nativeHandle, jfloat maxDistanceMeters) {
	handle(nativeHandle)->cullingDistance = maxDistanceMeters;
	logInfo(env, "culling distance %.1f", maxDistanceMeters);
}

JNIEXPORT jfloat JNICALL GAMEPLAY(getCullingDistance)(JNIEnv *env, jobject self, jlong nativeHandle) {
	return handle(nativeHandle)->cullingDistance;
}

JNIEXPORT void JNICALL GAMEPLAY(onDestroy)(JNIEnv *env, jobject self, jlong nativeHandle) {
	handle(nativeHandle)->running = 0;
}

JNIEXPORT void JNICALL GAMEPLAY(onResume)(JNIEnv *env, jobject self, jlong nativeHandle) {
	handle(nativeHandle)->running = 1;
}

JNIEXPORT void JNICALL GAMEPLAY(onPause)(JNIEnv *env, jobject self, jlong nativeHandle) {
	handle(nativeHandle)->running = 0;
}

JNIEXPORT void JNICALL GAMEPLAY(onSurfaceCreated)(JNIEnv *env, jobject self, jlong nativeHandle) {
}

JNIEXPORT void JNICALL GAMEPLAY(SetTouch)(JNIEnv *env, jobject self, jlong nativeHandle, jfloat x, jfloat y, jboolean down) {
}

JNIEXPORT void JNICALL GAMEPLAY(KeyPressed)(JNIEnv *env, jobject self, jlong nativeHandle, jint keyCode) {
}

JNIEXPORT void JNICALL GAMEPLAY(onDrawFrame)(JNIEnv *env, jobject self, jlong nativeHandle) {
}

JNIEXPORT void JNICALL GAMEPLAY(setResourcePath)(JNIEnv *env, jobject self, jlong nativeHandle, jstring resourcePath) {
	Handle *h = handle(nativeHandle);
	free(h->resourcePath);
	h->resourcePath = copyString(env, resourcePath);
}

JNIEXPORT void JNICALL GAMEPLAY(orientationChanged)(JNIEnv *env, jobject self, jlong nativeHandle, jint orientation) {
	handle(nativeHandle)->orientation = orientation;
}

JNIEXPORT void JNICALL GAMEPLAY(onSurfaceChanged)(JNIEnv *env, jobject self, jlong nativeHandle, jint width, jint height) {
	Handle *h = handle(nativeHandle);
	h->width = width;
	h->height = height;
}

JNIEXPORT void JNICALL GAMEPLAY(setNativeArchitectView)(JNIEnv *env, jobject self, jlong nativeHandle, jlong nativeArchitectView) {
	handle(nativeHandle)->architectView = nativeArchitectView;
}
