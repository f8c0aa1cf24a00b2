/*
 * Declares one method returning certificates as an untyped List.
 */
package unnamed;

import java.util.List;

public interface CertificateSource {
	public List getCertificates();
}
