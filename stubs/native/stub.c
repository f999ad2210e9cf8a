/*
 * Stand-in for the native engine's libraries (libfenriro, libnative-core-sdk, libimutils), which
 * cannot be had. System.loadLibrary only needs each to exist: the Java stand-ins in stubs/java
 * do the engine's work. Built with -DTEXT_STAND_IN into libimutils only, it also holds a plain
 * stand-in for the text rasteriser, TextImageUtils.nativeMakeTextTexture: it draws no glyphs but
 * covers the whole text area with one solid block (opaque white RGBA), so TextRenderer colours it
 * and a styled text shows as a solid shape in its style's colour. It defines no other JNI
 * function, so the licence layer's natives (x_license_utils) stay unresolved.
 */
typedef int stand_in_library;

#ifdef TEXT_STAND_IN
#include <jni.h>
#include <string.h>

/* Returns 0, or -1 when the output is not a direct buffer large enough for the rows asked for. */
JNIEXPORT jint JNICALL Java_com_fenriro_sdk_core_render_text_TextImageUtils_nativeMakeTextTexture(
    JNIEnv *env, jobject self, jobject fontData, jstring utf8Text, jobject textOutput,
    jint width, jint height, jint stride, jint alignment, jint direction)
{
    unsigned char *pixels = (*env)->GetDirectBufferAddress(env, textOutput);
    jlong capacity = (*env)->GetDirectBufferCapacity(env, textOutput);
    if (pixels == NULL || width <= 0 || height <= 0 || stride < width
        || ((jlong)(height - 1) * stride + width) * 4 > capacity)
        return -1;
    for (jint y = 0; y < height; y++)
        memset(pixels + (size_t)y * stride * 4, 0xFF, (size_t)width * 4);
    return 0;
}
#endif
