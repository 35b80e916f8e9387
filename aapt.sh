#!/bin/sh
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies has put
# every AAR of the resolved tree into target/dependency/.
#  1. each AAR's classes.jar + libs/*.jar -> target/classes  (=> javac and test class path)
#  2. aapt: R.java for the app + every AAR package -> target/gen;
#     compiled res + assets -> target/app.apk  (Robolectric reads it, see test_config.properties)
set -e
cd "$(dirname "$0")"
mkdir -p target/gen target/classes
S= P=
for a in target/dependency/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -J target/gen --extra-packages "${P#:}" -F target/app.apk
