/*
 * Exposes signing, timestamping, encryption, hashing and certificate operations as public methods
 * that each forward, by method name, to the delegate object that the parent class creates and
 * invokes through reflection. init first lets the parent build that delegate. It then reads
 * timestamp server addresses and proxy settings from applet parameters and hands them to the
 * delegate, registers this applet as its panel and adds a hidden test button. Last, it asks
 * Atualizador, through the same proxy, whether the local libraries need updating. The address
 * collection is shared: carregarEnderecoCarimbador later clears and refills it from lists supplied
 * by the caller.
 */
package br.gov.branora.assinador.api.web.applet;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JButton;

/**
 * Applet para assinatura digital
 */
public class AssinadorApplet extends ClassLoaderAssinadorApplet {

	/**
	 * Applet parameter names; the server parameter holds comma-separated hosts and the port
	 * parameter a comma-separated list matched to them by position.
	 */
	private static final String PARAM_SERVIDOR_CARIMBO_TEMPO = "servidorCarimboTempo";
	private static final String PARAM_PORTA_CARIMBO_TEMPO = "portaCarimboTempo";
	
	private static final String PARAM_SERVIDOR_PROXY = "servidorProxy";
	private static final String PARAM_PORTA_PROXY = "portaProxy";

	/**
	 * Port used for a host that has no matching entry in the port list or whose entry is not
	 * numeric.
	 */
	private static final int PORTA_CARIMBO_PADRAO = 318;

	/**
	 * Built by processaEnderecosCarimbos and passed to the delegate; carregarEnderecoCarimbador
	 * empties it first, so each call of that method starts from an empty list.
	 */
	private Collection<SocketAddress> enderecos = new ArrayList<SocketAddress>();
	/**
	 * Stays null when the proxy parameters are absent or the port is not numeric; it is then not
	 * sent to the delegate, and Atualizador connects directly.
	 */
	private Proxy proxy;
	
	//Propriedades
	private boolean atualizar;

