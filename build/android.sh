#!/bin/bash
# Android part of the Maven build (generate-sources). Maven puts no AAR on a class path, so this
# unpacks each AAR that copy-dependencies left in target/aar-files and adds its classes.jar to
# target/classes (androidx.test's to target/test-classes). aapt then makes R.java for the app and for
# the libraries that read their own R, and the resource apk that Robolectric loads
# (test_config.properties).
set -e
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
LIBRES=""
PKGS=""
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$T/aar/$n"
  unzip -qqo "$f" -d "$T/aar/$n"
  case $n in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ -f "$T/aar/$n/classes.jar" ]; then unzip -qqo "$T/aar/$n/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  if [ -d "$T/aar/$n/res" ] && [ "$out" = "$T/classes" ]; then
    LIBRES="$LIBRES -S $T/aar/$n/res"
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$T/aar/$n/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $LIBRES \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "${PKGS#:}" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml

android_resource_apk=$T/resources.ap_
android_custom_package=cn.eldario.sz
PROPS
