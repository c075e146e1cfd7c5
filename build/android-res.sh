#!/bin/bash
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes on the class path
# (compile scope -> $CLASSES, test scope -> $TEST_CLASSES) and runs aapt over the app's,
# the stubs' and the AARs' resources: R for every package in -J, the resources apk for Robolectric.
set -euo pipefail
mkdir -p "$UNPACK_DIR" "$CLASSES" "$TEST_CLASSES" "$(dirname "$RES_APK")"
rm -rf "$R_DIR" "$ASSETS_OUT" && mkdir -p "$R_DIR" "$ASSETS_OUT"

res_args=(-S "$RES")
[ -d "${STUB_RES:-}" ] && res_args+=(-S "$STUB_RES")
packages="$EXTRA_PACKAGES"

for scope in compile test; do
  [ -d "$AAR_DIR/$scope" ] || continue
  out=$CLASSES; [ $scope = test ] && out=$TEST_CLASSES
  for aar in "$AAR_DIR/$scope"/*.aar; do
    name=$(basename "$aar" .aar); dir="$UNPACK_DIR/$name"
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $scope = compile ] || continue
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$ASSETS_OUT/"
    [[ -n "${SKIP_RES:-}" && $name == $SKIP_RES* ]] && continue
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
      [[ ":$packages:" == *":$pkg:"* ]] || packages="$packages:$pkg"
    fi
  done
done

[ -d "${ASSETS:-}" ] && cp -r "$ASSETS/." "$ASSETS_OUT/"
asset_args=()
[ -n "$(ls -A "$ASSETS_OUT")" ] && asset_args=(-A "$ASSETS_OUT")

aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$packages" -J "$R_DIR" -F "$RES_APK"
