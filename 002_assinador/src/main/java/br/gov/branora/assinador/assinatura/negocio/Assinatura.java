/*
 * Immutable-by-convention carrier of a signature's bytes and, optionally, the signed content's
 * bytes; the constructors are package-private, so only code in this package creates instances,
 * while the public setters let anyone replace either array. The getters and setters hand over the
 * array references themselves, so changes made through a returned array are visible to every
 * holder.
 */
package br.gov.branora.assinador.assinatura.negocio;

// Classe de valor (Modelo).

/**
 * Valore de assinatura. Consite de uma estrutura de dados (assinatura) e, se necessário, do conteudo assinado (envelope).
 * 
 *
 */
public class Assinatura {
	
	private byte[] assinatura;
	private byte[] envelope;

	/**
	 * Cria uma assinatura com seu envelopamento.
	 * 
	 * @param _assinatura A assinatura.
	 * @param _envelope O envelope.
	 */
	Assinatura(byte[] _assinatura, byte[] _envelope) {
		assinatura = _assinatura;
		envelope = _envelope;
	}
	
	/**
	 * Cria apenas a assinatura.
	 * 
	 * @param _envelope A assinatura.
	 */
	Assinatura(byte[] _envelope) {
		// The single argument goes into the signature field, not the envelope, which stays null
		// here; callers of getEnvelope must handle that null.
		this.assinatura = _envelope;
	}

	/**
	 * Retorna a assinatura.
	 * 
	 * @return A assinatura.
	 */
	public byte[] getAssinatura() {
		return assinatura;
	}

	/**
	 * Seta a assinatura.
	 * 
	 * @param _assinatura A assinatura.
	 */
	public void setAssinatura(byte[] _assinatura) {
		assinatura = _assinatura;
	}

	/**
	 * Retorna o envelope.
	 * 
	 * @return O envelope.
	 */
	public byte[] getEnvelope() {
		return envelope;
	}

	/**
	 * Seta o envelope.
	 * 
	 * @param _envelope O envelope.
	 */
	public void setEnvelope(byte[] _envelope) {
		envelope = _envelope;
	}
}
