#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AAR and apklib dependencies that
# copy-dependencies put in target/aars (their classes go to target/classes, the apklib's
# sources to target/lib-src) and makes R and target/res.apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf libs lib-src generated-sources/r
mkdir -p libs lib-src classes generated-sources/r
res=() pkgs=()
for f in aars/*; do
  d=libs/$(basename "${f%.*}")
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "$d/src" ]; then cp -r "$d/src/." lib-src/; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
# They use android.util.FloatMath, which SDK 35 no longer has; the app uses none of them.
find lib-src -name "PullToRefreshWebView*.java" -delete
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
