#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied to target/aar
# on the class paths (target/classes), and links their resources with the app's through Debian's
# aapt into target/resources.ap_ and the R classes, which Robolectric finds through
# test_config.properties.
set -e
cd target
rm -rf aar-res gen && mkdir -p aar-res gen classes test-classes/com/android/tools
args=() pkgs=()
for aar in aar/*.aar; do
  d=aar-res/$(basename "$aar" .aar)
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
  [ -d "$d/res" ] || continue
  # aapt 1 reads neither aapt 2's <id name="x"/> nor the API 31 attribute android:lStar.
  grep -rlE '<id name=|android:lStar' "$d/res" | xargs -r sed -i -E 's/<id name=/<item type="id" name=/; /android:lStar/d'
  args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
res=(); [ -d ../src/main/res ] && res=(-S ../src/main/res)
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J gen -F resources.ap_
javac -nowarn -d classes $(find gen -name R.java)
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
