#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied into TARGET/aars: unpacks each one
# into a folder of its own, puts its classes on the compile and test class path (TARGET/classes),
# makes R for the app and for every AAR package with Debian's aapt, and tells Robolectric where the
# manifest and resources are.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir "$aar" && (cd "$aar" && jar xf "$file")
    if [ -f "$aar/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$aar/classes.jar")
    fi
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.melmemex.batterypercentage1
EOF
