#!/usr/bin/env bash
# Does at build time what the Android Gradle plugin would do, with Debian's aapt (v1):
# puts each AAR's classes on the class path, makes the R classes of the app and of every library,
# the binary resources (.ap_) Robolectric loads, and Robolectric's test_config.properties.
# Called by Maven (exec-maven-plugin, generate-sources) with the build directory as $1.
set -euo pipefail

target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.rallalio.mycompress
work=$target/aar
gen=$target/generated-sources/r
app_res=$target/res-app

rm -rf "$work" "$gen" "$app_res"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# Unzips an AAR into $work/<name> and its classes into the given class folder.
unpack() {
  local aar=$1 classes=$2 name
  name=$(basename "$aar" .aar)
  mkdir -p "$work/$name"
  unzip -qo "$aar" -d "$work/$name"
  if [ -f "$work/$name/classes.jar" ]; then unzip -qo "$work/$name/classes.jar" -d "$classes"; fi
  for jar in "$work/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
# AARs only the tests use (androidx.test monitor and friends, brought by Robolectric)
for aar in "$target"/aars/all/*.aar; do
  if [ ! -f "$target/aars/main/$(basename "$aar")" ]; then
    unpack "$aar" "$target/test-classes"
    rm -rf "${work:?}/$(basename "$aar" .aar)"
  fi
done

# The app's res, with the navigation graphs as xml resources (aapt v1 has no navigation type;
# NavInflater only calls getXml).
cp -r "$base/src/main/res" "$app_res"
if [ -d "$app_res/navigation" ]; then
  mkdir -p "$app_res/xml"
  mv "$app_res"/navigation/*.xml "$app_res/xml/"
  rmdir "$app_res/navigation"
fi
{ grep -rl '@navigation/' "$app_res" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'

# Rewrites of the libraries' res (build-time copies) that aapt v1 needs.
res_args=(-S "$app_res")
packages=(com.rallalio.mylibrary)
for dir in "$work"/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/name="android:/ s# format="[^"]*"##' \
      -e 's#name="android:lStar"#name="android_lStar" format="float"#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi

cp "$base/src/main/AndroidManifest.xml" "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I "$framework" -M "$target/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# aapt's javadoc makes R.java huge and javac slow
find "$gen" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +

# R.navigation: the same ids as the graphs' xml resources
app_r=$gen/${app_package//.//}/R.java
nav_fields=""
for graph in "$base"/src/main/res/navigation/*.xml; do
  [ -f "$graph" ] || continue
  name=$(basename "$graph" .xml)
  nav_fields+="        public static final int $name = R.xml.$name;\n"
done
perl -0pi -e "s#(public final class R \\{)#\$1\n    public static final class navigation {\n$nav_fields    }#" "$app_r"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
