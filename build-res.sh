# Unpacks the support-library AARs of one app module and runs Debian's aapt over the app's
# resources, the shared ones and the AARs' ones; writes R and Robolectric's test_config.properties.
# Run from the module's folder (exec-maven-plugin's working directory). $1: the app's package.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for f in $T/aar/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -qo ../$n.aar); done
res="-S src/main/res -S ../shared-res"; pk=""
for d in $T/aar/*/; do
  case $(basename $d) in androidx.test*) out=test-classes;; *) out=classes;; esac
  [ -f $d/classes.jar ] && (cd $T/$out && unzip -qo ../../$d/classes.jar -x 'META-INF/*' 2>/dev/null || true)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${pk#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$1" \
  > $T/test-classes/com/android/tools/test_config.properties
