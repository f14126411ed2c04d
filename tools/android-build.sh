#!/usr/bin/env bash
# The Android packaging steps that Maven has no plugin for here, run in generate-sources:
# aapt over the app's res/ and every unpacked AAR's res/ writes R.java for the app and each
# library package and the resource APK; every AAR's classes go onto the class paths
# (target/classes, or target/test-classes for test-only AARs); Robolectric's
# test_config.properties points at the APK and the manifest.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=$2
gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" "$target/classes" "$target/assets" "$target/test-classes/com/android/tools"

unpack() { # each AAR that Maven copied into $1 into a folder of its own beside it
  for file in "$1"/*.aar; do
    if [ ! -d "${file%.aar}" ]; then mkdir "${file%.aar}" && (cd "${file%.aar}" && jar xf "$file"); fi
  done
}

extract() { # classes of every AAR below $1 into $2
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar" && rm -rf META-INF); fi
    done
  done
}

unpack "$target/aar"
if [ -d "$target/aar-test" ]; then unpack "$target/aar-test"; fi
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
# The project keeps its own Manifest.java.
rm -f "$gen/com/renvirix/jiangyinbusiness/Manifest.java"

if [ ! -f "$target/aar.extracted" ]; then
  extract "$target/aar" "$target/classes"
  if [ -d "$target/aar-test" ]; then extract "$target/aar-test" "$target/test-classes"; fi
  touch "$target/aar.extracted"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.renvirix.jiangyinbusiness
PROPS
