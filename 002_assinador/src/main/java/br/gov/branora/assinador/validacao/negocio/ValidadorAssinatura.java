/*
 * Checks a single SignerInfo against content supplied by the caller. validarConteudo rebuilds a
 * minimal SignedData around that one SignerInfo, supplies the content from outside, and has
 * BouncyCastle verify it with the given public key. Library failures reach callers as
 * SignatureException or NoSuchAlgorithmException, so callers see only JCA exceptions.
 */
package br.gov.branora.assinador.validacao.negocio;

import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.negocio.Assinatura;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

/**
 * Confere uma assinatura contra o conteúdo assinado e a chave pública do signatário.
 */
class ValidadorAssinatura {

	/**
	 * The provider is requested by name, so BouncyCastle must already be registered; otherwise
	 * verify ends in NoSuchAlgorithmException.
	 */
	private static final String PROVEDOR = "BC";
	private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

	private Assinatura assinatura;

	protected ValidadorAssinatura(Assinatura _assinatura) {
		// Rejects a missing signature when the validator is built, not later when the signature is
		// first used.
		if (_assinatura == null) {
			throw new NullPointerException(strings.get("excecao.validacao.parametroobrigatorio"));
		}
		assinatura = _assinatura;
	}

	/**
	 * O SignerInfo é posto num SignedData com o conteúdo e o tipo de conteúdo dados, de modo que
	 * o mesmo teste serve a envelopes attached, detached e a carimbos de tempo.
	 */
	public void validarConteudo(PublicKey chave, byte[] conteudo, String idTipoConteudo) throws SignatureException,
			InvalidKeyException, NoSuchAlgorithmException {
		SignerInfo info = assinatura.getInformacaoAssinante().toSignerInfo();
		// The digest set holds only the signer's digest algorithm. The encapsulated content is
		// left empty, as in a detached envelope, and the content type is the one the caller gives.
		// No certificates or CRLs are included because the key comes from the caller.
		SignedData dados = new SignedData(new DERSet(info.getDigestAlgorithm()), new ContentInfo(
				new ASN1ObjectIdentifier(idTipoConteudo), null), null, null, new DERSet(info));
		try {
			CMSSignedData envelope = new CMSSignedData(new CMSProcessableByteArray(conteudo), new ContentInfo(
					CMSObjectIdentifiers.signedData, dados));
			// The rebuilt envelope has exactly one signer, so the first element is the one being
			// checked.
			SignerInformation signatario = (SignerInformation) envelope.getSignerInfos().getSigners().iterator().next();
			if (!signatario.verify(chave, PROVEDOR)) {
				throw new SignatureException(strings.get("excecao.validacao.assinatura.invalida"));
			}
		} catch (CMSException e) {
			throw new SignatureException(strings.get("excecao.validacao.assinatura.invalida"), e);
		} catch (NoSuchProviderException e) {
			throw new NoSuchAlgorithmException(e.getMessage());
		}
	}
}
