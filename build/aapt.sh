#!/bin/sh
# Compiles src/main/res with the resources of every AAR dependency into target/resources.ap_
# and writes R.java for the app, for each AAR package and for each of the program's own packages
# whose R the sources use but do not hold.
set -e
T=target
J=src/main/java
rm -rf $T/aar-res $T/main-res $T/generated-sources/r
mkdir -p $T/aar-res $T/generated-sources/r
# the given R classes hold array at type 0x01 and attr at 0x02; this aapt wants attr first:
# pins go in with the two types swapped and restype.py swaps them back in aapt's output
cp -r src/main/res $T/main-res
python3 build/restype.py res $T/main-res
S=""; P=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  n=$(basename "$d")
  cp -r "$d/res" "$T/aar-res/$n"
  S="$S -S $T/aar-res/$n"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -f "$J/$(echo "$pkg" | tr . /)/R.java" ] || P="$P:$pkg"
done
# the program's own packages: those that import an R they lack, or use R in a package without one
OWN=$( { grep -rhoE '^import [a-zA-Z0-9_.]+\.R;' $J | sed -E 's/^import (.*)\.R;/\1/';
  grep -rlE '(^|[^A-Za-z0-9_.])R\.(id|layout|string|drawable|color|dimen|style|styleable|attr|array|anim|mipmap|raw|xml|integer|bool|font)\b' --include=*.java $J |
  while read f; do grep -qE '^import [a-zA-Z0-9_.]+\.R;' "$f" || dirname "${f#$J/}" | tr / .; done; } | sort -u)
MAIN=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
for pkg in $OWN; do
  [ "$pkg" = "$MAIN" ] && continue
  [ -f "$J/$(echo "$pkg" | tr . /)/R.java" ] || P="$P:$pkg"
done
# aapt reads <item type="id"/>, not the shorter <id/> that newer AARs use
grep -rl '<id ' $T/aar-res | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
# ids that AAR layouts name with @id/ before any @+id/ declares them
{ echo '<resources>'; grep -rhoE '@id/[A-Za-z0-9_]+' $T/aar-res/*/layout* 2>/dev/null | sort -u |
  sed -E 's#@id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > $T/aar-res/ids.xml
mkdir -p $T/aar-res/zz-ids/values && mv $T/aar-res/ids.xml $T/aar-res/zz-ids/values/
S="$S -S $T/aar-res/zz-ids"
# the program's assets (file:///android_asset/..., getAssets()) go into the same apk
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay ${P:+--extra-packages ${P#:}} \
  -M src/main/AndroidManifest.xml -S $T/main-res $S \
  -I /usr/share/android-framework-res/framework-res.apk $A \
  -J $T/generated-sources/r -F $T/resources.ap_
python3 build/restype.py apk $T/resources.ap_ $T/generated-sources/r
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=$MAIN
EOT
