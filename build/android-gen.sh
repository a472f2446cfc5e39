#!/bin/sh
# Unpacks the support AARs that Maven copied to target/aar: their classes.jar goes to
# target/classes (androidx.test's to target/test-classes), their res/ to aapt. aapt makes R for
# the app and each library package and the resource package Robolectric reads; aidl does the rest.
set -e
gen="$1"
t=target
res=""
pkgs=""
mkdir -p "$gen" $t/classes $t/test-classes
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    case "$aar" in
        $t/aar-test/*) out=$t/test-classes ;;
        *) out=$t/classes
           [ -d "$d/res" ] && res="$res -S $d/res"
           pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)" ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    -J "$gen" --extra-packages "${pkgs#:}" -F $t/resources.ap_
find src/main/aidl -name '*.aidl' -exec aidl --lang=java -I src/main/aidl -o "$gen" {} \;
