/*
 * Holds the general certificate settings (name, issuer, serial, store name, provider, keystore
 * type and a use-default-certificate flag) as strings. Name, issuer, serial and the default flag
 * are resolved against an optional global instance: the global's value is returned when a global
 * is linked and its value is not flagged by StringUtils.isVaziaOuNula, and this instance's field
 * otherwise. Store name, provider and keystore type are read straight from this instance, so a
 * global never affects what their getters return. isUsarCertificadoPadrao converts the resolved
 * default flag to a boolean.
 */
package br.gov.branora.assinador.modelo.negocio.configuracoes;

import br.gov.branora.assinador.modelo.util.StringUtils;

public class ConfiguracaoGeral {

	/**
	 * Fallback instance; the global's getters apply the same rule against its own global, so
	 * several levels can be chained.
	 */
	private ConfiguracaoGeral global;
	private String nomeCertificado;
	private String emissorCertificado;
	private String serialCertificado;
	private String certificadoNomeArmazem;
	private String certificadoProvedor;
	private String certificadoTipoKS;
	private String usarCertificadoPadrao;

	// ---------------------------------------------------------------------
	public String getNomeCertificado() {
		return isGlobalNomeCertificado() ? global.getNomeCertificado() : this.nomeCertificado;
	}

	// ---------------------------------------------------------------------
	public void setNomeCertificado(String _nomeCertificado) {
		this.nomeCertificado = _nomeCertificado;
	}

	// ---------------------------------------------------------------------
	public String getEmissorCertificado() {
		return isGlobalEmissorCertificado() ? global.getEmissorCertificado() : this.emissorCertificado;
	}

	// ---------------------------------------------------------------------
	public void setEmissorCertificado(String _emissorCertificado) {
		this.emissorCertificado = _emissorCertificado;
	}

	// ---------------------------------------------------------------------
	public String getSerialCertificado() {
		// Example: global serial "A1" and local "B2" returns "A1"; with no global linked it
		// returns "B2".
		return  isGlobalSerialCertificado() ?  global.getSerialCertificado() : this.serialCertificado;
	}

	// ---------------------------------------------------------------------
	public void setSerialCertificado(String _serialCertificado) {
		this.serialCertificado = _serialCertificado;
	}

	// ---------------------------------------------------------------------
	public String getCertificadoNomeArmazem() {
		// Returns the local field with no global lookup, whatever isGlobalCertificadoNomeArmazem
		// reports.
		return certificadoNomeArmazem;
	}

	// ---------------------------------------------------------------------
	public void setCertificadoNomeArmazem(String _certificadoNomeArmazem) {
		this.certificadoNomeArmazem = _certificadoNomeArmazem;
	}
	
	// ---------------------------------------------------------------------
	public String getCertificadoProvedor() {
		// Like the store name, read from this instance only; no isGlobal check exists for the
		// provider.
		return certificadoProvedor;
	}

	// ---------------------------------------------------------------------
	public void setCertificadoProvedor(String _certificadoProvedor) {
		this.certificadoProvedor = _certificadoProvedor;
	}
	
	// ---------------------------------------------------------------------
	public String getCertificadoTipoKS() {
		// Read from this instance only; no isGlobal check exists for the keystore type.
		return certificadoTipoKS;
	}

	// ---------------------------------------------------------------------
	public void setCertificadoTipoKS(String _certificadoTipoKS) {
		this.certificadoTipoKS = _certificadoTipoKS;
	}
	
	// ---------------------------------------------------------------------
	public String getUsarCertificadoPadrao() {
		// Example: global "true" with local "false" gives "true"; global null with local "false"
		// gives "false".
		return isGlobalUsarCertificadoPadrao() ? global.getUsarCertificadoPadrao() : this.usarCertificadoPadrao;
	}

	// ---------------------------------------------------------------------
	public void setUsarCertificadoPadrao(String _usarCertificadoPadrao) {
		this.usarCertificadoPadrao = _usarCertificadoPadrao;
	}

	// ---------------------------------------------------------------------
	public void setGlobal(ConfiguracaoGeral _global) {
		this.global = _global;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalNomeCertificado() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getNomeCertificado()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalEmissorCertificado() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getEmissorCertificado()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalSerialCertificado() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getSerialCertificado()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalCertificadoNomeArmazem() {
		// Inspects the store name held by the global itself, since the global's
		// getCertificadoNomeArmazem does not look further up its own chain.
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getCertificadoNomeArmazem()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalUsarCertificadoPadrao() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getUsarCertificadoPadrao()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	/**
	 * @return true se a configuração Usar Certificado Padrão está marcada,
	 * false caso contrário
	 */
	public boolean isUsarCertificadoPadrao() {
		// Boolean.valueOf(null) returns false, so a flag unset at both levels reads as not marked.
		return Boolean.valueOf(getUsarCertificadoPadrao());
	}

	// ---------------------------------------------------------------------
	private boolean isGlobal() {
		if (this.global != null) return true;
		return false;
	}
}
