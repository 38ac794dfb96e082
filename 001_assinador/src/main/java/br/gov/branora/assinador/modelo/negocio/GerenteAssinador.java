/*
 * Adapts the management facade for the signer: it turns a file into an Envelope and builds, for
 * each key store the facade reports, a value object with its certificates. File contents are read
 * fully into memory before the facade parses them. Certificate listing goes on past a failing
 * store rather than stopping.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.gerencia.negocio.ArmazemChaveInfo;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.modelo.vo.ArmazemCertificadosChaveVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.AuthenticationException;

public class GerenteAssinador {
	
	private GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();
	private GerenteLog log = GerenteLog.getInstancia();
	
	public Envelope gerarEnvelope(File arquivo) throws EnvelopeParsingException, IOException {
		// The stream is opened outside the try, so a missing file throws FileNotFoundException
		// with nothing to close.
		InputStream stream = new FileInputStream(arquivo);
		byte[] bytes;
		try {
			bytes = ConversorUtil.streamToBytes(stream);
		} finally {
			// Runs even when reading fails, so the file handle is released before the exception
			// propagates.
			stream.close();
		}
		return gerenciaFachada.gerarEnvelope(bytes);
	}
	
	public Collection<ArmazemCertificadosChaveVo> listarCertificadosChaves() {
		Collection<ArmazemCertificadosChaveVo> resultado = new ArrayList<ArmazemCertificadosChaveVo>();
		Collection<ArmazemChaveInfo> infos = gerenciaFachada.listarTodosArmazemChaveInfo();
		Iterator iterator = infos.iterator();
		while( iterator.hasNext() ) {
			ArmazemChaveInfo info = (ArmazemChaveInfo) iterator.next();
			try {
				Collection certs = gerenciaFachada.listarCertificados(info);
				resultado.add(new ArmazemCertificadosChaveVo(info, certs));
			}
			catch ( AuthenticationException e ) {
				resultado.add(new ArmazemCertificadosChaveVo(info));
			} catch (NoSuchAlgorithmException e) {
				log.gerarLogManutencaoErro(e.getMessage(), e);
			} catch (CertificateException e) {
				log.gerarLogManutencaoAviso(e.getMessage(), e);
			} catch (KeyStoreException e) {
				log.gerarLogManutencaoAviso(e.getMessage(), e);
			} catch (FileNotFoundException e) {
				log.gerarLogManutencaoErro(e.getMessage(), e);
			}
		}
		return resultado;
	}
	
}
