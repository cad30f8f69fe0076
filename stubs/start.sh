#!/bin/bash
# Starts the applet in IcedTea-Web's javaws, served by stubs/PageServer.java from target/page.
# Run from the repo root: bash stubs/start.sh (without a display: xvfb-run -a bash stubs/start.sh).
set -e
PORT=${PORT:-8123}
PAGE=target/page
KEYS=target/page-keys
SECURITY=~/.config/icedtea-web/security

mvn -q -B -DskipTests package
rm -rf $PAGE
mkdir -p $PAGE $KEYS $SECURITY
mvn -q -B dependency:copy-dependencies -DincludeScope=runtime -Dmdep.stripVersion=true -DoutputDirectory=$PAGE
cp target/loginapplet-1.0.jar $PAGE/loginapplet.jar
cp stubs/loginapplet.jnlp $PAGE/

# javaws runs an all-permissions applet only from jars that say so and are signed by a trusted key.
printf 'Permissions: all-permissions\nApplication-Name: loginapplet\n' > $KEYS/manifest.txt
jar ufm $PAGE/loginapplet.jar $KEYS/manifest.txt
if [ ! -f $KEYS/keystore.p12 ]; then
	keytool -genkeypair -alias page -keyalg RSA -validity 3650 -dname CN=loginapplet \
		-keystore $KEYS/keystore.p12 -storepass changeit -keypass changeit
	keytool -exportcert -alias page -keystore $KEYS/keystore.p12 -storepass changeit -file $KEYS/page.cer
fi
for jar in $PAGE/*.jar; do
	jarsigner -keystore $KEYS/keystore.p12 -storepass changeit $jar page > /dev/null
done
keytool -delete -alias loginapplet -keystore $SECURITY/trusted.certs -storepass changeit > /dev/null 2>&1 || true
keytool -importcert -noprompt -alias loginapplet -file $KEYS/page.cer -keystore $SECURITY/trusted.certs -storepass changeit
PROPS=~/.config/icedtea-web/deployment.properties
grep -qs '^deployment.manifest.attributes.check=NONE$' $PROPS || echo 'deployment.manifest.attributes.check=NONE' >> $PROPS

if (exec 3<> /dev/tcp/127.0.0.1/$PORT) 2> /dev/null; then
	echo "port $PORT is in use (set PORT=...)" >&2
	exit 1
fi
java -cp target/classes PageServer $PAGE $PORT &
SERVER=$!
trap 'kill $SERVER; wait $SERVER' EXIT
until (exec 3<> /dev/tcp/127.0.0.1/$PORT) 2> /dev/null; do
	kill -0 $SERVER
	sleep 0.2
done
javaws -Xnofork -jnlp http://127.0.0.1:$PORT/loginapplet.jnlp
