#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root, after maven-dependency-plugin copied the AARs to target/aar.
# Unpacks each AAR, puts its classes in target/classes, rewrites its res for aapt v1, links all resources into
# R.java (target/generated-sources/r) and target/pingfree.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target; R=$T/generated-sources/r; CFG=$T/test-classes/com/android/tools
# nothing to do when the linked resources are newer than what they come from
[ -f "$T/pingfree.ap_" ] && [ -f "$CFG/test_config.properties" ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml \
  src/main/res src/main/assets .build -newer "$T/pingfree.ap_" 2>/dev/null | head -1)" ] && exit 0
mkdir -p "$T/classes" "$R" "$CFG"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e '/<attr name="android:lStar" *\/>/d' -e 's/ *android:lStar="[^"]*"//g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  res+=(-S "$d/res")
done
# an R class only for the AAR packages whose classes use one (each R.java holds every id: ~2 MB)
used=$(grep -rhoa --exclude='R.class' --exclude='R$*.class' '[A-Za-z0-9_/]*/R\$[a-z]*' "$T/classes" | sed 's#/R\$.*##; s#/#.#g' | sort -u)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -Fxf <(echo "$used") | grep -vx com.obmefen.pingfree | paste -sd:)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$R"/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" -F "$T/pingfree.ap_" --extra-packages "$extra:com.zalsalin.customer"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.obmefen.pingfree\n' \
  "$T/pingfree.ap_" "$PWD/src/main/AndroidManifest.xml" > "$CFG/test_config.properties"
