#!/usr/bin/env bash
# Build step run by maven-antrun: unpacks AAR dependencies and compiles the Android resources.
#   main FRAMEWORK_RES AAR...  AAR classes into target/classes, aapt R classes and target/resources.ap_
#   test FRAMEWORK_RES AAR...  AAR classes into target/test-classes, Robolectric's test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
mode=$1 framework=$2; shift 2
out=target/aar
classes=target/classes; [ "$mode" = test ] && classes=target/test-classes
mkdir -p "$out" "$classes"
res_args=() packages=()
for aar in "$@"; do
    name=$(echo "${aar#*/repository/}" | tr '/' '_'); dir=$out/${name%.aar}
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
if [ "$mode" = main ]; then
    mkdir -p target/generated-sources/r
    extra=(); [ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
    aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
        -S src/main/res "${res_args[@]}" "${extra[@]}" \
        -J target/generated-sources/r -F target/resources.ap_
else
    mkdir -p "$classes/com/android/tools"
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
        "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
        > "$classes/com/android/tools/test_config.properties"
    # The update server stand-in: static.themes.example on this machine, with a self-signed
    # certificate for that name (key store for the server, trust store for the app's requests).
    printf '127.0.0.1 localhost static.themes.example\n' > target/hosts
    ks=target/update-server.p12 ts=target/update-trust.p12
    if [ ! -f "$ks" ]; then
        rm -f "$ts"
        keytool -genkeypair -keystore "$ks" -storetype PKCS12 -storepass changeit -alias update-server \
            -keyalg RSA -keysize 2048 -validity 3650 -dname CN=static.themes.example -ext SAN=dns:static.themes.example
    fi
    [ -f "$ts" ] || keytool -exportcert -keystore "$ks" -storepass changeit -alias update-server \
        | keytool -importcert -noprompt -keystore "$ts" -storetype PKCS12 -storepass changeit -alias update-server
fi
