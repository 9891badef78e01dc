#!/bin/bash
# Links the resources with Debian's aapt (R for each package the code names) and writes the view
# bindings and Robolectric's test_config.properties. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/.."
T=target; GEN=$T/generated-sources/r
rm -rf "$GEN" $T/aar; mkdir -p "$GEN" $T/aar $T/test-classes/com/android/tools $T/classes
# each AAR unpacked; its classes.jar and libs/*.jar into target/classes, which both class paths hold
for f in $T/aarfiles/*.aar; do
  a=$T/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$a"
  for j in "$a"/classes.jar "$a"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
done
# aapt 1 reads neither <id> nor a new format given to a framework attribute
sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  $T/aar/*/res/values*/*.xml
# the app's own resource folders, one per module, with the package of its bindings
MODULES="res:com.brivonia.wzhprofessional res-baselibs:com.kdegrupo.kcr.baselibs res-live:com.brivonia.livelibrary res-chat:com.brivonia.wzhxl.module_chat res-login:com.brivonia.login_ali"
S=(); PKGS=()
for m in $MODULES; do
  d=src/main/${m%%:*}
  [ -d "$d" ] && S+=(-S "$d") && PKGS+=("${m##*:}")
done
for a in $T/aar/*/; do
  [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ] && S+=(-S "$a/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v '^com.brivonia.wzhprofessional$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$EXTRA" -F $T/resources.ap_
python3 build/viewbinding.py "$GEN" $MODULES
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brivonia.wzhprofessional
P
