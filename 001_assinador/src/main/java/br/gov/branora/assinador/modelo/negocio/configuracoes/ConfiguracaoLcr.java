/*
 * Holds a single habilitarLcr flag as a string that falls back to an optional global
 * ConfiguracaoLcr when a global is linked and its value passes the StringUtils.isVaziaOuNula
 * check, and converts the resolved value to a boolean in isHabilitarLcr.
 */
package br.gov.branora.assinador.modelo.negocio.configuracoes;

import br.gov.branora.assinador.modelo.util.StringUtils;

public class ConfiguracaoLcr {
	private ConfiguracaoLcr global;
	private String habilitarLcr;

	// ---------------------------------------------------------------------
	public String getHabilitarLcr() {
		return isGlobalHabilitarLcr() ?  global.getHabilitarLcr() : this.habilitarLcr;
	}

	// ---------------------------------------------------------------------
	public void setHabilitarLcr(String _habilitarLcr) {
		this.habilitarLcr = _habilitarLcr;
	}

	// ---------------------------------------------------------------------
	public void setGlobal(ConfiguracaoLcr _global) {
		this.global = _global;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalHabilitarLcr() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getHabilitarLcr()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isHabilitarLcr(){
		// A null resolved value returns false directly; otherwise only a case-insensitive "true"
		// gives true, so a global "true" enables it even if the local value is "false".
		return (getHabilitarLcr() != null) ? Boolean.valueOf(getHabilitarLcr()) : false;
	}

	// ---------------------------------------------------------------------
	private boolean isGlobal() {
		if (this.global != null) return true;
		return false;
	}
}
