/* Stand-in for the game's native engine, libmassandroid: no game logic. Each native method that the
   Java side declares and calls prints one line with its arguments on standard output. */
#include <jni.h>
#include <stdio.h>

/* Prints "engine: call(numbers, "string", ...)" for the given count of strings */
static void say(JNIEnv *env, const char *call, const char *numbers, int count, jstring a, jstring b, jstring c)
{
    jstring strings[3] = {a, b, c};
    printf("engine: %s(%s", call, numbers);
    for (int i = 0; i < count; i++) {
        const char *text = strings[i] ? (*env)->GetStringUTFChars(env, strings[i], NULL) : NULL;
        printf("%s\"%s\"", (i > 0 || numbers[0]) ? ", " : "", text ? text : "null");
        if (text) (*env)->ReleaseStringUTFChars(env, strings[i], text);
    }
    printf(")\n");
    fflush(stdout);
}

#define RENDERER(name) JNIEXPORT void JNICALL Java_com_fenvono_framework_MassRenderer_##name
#define VIEW(type, name) JNIEXPORT type JNICALL Java_com_fenvono_framework_MassGLSurfaceView_##name

RENDERER(nativeCreateApp)(JNIEnv *env, jobject self, jstring assets, jstring data, jstring device)
{
    say(env, "nativeCreateApp", "", 3, assets, data, device);
}

RENDERER(nativeResize)(JNIEnv *env, jobject self, jint width, jint height)
{
    char numbers[32];
    snprintf(numbers, sizeof numbers, "%d, %d", width, height);
    say(env, "nativeResize", numbers, 0, 0, 0, 0);
}

RENDERER(nativeRender)(JNIEnv *env, jobject self, jint fps)
{
    char numbers[16];
    snprintf(numbers, sizeof numbers, "%d", fps);
    say(env, "nativeRender", numbers, 0, 0, 0, 0);
}

RENDERER(nativeResumeApp)(JNIEnv *env, jobject self) { say(env, "nativeResumeApp", "", 0, 0, 0, 0); }
RENDERER(nativePauseApp)(JNIEnv *env, jobject self) { say(env, "nativePauseApp", "", 0, 0, 0, 0); }
RENDERER(nativeResumeFocusApp)(JNIEnv *env, jobject self) { say(env, "nativeResumeFocusApp", "", 0, 0, 0, 0); }
RENDERER(nativePauseFocusApp)(JNIEnv *env, jobject self) { say(env, "nativePauseFocusApp", "", 0, 0, 0, 0); }
RENDERER(nativeDone)(JNIEnv *env, jobject self) { say(env, "nativeDone", "", 0, 0, 0, 0); }

VIEW(void, popUpButton)(JNIEnv *env, jobject self, jint popUpId, jint button)
{
    char numbers[32];
    snprintf(numbers, sizeof numbers, "%d, %d", popUpId, button);
    say(env, "popUpButton", numbers, 0, 0, 0, 0);
}

VIEW(void, accelerate)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
    char numbers[64];
    snprintf(numbers, sizeof numbers, "%g, %g, %g", x, y, z);
    say(env, "accelerate", numbers, 0, 0, 0, 0);
}

VIEW(jfloat, androidGetScreenScale)(JNIEnv *env, jobject self)
{
    say(env, "androidGetScreenScale", "", 0, 0, 0, 0);
    return 1.0f;
}

VIEW(void, nativeClosePurchase)(JNIEnv *env, jobject self, jstring productId, jstring receipt, jstring signature)
{
    say(env, "nativeClosePurchase", "", 3, productId, receipt, signature);
}

VIEW(void, nativeInformOfFailedPurchase)(JNIEnv *env, jobject self, jstring productId)
{
    say(env, "nativeInformOfFailedPurchase", "", 1, productId, 0, 0);
}

VIEW(void, nativeCancelPurchase)(JNIEnv *env, jobject self, jstring productId)
{
    say(env, "nativeCancelPurchase", "", 1, productId, 0, 0);
}

VIEW(void, nativeReceiveFacebookData)(JNIEnv *env, jobject self, jint connectionId, jstring yaml)
{
    char numbers[16];
    snprintf(numbers, sizeof numbers, "%d", connectionId);
    say(env, "nativeReceiveFacebookData", numbers, 1, yaml, 0, 0);
}

VIEW(void, nativeReceiveFacebookError)(JNIEnv *env, jobject self, jint connectionId, jstring yaml)
{
    char numbers[16];
    snprintf(numbers, sizeof numbers, "%d", connectionId);
    say(env, "nativeReceiveFacebookError", numbers, 1, yaml, 0, 0);
}

VIEW(void, nativeAddFreeCoins)(JNIEnv *env, jobject self, jint amount)
{
    char numbers[16];
    snprintf(numbers, sizeof numbers, "%d", amount);
    say(env, "nativeAddFreeCoins", numbers, 0, 0, 0, 0);
}
