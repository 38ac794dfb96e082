package br.gov.branora.assinador.api.web;

import br.gov.branora.assinador.api.SeletorCertificado;
import br.gov.branora.assinador.assinatura.negocio.Assinatura;
import br.gov.branora.assinador.assinatura.negocio.AssinaturaFachada;
import br.gov.branora.assinador.comum.excecoes.AssinaturaException;
import br.gov.branora.assinador.comum.excecoes.InfraEstruturaException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConexaoCarimboTempoException;
import br.gov.branora.assinador.comum.excecoes.carimbotempo.ConteudoCarimbadoException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeException;
import br.gov.branora.assinador.comum.excecoes.envelope.EnvelopeParsingException;
import br.gov.branora.assinador.comum.excecoes.protocolo.ProtocoloException;
import br.gov.branora.assinador.comum.util.ConversorUtil;
import br.gov.branora.assinador.comum.util.CriptografiaUtil;
import br.gov.branora.assinador.comum.util.GeradorHashUtil;
import br.gov.branora.assinador.gerencia.negocio.CarimboTempo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.Envelope;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.gerencia.negocio.ICPCertificado;
import br.gov.branora.assinador.protocolo.negocio.Protocolo;
import br.gov.branora.assinador.validacao.negocio.ValidacaoFachada;

import java.awt.Panel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;

import javax.crypto.IllegalBlockSizeException;
import javax.naming.AuthenticationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.util.encoders.Hex;

public class AssinadorWeb {

	
	
	private GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia(); 
	private AssinaturaFachada assinaturaFachada = AssinaturaFachada.getInstancia(); 
	private ValidacaoFachada validacaoFachada = ValidacaoFachada.getInstancia();
	private Collection<SocketAddress> enderecos = new ArrayList<SocketAddress>();
	private Proxy proxy;
	private Panel panel;
	private CertificadoChave dispositivo;
	private boolean sessaoChave;
	private HashMap<SocketAddress,Integer> suspeitos = new HashMap<SocketAddress, Integer>();

	public static final Integer QUANTIDADE_TENTATIVAS = 3;

	/** Diferencia uma assinatura em PKCS#7 */
	public static final String EXT_PKCS7 = ".p7s";
	/** Diferencia um arquivo que contenha um carimbo de tempo. */
	public static final String EXT_CARIMBO_TEMPO = ".tsr";
	private static final int PORTA_CARIMBO_PADRAO = 318;

	/**
	 * Construtor.
	 */
	public AssinadorWeb() {
	}

	/**
	 * Define a lista de endereços de carimbo de tempo para o serviço.
	 * @param _enderecos
	 */
	public void setEnderecos(Collection<SocketAddress> _enderecos) {
		this.enderecos = _enderecos;
	}

	/**
	 * Define um proxy para o assinador. <br>
	 * Este proxy será utilizado para carimbo de tempo e protocolo. 
	 * @param _proxy
	 */
	public void setProxy(Proxy _proxy) {
		this.proxy = _proxy;
	}

	/**
	 * Define o painel em que o aplicativo da APIWS está embutido.
	 * @param _panel
	 */
	public void setPanel(Panel _panel) {
		this.panel = _panel;
	}

	/**
	 * Forçar a manter o mesmo certificado com chave privada, durante a sessão.
	 */
	public void iniciarSessaoChave() {
		this.sessaoChave = true;
	}

	/**
	 * Permite que o usuário escolha novo certificado com chave privada.
	 */
	public void fecharSessaoChave() {
		this.sessaoChave = false;
		this.dispositivo = null;
	}
	
