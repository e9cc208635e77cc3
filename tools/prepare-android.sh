#!/usr/bin/env bash
# The Android build steps that no Maven plugin here does: unpacks the support library's AARs (their classes into
# target/aar-classes), makes R.java and the resource apk with Debian's aapt, writes Robolectric's test_config.properties,
# and remaps kotlin-android-extensions for the compiler that kotlin-maven-plugin runs.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
rm -rf "$target/aar" "$target/aar-classes"
mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resources=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/aar-classes"; fi
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${resources[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.apk" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.evnetra.solidcolors
PROPERTIES
java -cp "$target/plugin/*" tools/RemapPlugin.java "$target/plugin/android-extensions.jar" \
    "$target/plugin/android-extensions-remapped.jar"
