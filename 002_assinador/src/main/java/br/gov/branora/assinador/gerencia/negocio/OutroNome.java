package br.gov.branora.assinador.gerencia.negocio;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Um otherName de nomes alternativos, como o X509Certificate o entrega em DER:
 * SEQUENCE { type-id OID, [0] EXPLICIT valor }.
 */
class OutroNome {

	private String oid = "";
	private String encodedString = "";

	OutroNome(byte[] bytes) {
		try {
			ASN1Object objeto = ASN1Object.fromByteArray(bytes);
			// Aceita também a forma marcada do GeneralName ([0] IMPLICIT OtherName).
			if (objeto instanceof ASN1TaggedObject) {
				objeto = ASN1Sequence.getInstance((ASN1TaggedObject) objeto, false);
			}
			ASN1Sequence sequencia = ASN1Sequence.getInstance(objeto);
			oid = DERObjectIdentifier.getInstance(sequencia.getObjectAt(0)).getId();
			// O valor é o [0] inteiro codificado, um caractere por byte: os cabeçalhos da marca e
			// do tipo interno ocupam os primeiros caracteres. O JDK embrulha o [0] num segundo [0].
			DEREncodable valor = sequencia.getObjectAt(1);
			while (valor instanceof ASN1TaggedObject
					&& ((ASN1TaggedObject) valor).getObject() instanceof ASN1TaggedObject) {
				valor = ((ASN1TaggedObject) valor).getObject();
			}
			encodedString = new String(valor.getDERObject().getEncoded(), "ISO-8859-1");
		} catch (IOException e) {
			// Um nome ilegível não tem OID e é ignorado por quem o lê.
		} catch (RuntimeException e) {
			// idem
		}
	}

	String getOid() {
		return oid;
	}

	String getEncodedString() {
		return encodedString;
	}
}
