#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes where javac and Robolectric find them,
# and lets Debian's aapt merge the app's resources with theirs into R classes and a resource apk.
set -euo pipefail
aars=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # androidx.test AARs come with Robolectric and belong to the tests alone.
    case $(basename "$aar") in androidx.test.*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; }
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.evlafen
PROPS
