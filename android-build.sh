#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin listed,
# puts their classes on the class path (main ones in target/classes, test-only ones in
# target/aar/test-classes), makes R for the app and every library with Debian's aapt, and
# tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")"
framework_res=$1
out=target/aar
mkdir -p "$out/test-classes" target/classes target/generated-sources/r target/test-classes/com/android/tools
main_aars=$(tr ':' '\n' < "$out/main.txt")
res_dirs=()
packages=()
for aar in $(tr ':' '\n' < "$out/test.txt"); do
    dir=$out/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    classes=$out/test-classes
    if grep -qxF "$aar" <<< "$main_aars"; then
        classes=target/classes
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d "$classes"
        fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -J target/generated-sources/r -F "$out/resources.apk" -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$out/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.zenvato.cn
EOF
