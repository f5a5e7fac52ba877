#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into target/classes, the test-only
# ones into target/test-classes) and runs Debian's aapt to make R.java and the resources apk, with
# the AARs' assets (libphonenumber's metadata) in it.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
rm -rf "$t/aar-x" "$t/assets" "$t/generated-sources/r" && mkdir -p "$t/aar-x" "$t/assets" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aapt"
res=() pkgs=()
unpack() { # aar, classes dir
  local d="$t/aar-x/$(basename "$1" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$1")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF)
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A "$t/assets" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/aapt/resources.ap_"
