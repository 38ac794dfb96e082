/*
 * Pairs the key-store entry info given at construction with an X509Certificate that stays null
 * until package code sets it through setCertificado.
 */
package br.gov.branora.assinador.gerencia.negocio;

import java.security.cert.X509Certificate;

/**
 * <p>Representação em alto nível de um certificado digital.
 * 
 * <p>Instâncias dessa classe retornam <code>null</code> como representação
 * de certificado X.509 v3 enquanto o certificado não for configurado.
 * 
 * @see Certificado
 * @see Assinatura
 */
public class CertificadoChave{
	private X509Certificate certificate;
	private ArmazemChaveInfo armazemChaveInfo;
		
	/**
	 * Package-private, so only classes in this package create instances, supplying the key-store
	 * info up front.
	 */
	CertificadoChave(ArmazemChaveInfo info){
		armazemChaveInfo = info;
	}
	
	/**
	 * Recupera o certificado caso exista.
	 * 
	 * @return o certificado; ou <em>null</em> se n&atilde;o existir.
	 */
	public X509Certificate getCertificado(){
		return certificate;
	}

	/**
	 * Package-private setter; until it is called, getCertificado returns null.
	 */
	void setCertificado(X509Certificate certificado){
		this.certificate = certificado;
	}

	/**
	 * Recupera a informa&ccedil;&atilde;o da chave.
	 * 
	 * @return ArmazemChaveInfo
	 */
	public ArmazemChaveInfo getArmazemChaveInfo(){
		return armazemChaveInfo;
	}			
}
