#!/bin/bash
# One aapt run over the library's res and every unpacked AAR's res (android-deps/target/aar):
# writes target/resources.ap_ (res + assets), the library's R into target/generated-sources/r
# and the AARs' R classes into target/generated-test-sources/aar-r.
set -euo pipefail
root=$1 aars=$2 target=$3
gen=$target/generated-sources/r
aar_gen=$target/generated-test-sources/aar-r
rm -rf "$gen" "$aar_gen"
mkdir -p "$gen" "$aar_gen"

res_args=(-S "$root/src/main/res")
packages=()
for dir in "$aars"/*/; do
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" -A "$root/src/main/assets" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

# Every R but the library's own goes to the test sources.
(cd "$gen" && find . -name R.java ! -path ./io/bradenex/bradenex_library/R.java) | while read -r f; do
  mkdir -p "$aar_gen/$(dirname "$f")"
  mv "$gen/$f" "$aar_gen/$f"
done
