/*
 * Holds the time-stamp server settings (an enable flag plus primary and secondary address and
 * port) as strings, layered over an optional global instance of the same type. Every getter
 * returns the global's value when the matching isGlobal... check finds a global linked and its
 * value not flagged by StringUtils.isVaziaOuNula, otherwise the field stored here. Setters only
 * write the local field, so a value the global supplies masks the local one for as long as the
 * global holds it. isHabilitarCarimbo turns the resolved enable flag into a boolean.
 */
package br.gov.branora.assinador.modelo.negocio.configuracoes;

import br.gov.branora.assinador.modelo.util.StringUtils;

public class ConfiguracaoCarimboTempo {

	/**
	 * Fallback instance; its getters apply the same rule against its own global, so several levels
	 * can be chained.
	 */
	private ConfiguracaoCarimboTempo global;
	private String habilitar;
	private String enderecoPrimario;
	private String portaPrimaria;
	private String enderecoSecundario;
	private String portaSecundaria;

	// ---------------------------------------------------------------------
	public String getEnderecoPrimario() {
		return isGlobalEnderecoPrimario() ? global.getEnderecoPrimario() : this.enderecoPrimario;
	}

	// ---------------------------------------------------------------------
	public void setEnderecoPrimario(String _enderecoPrimario) {
		this.enderecoPrimario = _enderecoPrimario;
	}

	// ---------------------------------------------------------------------
	public String getEnderecoSecundario() {
		return isGlobalEnderecoSecundario() ? global.getEnderecoSecundario() : this.enderecoSecundario;
	}

	// ---------------------------------------------------------------------
	public void setEnderecoSecundario(String _enderecoSecundario) {
		this.enderecoSecundario = _enderecoSecundario;
	}

	// ---------------------------------------------------------------------
	public String getHabilitar() {
		return isGlobalHabilitar() ? global.getHabilitar() : this.habilitar;
	}

	// ---------------------------------------------------------------------
	public void setHabilitar(String _habilitar) {
		this.habilitar = _habilitar;
	}

	//----------------------------------------------------------------------
	public String getPortaPrimaria() {
		// Example: global port "3318" and local "2020" returns "3318"; with the global's port left
		// null it returns "2020", and with no global at all it also returns "2020".
		return ((isGlobalPortaPrimaria()) && (!StringUtils.isVaziaOuNula(global.getPortaPrimaria()))) ? global.getPortaPrimaria() : this.portaPrimaria;
	}

	//----------------------------------------------------------------------
	public void setPortaPrimaria(String _portaPrimaria) {
		this.portaPrimaria = _portaPrimaria;
	}

	//----------------------------------------------------------------------
	public String getPortaSecundaria() {
		return isGlobalPortaSecundaria() ? global.getPortaSecundaria() : this.portaSecundaria;
	}

	//----------------------------------------------------------------------
	public void setPortaSecundaria(String _portaSecundaria) {
		this.portaSecundaria = _portaSecundaria;
	}

	//----------------------------------------------------------------------
	public void setGlobal(ConfiguracaoCarimboTempo _global) {
		this.global = _global;
	}

	//----------------------------------------------------------------------
	private boolean isGlobal() {
		// Only tests that a global object is linked; whether it holds a usable value is decided
		// per field by the isGlobal... methods.
		if (this.global != null) return true;
		return false;
	}

	//----------------------------------------------------------------------
	public boolean isGlobalHabilitar() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getHabilitar()))) return true;
		return false;
	}

	//----------------------------------------------------------------------
	public boolean isGlobalEnderecoPrimario() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getEnderecoPrimario()))) return true;
		return false;
	}

	//----------------------------------------------------------------------
	public boolean isGlobalPortaPrimaria() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getPortaPrimaria()))) return true;
		return false;
	}

	//----------------------------------------------------------------------
	public boolean isGlobalEnderecoSecundario() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getEnderecoSecundario()))) return true;
		return false;
	}

	//----------------------------------------------------------------------
	public boolean isGlobalPortaSecundaria() {
		if ((isGlobal()) && (!StringUtils.isVaziaOuNula(global.getPortaSecundaria()))) return true;
		return false;
	}

	//----------------------------------------------------------------------
	public boolean isHabilitarCarimbo(){
		// Resolves the flag through getHabilitar, so a global "true" wins over a local "false"; a
		// null result yields false before Boolean.valueOf is reached, and any text other than a
		// case-insensitive "true" also yields false.
		return (getHabilitar() != null) ? Boolean.valueOf(getHabilitar()) : false;
	}
}
