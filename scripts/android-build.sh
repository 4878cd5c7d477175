#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpacks the support-library AARs that
# maven-dependency-plugin copied, puts their classes on the main and test class paths, runs
# Debian's aapt to make R.java (the app's and each library package's) and the resource package
# that Robolectric reads, and writes Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/android"

unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then (cd "$2" && unzip -q -o "$jar" -x 'META-INF/*' 2>/dev/null); fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# Library res folders, each before those it depends on (aapt v1: the first match wins).
res_args=(-S "$root/src/main/res")
for name in design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-compat; do
  dir=$(ls -d "$target"/aar/unpacked/com.android.support.$name-* 2>/dev/null | head -n 1 || true)
  [ -n "$dir" ] && [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
packages=()
for dir in "$target"/aar/unpacked/*/; do
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$root/src/main/assets" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/android/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.fennemex.musicfree.musicplayer
PROPS
