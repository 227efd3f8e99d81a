#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes, resources kept
# for aapt), makes R with aapt and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aars/res" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aars/res" "$target/generated-sources/r"

unpack() { # aar, classes dir
    local aar=$1 out=$2 tmp
    tmp=$(mktemp -d)
    unzip -q -o "$aar" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$out"
    for jar in "$tmp"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        mv "$tmp/res" "$target/aars/res/$(basename "$aar" .aar)"
    fi
    rm -rf "$tmp"
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do unpack "$aar" "$target/test-classes"; done

res_args=()
for dir in "$target"/aars/res/*; do res_args+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:android.support.transition:com.airbnb.lottie:com.facebook.drawee

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.selrodor.live
PROPS
