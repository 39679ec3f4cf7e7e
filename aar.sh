#!/bin/bash
# Maven cannot use an aar: unpack each one that it copied to target/aars, put its classes in
# target/classes, and let Debian's aapt make R and the resource apk from the app's res and the
# res of each aar that is not AndroidX (AndroidX's clash with the support library's).
set -e
target=$1
res=() packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets"
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  case $(basename "$aar") in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
