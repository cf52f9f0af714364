#!/usr/bin/env bash
# Called by the build (pom.xml) after the AARs are copied into <target>/aar: unpacks their classes
# onto the classpath and runs Debian's aapt to make R for this package and for each AAR with
# resources, and the resource apk that Robolectric loads.
# Usage: aapt.sh <target dir> <generated R source dir>
set -euo pipefail
cd "$(dirname "$0")"
target=$1
gen=$2
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    # androidx.test:monitor comes with Robolectric, for the tests alone.
    classes=$target/classes
    [[ $name == monitor-* ]] && classes=$target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes"
    done
    if [[ -d $dir/res ]]; then
        # aapt 1 refuses <id name="x"/> and a format on a reused android: attribute.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr[^>]*name="android:/ s#[[:space:]]format="[^"]*"##' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"
