#!/bin/bash
# Run by Maven (generate-sources), from the project dir, after dependency:copy-dependencies has
# put every AAR into target/aar/<scope>/.  It:
#  - unpacks each AAR; its classes.jar and libs/*.jar go into target/classes (compile scope)
#    or target/test-classes (test scope), i.e. onto the class paths;
#  - runs aapt (v1) over the app's res and every compile-scope AAR's res: R.java for the app
#    package, each library package and the stand-ins' packages -> target/generated-sources/r,
#    and the packaged resources -> target/resources.ap_;
#  - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=() pkgs=(androidx.navigation.fragment)
for aar in $T/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d=$T/aar-x/$scope/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  [ "$scope" = test ] && continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF  # jars' MANIFEST.MF, *.version
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST -S src/main/res "${res[@]}" -I "$FW" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$pkg
EOT
