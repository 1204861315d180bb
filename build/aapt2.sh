#!/bin/bash
# usage: aapt2.sh <basedir> <builddir> <extra-packages>
set -e
B=$1; T=$2; X=$3
rm -rf $T/flat $T/generated-sources/r; mkdir -p $T/flat $T/generated-sources/r
L=""
for d in $(ls -d $T/aars/*/res | sort); do n=$(basename $(dirname $d)); aapt2 compile --dir $d -o $T/flat/$n.zip; L="$L -R $T/flat/$n.zip"; done
aapt2 compile --dir $B/src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest $B/src/main/AndroidManifest.xml -A $B/src/main/assets --java $T/generated-sources/r --auto-add-overlay --stable-ids $B/build/stable-ids.txt --extra-packages $X $L -R $T/flat/app.zip
