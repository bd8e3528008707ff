#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs.
#  0. copy src/main/java, less the files named in build/left-out.txt, to target/src-main
#  1. unpack each target/aars/*.aar to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes
#     (test-only AARs from target/aars-test/ into target/test-classes)
#  2. aapt v1 against Debian's framework-res.apk (API 29): R.java for the app and every library package into
#     target/generated-sources/r, and the compiled resources target/resources.ap_
#  3. target/test-classes/com/android/tools/test_config.properties so Robolectric finds manifest + resources
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/src-main"; mkdir -p "$T/src-main"
(cd src/main/java && find . -type f | sed 's|^\./||' | sort) \
  | grep -vxF -f <(sed 's/#.*//; s/[[:space:]]*$//' build/left-out.txt | grep -v '^$') \
  | (cd src/main/java && xargs cp --parents -t "../../../$T/src-main")

unpack() { # $1 = dir of .aar files, $2 = class output dir
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar/$(basename "$f" .aar)"
    if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ] || [ ! -d "$2/META-INF" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
      [ -d "$d/res" ] && python3 build/fix-aar-res.py "$d/res"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
      touch "$d/.stamp"
    fi
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/aars-test" "$T/test-classes"

res_args=(-S src/main/res)
pkgs=()
for f in "$T"/aars/*.aar; do
  [ -e "$f" ] || continue
  d="$T/aar/$(basename "$f" .aar)"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

cfg="$T/test-classes/com/android/tools"; mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
