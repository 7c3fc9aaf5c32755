#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run in generate-sources:
# unpacks the AAR dependencies (main ones into target/classes, test-only ones into target/test-classes),
# links the resources with aapt2 (R.java for the app and each library, resources.ap_ with the assets),
# and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar
gen=$target/generated-sources/r
rm -rf "$work/x" "$work/classes" "$work/test-classes"
mkdir -p "$work/x" "$work/flat" "$work/classes" "$work/test-classes" "$target/classes" "$target/test-classes/com/android/tools" "$gen"

unpack() { # aar, destination
    local dir=$work/x/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        for class in $(unzip -Z1 "$jar" '*.class' 2>/dev/null); do
            [ -f "$2/$class" ] && [[ $class != module-info.class && $class != META-INF/* ]] \
                && echo "warning: $class of $(basename "$1") is also in another AAR" >&2 && break
        done
        # exit code 11: none of the excluded names is in this jar
        unzip -qo "$jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' '*module-info.class' 2>/dev/null \
            || [ $? -eq 11 ]
    done
}

libs=()
packages=()
for aar in "$work"/main/*.aar; do
    unpack "$aar" "$work/classes"
    dir=$work/x/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res=$work/x/res-$(basename "$aar" .aar)
        rm -rf "$res" && mkdir -p "$res"
        # The linked framework is API 29: leave out the folders for API 30 and up.
        for d in "$dir"/res/*; do
            [[ $(basename "$d") =~ -v(3[0-9]|[4-9][0-9])$ ]] || cp -r "$d" "$res/"
        done
        aapt2 compile --dir "$res" -o "$work/flat/$(basename "$aar" .aar).zip"
        libs+=(-R "$work/flat/$(basename "$aar" .aar).zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$work"/all/*.aar; do
    [ -f "$work/main/$(basename "$aar")" ] || unpack "$aar" "$work/test-classes"
done
cp -r "$work/classes/." "$target/classes/"
cp -r "$work/test-classes/." "$target/test-classes/"

aapt2 compile --dir "$root/src/main/res" -o "$work/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$root/src/main/AndroidManifest.xml" \
    --java "$gen" --auto-add-overlay --extra-packages "$extra" -A "$root/src/main/assets" \
    "${libs[@]}" -R "$work/flat/app.zip"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=obletor.dssmotorway
EOF
