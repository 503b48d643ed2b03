#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aarfiles, puts their
# classes into target/classes, and makes R, the resource APK and Robolectric's test_config.properties
# with Debian's aapt over the app's and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
top=$(pwd)
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for f in "$t"/aarfiles/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && jar xf "$d/classes.jar"); fi
  # framework-res.apk is API 29: folders for API 31 and later use attributes it lacks
  rm -rf "$d"/res/*-v3[1-9]
  # aapt v1 knows neither <id> tags, nor a format given again to a framework attribute, nor an id
  # used in a layout before the line that declares it
  if [ -d "$d/res/values" ]; then
    sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' "$d"/res/values/*.xml
  fi
  if [ -d "$d/res/layout" ]; then sed -i 's#"@id/#"@+id/#g' "$d"/res/layout*/*.xml; fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # the first commit holds the R of these two under src/main/java
    case $p in androidx.cardview|androidx.coordinatorlayout) ;; *) pkgs+=("$p") ;; esac
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=br.zaldetor.gasolinadrawerbrcf
PROPS
