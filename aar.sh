# Unpacks the AARs that Maven lists: their classes go to target/classes, their resources are linked
# with the app's by aapt into target/app.apk, and the generated R classes are compiled.
set -e
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
i=0; res=""; pkgs=""
for f in $(tr ':' ' ' < target/aars.txt); do
  i=$((i + 1)); d=target/aar/$i
  unzip -qo "$f" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes -x 'META-INF/*'
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.apk \
  --extra-packages "${pkgs#:}"
javac -nowarn -d target/classes $(find target/gen -name R.java)
