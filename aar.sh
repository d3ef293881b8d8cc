#!/usr/bin/env bash
# Run by Maven (pom.xml) before compiling: unpacks each .aar that target/aars holds (classes onto the
# classpath in target/classes, res and manifest per aar), makes R and the resource apk with Debian's aapt,
# and points Robolectric at them through com/android/tools/test_config.properties.
set -euo pipefail
cd target
res=(-S ../src/main/res)
packages=()
mkdir -p classes/com/android/tools r
for aar in aars/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd classes && jar xf "../$jar")
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F resources.ap_
cat > classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=io.syteno.statussaver
END
