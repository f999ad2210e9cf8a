#!/bin/sh
# Builds the stand-in native libraries that System.loadLibrary asks for (libfenriro.so,
# libnative-core-sdk.so, libimutils.so) into the directory given as $1.
set -eu
out=${1:?usage: build.sh OUTPUT_DIR}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for name in fenriro native-core-sdk imutils; do
    gcc -shared -fPIC -O2 -o "$out/lib$name.so" "$here/stub.c"
done
