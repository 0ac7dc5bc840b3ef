#!/usr/bin/env bash
# Called by the pom in generate-sources: $1 target dir, $2 project dir, $3 framework-res.apk.
# Unpacks the AARs that copy-dependencies put under target/aar (main ones into target/classes,
# test-only ones into target/test-classes), runs aapt once for R.java of the app and of every AAR
# package plus the resource apk, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
out=$1 base=$2 framework=$3
aar=$out/aar gen=$out/generated-sources/r
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$gen"

unpack() {
    local d=$aar/x/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        # exit code 11: the jar holds nothing but META-INF
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
}

res=() pkgs=()
for a in "$aar"/main/*.aar; do
    unpack "$a" "$out/classes"
    d=$aar/x/$(basename "$a" .aar)
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$aar"/test/*.aar; do
    [ -f "$aar/main/$(basename "$a")" ] || unpack "$a" "$out/test-classes"
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.apk"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.apk" "$base/src/main/AndroidManifest.xml" \
    > "$out/test-classes/com/android/tools/test_config.properties"
