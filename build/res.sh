# Compiles the app's and the aars' resources with Debian's aapt: R sources in $2/gen, the resource apk $2/res.ap_.
set -e
B="$1"; T="$2"
cd "$T"
rm -rf aar-res gen; mkdir -p aar-res gen
S=""; P=""
for d in aars/*/; do
  n=$(basename $d)
  if [ -d $d/res ]; then cp -r $d/res aar-res/$n; S="$S -S aar-res/$n"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' aar-res/*/values*/*.xml
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages ${P#:} -J gen -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S -I /usr/share/android-framework-res/framework-res.apk -F res.ap_
