#!/bin/sh
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied every AAR dependency (all scopes) to target/aars.
#  1. unzip each AAR; its classes.jar goes into target/classes (=> compile + test class path)
#  2. aapt v1 compiles app + AAR resources -> R.java for the app and every AAR package,
#     and target/resources.apk (resources.arsc + res + assets) for Robolectric
#  3. write Robolectric's com/android/tools/test_config.properties onto the test class path
set -eu
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res="" pkgs=""
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -s "$d/R.txt" ]; then            # library code references <its package>.R
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkgs="$pkgs${pkgs:+:}$(pkg_of "$d/AndroidManifest.xml")"
  fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S src/main/res $res \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$T/resources.apk
android_custom_package=$(pkg_of "$MANIFEST")
PROPS
