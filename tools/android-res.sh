#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars (classes into target/classes), runs Debian's
# aapt over the app's and the libraries' resources, writes R for the app and each library package,
# and Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
base=$1; pkg=$2
t=$base/target; aars=$t/aars; un=$t/aar; rdir=$t/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$un" "$t/classes" "$rdir" "$t/test-classes/com/android/tools"
stamp=$t/aar/.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$aars" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  for aar in "$aars"/*.aar; do
    n=$(basename "$aar" .aar); d=$un/$n
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
    # aapt v1 refuses some aapt2-only syntax
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$stamp"
fi
args=(-S "$base/src/main/res"); libs=()
for d in "$un"/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && libs+=("$p")
  fi
done
# app.permission's Kotlin code reads its strings through app.R
libs+=(app)
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$rdir" -F "$t/app.ap_"
appr=$rdir/$(echo "$pkg" | tr . /)/R.java
for p in $(printf '%s\n' "${libs[@]}" | sort -u); do
  out=$rdir/$(echo "$p" | tr . /); mkdir -p "$out"
  sed "s/^package $pkg;/package $p;/" "$appr" > "$out/R.java"
done
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$pkg
PROPS
