#!/usr/bin/env bash
# Maven cannot read AARs: this unzips them, puts their classes on the classpaths, and makes R and
# the compiled resources (target/resources.ap_) with Debian's aapt, for javac and Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APK=$T/resources.ap_
if [ -f "$APK" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml pom.xml -newer "$APK" 2>/dev/null)" ]; then
    exit 0
fi
rm -rf $T/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    out=$T/classes
    case "$aar" in $T/test-aars/*) out=$T/test-classes ;; esac
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$out" = $T/test-classes ] && continue
    if [ -d "$d/res" ]; then
        # aapt v1 refuses three things in these resources: rewrite the unzipped copies
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#\(<attr [^>]*name="android:[^"]*"[^>]*\) format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" \(name="android:\)#<attr \1#g' {} +
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F "$APK"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$APK
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norvitra.littlestarschool
PROPS
