#!/usr/bin/env bash
# Builds the app's resource package with Debian's aapt (v1) for Robolectric, and the R classes of the
# libraries (AARs unpacked by Maven into target/aar). The app's own R is the committed R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
gen=$out/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen" "$out/aar" "$out/test-classes/com/android/tools"
args=() pkgs=()
for aar in "$out"/aar-files/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done
for dir in "$out"/aar/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f "$gen/com/zallalio/visitaspromex/R.java"
for jar in "$out"/aar/*/classes.jar; do unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true; done
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zallalio.visitaspromex
PROPS
