# Run by Maven in generate-sources: unpacks the AARs onto the class path, makes R and the resource apk with Debian's aapt
# (for the app and every AAR package, in one run so the ids match), and the key pair of the HTTPS stand-in (stubs/).
set -e
cd target
mkdir -p classes generated-sources/r test-classes/com/android/tools
for a in aar/*.aar; do d=${a%.aar}; unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true; unzip -qo "$d/classes.jar" -d classes; done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(for d in aar/*/res; do [ -d "$d" ] && echo "-S $d"; done) \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pk" -J generated-sources/r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.bravinia.antiplagiat\n' \
  "$PWD/resources.ap_" "$PWD/../src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
[ -f stub.p12 ] || keytool -genkeypair -alias api -keyalg RSA -dname CN=api.example -ext SAN=dns:api.example,dns:stats.example \
  -validity 3650 -keystore stub.p12 -storetype PKCS12 -storepass changeit -noprompt
