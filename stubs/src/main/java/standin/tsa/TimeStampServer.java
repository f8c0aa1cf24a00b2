/*
 * The constructor makes the key, certificate and response generator once and starts a JDK
 * HttpServer that routes every path to handle. Handle checks the Basic credential, reads the whole
 * body as a query and builds the reply under a lock on this object, so each reply gets a distinct
 * serial number counting up from 1.
 */
package standin.tsa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Stand-in for a time-stamp authority: an RFC 3161 time-stamp server over HTTP on a loopback port
 * chosen at run time. It makes its own RSA key and self-signed time-stamping certificate, asks for
 * HTTP basic authentication when an account is given, and answers each time-stamp query with
 * BouncyCastle's TimeStampResponseGenerator (the policy asked for, else its default policy).
 */
public final class TimeStampServer implements HttpHandler {

    /** The policy used when a query names none. */
    public static final String DEFAULT_POLICY = "1.2.3.4.1";

    /** JCA provider of the signing work; always registered, unlike BouncyCastle during signing. */
    private static final String PROVIDER = "SunRsaSign";

    private final String user;
    private final String password;
    private final X509Certificate certificate;
    private final TimeStampResponseGenerator generator;
    private final HttpServer server;
    private long serial;

    /** Starts the server; user null means no authentication. */
    public TimeStampServer(String user, String password) throws Exception {
        this.user = user;
        this.password = password;

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keyPair = kpg.generateKeyPair();

        // The certificate is self-signed and new for each instance, so clients must trust
        // getCertificate of this very server.
        X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=Test TSA, O=Example");
        cg.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        cg.setIssuerDN(name);
        cg.setSubjectDN(name);
        cg.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        cg.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        cg.setPublicKey(keyPair.getPublic());
        cg.setSignatureAlgorithm("SHA256withRSA");
        cg.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        certificate = cg.generate(keyPair.getPrivate(), PROVIDER);

        TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(keyPair.getPrivate(), certificate,
                TSPAlgorithms.SHA1, DEFAULT_POLICY);
        tokenGenerator.setCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(certificate))));
        generator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (user != null) {
                String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
                if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    // The 401 has no WWW-Authenticate header, which HTTP expects, so clients must
                    // send credentials up front.
                    exchange.sendResponseHeaders(401, -1);
                    return;
                }
            }
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                body.write(buffer, 0, n);
            }
            TimeStampRequest request = new TimeStampRequest(body.toByteArray());
            byte[] reply;
            synchronized (this) {
                TimeStampResponse response = generator.generate(request, BigInteger.valueOf(++serial), new Date(), PROVIDER);
                reply = response.getEncoded();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
