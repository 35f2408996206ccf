#!/usr/bin/env bash
# Unpacks the AARs (their classes onto the class path, their res for aapt), then makes R and the
# resource APK with Debian's aapt; Robolectric finds both through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aar/*/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case "$aar" in */test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$d/res" ] && [ "$out" = "$t/classes" ]; then
    # Debian's aapt v1 reads neither <id name=""/> nor format= on re-declared android: attrs.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' \
      -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' {} +
    res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$t/tools/android-all.jar" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  2> >(grep -v "ResourceType W" >&2)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zalratec.pengdu
PROPS
