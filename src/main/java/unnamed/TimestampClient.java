/*
 * Fetches a time stamp token for a signature. The inherited getTimeStampToken builds the request,
 * checks the answer and calls getTSAResponse for the transport, which this class overrides. The
 * override adds the policy OID to the request when one is set, posts it through the chosen proxy
 * and decodes a base64 body. setProxy and setPolicyOid only affect tokens requested after they are
 * called.
 */
package unnamed;

import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.TSAClientBouncyCastle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

/**
 * Time stamp client for signing: iText's client builds the request and checks the answer; this
 * one sends it through the optional HTTP proxy with the optional TSA policy OID. Any failure is a
 * DigiSignerException.
 */
public final class TimestampClient extends TSAClientBouncyCastle {

    /**
     * NO_PROXY opens a direct connection and ignores any system-wide proxy selector.
     */
    private Proxy proxy = Proxy.NO_PROXY;

    /** The TSA policy OID asked for. */
    private String policyOid;

    public TimestampClient(String url, String user, String password) {
        super(url, user, password);
    }

    public final void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public final void setPolicyOid(String policyOid) {
        this.policyOid = policyOid;
    }

    @Override
    public final byte[] getTimeStampToken(PdfPKCS7 caller, byte[] imprint) {
        // Checked and unchecked failures of the whole exchange, transport and response check
        // alike, become one DigiSignerException naming the TSA URL.
        try {
            return super.getTimeStampToken(caller, imprint);
        } catch (Exception e) {
            throw new DigiSignerException("Failed to get a time stamp from " + tsaURL, e);
        }
    }

    @Override
    protected final byte[] getTSAResponse(byte[] requestBytes) throws Exception {
        // The request is parsed and rebuilt with the same imprint algorithm, digest, nonce and
        // certificate-request flag, changing only the policy. Keeping the nonce lets the answer
        // still match the request iText built.
        if (policyOid != null) {
            TimeStampRequest request = new TimeStampRequest(requestBytes);
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            generator.setCertReq(request.getCertReq());
            generator.setReqPolicy(policyOid);
            requestBytes = generator.generate(request.getMessageImprintAlgOID(),
                    request.getMessageImprintDigest(), request.getNonce()).getEncoded();
        }

        URLConnection connection = new URL(tsaURL).openConnection(proxy);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        connection.setRequestProperty("Content-Transfer-Encoding", "binary");
        // The Authorization header is sent only for a non-empty username. For example, user "a"
        // with password "b" sends "Basic " followed by the base64 of "a:b".
        if (tsaUsername != null && tsaUsername.length() > 0) {
            String userPassword = tsaUsername + ":" + tsaPassword;
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes()));
        }

        OutputStream out = connection.getOutputStream();
        out.write(requestBytes);
        out.close();

        InputStream in = connection.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads 1024-byte chunks until read returns -1, so a response of any length is collected
        // whole.
        while ((n = in.read(buffer)) >= 0) {
            response.write(buffer, 0, n);
        }
        in.close();

        byte[] respBytes = response.toByteArray();
        String encoding = connection.getContentEncoding();
        // The MIME decoder also accepts base64 split into lines. Without a base64 content
        // encoding, the raw bytes are returned unchanged.
        if (encoding != null && encoding.equalsIgnoreCase("base64")) {
            respBytes = Base64.getMimeDecoder().decode(respBytes);
        }
        return respBytes;
    }
}
