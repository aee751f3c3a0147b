# Unpacks the AARs that Maven copied to target/aars, puts their classes on the compile path and
# makes R with Debian's aapt from src/main/res and every AAR's res; writes Robolectric's test config.
set -e
cd "$(dirname "$0")"
S=""; P="cn.rennolor.module_ad:cn.rennolor.scyh_account"
mkdir -p target/classes target/generated-sources/r src/main/assets
for f in target/aars/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$f")")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  for l in "$d"/libs/*.jar; do [ -f "$l" ] && (cd target/classes && jar xf "../../$l"); done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r --extra-packages "$P" -F target/app.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' "$PWD/target/app.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > target/test-classes/com/android/tools/test_config.properties
