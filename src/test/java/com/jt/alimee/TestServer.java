package com.jt.alimee;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** Loopback HTTPS server on port 443 for the servers the code names (the hosts file maps them here). */
public final class TestServer {
	/**
	 * Null until the first start; later calls reuse it, so every server presents the same
	 * certificate.
	 */
	private static HeldCertificate certificate;

	private TestServer() {}

	public static synchronized MockWebServer start() throws Exception {
		if (certificate == null) {
			// One certificate covers localhost and each host name the code calls, so host name
			// checks pass for all of them.
			certificate = new HeldCertificate.Builder()
					.addSubjectAlternativeName("localhost")
					.addSubjectAlternativeName("api.notice-service.example")
					.addSubjectAlternativeName("app.push-service.example")
					.addSubjectAlternativeName("app.example")
					.build();
			// An in-memory PKCS12 store holding only that certificate, written to a temp file for
			// the system properties below.
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("test", certificate.certificate());
			File file = File.createTempFile("trust", ".p12");
			try (FileOutputStream out = new FileOutputStream(file)) {
				trust.store(out, "test".toCharArray());
			}
			// Makes code that builds its own default trust manager from these properties trust the
			// certificate too.
			System.setProperty("javax.net.ssl.trustStore", file.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "test");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		// Done on every call so the defaults are set again even if something changed them after
		// the first start.
		HandshakeCertificates client = new HandshakeCertificates.Builder()
				.addTrustedCertificate(certificate.certificate()).build();
		SSLContext context = client.sslContext();
		SSLContext.setDefault(context);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		MockWebServer server = new MockWebServer();
		// The server presents the held certificate; false means it does not act as a tunnel proxy.
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
		// Port 443 lets URLs that name no port reach this server, so only one server can run at a
		// time.
		server.start(InetAddress.getByName("127.0.0.1"), 443);
		return server;
	}
}
