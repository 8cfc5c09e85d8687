#!/usr/bin/env bash
# Builds the EAR and runs it on Payara Server 5, which Maven fetches into .payara/.
#   ./bank.sh start   build, start the domain, create the JMS resources, deploy the EAR
#   ./bank.sh stop    stop the domain
#   ./bank.sh test    start, run the tests against the deployed application, stop
set -eu
cd "$(dirname "$0")"
PAYARA_VERSION=5.2022.5
ASADMIN="java -jar .payara/payara5/glassfish/lib/client/appserver-cli.jar"

start() {
	mvn -B -q package
	if [ ! -d .payara/payara5 ]; then
		mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:unpack \
			-Dartifact=fish.payara.distributions:payara:$PAYARA_VERSION:zip -DoutputDirectory=.payara \
			-Dmdep.overWriteReleases=true
	fi
	$ASADMIN start-domain
	$ASADMIN list-jms-resources | grep -qx jms/operationMessages ||
		$ASADMIN create-jms-resource --restype javax.jms.Queue --property Name=operationMessages jms/operationMessages
	$ASADMIN list-jms-resources | grep -qx jms/operationMessagesFactory ||
		$ASADMIN create-jms-resource --restype javax.jms.ConnectionFactory jms/operationMessagesFactory
	$ASADMIN deploy --force=true 003_ear/target/TP3Banque.ear
	echo "The application answers at http://localhost:8080/TP3Banque/"
}

stop() {
	$ASADMIN stop-domain
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	test)
		trap stop EXIT
		start
		mvn -B -Pit verify
		;;
	*) echo "usage: $0 start|stop|test" >&2; exit 2 ;;
esac
