/*
 * Holds the signing settings (location, use-default-location flag and packaging type) as strings,
 * each of which can be supplied by a linked global instance instead. Each getter first asks its
 * isGlobal... check and returns the global's value when that check passes, otherwise its own
 * field. Because it calls the global's getter, a global that has its own global resolves through
 * the whole chain. Resolution happens on every read, so setGlobal may be called before or after
 * the setters.
 */
package br.gov.branora.assinador.modelo.negocio.configuracoes;

import br.gov.branora.assinador.modelo.util.StringUtils;

public class ConfiguracaoAssinatura {

	/**
	 * Optional fallback source; while it is null every getter returns this instance's own field.
	 */
	private ConfiguracaoAssinatura global;
	private String local;
	private String usarLocalPadrao;
	private String tipoEmpacotamento;

	public String getLocal() {
		return isGlobalLocal() ? global.getLocal() : this.local;
	}

	public void setLocal(String _local) {
		this.local = _local;
	}
	
	public String getTipoEmpacotamento() {
		return isGlobalTipoEmpacotamento() ? global.getTipoEmpacotamento() : this.tipoEmpacotamento;
	}

	public void setTipoEmpacotamento(String _tipoEmpacotamento) {
		this.tipoEmpacotamento = _tipoEmpacotamento;
	}

	public String getUsarLocalPadrao() {
		return isGlobalUsarLocalPadrao() ? global.getUsarLocalPadrao() : this.usarLocalPadrao;
	}

	public void setUsarLocalPadrao(String _usarLocalPadrao) {
		this.usarLocalPadrao = _usarLocalPadrao;
	}

	// ---------------------------------------------------------------------
	/**
	 * @return true se a configuração Usar Local Padrão está marcada,
	 * false caso contrário
	 */
	public boolean isUsarLocalPadrao() {
		// Boolean.valueOf is true only for a case-insensitive "true", so a null, empty or "sim"
		// value reads as not marked.
		return Boolean.valueOf(getUsarLocalPadrao());
	}

	// ---------------------------------------------------------------------
	public void setGlobal(ConfiguracaoAssinatura _global) {
		this.global = _global;
	}

	// ---------------------------------------------------------------------
	private boolean isGlobal() {
		if (this.global != null) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalLocal() {
		// The global's value is read here and again in getLocal, and both reads go through the
		// global's own fallback chain.
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getLocal()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalUsarLocalPadrao() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getUsarLocalPadrao()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalTipoEmpacotamento() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getTipoEmpacotamento()))) return true;
		return false;
	}
}
