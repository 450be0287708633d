#!/bin/sh
# Run by Maven at generate-sources: unpacks the AARs that target/aar holds, puts their classes on
# the class path, makes R with Debian's aapt and writes the config that Robolectric reads.
set -e
top=$(pwd)
out=target/aar-unpacked
gen=target/generated-sources/r
rm -rf "$out" "$gen" target/res.apk
mkdir -p "$out" "$gen" target/classes target/test-classes/com/android/tools

res="-S src/main/res"
assets="-A src/main/assets"
packages=""
for aar in target/aar/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    # The androidx AARs repeat the support library's resources; their R still comes from
    # --extra-packages.
    case "$(basename "$aar")" in
        androidx.*) ;;
        *) [ -d "$dir/res" ] && res="$res -S $dir/res" ;;
    esac
    [ -d "$dir/assets" ] && assets="$assets -A $dir/assets"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case ":$packages:" in
        *":$package:"*) ;;
        *) packages="${packages:+$packages:}$package" ;;
    esac
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    $res $assets --extra-packages "$packages" -J "$gen" -F target/res.apk

javac -nowarn -encoding UTF-8 -d target/classes $(find "$gen" -name R.java)

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/res.apk
android_custom_package=com.velberio.mapsforcoc
EOF
