#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied into target/aars: its classes into target/classes
# (this module's output, which the app compiles against), the AAR itself into target/aar/<name>/ for aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
for f in aars/*.aar; do
    n=$(basename "$f" .aar)
    unzip -q -o "$f" -d "aar/$n"
    for jar in "aar/$n/classes.jar" "aar/$n"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d classes
    done
    # Debian's aapt 1 rejects <id name="…"/> in library values files; <item type="id" …/> passes
    if [ -d "aar/$n/res" ]; then
        find "aar/$n/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    fi
done
