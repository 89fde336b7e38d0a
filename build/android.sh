#!/usr/bin/env bash
# The Android part of the Maven build: puts the classes of every AAR dependency on the class path,
# compiles the app's res/ with those of the AARs through Debian's aapt into R.java and
# resources.ap_, and writes the test_config.properties through which Robolectric finds them.
# Usage: android.sh <project dir> <build dir>
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"

# Each AAR is a zip: unpack it beside itself, then its classes.jar into the given class folder.
unpack() {
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/aar/test-classes"

res=()
packages=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valvirex.realscapes
PROPERTIES
