#!/usr/bin/env bash
# Run by Maven (generate-resources) after copy-dependencies has put the AARs in target/aar-main and
# target/aar-test. Puts their classes on the class path, makes one resource table (target/resources.ap_)
# with aapt v1, compiles the libraries' R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target X=target/aar-x G=target/r-gen APP=cn.fenririx.livingroom.android
rm -rf "$X" "$G"; mkdir -p "$X" "$G" $T/classes $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aar-main/*.aar $T/aar-test/*.aar; do
  name=$(basename "$aar" .aar) out=$T/classes
  if [[ $aar == $T/aar-test/* ]]; then [ -f $T/aar-main/$name.aar ] && continue; out=$T/test-classes; fi
  d=$X/$name; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -d "$d/res" ] || [ -f "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# What aapt v1 refuses in the AARs' resources: <id name=../> (same as <item type="id" ../>) and
# android:lStar (API 31, unknown to the framework-res here; a local attr keeps the styleable's name).
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<id name=/<item type="id" name=/g' \
  -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J "$G" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R.java is the checked-in one: aapt's copy is not compiled, only checked for the same ids.
sed -n 's/.*int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' src/main/java/${APP//.//}/R.java | while read -r n v; do
  grep -q "int $n=$(printf '0x%08x' "$v");" "$G/${APP//.//}/R.java" || { echo "aapt gave $n another id than R.java" >&2; exit 1; }
done
find "$G" -name R.java ! -path "$G/${APP//.//}/R.java" -print0 | xargs -0 javac -nowarn -d $T/classes
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
P
