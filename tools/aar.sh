#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unzips the AARs that the build copied to target/aar
# (compile scope) and target/test-aar (test scope), puts their classes into target/classes and
# target/test-classes, then has aapt compile src/main/res with every AAR's res into
# target/resources.ap_ and write R for the app and, through --extra-packages, each AAR's package.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
unpack() { # $1 = folder of .aar files, $2 = class output
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aar-unpacked/$(basename "$aar" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d"
            unzip -qo "$aar" -d "$d"
        fi
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] || continue
            # 11: the jar has no META-INF to leave out
            unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
        done
        echo "$d"
    done
}
res=(-S src/main/res)
pkgs=()
for d in $(unpack $t/aar $t/classes); do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
unpack $t/test-aar $t/test-classes >/dev/null
mkdir -p $t/generated-sources/r
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
