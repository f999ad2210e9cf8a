#!/bin/sh
# Builds the stand-in native libraries that System.loadLibrary asks for (libfenriro.so,
# libnative-core-sdk.so, libimutils.so) into the directory given as $1. libimutils also gets the
# text rasteriser's stand-in, which needs the JDK's jni.h (from JAVA_HOME, else the javac found).
set -eu
out=${1:?usage: build.sh OUTPUT_DIR}
here=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for name in fenriro native-core-sdk; do
    gcc -shared -fPIC -O2 -o "$out/lib$name.so" "$here/stub.c"
done
gcc -shared -fPIC -O2 -DTEXT_STAND_IN -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libimutils.so" "$here/stub.c"
