#!/usr/bin/env bash
# Links src/main/res with the AAR libraries' res/ through Debian's aapt2 against Debian's
# framework-res.apk, writes R classes, unpacks the AARs' classes onto the class path and tells
# Robolectric where the linked resources are. Raw PCM (-0 pcm) is stored uncompressed, so that it
# opens as a file descriptor.
set -euo pipefail
cd "$(dirname "$0")/.."; B=$PWD; T=$B/target
AAPT2=${AAPT2:-aapt2}; FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP=$(pkg src/main/AndroidManifest.xml)
rm -rf "$T/aar" "$T/r-src"; mkdir -p "$T/aar" "$T/r-src" "$T/classes" "$T/test-classes/com/android/tools"
ovl=(); pk=(); assets=(); n=0
explode() { # $1 aar, $2 class dir, $3 main|test
  n=$((n+1)); local d="$T/aar/$n-$(basename "$1" .aar)" j p
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ "$3" = main ] || return 0
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
  if [ -d "$d/res" ]; then "$AAPT2" compile --dir "$d/res" -o "$d.flata"; ovl=(-R "$d.flata" "${ovl[@]}"); fi
  p=$(pkg "$d/AndroidManifest.xml"); if [ -n "$p" ] && [ "$p" != "$APP" ]; then pk+=("$p"); fi
}
main=$(tr : '\n' < "$T/aar-main.txt")
for a in $main; do explode "$a" "$T/classes" main; done
for a in $(tr : '\n' < "$T/aar-test.txt"); do
  grep -qxF "$a" <<< "$main" || explode "$a" "$T/test-classes" test
done
"$AAPT2" compile --dir src/main/res -o "$T/aar/app.flata"
[ -d src/main/assets ] && assets+=(-A src/main/assets)
"$AAPT2" link -o "$T/resources.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay -0 pcm \
  --java "$T/r-src" --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd: -)" \
  "${assets[@]}" "${ovl[@]}" -R "$T/aar/app.flata"
find "$T/r-src" -name R.java > "$T/r-src.txt"
"${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-src.txt"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" "$APP" > "$T/test-classes/com/android/tools/test_config.properties"
