#!/bin/bash
# Unpacks target/aar-files/NAME.aar into target/aar/NAME/, rewrites aapt2's short
# form <id name="x"/> (which aapt1 rejects) and extracts the classes into target/classes.
set -euo pipefail
target=$1
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$target/classes" && jar xf "$j"); fi
  done
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
