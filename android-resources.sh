#!/usr/bin/env bash
# Run by Maven (pom.xml) in generate-sources: puts each AAR's classes on the class path, runs
# aapt for R and the resource apk, and writes the file through which Robolectric finds the app.
# Arguments: the target folder, the R source folder, framework-res.apk, the app's package.
set -euo pipefail
t=$1 r=$2 framework=$3 package=$4
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$r" "$t/aar/x"

# Unzips each AAR of a scope, then its classes.jar and libs/*.jar into a class folder.
unpack() {
  for a in "$t/aar/$1"/*.aar; do
    x=$t/aar/x/$(basename "$a" .aar)
    mkdir -p "$x"
    unzip -qo "$a" -d "$x"
    for j in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack main "$t/classes"
unpack test "$t/test-classes"

res=() packages=()
for a in "$t/aar/main"/*.aar; do
  x=$t/aar/x/$(basename "$a" .aar)
  if [ -d "$x/res" ]; then res+=(-S "$x/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$r" -F "$t/resources.ap_"

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" "$package" \
  > "$t/test-classes/com/android/tools/test_config.properties"
