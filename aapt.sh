#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that maven-dependency-plugin copied to target/aar
# (their classes into target/classes), fits their resources to Debian's aapt, which knows the
# framework of API 29, and compiles them with the app's into target/app.apk for Robolectric. It
# generates R for each library package; the app's own R stays the one in src.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r
mkdir -p aar-x generated-sources/r classes test-classes/com/android/tools
res=()
pkgs=()
for aar in aar/*.aar; do
  d=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -e "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v[3-9][0-9]
  find "$d/res" -name '*.xml' -exec sed -nE 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' {} + > macros.sed
  find "$d/res" -name '*.xml' -exec sed -i -E -f macros.sed -e '/<macro /d' \
    -e 's#<id name=#<item type="id" name=#' \
    -e 's#"android:lStar"#"android_lStar" format="float"#' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#' \
    -e 's#"@id/#"@+id/#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk -m -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -r generated-sources/r/fr
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties
