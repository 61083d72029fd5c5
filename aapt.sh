#!/bin/bash
# Unpacks the AARs: classes into target/classes, resources linked by aapt with the app's and the stand-ins' own.
set -e
cd "$(dirname "$0")"
T="${1:-target}"; rm -rf $T/aar-x; mkdir -p $T/aar-x $T/classes $T/generated-sources/r
S=(); P=(br.liveo)
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); mkdir -p $T/aar-x/$n; unzip -qo "$a" -d $T/aar-x/$n
  [ -f $T/aar-x/$n/classes.jar ] && unzip -qo $T/aar-x/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $T/aar-x/$n/res ]; then S+=(-S $T/aar-x/$n/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-x/$n/AndroidManifest.xml | head -1)); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
