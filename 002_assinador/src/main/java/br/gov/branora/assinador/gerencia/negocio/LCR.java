/*
 * Wraps an X509CRL and extracts its CRL number on demand, caching it in numero after the first
 * successful read.
 */
package br.gov.branora.assinador.gerencia.negocio;

import java.math.BigInteger;
import java.security.cert.X509CRL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

/**
 * Esta classe encapsula uma LCR com alguns procedimentos adicionais.
 * 
 * 
 */
public class LCR {
	private Log log = LogFactory.getLog(this.getClass());
	private X509CRL lcr;
	private BigInteger numero;

	LCR(X509CRL lcr) {
		this.lcr = lcr;
	}
    
	public X509CRL getLcr() {
		return this.lcr;
	}

	/**
	 * Recupera o valor da crlNumber de uma LCR.
	 * 
	 * @return número (objeto {@link BigInteger}), sem formatação, extraído da
	 *         LCR
	 * 
	 */
	public BigInteger getNumero() {
		// A null numero means not yet read or not available, so a CRL without the extension, or
		// whose decoding failed, is examined again on every call and keeps returning null.
		if (numero == null) {
			try {
				byte[] bytes = getLcr().getExtensionValue(
						X509Extensions.CRLNumber.getId());
                
				if (bytes != null) {
					// getExtensionValue returns the extension wrapped in an OCTET STRING;
					// fromExtensionValue unwraps it so the INTEGER can be read.
					ASN1Encodable encodable = X509ExtensionUtil
							.fromExtensionValue(bytes);
					DERInteger number = DERInteger.getInstance(encodable);
					numero = number.getValue();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
		return numero;
	}

}