	@Override
	public void init() {
		try {
			// Must run first, because it creates the delegate that every executar call below
			// invokes.
			super.init();
			this.carregarEnderecosCarimbos();
			this.carregarProxy();
			
			// The declared type Panel is given explicitly because the single-object executar would
			// look up setPanel with this applet's own runtime class.
			executar("setPanel", Panel.class, this);
			
			// Test action: opens a key session and prints a detached signature of a fixed string;
			// the button is added hidden.
			JButton button = new JButton("click");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					iniciarSessaoChave();
					
					System.out.println("----------------------CLICOU!-----------------------------------------------------------");
					
					System.out.println("1");

					System.out.println(assinarConteudoDetached("abcabc"));
					
					System.out.println("---------------------------------------------------------------------------------------");
				}
			});
			button.setVisible(false);
			this.add(button);
			
			
			System.out.println(new Date());
			// An SSLException from the constructor lands in the catch below and leaves atualizar
			// false.
			atualizar = new Atualizador(proxy).isAtualizar();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public boolean isAtualizar() {
		return atualizar;
	}
	
	public String existeAssinador() {
		// Returns the text "true" or "false", telling whether the parent managed to build the
		// class loader for the library jars.
		return String.valueOf(getClassLoader() != null);
	}
	
	public void iniciarSessaoChave() {
		executar("iniciarSessaoChave");
	}
	
	public void fecharSessaoChave() {
		executar("fecharSessaoChave");
	}
	
	public String encodeToHex(String conteudo) {
		return (String) executar("encodeToHex", conteudo);
	}
	
	public String decodeToHex(String conteudo) {
		return (String) executar("decodeToHex", conteudo);
	}
	
	public String assinarConteudoDetached(String conteudo) {
		return (String) executar("assinarConteudoDetached", conteudo);
	}
	
	public String assinarConteudoAttached(String conteudo) {
		return (String) executar("assinarConteudoAttached", conteudo);
	}
	
	public String assinarConteudoDetached(String conteudo, String algoritmoOID) {
		// A String array selects the Object[] overload, which takes String as the type of each
		// element, so the delegate method must declare two String parameters.
		return (String) executar("assinarConteudoDetached", new String[] {conteudo, algoritmoOID});
	}
	
	public String assinarConteudoAttached(String conteudo, String algoritmoOID) {
		return (String) executar("assinarConteudoAttached", new String[] {conteudo, algoritmoOID});
	}
	
	public String assinarHashDetached(String hash) {
		return (String) executar("assinarHashDetached", hash);
	}
	
	public String carimbarHash(String hash, String oidHash) {
		return (String) executar("carimbarHash", new String[] {hash, oidHash});
	}
	
	public String carimbar(String dados) {
		return (String) executar("carimbar", dados);
	}
	
	public String criptografar(String conteudo) {
		return (String) executar("criptografar", conteudo);
	}
	
	public String decriptografar(String conteudo) {
		return (String) executar("decriptografar", conteudo);
	}
	
	public String gerarHash(String conteudo) {
		return (String) executar("gerarHash", conteudo);
	}
	
	public String validarAssinatura(String conteudo, String envelope) {
		return (String) executar("validarAssinatura", new String[] {conteudo, envelope});
	}
	
	public String validarValidadeComDataCarimbo(String carimbo) {
		return (String) executar("validarValidadeComDataCarimbo", carimbo);
	}
	
	public String validarHashCarimbado(String carimbo, String hashCarimbado) {
		return (String) executar("validarHashCarimbado", new String[] {carimbo, hashCarimbado});
	}
	
	public String validarProtocolo(String tsAnterior, String tsAtual, String protocolo) {
		return (String) executar("validarProtocolo", new String[] {tsAnterior, tsAtual, protocolo});
	}
	
	public String criarProtocolo(String tsProtocolo, String tsAtual) {
		return (String) executar("criarProtocolo", new String[] {tsProtocolo, tsAtual});
	}
	
	public String carregarEnderecoCarimbador(String urls, String portas) {
		// Returns MSG042 and leaves the current addresses untouched when either list is null or
		// blank; otherwise it rebuilds the addresses and returns null.
		if(urls == null || urls.trim().length() == 0) {
			return "MSG042";
		}
		
		if(portas == null || portas.trim().length() == 0) {
			return "MSG042";
		}
		
		enderecos.clear();
		processaEnderecosCarimbos(urls, portas);
		return null;
	}
	
	/**
	 * Pairs hosts and ports by position. For example, hosts "a, b, c" with ports "1000,x" give
	 * a:1000, then b:318 after printing that x is not numeric, then c:318 because no port is left.
	 * Surplus ports are ignored, and null inputs count as empty, giving no addresses.
	 */
	private void processaEnderecosCarimbos(String servidorCarimboTempo, String portaCarimboTempo) {
		String dnsTokens = servidorCarimboTempo == null ? "" : servidorCarimboTempo;
		String portaCarimbo = portaCarimboTempo == null ? "" : portaCarimboTempo;
		
		StringTokenizer tokenPorta = new StringTokenizer(portaCarimbo, ",");
		StringTokenizer tokenEndereco = new StringTokenizer(dnsTokens, ",");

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
				}
			}

			// This constructor tries to resolve the host name and keeps the address unresolved if
			// that fails; a port outside 0–65535 throws IllegalArgumentException, which this loop
			// does not catch.
			enderecos.add(new InetSocketAddress(dns, porta));
		}

		if (enderecos != null && !enderecos.isEmpty()) {
			// Sent only when at least one address exists; Collection is named explicitly because
			// the runtime class is ArrayList.
			executar("setEnderecos", Collection.class, enderecos);
		}
	}
	
	private void carregarEnderecosCarimbos() {
		String servidorCarimboTempo = getParameter(PARAM_SERVIDOR_CARIMBO_TEMPO);
		String portaCarimboTempo = getParameter(PARAM_PORTA_CARIMBO_TEMPO);
		
		processaEnderecosCarimbos(servidorCarimboTempo, portaCarimboTempo);
	}
	
	
	
	private void carregarProxy() {
		String ip = getParameter(PARAM_SERVIDOR_PROXY);
		String portaProxy = getParameter(PARAM_PORTA_PROXY);

		// A proxy is built only when a non-blank host and a port are both given.
		if(ip != null && !ip.trim().equals("") && portaProxy != null) {
			
			try {
				int porta = Integer.parseInt(getParameter(PARAM_PORTA_PROXY));
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ip, porta));
			} catch (NumberFormatException e) {
				System.out.println("Porta do proxy deve ser númerica.");
			}
		}
		
		if (proxy != null) {
			// Looked up as setProxy with the runtime class Proxy as its parameter type.
			executar("setProxy", proxy);
		}
	}

	public String obterDadosCertificado(String dado) {
		return (String) executar("obterDadosCertificado", dado);
	}
	
	public String obterDetalhesCertificado(String dado) {
		return (String) executar("obterDetalhesCertificado", dado);
	}
	
	public String gerarP7SDetached(String path) {
		// Backslashes in the path become forward slashes before the path reaches the delegate,
		// which names these operations gerarAssinatura…/gerarCarimbo.
		path = corrigirDiretorio(path);
		return (String) executar("gerarAssinaturaSemCarimboDetached", path);
	}
	
	public String gerarP7SAndTSRDetached(String path, String url, String porta) {
		path = corrigirDiretorio(path);
		// url and porta are forwarded unparsed as strings.
		return (String) executar("gerarAssinaturaComCarimboDetached", new String[] {path, url, porta});
	}
	
	public String gerarP7SAttached(String path) {
		path = corrigirDiretorio(path);
		return (String) executar("gerarAssinaturaSemCarimboAttached", path);
	}
	
	public String gerarP7SAndTSRAttached(String path, String url, String porta) {
		path = corrigirDiretorio(path);
		return (String) executar("gerarAssinaturaComCarimboAttached", new String[] {path, url, porta});
	}
	
	public String gerarTSR(String pathAssinatura, String url, String porta) {
		pathAssinatura = corrigirDiretorio(pathAssinatura);
		return (String) executar("gerarCarimbo", new String[] {pathAssinatura, url, porta});
	}
	
	
	private String corrigirDiretorio(String diretorio) {
		// The regex escape \x5c matches a single backslash, so C:\dir\a.txt becomes C:/dir/a.txt;
		// a null path throws NullPointerException.
		return diretorio.replaceAll("\\x5c", "/");
	}
}
