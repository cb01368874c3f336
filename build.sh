#!/bin/sh
set -e
npm ci
java -jar /usr/share/java/ivy.jar -retrieve 'target/[artifact]-[revision].[ext]' -types jar aar bundle
cap=node_modules/@capacitor/android/capacitor/src/main
pkgs=com.getcapacitor.android
cp=$(echo target/*.jar | tr ' ' :)
for a in target/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  cp=$cp:$d/classes.jar
done
aapt2 compile --dir $cap/res -o target/cap.zip
aapt2 compile --dir src/main/res -o target/app.zip
awk '/ class /{t=$5} / int /{n=$4; if(t=="style")gsub("_",".",n); print "live.natrix.app:" t "/" n " = " substr($6,1,10)}' \
  src/main/java/live/natrix/app/R.java > target/ids
aapt2 link -o target/app.apk -I target/android-all-*.jar --manifest src/main/AndroidManifest.xml \
  -A src/main/assets -A $cap/assets --stable-ids target/ids --java target/gen --extra-packages $pkgs target/*.zip
rm -rf target/gen/live
javac -d target/classes -cp $cp $(find src/main/java $cap/java target/gen src/test/java -name '*.java')
java -cp target/classes:src/test/resources:$cp org.junit.runner.JUnitCore live.natrix.app.MainActivityTest
