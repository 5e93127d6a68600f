#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aar-files/{main,test}. It
#  - unzips each AAR to target/aar/<scope>/<artifactId-version>/
#  - puts classes.jar (+ libs/*.jar) of compile/runtime AARs into target/classes
#    and of test-only AARs (androidx.test:monitor, ...) into target/test-classes
#  - compiles app res + every AAR's res with Debian's aapt against API 29
#    framework-res.apk -> target/resources.ap_, and R.java for the app package
#    and each library package (target/generated-sources/r)
#  - writes com/android/tools/test_config.properties for Robolectric
# Usage: android-res.sh <project basedir> [app package]
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
APP_PKG=${2:-com.fenvitix.customer}
T="$B/target"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/merged-assets"
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$T/merged-assets/"

for scope in main test; do
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    [ -d "$T/aar/$scope/$n" ] || { mkdir -p "$T/aar/$scope/$n" && unzip -qo "$f" -d "$T/aar/$scope/$n"; }
  done
done

res_args=(-S "$B/src/main/res")   # first -S wins over the later ones (overlays)
pkgs=()
for d in "$T"/aar/main/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$T/merged-assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows <item type="id" name="x"/> but not the short <id name="x"/>
    { grep -rlE '<id name=' "$d/res" --include='*.xml' || true; } | xargs -r sed -i -E \
      's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$d/res")
  fi
  # every library that has resources (R.txt not empty) gets its own R class
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
for d in "$T"/aar/test/*/; do
  d=${d%/}
  [ -d "$T/aar/main/$(basename "$d")" ] && continue   # already in target/classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
asset_args=()
[ -n "$(ls -A "$T/merged-assets")" ] && asset_args=(-A "$T/merged-assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"


# Robolectric 4.18.1 reads only these (plus optional android_custom_package)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
