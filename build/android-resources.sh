#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths and runs
# Debian's aapt over the app's and the AARs' resources: R classes for every package and the binary
# resource apk that Robolectric loads (through com/android/tools/test_config.properties).
set -euo pipefail
T="$PWD/target"
X="$T/aar-x"
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X/assets" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1: folder of AARs, $2: where their classes go
    for aar in "$1"/*.aar; do
        d="$X/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$d"
        [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$2"
        for jar in "$d"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2"; done
        [ ! -d "$d/assets" ] || cp -r "$d/assets/." "$X/assets/"
    done
}
unpack "$T/aar/app" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

# aapt v1 reads no <id name="x"/> in values
sed -i 's/<id name=/<item type="id" name=/g' "$X"/*/res/values/values.xml

res=()
for d in "$X"/*/res; do res+=(-S "$d"); done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X"/*/AndroidManifest.xml | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A "$X/assets" --extra-packages "$packages" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=net.brivaria.myuaevisa
PROPS
