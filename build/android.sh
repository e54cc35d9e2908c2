#!/usr/bin/env bash
# What Maven can't do for an Android app (run by the pom at generate-sources):
# the AARs' classes onto the class path, R and a resource apk by Debian's aapt,
# and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

main=$(tr ':' '\n' < "$T/aars-main.txt")
res=(-S src/main/res)
pkgs=()
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    out=$T/test-aar-classes
    if grep -qxF "$aar" <<< "$main"; then out=$T/classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$out" = "$T/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done

# Support 28 and androidx both define some attrs with enum or flag values: the first
# definition stays, later ones become plain references, or aapt refuses them.
values=()
for ((i = 3; i < ${#res[@]}; i += 2)); do
    values+=($(find "${res[i]}" -path '*/values*' -name '*.xml' | sort))
done
perl -0777 -pi -e 's{<attr\b[^>/]*\bname="([^"]+)"[^>/]*>(?:(?!</attr>).)*?<(?:enum|flag)\b.*?</attr>}{$seen{$1}++ ? qq(<attr name="$1"/>) : $&}gse' "${values[@]}"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=sylaza.autoblur.camera
EOF
