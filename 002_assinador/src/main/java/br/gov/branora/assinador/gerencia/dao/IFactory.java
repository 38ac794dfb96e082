/*
 * Single entry point that hands out the certificate, revocation list and key DAOs.
 */
package br.gov.branora.assinador.gerencia.dao;

public interface IFactory {
	CertificadoDao getCertificadoDao();

	LCRDao getLCRDao();

	ChaveDao getChaveDao();
}
