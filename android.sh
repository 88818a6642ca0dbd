#!/usr/bin/env bash
# Brings the AndroidX libraries onto the class path and packages the resources with aapt (run by pom.xml).
set -euo pipefail
repo=$1; cd "$(dirname "$0")"; t=target; mkdir -p $t/classes $t/test-classes $t/lib
main="activity:activity:1.9.3 activity:activity-compose:1.9.3 arch.core:core-runtime:2.2.0
compose.animation:animation-android:1.7.6 compose.animation:animation-core-android:1.7.6
compose.foundation:foundation-android:1.7.6 compose.foundation:foundation-layout-android:1.7.6
compose.material:material-icons-core-android:1.7.6 compose.material:material-icons-extended-android:1.7.6
compose.material:material-ripple-android:1.7.6 compose.runtime:runtime-android:1.7.6
compose.runtime:runtime-saveable-android:1.7.6 compose.ui:ui-android:1.7.6 compose.ui:ui-geometry-android:1.7.6
compose.ui:ui-graphics-android:1.7.6 compose.ui:ui-text-android:1.7.6 compose.ui:ui-unit-android:1.7.6
compose.ui:ui-util-android:1.7.6 compose.material3:material3-android:1.3.1 core:core:1.13.1 core:core-ktx:1.13.1
customview:customview-poolingcontainer:1.0.0 emoji2:emoji2:1.3.0 exifinterface:exifinterface:1.3.6
graphics:graphics-path:1.0.1 interpolator:interpolator:1.0.0 lifecycle:lifecycle-livedata-core:2.8.7
lifecycle:lifecycle-runtime-android:2.8.7 lifecycle:lifecycle-runtime-compose-android:2.8.7
lifecycle:lifecycle-viewmodel-android:2.8.7 lifecycle:lifecycle-viewmodel-savedstate:2.8.7 media:media:1.7.0
media3:media3-common:1.5.1 media3:media3-container:1.5.1 media3:media3-datasource:1.5.1 media3:media3-decoder:1.5.1
media3:media3-exoplayer:1.5.1 media3:media3-extractor:1.5.1 media3:media3-session:1.5.1 savedstate:savedstate:1.2.1
tracing:tracing:1.1.0 versionedparcelable:versionedparcelable:1.1.1 annotation:annotation-jvm:1.8.1:jar
arch.core:core-common:2.2.0:jar collection:collection-jvm:1.4.4:jar concurrent:concurrent-futures:1.1.0:jar
lifecycle:lifecycle-common-jvm:2.8.7:jar"
test="compose.ui:ui-test-android:1.7.6 compose.ui:ui-test-junit4-android:1.7.6 test:core:1.5.0 test:monitor:1.8.0
test.espresso:espresso-core:3.5.0 test.espresso:espresso-idling-resource:3.7.0 test.ext:junit:1.1.5"
path() { IFS=: read -r g a v k <<<"$1"; echo "$repo/androidx/${g//.//}/$a/$v/$a-$v.${k:-aar}"; }
if [ ! -f $t/lib/done ]; then
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    for d in $main $test; do IFS=: read -r g a v k <<<"$d"
      echo "<dependency><groupId>androidx.$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${k:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"; done
    echo '</dependencies></project>'; } > $t/androidx-pom.xml
  mvn -q -Dmaven.repo.local="$repo" -f $t/androidx-pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve
  for set in main test; do out=$t/classes; [ $set = test ] && out=$t/test-classes
    for d in ${!set}; do f=$(path "$d"); n=$t/lib/$(basename "$f" | sed 's/\.[a-z]*$//')
      if [[ $f == *.jar ]]; then unzip -qo "$f" -x 'META-INF/*' -d $out; continue; fi
      mkdir -p $n; unzip -qo "$f" -d $n
      [ -f $n/classes.jar ] && unzip -qo $n/classes.jar -x 'META-INF/*.SF' -d $out
      for j in $n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
      [ -d $n/res ] && [ $set = main ] && { find $n/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /"android:lStar"/d' {} +; echo $n >> $t/lib/res.txt; }
    done; done
  touch $t/lib/done
fi
mkdir -p $t/pub/values
{ echo '<resources>'
  awk '/class [a-z]+ \{/{ty=$5} /int [A-Za-z_]+ = 0x7f/{n=$4; sub(/;/,"",$6); print ty, n, $6}' src/main/java/com/zalrovo/mediaanvil/R.java |
  while read -r ty n id; do if grep -rqs "name=\"$n\"" src/main/res/values* || ls src/main/res/$ty*/$n.* >/dev/null 2>&1; then
    echo "<public type=\"$ty\" name=\"$n\" id=\"$id\"/>"; fi; done
  echo '</resources>'; } > $t/pub/values/public.xml
res=(); pk=(); for n in $(cat $t/lib/res.txt); do
  [ -n "$(ls -A $n/res 2>/dev/null)" ] && { res+=(-S $n/res); pk+=($(sed -nE 's/.*package="([^"]+)".*/\1/p' $n/AndroidManifest.xml | head -1)); }; done
rm -rf $t/r; mkdir -p $t/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res -S $t/pub "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_ -J $t/r --extra-packages "$(IFS=:; echo "${pk[*]}")"
rm -f $t/r/com/zalrovo/mediaanvil/R.java
javac -nowarn -d $t/classes $(find $t/r -name R.java)
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalrovo.mediaanvil\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
