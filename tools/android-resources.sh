#!/bin/bash
# Unpacks the AARs that Maven copied (classes into the class path folders) and runs Debian's aapt
# to make R.java and the resource package from src/main/res and each AAR's res.
# Usage: android-resources.sh <build directory> <framework-res.apk>
set -euo pipefail
build=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r" "$build/aar-unpacked"

res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
    [ -d "$build/aars/$scope" ] || continue
    if [ "$scope" = main ]; then out="$build/classes"; else out="$build/test-classes"; fi
    for aar in "$build/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        # the test folder holds every AAR; those already on the main class path are skipped
        if [ "$scope" = test ] && [ -e "$build/aars/main/$(basename "$aar")" ]; then continue; fi
        dir="$build/aar-unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; fi
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || [ -s "$dir/R.txt" ]; then
                res_args+=(-S "$dir/res")
                packages+=("$pkg")
            fi
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -A "$base/src/main/assets" \
    -J "$build/generated-sources/r" \
    -F "$build/resources.ap_"
