#!/usr/bin/env bash
# The part of Android's build that Maven has no plugin for, run by pom.xml before compiling:
# unpacks each AAR that Maven copied to target/aars (its classes into target/classes, its
# resources beside), has Debian's aapt make R and the binary resources from src/main/res and
# theirs, and tells Robolectric where those are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar/lstar/res/values" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res=() packages=()
for aar in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  # aapt v1 knows API 29: folders for API 30 and up are left out
  unzip -q -o "$aar" -d "$d" -x 'res/*-v3?/*'
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name="x"/> in values
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]+)" */>|<item name="\1" type="id"/>|g' {} +
    res+=(-S "$d/res")
  fi
done

# core's styleables name android:lStar (API 31), which Debian's framework-res.apk lacks
cat > "$t/aar/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$t/aar/lstar/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$t/aar/lstar/AndroidManifest.xml" -S "$t/aar/lstar/res" -F "$t/aar/lstar/lstar.apk"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$t/aar/lstar/lstar.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zendanix.tripcase.android
PROPS
