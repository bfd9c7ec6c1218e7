#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars (their classes go to target/classes),
# then has Debian's aapt make R for the app and every library package, and the resource
# package that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-unpacked $T/generated-sources/r

RES_ARGS=""
PACKAGES=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # unzip exits 11 when a jar has no META-INF to leave out
            [ -f "$jar" ] && { unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
    fi
    case "$name" in
        androidx.*) ;;
        *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS="$RES_ARGS -S $dir/res" ;;
    esac
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case ":$PACKAGES:" in *":$pkg:"*) ;; *) PACKAGES="$PACKAGES${PACKAGES:+:}$pkg" ;; esac
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res $RES_ARGS \
    -A src/main/assets \
    -I $FRAMEWORK \
    --extra-packages "$PACKAGES" \
    -J $T/generated-sources/r \
    -F $T/resources.ap_
