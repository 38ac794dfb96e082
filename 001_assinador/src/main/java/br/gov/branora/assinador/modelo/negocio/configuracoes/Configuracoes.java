/*
 * Groups the six settings sections (proxy, time stamp, log, signing, general and Lcr) into one
 * holder with plain getters and setters. It only stores the references it is given and never links
 * sections to their global counterparts, so any setGlobal wiring has to be done on the section
 * objects themselves.
 */
package br.gov.branora.assinador.modelo.negocio.configuracoes;

public class Configuracoes {
	private ConfiguracaoProxy proxy;
	private ConfiguracaoCarimboTempo carimboTempo;
	private ConfiguracaoLog log;
	private ConfiguracaoAssinatura assinatura;
	private ConfiguracaoGeral geral;
	private ConfiguracaoLcr lcr;

	// ---------------------------------------------------------------------
	public Configuracoes() { }

	// ---------------------------------------------------------------------
	public Configuracoes(ConfiguracaoAssinatura _assinatura, ConfiguracaoCarimboTempo _carimboTempo, ConfiguracaoLcr _lcr, ConfiguracaoLog _log, ConfiguracaoGeral _geral, ConfiguracaoProxy _proxy) {
		this.assinatura = _assinatura;
		this.carimboTempo = _carimboTempo;
		this.lcr = _lcr;
		this.geral = _geral;
		this.log = _log;
		this.proxy = _proxy;
	}

	// ---------------------------------------------------------------------
	public ConfiguracaoAssinatura getAssinatura() {
		return this.assinatura;
	}

	// ---------------------------------------------------------------------
	public void setAssinatura(ConfiguracaoAssinatura _assinatura) {
		this.assinatura = _assinatura;
	}

	// ---------------------------------------------------------------------
	public ConfiguracaoCarimboTempo getCarimboTempo() {
		return this.carimboTempo;
	}

	// ---------------------------------------------------------------------
	public void setCarimboTempo(ConfiguracaoCarimboTempo _carimboTempo) {
		this.carimboTempo = _carimboTempo;
	}

	// ---------------------------------------------------------------------
	public ConfiguracaoLog getLog() {
		return this.log;
	}

	// ---------------------------------------------------------------------
	public void setLog(ConfiguracaoLog _log) {
		this.log = _log;
	}

	// ---------------------------------------------------------------------
	public ConfiguracaoProxy getProxy() {
		return this.proxy;
	}

	// ---------------------------------------------------------------------
	public void setProxy(ConfiguracaoProxy _proxy) {
		this.proxy = _proxy;
	}

	// ---------------------------------------------------------------------
	public ConfiguracaoGeral getGeral() {
		return this.geral;
	}

	// ---------------------------------------------------------------------
	public void setGeral(ConfiguracaoGeral _geral) {
		this.geral = _geral;
	}

	// ---------------------------------------------------------------------
	public ConfiguracaoLcr getLcr() {
		return this.lcr;
	}

	// ---------------------------------------------------------------------
	public void setLcr(ConfiguracaoLcr _lcr) {
		this.lcr = _lcr;
	}
}
