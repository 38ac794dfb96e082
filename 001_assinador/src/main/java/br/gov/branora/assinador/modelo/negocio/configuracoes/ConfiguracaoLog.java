/*
 * Holds the logging settings (enable flag, success and error flags, address and a use-address
 * flag) as strings. habilitar, sucesso, erro and endereco fall back to an optional global instance
 * when a global is linked and its value passes StringUtils.isVaziaOuNula, while usarEndereco is
 * read from this instance alone. The is... methods convert the resolved strings to booleans,
 * treating null and anything other than a case-insensitive "true" as false.
 */
package br.gov.branora.assinador.modelo.negocio.configuracoes;

import br.gov.branora.assinador.modelo.util.StringUtils;

public class ConfiguracaoLog {
	/**
	 * Fallback instance; its getters apply the same rule against its own global, so several levels
	 * can be chained.
	 */
	private ConfiguracaoLog global;
	private String habilitar;
	private String sucesso;
	private String erro;
	private String endereco;
	private String usarEndereco;

	// ---------------------------------------------------------------------
	public String getEndereco() {
		return isGlobalEndereco() ? global.getEndereco() : this.endereco;
	}

	// ---------------------------------------------------------------------
	public void setEndereco(String _endereco) {
		this.endereco = _endereco;
	}

	// ---------------------------------------------------------------------
	public String getErro() {
		return isGlobalErro() ? global.getErro() : this.erro;
	}

	// ---------------------------------------------------------------------
	public void setErro(String _erro) {
		this.erro = _erro;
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
	public String getSucesso() {
		return isGlobalSucesso() ? global.getSucesso() : this.sucesso;
	}

	// ---------------------------------------------------------------------
	public void setSucesso(String _sucesso) {
		this.sucesso = _sucesso;
	}

	// ---------------------------------------------------------------------
	public String getUsarEndereco() {
		// No global lookup for this flag, unlike the other getters, so isUsarEndereco reflects
		// only this instance's value.
		return this.usarEndereco;
	}

	// ---------------------------------------------------------------------
	public void setUsarEndereco(String _usarEndereco) {
		this.usarEndereco = _usarEndereco;
	}

	// ---------------------------------------------------------------------
	public void setGlobal(ConfiguracaoLog _global) {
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
	public boolean isGlobalSucesso() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getSucesso()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalErro() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getErro()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalEndereco() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getEndereco()))) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isHabilitarLog(){
		// Example: global habilitar "true" and local "false" gives true, because getHabilitar
		// returns the global's value.
		return (getHabilitar() != null) ? Boolean.valueOf(getHabilitar()) : false;
	}

	// ---------------------------------------------------------------------
	public boolean isGlobalUsarEndereco() {
		// Unlike the other isGlobal... checks this tests no string: it is true when a global
		// exists and that global's own isUsarEndereco is false. Example: global usarEndereco
		// "true" gives false, global usarEndereco null gives true, and no global gives false.
		if ((isGlobal()) && (!global.isUsarEndereco())) return true;
		return false;
	}

	// ---------------------------------------------------------------------
	public boolean isSucesso() {
		return (getSucesso() != null) ? Boolean.valueOf(getSucesso()) : false;
	}

	// ---------------------------------------------------------------------
	public boolean isErro() {
		// Example: global erro "true" with local "false" gives true, since getErro returns the
		// global's value.
		return (getErro() != null) ? Boolean.valueOf(getErro()) : false;
	}

	// ---------------------------------------------------------------------
	public boolean isUsarEndereco() {
		return (getUsarEndereco() != null) ? Boolean.valueOf(getUsarEndereco()) : false;
	}
}