	public String encodeToHex(String conteudo) {
		try { 
			return new String(Hex.encode(conteudo.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado
		}
	}

	public String decodeToHex(String conteudo) {
		try { 
			return new String(Hex.decode(conteudo.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado
		}
	}

	/**
	 * Utiliza o certificado digital para assinar o conteúdo.
	 * 
	 * @param conteudo conteúdo em hexadecimal a ser assinado.
	 */
	public String assinarConteudoDetached(String conteudo) {
		try {
			if (conteudo == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			CertificadoChave certificadoChave = obterDispositivo();

			X509Certificate cert = certificadoChave.getCertificado();
			PrivateKey key = gerenciaFachada.getChavePrivada(certificadoChave);
			byte[] cont = Hex.decode(conteudo);
			Assinatura assinatura = assinaturaFachada.assinarConteudoDetached(key, cert, cont);
			return new String(Hex.encode(assinatura.getEnvelope()));
		} catch (CertificateParsingException e) {
			return "MSG041"; // Certificado fora do padrão exigido.
		} catch (CertificateException e) {
			return "MSG011"; // Algoritmo do certificado incompatível.
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário 
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (AssinaturaException e) {
			return "MSG044"; // Erro ao assinar.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}
	
	/**
	 * Utiliza o certificado digital para assinar o conteúdo.
	 * 
	 * @param conteudo conteúdo em hexadecimal a ser assinado.
	 */
	public String assinarConteudoAttached(String conteudo) {
		try {
			if (conteudo == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			CertificadoChave certificadoChave = obterDispositivo();

			X509Certificate cert = certificadoChave.getCertificado();
			PrivateKey key = gerenciaFachada.getChavePrivada(certificadoChave);
			byte[] cont = Hex.decode(conteudo);
			Assinatura assinatura = assinaturaFachada.assinarConteudoAttached(key, cert, cont);
			return new String(Hex.encode(assinatura.getEnvelope()));
		} catch (CertificateParsingException e) {
			return "MSG041"; // Certificado fora do padrão exigido.
		} catch (CertificateException e) {
			return "MSG011"; // Algoritmo do certificado incompatível.
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário 
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (AssinaturaException e) {
			return "MSG044"; // Erro ao assinar.
		} catch (InfraEstruturaException e) {
			return "MSG060";
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Utiliza o certificado digital para assinar o conteúdo.
	 * 
	 * @param conteudo conteúdo em hexadecimal a ser assinado.
	 */
	public String assinarConteudoDetached(String conteudo, String algoritmoOID) {
		try {
			if (conteudo == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			CertificadoChave certificadoChave = obterDispositivo();

			X509Certificate certificado = certificadoChave.getCertificado();
			PrivateKey key = gerenciaFachada.getChavePrivada(certificadoChave);
			byte[] cont = Hex.decode(conteudo);
			Assinatura assinatura = assinaturaFachada.assinarConteudoDetached(key, certificado, cont, algoritmoOID);
			return new String(Hex.encode(assinatura.getEnvelope()));
		} catch (CertificateParsingException e) {
			return "MSG041"; // Certificado fora do padrão exigido.
		} catch (CertificateException e) {
			return "MSG011"; // Algoritmo do certificado incompatível.
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário 
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (AssinaturaException e) {
			return "MSG044"; // Erro ao assinar.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Utiliza o certificado digital para assinar o conteúdo.
	 * 
	 * @param conteudo conteúdo em hexadecimal a ser assinado.
	 */
	public String assinarConteudoAttached(String conteudo, String algoritmoOID) {
		try {
			if (conteudo == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			CertificadoChave certificadoChave = obterDispositivo();

			X509Certificate certificado = certificadoChave.getCertificado();
			PrivateKey key = gerenciaFachada.getChavePrivada(certificadoChave);
			byte[] cont = Hex.decode(conteudo);
			Assinatura assinatura = assinaturaFachada.assinarConteudoAttached(key, certificado, cont, algoritmoOID);
			return new String(Hex.encode(assinatura.getEnvelope()));
		} catch (CertificateParsingException e) {
			return "MSG041"; // Certificado fora do padrão exigido.
		} catch (CertificateException e) {
			return "MSG011"; // Algoritmo do certificado incompatível.
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário 
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (AssinaturaException e) {
			return "MSG044"; // Erro ao assinar.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Assina um Hash e retorna um envelope detachado da assinatura do Hash.
	 * @param hash
	 */
	public String assinarHashDetached(String hash) {
		try {
			if (hash == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			System.out.println("assinarHashDetached");
			CertificadoChave certificadoChave = obterDispositivo();

			X509Certificate cert = certificadoChave.getCertificado();
			PrivateKey key = gerenciaFachada.getChavePrivada(certificadoChave);
			byte[] cont = Hex.decode(hash);
			Assinatura assinatura = assinaturaFachada.assinarHashDetached(key,cert,cont);
			return new String(Hex.encode(assinatura.getEnvelope()));
		} catch (CertificateParsingException e) {
			return "MSG041"; // Certificado fora do padrão exigido.
		} catch (CertificateException e) {
			return "MSG011"; // Algoritmo do certificado incompatível.
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (InvalidKeyException e) {
			return "MSG043"; // Erro durante o processo de assinatura: chave inválida.
		} catch (SignatureException e) {
			return "MSG044"; // Erro ao assinar.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário 
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (CMSException e) {
			return "MSG044"; // Erro ao assinar.
		} catch (AssinaturaException e) {
			return "MSG044"; // Erro ao assinar.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Obtém um carimbo de tempo para o hash especificado.
	 * @param hash
	 * @param oidHash hash depende do algoritmo utilizado
	 */
	public String carimbarHash(String hash, String oidHash) {
		if ((hash == null) || (oidHash == null)) {
			return "MSG042"; // O conteúdo não informado.
		}
		if ((enderecos == null) || (enderecos.isEmpty())) {
			return "MSG054"; // Não foi encontrado endereço do carimbo de tempo.
		}
		String retorno = null;
		String statusErro = null;
		byte[] byteHash = Hex.decode(hash);
		Collection<SocketAddress> remover = new ArrayList<SocketAddress>();
		ArrayList<SocketAddress> enderecosClone = new ArrayList<SocketAddress>();
		enderecosClone.addAll(enderecos);
		Collection<SocketAddress> enderecosIterator = (Collection<SocketAddress>) enderecosClone.clone();
		for (Iterator iterator = enderecosIterator.iterator(); iterator.hasNext();) {
			InetSocketAddress pathCarimbo = (InetSocketAddress) iterator.next();
		try {
			byte[] carimbo;
			if (proxy != null) {
				carimbo = assinaturaFachada.carimbarHash(pathCarimbo, proxy, byteHash, oidHash);
			} else {
				carimbo = assinaturaFachada.carimbarHash(pathCarimbo, byteHash, oidHash);
			}
			retorno = new String(Hex.encode(carimbo));
			marcaEnderecoSucesso(pathCarimbo);
			break;
		} catch (AccessControlException e) {
			statusErro = "MSG055"; // Não foi possível conectar com o localhost via Socket.
			System.out.println(e.getPermission());
			remover.add(pathCarimbo);
		} catch (NoSuchAlgorithmException e) {
			return "MSG045";
		} catch (ConexaoCarimboTempoException e) {
			statusErro = "MSG053"; // Falha de comunicação com o carimbo do tempo.
			remover.add(pathCarimbo);
		} catch (UnknownHostException e) {
			System.out.println("Endereco: " + pathCarimbo + ", desconhecido.");
			statusErro = "MSG046"; // Erro de conexão de rede.
			remover.add(pathCarimbo);
		} catch (NoRouteToHostException e) {
			System.out.println("Queda do Carimbo de tempo: " + pathCarimbo);
			statusErro = "MSG053"; // Falha de comunicação com o carimbo do tempo.
			remover.add(pathCarimbo);
		} catch (IOException e) {
			System.out.println("Erro Stream Carimbo de Tempo: " + pathCarimbo + "Mensagem: " + e.getMessage());
			statusErro = "MSG045"; // Erro de Iostream.
			remover.add(pathCarimbo);
		} catch (Exception e) {
			e.printStackTrace();
			statusErro = "MSG999"; // Erro Inesperado.
			remover.add(pathCarimbo);
		}
		processarRemocao(remover);
		remover = new ArrayList<SocketAddress>();
		if (!iterator.hasNext() && (enderecos.size() > 0)) {
			// clona a coleção original para continuar iterando;
			enderecosClone = new ArrayList<SocketAddress>();
			enderecosClone.addAll(enderecos);
			enderecosIterator = (Collection<SocketAddress>) enderecosClone.clone();
			iterator = enderecosIterator.iterator();
		}
	}
		if (retorno != null){
			return retorno;
		}
		return statusErro;
	}

	/**
	 * Obtém um carimbo de tempo para os dados especificados.
	 * @param dados
	 * @throws Exception
	 */
	public String carimbar(String dados) throws Exception {
		if (dados == null) {
			return "MSG042"; // O conteúdo não informado.
		}
		if ((enderecos == null) || (enderecos.isEmpty())) {
			return "MSG054"; // Não foi encontrado endereço do carimbo de tempo.
		}
		String retorno = null;
		String statusErro = null;
		byte[] byteDados = Hex.decode(dados);
		Collection<SocketAddress> remover = new ArrayList<SocketAddress>();
		ArrayList<SocketAddress> enderecosClone = new ArrayList<SocketAddress>();
		enderecosClone.addAll(enderecos);
		Collection<SocketAddress> enderecosIterator = (Collection<SocketAddress>) enderecosClone.clone();
		for (Iterator<?> iterator = enderecosIterator.iterator(); iterator.hasNext();) {
			InetSocketAddress pathCarimbo = (InetSocketAddress) iterator.next();
			try {
				byte[] carimbo;
				if (proxy != null) {
					carimbo = assinaturaFachada.carimbar(pathCarimbo, proxy, byteDados);
				} else {
					carimbo = assinaturaFachada.carimbar(pathCarimbo, byteDados);
				}
				retorno = new String(Hex.encode(carimbo));
				marcaEnderecoSucesso(pathCarimbo);
				break;
			} catch (AccessControlException e) {
				statusErro = "MSG055"; // Não foi possível conectar com o localhost via Socket.
				System.out.println(e.getPermission());
				remover.add(pathCarimbo);
			} catch (ConexaoCarimboTempoException e) {
				statusErro = "MSG053"; // Falha de comunicação com o carimbo do tempo.
				remover.add(pathCarimbo);
			} catch (UnknownHostException e) {
				System.out.println("Endereco: " + pathCarimbo + ", desconhecido.");
				statusErro = "MSG046"; // Erro de conexão de rede.
				remover.add(pathCarimbo);
			} catch (NoRouteToHostException e) {
				System.out.println("Queda do Carimbo de tempo: " + pathCarimbo);
				statusErro = "MSG053"; // Falha de comunicação com o carimbo do tempo.
				remover.add(pathCarimbo);
			} catch (IOException e) {
				System.out.println("Erro Stream Carimbo de Tempo: " + pathCarimbo + "Mensagem: " + e.getMessage());
				statusErro = "MSG045"; // Erro de Iostream.
				remover.add(pathCarimbo);
			} catch (Exception e) {
				e.printStackTrace();
				statusErro = "MSG999"; // Erro Inesperado.
				remover.add(pathCarimbo);
			}

			processarRemocao(remover);
			remover = new ArrayList<SocketAddress>();
			if (!iterator.hasNext() && (enderecos.size() > 0)) {
				// clona a coleção original para continuar iterando;
				enderecosClone = new ArrayList<SocketAddress>();
				enderecosClone.addAll(enderecos);
				enderecosIterator = (Collection<SocketAddress>) enderecosClone.clone();
				iterator = enderecosIterator.iterator();
			}
		}
		if (retorno != null){
			return retorno;
		}
		return statusErro;
	}
	
	public String criptografar(String conteudo) {
		try {
			if (conteudo == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			CertificadoChave certificadoChave = obterDispositivo();
			X509Certificate certificado = certificadoChave.getCertificado();
			byte[] cont = Hex.decode(conteudo);
			byte[] retorno = CriptografiaUtil.criptografar(certificado, cont);
			return new String(Hex.encode(retorno));
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (InvalidKeyException e) {
			return "MSG043"; // Erro durante o processo de assinatura: chave inválida.
		} catch (IllegalBlockSizeException e) {
			return "MSG047"; // Erro de fomato do certificado.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário 
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}
	
	public String decriptografar(String conteudo) {
		try {
			if (conteudo == null) {
				return "MSG042"; // O conteúdo não informado.
			}

			CertificadoChave certificadoChave = obterDispositivo();
			PrivateKey key = gerenciaFachada.getChavePrivada(certificadoChave);
			byte[] cont = Hex.decode(conteudo);
			byte[] retorno = CriptografiaUtil.decriptografar(key, cont);
			return new String(Hex.encode(retorno));
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (InvalidKeyException e) {
			return "MSG043"; // Erro durante o processo de assinatura: chave inválida.
		} catch (IllegalBlockSizeException e) {
			return "MSG047"; // Erro de fomato do certificado.
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário 
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}
	
	public String gerarHash(String conteudo) {
		try {
			if (conteudo == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			byte[] cont = Hex.decode(conteudo);
			byte[] retorno = GeradorHashUtil.gerarHash(cont);
			return new String(Hex.encode(retorno));
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	public String gerarHash(InputStream stream) {
		try {
			if (stream == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			byte[] retorno = GeradorHashUtil.gerarHash(stream);
			return new String(Hex.encode(retorno));
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * 
	 * Método que confirma a validade de uma assinatura, com o Conteudo e o Envelope
	 * informados separadamente. A validação utiliza a chave pública do certificado
	 * do signatário contido no envelope.
	 * 
	 * Não é necessária a realização de nenhum trabalho de parse do envelope, 
	 * o método se encarrega disso.
	 * 
	 * @param conteudo
	 * @param envelope
	 */
	public String validarAssinatura(String conteudo, String envelope){
		try {
			if ((conteudo == null) || (envelope == null)) {
				return "MSG042"; // O conteúdo não informado.
			}
			byte[] bytesEnvelope = Hex.decode(envelope);
			byte[] bytesConteudo = Hex.decode(conteudo);
			br.gov.branora.assinador.gerencia.negocio.Envelope objEnvelope = gerenciaFachada.gerarEnvelope(bytesEnvelope); 
			String oid = objEnvelope.getIdTipoConteudo();
			 
			Collection<br.gov.branora.assinador.gerencia.negocio.Assinatura> assinaturas = objEnvelope.getAssinaturas();
			Iterator iterator = assinaturas.iterator();
			if (iterator.hasNext()==false){
				return "MSG009"; // Nenhuma assinatura foi localizada no envelope golítico (PKCS7) informado.
			}
			br.gov.branora.assinador.gerencia.negocio.Assinatura assinatura = (br.gov.branora.assinador.gerencia.negocio.Assinatura) iterator.next();
			@SuppressWarnings("deprecation")
			CertSelector select = assinatura.getSeletorCertificado();
			Certificado certificado = objEnvelope.getCertificado(select);
			PublicKey chave = certificado.getChavePublica();
			validacaoFachada.validarAssinaturaConteudo(assinatura, chave, bytesConteudo, oid);
			return String.valueOf(true); // Verifica a assinatura com base no certificado e na forma de assinatura utilizado.
		} catch (EnvelopeParsingException e) {
			return "MSG049"; // Envelope fora do padrão exigido.
		} catch (SignatureException e) {
			return "MSG003"; // Assinatura digital inválida.
		} catch (InvalidKeyException e) {
			return "MSG043"; // Erro durante o processo de assinatura: chave inválida.
		} catch (NoSuchAlgorithmException e) {
			return "MSG027"; // O algoritmo informado não está disponível.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Verifica a validade dos certificados da cadeia de certificação na data do carimbo do tempo.
	 * @param carimbo Carimbo do tempo recebido.
	 * @throws Exception
	 */
	public String validarValidadeComDataCarimbo(String carimbo) throws Exception{
		try {
			if (carimbo == null) {
				return "MSG042"; // O conteúdo não informado.
			}
			byte[] bytesCarimbo = Hex.decode(carimbo);
			CarimboTempo carimboTempo = gerenciaFachada.gerarCarimboTempo(bytesCarimbo);
			validacaoFachada.validarValidadeComDataCarimbo(carimboTempo);
			return String.valueOf(true); // Verifica a validade de todos os certificados na cadeia de certificação no momento do carimbo.
		} catch (EnvelopeException e) {
			return "MSG049"; // Envelope fora do padrão exigido.
		} catch (CertificateExpiredException e) {
			return "MSG050"; // Validade já expirou.
		} catch (CertificateNotYetValidException e) {
			return "MSG050"; // Validade já expirou.
		} catch (IOException e) {
			return "MSG045"; // Erro de Iostream.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Verifica se o hash informado corresponde ao conteúdo carimbado.
	 * @param carimbo
	 * @param hashCarimbado
	 * @throws Exception
	 */
	public String validarHashCarimbado(String carimbo, String hashCarimbado) throws Exception {
		try {
			if ((carimbo == null) || (hashCarimbado == null)) {
				return "MSG042"; // O conteúdo não informado.
			}
			byte[] bytesHashCarimbado = Hex.decode(hashCarimbado);
			byte[] bytesCarimbo = Hex.decode(carimbo);
			CarimboTempo carimboTempo = gerenciaFachada.gerarCarimboTempo(bytesCarimbo);
			validacaoFachada.validarHashCarimbado(carimboTempo, bytesHashCarimbado);
			return String.valueOf(true); // Retorna true, caso o conteúdo tenha sido carimbado com o horário informado.
		} catch (EnvelopeException e) {
			return "MSG049"; // Envelope fora do padrão exigido.
		} catch (ConteudoCarimbadoException e) {
			return "MSG051"; // Conteúdo inválido para o carimbo do tempo.
		} catch (IOException e) {
			return "MSG045"; // Erro de Iostream.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Método utilizado para verificar um protocolo assinado com certificado digital.
	 * 
	 * Este protocolo contém o valor concatenado de Pt-1, Tt, Ht e assinado através das informações 
	 * especificadas pelo objeto ICPCertificado, de forma que seja garantida a autoria do protocolo. 
	 * Através dela é possível determinar quem protocolou um determinado registro.
	 *
	 * @param tsAnterior, carimbo do tempo do protocolo anterior
	 * @param tsAtual, carimbo do tempo do documento
	 * @param protocolo
	 */
	public String validarProtocolo(String tsAnterior, String tsAtual, String protocolo){
		try {
			if ((tsAnterior == null) || (tsAtual == null)|| (protocolo == null)) {
				return "MSG042"; // O conteúdo não informado.
			}
			byte[] bytesTsAnterior = Hex.decode(tsAnterior);
			byte[] bytesTsAtual = Hex.decode(tsAtual);
			byte[] bytesProtocolo = Hex.decode(protocolo);			
			Protocolo objProtocolo = new Protocolo();
			objProtocolo.verificarProtocolo(bytesTsAnterior, bytesTsAtual, bytesProtocolo);
			return String.valueOf(true); // Retorna true, caso o protocolo seja válido.
		} catch (EnvelopeException e) {
			return "MSG049"; // Envelope fora do padrão exigido.
		} catch (ProtocoloException e) {
			return "MSG052"; // Erro no processo de verificação do protocolo.
		} catch (IOException e) {
			return "MSG045"; // Erro de Iostream.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Método utilizado para obter um protocolo assinado com certificado digital.
	 * 
	 * Este protocolo contém o valor concatenado de Pt-1, Tt, Ht e assinado através dos dados existentes nas propriedades desta classe, 
	 * de forma que seja garantida a autoria do protocolo. Através dela é possível determinar quem protocolou um determinado registro.
	 *
	 * @param tsProtocolo, carimbo do tempo do protocolo anterior
	 * @param tsAtual, carimbo do tempo do documento
	 * @return carimbo e protocolo em hexadecimal, separados por "|"
	 */
	@SuppressWarnings("unused")
	public String criarProtocolo(String tsProtocolo, String tsAtual){
		if (tsAtual == null) {
			return "MSG042"; // O conteúdo não informado.
		}
		if ((enderecos == null)||(enderecos.isEmpty())){
			return "MSG054"; // Não foi encontrado endereço do carimbo de tempo.
		}		
		try {
			byte[] bytesTsProtocolo;
			if (tsProtocolo != null) {
				bytesTsProtocolo = Hex.decode(tsProtocolo);
			} else {
				bytesTsProtocolo = new byte[0];
			}
			byte[] bytesTsAtual = Hex.decode(tsAtual);
            CertificadoChave certificadoChave = obterDispositivo();
			X509Certificate certificate = certificadoChave.getCertificado();
			PrivateKey key = gerenciaFachada.getChavePrivada(certificadoChave);
			
			boolean sucesso = false;
			String statusErro = null;
			Collection<SocketAddress> remover = new ArrayList<SocketAddress>();
			Protocolo objProtocolo = new Protocolo(proxy);
			ArrayList<SocketAddress> enderecosClone = new ArrayList<SocketAddress>();
			enderecosClone.addAll(enderecos);
			Collection<SocketAddress> enderecosIterator = (Collection<SocketAddress>)enderecosClone.clone();
			for (Iterator<?> iterator = enderecosIterator.iterator(); iterator.hasNext();) {
				InetSocketAddress pathCarimbo = (InetSocketAddress) iterator.next();
			try {
				objProtocolo.setEnderecoSocket(pathCarimbo);
				objProtocolo.addProtocolo(bytesTsProtocolo, bytesTsAtual, key, certificate);
				sucesso = true;
				marcaEnderecoSucesso(pathCarimbo);
				break;
			} catch (AccessControlException e) {
				statusErro = "MSG055"; // Não foi possível conectar com o localhost via Socket.
				System.out.println(e.getPermission());
				remover.add(pathCarimbo);
			} catch (ConexaoCarimboTempoException e) {
				statusErro = "MSG053"; // Falha de comunicação com o carimbo do tempo.
				remover.add(pathCarimbo);
			} catch (UnknownHostException e) {
				System.out.println("Endereco: " + pathCarimbo + ", desconhecido.");
				statusErro = "MSG046"; // Erro de conexão de rede.
				remover.add(pathCarimbo);
			} catch (NoRouteToHostException e) {
				System.out.println("Queda do Carimbo de tempo: " + pathCarimbo);
				statusErro = "MSG053"; // Falha de comunicação com o carimbo do tempo.
				remover.add(pathCarimbo);
			} catch (IOException e) {
				System.out.println("Erro Stream Carimbo de Tempo: " + pathCarimbo + "Mensagem: " + e.getMessage());
				statusErro = "MSG045"; // Erro de Iostream.
				remover.add(pathCarimbo);
			} catch (Exception e) {
				e.printStackTrace();
				statusErro = "MSG999"; // Erro Inesperado.
				remover.add(pathCarimbo);
			}
			
			processarRemocao(remover);
			remover = new ArrayList<SocketAddress>();
			if ((iterator.hasNext()==false)&&(enderecos.size()>0)){
				// clona a coleção original para continuar iterando;
				enderecosClone = new ArrayList<SocketAddress>();
				enderecosClone.addAll(enderecos);			
				enderecosIterator = (Collection<SocketAddress>)enderecosClone.clone();
				iterator = enderecosIterator.iterator();
			}
		}
			if (sucesso==false){
				return statusErro;
			}
			String carimboDestino = new String(Hex.encode(objProtocolo.getUltimoCarimboTempo()));
			String protocoloDestino = new String(Hex.encode(objProtocolo.getUltimoProtocolo()));
			return carimboDestino + "|" + protocoloDestino;
		} catch (CertStoreException e) {
			return "MSG039"; // Suporte a este certificado não encontrado.
		} catch (KeyStoreException e) {
			return "MSG048"; // Chave privada não encontrada no repositório do dispositivo.
		} catch (NoSuchAlgorithmException e) {
			return "MSG027"; // O algoritmo informado não está disponível.
		} catch (CertificateException e) {
			return "MSG011"; // Algoritmo do certificado incompatível.
		} catch (IOException e) {
			return "MSG045"; // Erro de Iostream.
		} catch (CancellationException e) {
			return "MSG057"; // A operação de assinatura digital foi cancelada pelo usuário.
		} catch (Exception e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado.
		}
	}

	/**
	 * Retorna o dispositivo utilizado para a chave privada do assinador web.
	 * @throws CertStoreException 
	 * @throws KeyStoreException 
	 * @throws AuthenticationException 
	 * @throws CertificateException 
	 * @throws NoSuchAlgorithmException 
	 * @throws FileNotFoundException 
	 */
	private CertificadoChave obterDispositivo() throws CertStoreException, KeyStoreException, AuthenticationException,
	NoSuchAlgorithmException, CertificateException, FileNotFoundException {
		if ((sessaoChave)&&(dispositivo!=null)){
			return dispositivo;
		}
		try {
			List<Certificado> certificados = new ArrayList<Certificado>(gerenciaFachada.listarMeusCertificados());
			CertificadoChave chave = null;
			// Sem painel não há seletor: usa-se o primeiro certificado.
			if ((certificados.size() != 1) && (panel != null)) {
				if (certificados.size() > 1) {
					List<String> lista = new ArrayList<String>();
					Map<Integer, Certificado> escolha = new HashMap<Integer, Certificado>();
					for (int i = 0; i < certificados.size(); i++) {
						Certificado certificado = certificados.get(i);
						lista.add(i, certificado.getNome());
						escolha.put(i, certificado);
					}
					SeletorCertificado seletor = new SeletorCertificado(panel, lista);
					while (chave == null) {
						Integer indice = seletor.escolherCertificadoChave();
						if (seletor.isCancelado()){
							throw new CancellationException();
						}
						Certificado certEscolha = escolha.get(indice);
						chave = gerenciaFachada.getCertificadoChave(certEscolha.getCertificado().getIssuerX500Principal().getName(), certEscolha.getNumeroSerie());
						if (chave == null) {
							seletor.addMensagem("excecao.api.seletorcertificado.certificado.errado");
						}
					}
				}
			} else if (!certificados.isEmpty()) {
				Certificado certificado = certificados.iterator().next();
				chave = gerenciaFachada.getCertificadoChave(certificado.getCertificado().getIssuerX500Principal().getName(),
						certificado.getNumeroSerie());
			}
			if (chave != null) {
				this.dispositivo = chave;
				return chave;
			}
		} catch (CertStoreException e) {
			Log log = LogFactory.getLog(this.getClass());
			log.error("Não foi possível obter a certstore.", e);
		}
		throw new KeyStoreException("Nenhum dispositivo com chave privada foi encontrado.");
	}
	

	/**
	 * Método que retorna os valores dos campos no objeto ICPCertificado do certificado.
	 *  
	 *  O valor do campo é obtido pelo método "get" seguido do dado informado.
	 * @param dado
	 * @throws CertStoreException 
	 * @throws NoSuchMethodException 
	 * @throws FileNotFoundException 
	 * @throws NoSuchAlgorithmException 
	 * @throws KeyStoreException 
	 * @throws AuthenticationException 
	 * @throws InvocationTargetException 
	 * @throws     IllegalArgumentException 
	 * @throws     IllegalAccessException 
	 */
	public String obterDadosCertificado(String dado) throws AuthenticationException, CertStoreException, KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, SecurityException, NoSuchMethodException, InvocationTargetException, IllegalArgumentException, IllegalAccessException {
		CertificadoChave certificadoChave = obterDispositivo();
		X509Certificate cert = certificadoChave.getCertificado();
		ICPCertificado certificado = null;
		try {
			certificado = new ICPCertificado(cert);
		} catch(CertificateParsingException parsingException){
			return "MSG056"; // Erro ao obter dado certificado.
		}
		Method method = certificado.getClass().getMethod("get" + dado, (Class[])null);
		return (String) method.invoke(certificado, (Object[])null );
	}

	/**
	 * Método que retorna os valores dos campos no objeto Certificado.
	 * 
	 *  Exemplo: O conteúdo do Campo Nome é retornado por getNome()
	 *  
	 * @param dado
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalArgumentException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 * @throws CertificateException 
	 * @throws NoSuchAlgorithmException 
	 * @throws FileNotFoundException 
	 * @throws CertStoreException 
	 * @throws KeyStoreException 
	 * @throws AuthenticationException 
	 */
	public String obterDetalhesCertificado(String dado) throws AuthenticationException, CertStoreException, KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, SecurityException, NoSuchMethodException, InvocationTargetException, IllegalArgumentException, IllegalAccessException {
		CertificadoChave certificadoChave = obterDispositivo();
		X509Certificate cert = certificadoChave.getCertificado();
		Certificado certificado = new Certificado(cert);
		Method method = certificado.getClass().getMethod("get" + dado, (Class[])null);
		return (String) method.invoke(certificado, (Object[])null );
	}

	/**
	 * Assina digitalmente o Caminho de um arquivo e gera um arquivo PKCS7 detachado no formato .p7s. <br>
	 * Exemplo de caminho: "C:/certificados/teste.pdf"
	 * O arquivo original permanecerá inalterado e o arquivo gerado com assinatura será acrescido de .p7s ao nome do arquivo original.
	 * Ex: "C:/certificados/teste.pdf.p7s"
	 * 
	 * @param	path	É o caminho até o arquivo a ser assinado digitalmente. Ex: "C:/certificados/teste.pdf"
	 * @return  String "true" se o arquivo de assinatura foi gerado com sucesso, ou o código da mensagem de erro.
	 */

	public String gerarAssinaturaSemCarimboDetached(String path) {
		try {			
			File _file = new File(path);			
			byte[] assinatura = assinaturaDetachedPath(_file);
			String erro = new String(assinatura);
			if (erro.startsWith("MSG")) {
				return erro;
			} else {
				gravarArquivo(assinatura, path + EXT_PKCS7);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "MSG058"; // O arquivo não foi encontrado.
		} catch (IOException e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado
		}
		return String.valueOf(true);
	}

	/**
	 * Este serviço permite a geração de uma assinatura digital com carimbo do tempo no padrão do ICP-Brasil. 
	 * Serão gerados dois arquivos, ambos com o mesmo nome do arquivo original e extensões diferentes: 
	 * o arquivo .p7s contendo a assinatura digital e o arquivo .tsr contendo o carimbo do tempo.
	 * 
	 * @param	path	É o caminho até o arquivo a ser assinado digitalmente. Ex: "C:/certificados/teste.pdf"
	 * @param	url	O endereço do carimbo de tempo. Ex: "carimbo.example"
	 * @param	porta		A porta de conexão ao carimbo de tempo. Ex: "318"
	 * 
	 * @return  String "true" se os arquivos de assinatura e carimbo foram gerados com sucesso, ou o código da mensagem de erro.
	 */
	public String gerarAssinaturaComCarimboDetached(String path, String url, String porta) {
		try {

			if (!enderecos.containsAll(parseEnderecosCarimbo(url, porta))) {
				enderecos.addAll(parseEnderecosCarimbo(url, porta));
			}
			File _file = new File(path);
			byte[] envelope = assinaturaDetachedPath(_file);
			String erro = new String(envelope);
			if (erro.startsWith("MSG")) {
				return erro;
			}
			Collection<byte[]> carimbos = carimbarPath(envelope);
			for (Iterator<byte[]> iterator = carimbos.iterator(); iterator.hasNext();) {
				byte[] carimbo = iterator.next();
				erro = new String(carimbo);
				if (erro.startsWith("MSG")) {
					return erro;
				}
			}
			gravarArquivo(envelope, path + EXT_PKCS7);
			for (Iterator<byte[]> iterator = carimbos.iterator(); iterator.hasNext();) {
				byte[] carimbo = iterator.next();
				gravarArquivo(carimbo, path + EXT_CARIMBO_TEMPO);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "MSG058"; // O arquivo não foi encontrado.
		} catch (Exception e) {
			return "MSG999"; // Erro Inesperado
		}
		return String.valueOf(true);
	}

	/**
	 * Assina digitalmente o Caminho de um arquivo e gera um arquivo PKCS7 attachado no formato .p7s. <br>
	 * Exemplo de caminho: "C:/certificados/teste.pdf"
	 * O arquivo original permanecerá inalterado e o arquivo gerado com assinatura será acrescido de .p7s ao nome do arquivo original.
	 * Ex: "C:/certificados/teste.pdf.p7s"
	 * 
	 * @param	path	É o caminho até o arquivo a ser assinado digitalmente. Ex: "C:/certificados/teste.pdf"
	 * 
	 * @return  String "true" se o arquivo de assinatura foi gerado com sucesso, ou o código da mensagem de erro.
	 */

	public String gerarAssinaturaSemCarimboAttached(String path) {
		try {
			File _file = new File(path);
			byte[] assinatura = assinaturaAttachedPath(_file);
			String erro = new String(assinatura);
			if (erro.startsWith("MSG")) {
				return erro;
			} else {
				gravarArquivo(assinatura, path + EXT_PKCS7);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "MSG058"; // O arquivo não foi encontrado.
		} catch (IOException e) {
			e.printStackTrace();
			return "MSG999"; // Erro Inesperado
		}
		return String.valueOf(true);
	}

	/**
	 * O serviço gerarAssinaturaComCarimboAttached permite a geração de uma assinatura digital com carimbo do tempo do ICP-Brasil. 
	 * Serão gerados dois arquivos, ambos com o mesmo nome do arquivo original e extensões diferentes: 
	 * o arquivo .p7s contendo a assinatura digital e o arquivo .tsr contendo o carimbo do tempo.
	 * 
	 * @param	path	É o caminho até o arquivo a ser assinado digitalmente. Ex: "C:/certificados/teste.pdf"
	 * @param	url	O endereço do carimbo de tempo. Ex: "carimbo.example"
	 * @param	porta		A porta de conexão ao carimbo de tempo. Ex: "318"
	 * 
	 * @return  String "true" se os arquivos de assinatura e carimbo foram gerados com sucesso, ou o código da mensagem de erro.
	 */
	public String gerarAssinaturaComCarimboAttached(String path, String url, String porta) {
		try {

			if (!enderecos.containsAll(parseEnderecosCarimbo(url, porta))) {
				enderecos.addAll(parseEnderecosCarimbo(url, porta));
			}
			File _file = new File(path);
			byte[] envelope = assinaturaAttachedPath(_file);
			String erro = new String(envelope);
			if (erro.startsWith("MSG")) {
				return erro;
			}
			Collection<byte[]> carimbos = carimbarPath(envelope);
			for (Iterator<byte[]> iterator = carimbos.iterator(); iterator.hasNext();) {
				byte[] carimbo = iterator.next();
				erro = new String(carimbo);
				if (erro.startsWith("MSG")) {
					return erro;
				}
			}
			gravarArquivo(envelope, path + EXT_PKCS7);
			for (Iterator<byte[]> iterator = carimbos.iterator(); iterator.hasNext();) {
				byte[] carimbo = iterator.next();
				gravarArquivo(carimbo, path + EXT_CARIMBO_TEMPO);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "MSG058"; // O arquivo não foi encontrado.
		} catch (Exception e) {
			return "MSG999"; // Erro Inesperado
		}
		return String.valueOf(true);
	}
	
	/**
	 * Este serviço permite a geração de um carimbo de tempo para o Caminho de um Envelope (arquivo). <br>
	 * 
	 * Exemplo de PathAssinatura: "C:/certificados/teste.pdf.p7s"
	 * 
	 * O arquivo de assinatura original permanecerá inalterado e o arquivo de carimbo terá a extensão .p7s substituída por .tsr.
	 * Ex: "C:/certificados/teste.pdf.tsr"
	 * 
	 * @param	pathAssinatura	É o caminho até o arquivo que representa o envelope golístico (assinatura) a ser carimbado. Ex: "C:/certificados/teste.pdf.p7s"
	 * @param	url	O endereço de conexão com o carimbo de tempo. Ex: "carimbo.example"
	 * @param	porta	A porta de conexão com o carimbo de tempo. Ex: "318"
	 * 
	 * @return  String "true" se o arquivo de carimbo foi gerado com sucesso, ou o código da mensagem de erro.
	 */
	public String gerarCarimbo(String pathAssinatura, String url, String porta) {
		try {
			
			if (!enderecos.containsAll(parseEnderecosCarimbo(url, porta))) {
				enderecos.addAll(parseEnderecosCarimbo(url, porta));
			}
			File _file = new File(pathAssinatura);
			byte[] conteudo = ConversorUtil.streamToBytes(new FileInputStream(_file));
			new Envelope(conteudo); // valida o formato do envelope
			Collection<byte[]> carimbos = carimbarPath(conteudo);
			String erro = "";
			for (Iterator<byte[]> iterator = carimbos.iterator(); iterator.hasNext();) {
				byte[] carimbo = iterator.next();
				erro = new String(carimbo);
				if (erro.startsWith("MSG")) {
					return erro;
				}
				if (pathAssinatura.endsWith(EXT_PKCS7)){
					pathAssinatura = pathAssinatura.substring(0,pathAssinatura.length()-EXT_PKCS7.length());
				}
				gravarArquivo(carimbo, pathAssinatura + EXT_CARIMBO_TEMPO);
			}
		} catch (FileNotFoundException e) {
			return "MSG058"; // O arquivo não foi encontrado.
		} catch (IOException e){
			return "MSG059"; // Erro no arquivo.
		} catch (EnvelopeParsingException e) {
			return "MSG049"; // Envelope fora do padrão exigido.
		} catch (Exception e) {
			return "MSG999"; // Erro Inesperado
		}
		return String.valueOf(true);
	}

	/**
	 * Este método assina o HashSum resultante do arquivo informado.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public byte[] assinaturaDetachedPath(File _file)throws FileNotFoundException, IOException{
		FileInputStream fis = new FileInputStream(_file);
		String hash = gerarHash(fis); 
		fis.close();
		String conteudoAssinado = assinarHashDetached(hash);
		if (conteudoAssinado.startsWith("MSG")) {
			return conteudoAssinado.getBytes();
		}
		return Hex.decode(conteudoAssinado);
	}

	/**
	 * Este método assina o conteúdo do arquivo informado.
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public byte[] assinaturaAttachedPath(File _file)throws FileNotFoundException, IOException{
		byte[] conteudo = ConversorUtil.streamToBytes(new FileInputStream(_file));
		String conteudoAssinado = assinarConteudoAttached(new String(Hex.encode(conteudo)));
		if (conteudoAssinado.startsWith("MSG")) {
			return conteudoAssinado.getBytes();
		}
		return Hex.decode(conteudoAssinado);
	}

	/**
	 * Método para gerar o carimbo do tempo a partir de um arquivo ou envelope de assinatura existente.
	 * @param conteudo arquivo ou do envelope do qual se quer obter o carimbo;
	 * @return coleção contendo os arquivos de carimbo do envelope em formato binário.
	 * @throws Exception
	 */
	private Collection<byte[]> carimbarPath(byte[] conteudo) throws Exception{
		Collection<byte[]> carimbos = new ArrayList<byte[]>();
			Envelope envelope = new Envelope(conteudo);
			for (Iterator<br.gov.branora.assinador.gerencia.negocio.Assinatura> assinaturas = envelope.getAssinaturas().iterator(); assinaturas.hasNext();) {
				br.gov.branora.assinador.gerencia.negocio.Assinatura assinatura = assinaturas.next();
				String carimbado = carimbar(new String(Hex.encode(assinatura.getAssinatura())));
				if (carimbado.startsWith("MSG")) {
					ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
					arrayList.add(carimbado.getBytes());
					return arrayList;
				}
				carimbos.add(Hex.decode(carimbado));
			}
		return carimbos;
	}


	/**
	 * Grava uma coleção de bytes no endereço informado.
	 * @param arquivo bytes a serem gravados;
	 * @param endereco caminho do arquivo.
	 * @throws IOException
	 */
	private void gravarArquivo(byte[] arquivo, String endereco) throws IOException{
		OutputStream outputStream = new FileOutputStream(endereco);
		try {
			outputStream.write(arquivo);
			outputStream.flush();
		} finally {
			outputStream.close();
		}
	}


	/**
	 * Em caso de sucesso no processamento, método limpa pontuação do endereço.
	 * @param socketAddress
	 */
	private void marcaEnderecoSucesso(SocketAddress socketAddress) {
		if (suspeitos != null) {
			suspeitos.remove(socketAddress);
		}
	}

	/**
	 * Este método processa a lista de endereços, os enderecos faltosos são colocados em uma lista para serem removidos da lista original.
	 * Habilita novas tentativas até x QUANTIDADE_TENTATIVAS.  
	 * @param enderecosRemover
	 */
	private void processarRemocao(Collection<SocketAddress> enderecosRemover) {
		Collection<SocketAddress> enderecosFalhos = new ArrayList<SocketAddress>();
		for (SocketAddress socketAddress : enderecosRemover) {
			Integer quantidade = suspeitos.get(socketAddress);
			if (quantidade == null) {
				quantidade = 1;
			}
			if (quantidade >= QUANTIDADE_TENTATIVAS) {
				enderecosFalhos.add(socketAddress);
				continue;
			}
			quantidade++;
			suspeitos.put(socketAddress, quantidade);
			enderecos.remove(socketAddress);
			enderecos.add(socketAddress);
		}
		enderecos.removeAll(enderecosFalhos);
	}

	/**
	 * Faz o parse do endereco e porta dos serviços de carimbo de tempo.
	 * @param enderecosNome
	 * @param enderecosPortas
	 */
	private Collection<SocketAddress> parseEnderecosCarimbo(String enderecosNome, String enderecosPortas) {
		ArrayList<SocketAddress> enderecosRetorno = new ArrayList<SocketAddress>();
		if (enderecosNome == null) {
			return new ArrayList<SocketAddress>();
		}
		if (enderecosPortas == null) {
			return new ArrayList<SocketAddress>();
		}
		StringTokenizer tokenPorta = new StringTokenizer(enderecosPortas, ",");
		StringTokenizer tokenEndereco = new StringTokenizer(enderecosNome, ",");
		while (tokenEndereco.hasMoreTokens()) {
			String dns = tokenEndereco.nextToken().trim();
			int porta = PORTA_CARIMBO_PADRAO;
			if (tokenPorta.hasMoreTokens()) {
				String sPorta = tokenPorta.nextToken().trim();
				try {
					porta = Integer.parseInt(sPorta);
				} catch (NumberFormatException e) {
					String msg = "Porta: " + sPorta + " do carimbo de tempo deve ser númerica.";
					System.out.println(msg);
					return null;
				}
			}
			enderecosRetorno.add(new InetSocketAddress(dns, porta));
		}
		return enderecosRetorno;
	}

}
