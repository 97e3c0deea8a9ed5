#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and makes R with Debian's aapt.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
rm -rf "$t/aar-unpacked" && mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in "$t"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1
    done
    if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx com.welvatec | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.welvatec
PROPS
