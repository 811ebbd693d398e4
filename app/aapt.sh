#!/usr/bin/env bash
# One run of Debian's aapt over the app's res/ and every library's res/: writes R.java for the app and for
# each library package (target/generated-sources/r) and the resources file Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
res=(-S ../src/main/res)
pkgs=()
for d in ../libs/target/aar/*/; do
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
