#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and links their resources with the project's, making every R class.
# R of the SDK's own packages comes from src/main/res through --extra-packages.
set -e
T=target; A=$T/aar; OUT=$T/classes
mkdir -p $OUT $T/generated-sources/r
S=""; P=""; [ -d src/main/res ] && S="-S src/main/res"
# The game's assets: the example's, which the example and the tests run with.
AS=""; [ -d example/assets ] && AS="-A example/assets"
for f in $A/*.aar; do
  d=${f%.aar}.d; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $f))
  [ -f $d/classes.jar ] && (cd $OUT && jar xf ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"
    # aapt reads <item type="id"/>, not the newer <id/>
    find $d/res -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S $AS \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "com.talnero.ads.common:com.talnero.ads.download:com.talnero.buildinfo:com.talnero.paysdk:com.talnero.promotion.core:com.talnero.res:com.sunit.assistanttouch:com.sunit.promotionvideo:com.sunit.update$P"
# The APK of the example's house-ad app, which a user downloads (example/adapp).
aapt package -f -M example/adapp/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/puzzleharbor.apk
# The game's next version, which the in-app update downloads (example/update), its data stored as is.
mkdir -p $T/update-assets && head -c 2097152 /dev/zero > $T/update-assets/level.dat
aapt package -f -0 dat -M example/update/AndroidManifest.xml -A $T/update-assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/gameupdate.apk
