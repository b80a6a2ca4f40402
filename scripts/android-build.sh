#!/usr/bin/env bash
# Unpacks the support AARs onto the class path, links the app's and the libraries'
# resources with Debian's aapt into R classes, compiles the AIDL interface and
# writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
base=$(cd "$1" && pwd)
t="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/generated-sources/aidl" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Test-scoped AARs (androidx.test, which Robolectric loads) go onto the test class path only.
for aar in "$t"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  unzip -q -o "$aar" classes.jar -d "$t/aar-test/$(basename "$aar" .aar)"
  unzip -q -o "$t/aar-test/$(basename "$aar" .aar)/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
if [ -d "$base/src/main/aidl" ]; then
  find "$base/src/main/aidl" -name '*.aidl' -print0 |
    xargs -0 -r -n1 aidl -I"$base/src/main/aidl" -o"$t/generated-sources/aidl"
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.velsara.android.audiocycle
PROPS
