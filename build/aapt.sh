# Unpacks the library AARs onto the class path and has Debian's aapt make R and the resource apk.
set -e
shopt -s nullglob
rm -rf aar-x ids && mkdir -p aar-x classes generated-sources/r ids/values
for f in aar/*.aar; do unzip -qo $f -d aar-x/$(basename $f .aar); done
for j in aar-x/*/classes.jar aar-x/*/libs/*.jar; do unzip -qo $j -d classes; done
# aapt v1 rejects three aapt2-isms in library res
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' aar-x/*/res/values*/*.xml
(echo '<resources>'; cat aar-x/*/R.txt | awk '$2=="id" {print "<item type=\"id\" name=\""$3"\"/>"}' | sort -u; echo '</resources>') > ids/values/ids.xml
S=; P=
for d in aar-x/*; do
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  if [ -s $d/R.txt ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -S ids \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J generated-sources/r -F resources.ap_
