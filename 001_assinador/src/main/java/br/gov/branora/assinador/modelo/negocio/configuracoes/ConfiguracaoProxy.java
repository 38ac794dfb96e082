/*
 * Holds the proxy settings (enable flag, address, port and a semProxy value) as strings, each
 * resolved against an optional global ConfiguracaoProxy. A getter returns the global's value when
 * a global is linked and its value passes the StringUtils.isVaziaOuNula check, else this
 * instance's field. Only the enable flag gets a boolean form, isHabilitarProxy.
 */
package br.gov.branora.assinador.modelo.negocio.configuracoes;

import br.gov.branora.assinador.modelo.util.StringUtils;

public class ConfiguracaoProxy {
	private ConfiguracaoProxy global;
	private String habilitar;
	private String endereco;
	private String porta;
	/**
	 * Stored and resolved as text only; no method in this class turns it into a boolean.
	 */
	private String semProxy;

	// ---------------------------------------------------------------------
	public String getEndereco() {
		return isGlobalEndereco() ? global.getEndereco() : this.endereco;
	}

	// ---------------------------------------------------------------------
	public void setEndereco(String _endereco) {
		this.endereco = _endereco;
	}

	// ---------------------------------------------------------------------
	public String getHabilitar() {
		return isGlobalHabilitar() ? global.getHabilitar() : this.habilitar;
	}

	// ---------------------------------------------------------------------
	public void setHabilitar(String _habilitar) {
		this.habilitar = _habilitar;
	}

	// ---------------------------------------------------------------------
	public String getPorta() {
		// Example: global porta "8080" with local "3128" returns "8080"; with no global it returns
		// "3128".
		return isGlobalPorta() ? global.getPorta() : this.porta;
	}
	
	public String getSemProxy() {
		return isGlobalSemProxy() ? global.getSemProxy() : this.semProxy;
	}

	// ---------------------------------------------------------------------
	public void setPorta(String _porta) {
		this.porta = _porta;
	}

	public void setSemProxy(String _semProxy){
		this.semProxy = _semProxy;
	}
	// ---------------------------------------------------------------------
	public void setGlobal(ConfiguracaoProxy _global) {
		this.global = _global;
	}

	// ---------------------------------------------------------------------
	private boolean isGlobal() {
		if (this.global != null) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalHabilitar() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getHabilitar()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalEndereco() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getEndereco()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalPorta() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getPorta()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalSemProxy() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getSemProxy()))) return true;
		return false;
	}
	
	// ---------------------------------------------------------------------
	public boolean isHabilitarProxy() {
		// A null resolved value gives false before Boolean.valueOf; "TRUE" gives true, "1" gives
		// false.
		return (getHabilitar() != null) ? Boolean.valueOf(getHabilitar()) : false;
	}
}
