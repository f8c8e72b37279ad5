#!/usr/bin/env bash
# Unpacks the support library's AARs onto the class paths and runs Debian's aapt to make R for
# the app and each library package, and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/merged-assets"

unpack() { # $1: folder of AARs, $2: class output folder
    for aar in "$target/aar-files/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            (cd "$2" && jar xf "$OLDPWD/$jar" && rm -f META-INF/MANIFEST.MF)
        done
    done
}
cp -r src/main/assets/. "$target/merged-assets/"
unpack main "$target/classes"
unpack test "$target/test-classes"

res_dirs=(-S src/main/res)
for res in "$target"/aar/*/res; do
    [ -n "$(ls -A "$res" 2>/dev/null)" ] && res_dirs+=(-S "$res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_dirs[@]}" -A "$target/merged-assets" -J "$target/generated-sources/r" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview \
    -F "$target/app-res.apk"
