#!/usr/bin/env bash
# Unpacks each AAR that the build copied to target/aar and puts its classes into target/classes, then links src/main/res with the res/ of each unpacked AAR: R.java for the app and for each AAR package,
# and the resources apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
config=$target/generated-test-resources/aapt/com/android/tools
mkdir -p "$gen" "$config"
args=() packages=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  python3 - "$file" "$aar" "$target/classes" <<'PY'
import io, sys, zipfile
aar = zipfile.ZipFile(sys.argv[1])
aar.extractall(sys.argv[2])
classes = zipfile.ZipFile(io.BytesIO(aar.read('classes.jar')))
classes.extractall(sys.argv[3], [n for n in classes.namelist() if not n.startswith('META-INF/')])
PY
  [ -d "$aar/res" ] || continue
  # aapt 10 refuses <id name="x"/> in some AAR values files
  { grep -rlE '<id name=' "$aar/res" --include='*.xml' || true; } | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g'
  args+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.dalbelix.saffron
PROPS
