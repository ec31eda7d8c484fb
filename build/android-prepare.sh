#!/usr/bin/env bash
# Puts the AARs' classes on the class path and generates R with aapt2 (Maven has no Android plugin here).
# Run by exec-maven-plugin in generate-sources, from the project's root, after the AAR lists are written.
set -euo pipefail
FRAMEWORK_RES="$1"
T=${2:-target}
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/res

unpack() { # aar dest
  local aar=$1 dir=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

main_aars=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $main_aars; do unpack "$aar" $T/classes; done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
  grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" $T/test-classes
done

# Resources: each library's res compiled once, the app's every time; the app's overlay comes last.
links=() pkgs=()
for aar in $main_aars; do
  dir=$T/aar/$(basename "$aar" .aar)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$dir/res.zip" ] || aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
    links+=(-R "$dir/res.zip")
  fi
done
rm -f $T/res/app.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -o $T/resources.ap_ -I "$FRAMEWORK_RES" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" -R $T/res/app.zip \
  --java $T/generated-sources/r --extra-packages "$extra"

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$pkg" \
  > $T/test-classes/com/android/tools/test_config.properties
# A ready class path for compiling or running single files by hand.
echo "$T/classes:$T/test-classes:$(cat $T/jars-test.txt)" > $T/classpath.txt
