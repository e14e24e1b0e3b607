#!/usr/bin/env bash
# Android side of the Maven build: unpacks the AARs, writes the class paths with each AAR's jars,
# and packages the resources with Debian's aapt (ids pinned to the checked-in R.java files).
# Usage: android-build.sh <build dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars"

# Each AAR unpacked once; prints the jars that stand for one class-path element.
jars_of() {
  case $1 in
    *.aar)
      local dir=$aars/$(basename "$1" .aar)
      [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$1" -d "$dir"; }
      echo "$dir/classes.jar"
      if [ -d "$dir/libs" ]; then find "$dir/libs" -name '*.jar' | sort; fi ;;
    *) echo "$1" ;;
  esac
}
classpath() { tr ':' '\n' < "$1" | while read -r e; do [ -n "$e" ] && jars_of "$e"; done; }
aar_jars() { tr ':' '\n' < "$1" | grep '\.aar$' | while read -r e; do jars_of "$e"; done || true; }

{
  echo "kotlin.compile.classpath=$(classpath "$target/cp-compile.txt" | paste -sd:)"
  echo "kotlin.test.classpath=$(classpath "$target/cp-test.txt" | paste -sd:)"
  echo "surefire.aar.classpath=$(aar_jars "$target/cp-test.txt" | paste -sd,)"
} > "$target/classpath.properties"

# Resources: the app's res plus a public.xml that pins the ids of both checked-in R classes.
res=$target/app-res
rm -rf "$res" && cp -r "$base/src/main/res" "$res" && mkdir -p "$res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for r in "$base/src/main/java/com/obdavex/notes/R.java" "$base/src/main/java/ru/noties/jlatexmath/android/R.java"; do
    awk '/static final class [a-z]+ \{/ { type = $5 }
         /public static int [A-Za-z0-9_]+ = 0x/ { name = $4; id = $6; sub(/;/, "", id)
           if (type != "styleable") { gsub(/_/, ".", name); if (type != "style") name = $4
             printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, id } }' "$r"
  done
  echo '</resources>'
} > "$res/values/public.xml"

# Library resources, made readable for aapt v1 and API 29.
libres=() assets=() packages=()
for dir in "$aars"/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fixed=$target/aar-res/$(basename "$dir")
    if [ ! -d "$fixed" ]; then
      mkdir -p "$fixed"
      for sub in "$dir/res"/*/; do
        name=$(basename "$sub")
        v=$(echo "$name" | sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p')
        if [ -n "$v" ] && [ "$v" -gt 29 ]; then continue; fi
        cp -r "$sub" "$fixed/$name"
      done
      find "$fixed" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' \
        -e 's#<id name="\([^"]*\)" />#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    fi
    libres+=(-S "$fixed")
  fi
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  if [ -n "$pkg" ] && [ "$pkg" != com.obdavex.notes ]; then packages+=("$pkg"); fi
done

# aapt's copy of the manifest, which Robolectric reads too: with the activity that Compose tests start.
mkdir -p "$target/manifest"
sed -e '/android:dataExtractionRules/d' \
  -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$base/src/main/AndroidManifest.xml" > "$target/manifest/AndroidManifest.xml"

rm -rf "$target/generated-r" && mkdir -p "$target/generated-r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$target/manifest/AndroidManifest.xml" -I "$framework" \
  -S "$res" "${libres[@]}" "${assets[@]}" -J "$target/generated-r" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F "$target/resources.ap_"
rm -f "$target/generated-r/com/obdavex/notes/R.java" "$target/generated-r/ru/noties/jlatexmath/android/R.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
{
  echo "android_merged_manifest=$target/manifest/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=com.obdavex.notes"
} > "$config/test_config.properties"
