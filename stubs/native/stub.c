/*
 * Stand-in for the native engine's libraries (libfenriro, libnative-core-sdk, libimutils), which
 * cannot be had. System.loadLibrary only needs each to exist: the Java stand-ins in stubs/java
 * do the engine's work, and no project code calls TextImageUtils.nativeMakeTextTexture. It
 * defines no JNI function, so the licence layer's natives (x_license_utils) stay unresolved.
 */
typedef int stand_in_library;
