#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to <build dir, $1>/aar: their classes go into
# its classes/ (androidx.test's test libraries into aar-test/classes), their res/ to aapt,
# which writes R for the app and for the libraries that have resources, and packs resources.ap_
# that Robolectric reads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar-res $T/aar-test $T/generated-sources/r
mkdir -p $T/classes $T/aar-res $T/aar-test $T/generated-sources/r $T/classes/com/android/tools
RES_ARGS=()
PACKAGES=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    case "$name" in
        monitor-*|espresso-*) unzip -q -o "$dir/classes.jar" -d $T/aar-test/classes; continue ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$T/aar-res/$name"
        RES_ARGS+=(-S "$T/aar-res/$name")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ "$pkg" != "androidx.recyclerview" ] && PACKAGES+=("$pkg")
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
echo "$EXTRA" > $T/aar-packages.txt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    ${EXTRA:+--extra-packages "$EXTRA"} "${ASSETS[@]}" -J $T/generated-sources/r \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_custom_package=ralleren.mars\n' "$(cd $T && pwd)/resources.ap_" \
    > $T/classes/com/android/tools/test_config.properties
