#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class path (main AARs into target/classes, test-only AARs into
# target/test-classes), runs Debian's aapt to make the R classes and a resource apk, and writes the
# test_config.properties that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs, $2: class output folder, $3: unpacked AARs go into aar-unpacked/$3
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$3/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}

rm -rf "$target/aar-unpacked" && mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes"
unpack "$target/aars/main" "$target/classes" main
for aar in "$target"/aars/all/*.aar; do
  if [ -e "$target/aars/main/$(basename "$aar")" ]; then rm "$aar"; fi
done
unpack "$target/aars/all" "$target/test-classes" test

res_args=(-S src/main/res)
packages=()
for dir in "$target"/aar-unpacked/main/*; do
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.mivorio.dev910097.app1054304
PROPS
