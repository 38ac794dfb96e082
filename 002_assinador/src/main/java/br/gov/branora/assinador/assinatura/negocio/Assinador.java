/*
 * Builds CMS SignedData envelopes for the one private key and certificate given at construction.
 * Callers either sign raw content, attached or detached, or sign a precomputed hash, which is
 * injected as the messageDigest attribute over empty content. Every path ends in assinar, which
 * checks the certificate's purpose, maps the OIDs to JCA names, builds a single signer and returns
 * the raw signature with the encoded envelope. Without arguments the digest is SHA-1 and the
 * cipher RSA. Content paths wrap most failures in AssinaturaException; hash paths let the checked
 * exceptions through.
 */
package br.gov.branora.assinador.assinatura.negocio;

import br.gov.branora.assinador.comum.excecoes.AssinaturaException;
import br.gov.branora.assinador.comum.excecoes.certificado.CertificadoPropositoException;
import br.gov.branora.assinador.comum.util.AlgoritmoCriptograficoUtil;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.validacao.negocio.ValidacaoFachada;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Gera envelopes CMS/PKCS#7 assinados com uma chave privada e o seu certificado. A assinatura é
 * feita pelo provedor que detém a chave (o token PKCS#11, por exemplo); os resumos, pelo
 * BouncyCastle.
 */
class Assinador {

	/**
	 * Provider for the digest calculators only; the content signer is built without one, so
	 * default JCA selection chooses the provider for the key.
	 */
	private static final String PROVEDOR = "BC";
	private static final String DIGEST_PADRAO = CMSSignedGenerator.DIGEST_SHA1;
	private static final String CIFRA_PADRAO = CMSSignedGenerator.ENCRYPTION_RSA;
	/**
	 * Maps a CMS encryption OID to the name used after "with" in the signature algorithm; any
	 * other cipher OID is rejected in assinar.
	 */
	private static final Map<String, String> CIFRAS = new HashMap<String, String>();
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	static {
		CIFRAS.put(CMSSignedGenerator.ENCRYPTION_RSA, "RSA");
		CIFRAS.put(CMSSignedGenerator.ENCRYPTION_DSA, "DSA");
		CIFRAS.put(CMSSignedGenerator.ENCRYPTION_ECDSA, "ECDSA");
	}

	private PrivateKey chave;
	private X509Certificate certificado;

	Assinador(PrivateKey _chave, X509Certificate _certificado) {
		chave = _chave;
		certificado = _certificado;
	}

	/**
	 * A NoSuchAlgorithmException is wrapped here; the default SHA-1 OID is in the hash table, so
	 * it is not expected on this path.
	 */
	Assinatura assinarHashDetached(byte[] hash) throws CertificadoPropositoException, CertificateParsingException,
			SignatureException, CertificateEncodingException, InvalidKeyException, NoSuchProviderException,
			CMSException, AssinaturaException {
		try {
			return assinarHashDetached(hash, DIGEST_PADRAO);
		} catch (NoSuchAlgorithmException e) {
			throw new AssinaturaException(e.getMessage(), e);
		}
	}

	Assinatura assinarHashDetached(byte[] hash, String digesterOid) throws NoSuchAlgorithmException,
			CertificadoPropositoException, CertificateParsingException, SignatureException,
			CertificateEncodingException, InvalidKeyException, NoSuchProviderException, CMSException,
			AssinaturaException {
		return assinarHashDetached(hash, digesterOid, CIFRA_PADRAO);
	}

	/**
	 * O hash entra como o atributo messageDigest; nada do conteúdo original vai no envelope.
	 */
	Assinatura assinarHashDetached(final byte[] hash, String digesterOid, String cipherOid)
			throws NoSuchAlgorithmException, CertificadoPropositoException, CertificateParsingException,
			SignatureException, CertificateEncodingException, InvalidKeyException, NoSuchProviderException,
			CMSException, AssinaturaException {
		// Copies the parameter map and replaces its DIGEST entry, so the signed messageDigest is
		// the caller's hash instead of the digest of the empty content being processed.
		CMSAttributeTableGenerator atributos = new DefaultSignedAttributeTableGenerator() {
			public org.bouncycastle.asn1.cms.AttributeTable getAttributes(Map parametros) {
				Map copia = new java.util.HashMap(parametros);
				copia.put(CMSAttributeTableGenerator.DIGEST, hash.clone());
				return super.getAttributes(copia);
			}
		};
		// Empty content and detached: the envelope carries only the signer data, the certificate
		// and the injected hash.
		return assinar(new byte[0], false, digesterOid, cipherOid, atributos);
	}

	Assinatura assinarConteudoDetached(byte[] conteudo) throws CertificadoPropositoException,
			CertificateParsingException, AssinaturaException {
		// The default forms skip validarDigest, since the SHA-1 OID is always present in the hash
		// table.
		return assinarConteudo(conteudo, false, DIGEST_PADRAO);
	}

	Assinatura assinarConteudoAttached(byte[] conteudo) throws CertificadoPropositoException,
			CertificateParsingException, AssinaturaException {
		return assinarConteudo(conteudo, true, DIGEST_PADRAO);
	}

	Assinatura assinarConteudoDetached(byte[] conteudo, String digesterOid) throws NoSuchAlgorithmException,
			CertificadoPropositoException, CertificateParsingException, AssinaturaException {
		// Checked before assinarConteudo, whose catch-all would otherwise turn an unknown digest
		// OID into an AssinaturaException.
		validarDigest(digesterOid);
		return assinarConteudo(conteudo, false, digesterOid);
	}

	Assinatura assinarConteudoAttached(byte[] conteudo, String digesterOid) throws NoSuchAlgorithmException,
			CertificadoPropositoException, CertificateParsingException, AssinaturaException {
		validarDigest(digesterOid);
		return assinarConteudo(conteudo, true, digesterOid);
	}

	private Assinatura assinarConteudo(byte[] conteudo, boolean attached, String digesterOid)
			throws CertificadoPropositoException, CertificateParsingException, AssinaturaException {
		try {
			return assinar(conteudo, attached, digesterOid, CIFRA_PADRAO, new DefaultSignedAttributeTableGenerator());
		} catch (CertificadoPropositoException e) {
			throw e;
		} catch (CertificateParsingException e) {
			throw e;
		} catch (Exception e) {
			throw new AssinaturaException(strings.get("excecao.assinatura.erro.assinar", e.getMessage()), e);
		}
	}

	private Assinatura assinar(byte[] conteudo, boolean attached, String digesterOid, String cipherOid,
			CMSAttributeTableGenerator atributos) throws NoSuchAlgorithmException, CertificadoPropositoException,
			CertificateParsingException, CertificateEncodingException, CMSException, AssinaturaException {
		// The purpose check runs before anything is built, so an unsuitable certificate fails
		// without touching the key.
		ValidacaoFachada.getInstancia().validarPropositoAssinatura(certificado);

		String cifra = CIFRAS.get(cipherOid);
		String digest = AlgoritmoCriptograficoUtil.recuperarNomeHash(digesterOid);
		// The message names digesterOid even when it is the cipher OID that is unknown.
		if (cifra == null || digest == null) {
			throw new NoSuchAlgorithmException(strings.get("excecao.assinatura.algoritmo.assinar", digesterOid));
		}
		try {
			CMSSignedDataGenerator gerador = new CMSSignedDataGenerator();
			JcaSignerInfoGeneratorBuilder construtor = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(PROVEDOR).build());
			construtor.setSignedAttributeGenerator(atributos);
			// The algorithm name is derived from the digest name: the SHA-256 OID gives "SHA-256",
			// then "SHA256withRSA"; the SHA-1 OID gives "SHA1withRSA".
			gerador.addSignerInfoGenerator(construtor.build(
					new JcaContentSignerBuilder(digest.replace("-", "") + "with" + cifra).build(chave), certificado));
			// Only the signer's certificate is embedded, not its chain.
			gerador.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(
					Collections.singletonList(certificado))));
			// With attached true the content is encapsulated in the envelope; with false it is
			// left out.
			CMSSignedData envelope = gerador.generate(new CMSProcessableByteArray(conteudo), attached);

			// Exactly one signer was added, so the first signer returned is that one.
			SignerInformation signatario = (SignerInformation) envelope.getSignerInfos().getSigners().iterator().next();
			return new Assinatura(signatario.getSignature(), envelope.getEncoded());
		} catch (CMSException e) {
			// CMSException is rethrown as is; I/O, operator and other security failures, including
			// a missing "Collection" CertStore, become AssinaturaException carrying the cause's
			// message.
			throw e;
		} catch (IOException e) {
			throw new AssinaturaException(e.getMessage(), e);
		} catch (org.bouncycastle.operator.OperatorCreationException e) {
			throw new AssinaturaException(e.getMessage(), e);
		} catch (java.security.GeneralSecurityException e) {
			throw new AssinaturaException(e.getMessage(), e);
		}
	}

	private void validarDigest(String digesterOid) throws NoSuchAlgorithmException {
		// Unknown OIDs, and a null OID since HashMap.get(null) finds no entry, are rejected here.
		if (AlgoritmoCriptograficoUtil.recuperarNomeHash(digesterOid) == null) {
			throw new NoSuchAlgorithmException(strings.get("excecao.assinatura.algoritmo.assinar", digesterOid));
		}
	}
}
