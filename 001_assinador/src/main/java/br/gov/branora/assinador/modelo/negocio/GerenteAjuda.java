/*
 * Loads help entries from an XML resource on the classpath and serves them by id or as a whole
 * collection. The single instance opens the resource stream when it is built, and the first call
 * to listarAjudas or getAjuda parses that stream once and fills the map. Each ajuda element
 * becomes an AjudaVo with its attributes and three optional child lists: steps, sequences and
 * tabs. Any failure to find or parse the resource is logged and raised as AjudaException.
 */
package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.modelo.excecao.AjudaException;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;
import br.gov.branora.assinador.modelo.vo.AbaVo;
import br.gov.branora.assinador.modelo.vo.AjudaVo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class GerenteAjuda {
	
	/**
	 * Element and attribute names expected in the help XML; the parser matches these exactly, case
	 * included.
	 */
	private static final String NO_AJUDA = "ajuda";
	private static final String NO_PASSOS = "passos";
	private static final String NO_PASSO = "passo";
	private static final String NO_SEQUENCIAS = "sequencias";
	private static final String NO_ELEMENTO = "elemento";
	private static final String NO_ABAS = "abas";
	private static final String NO_ABA = "aba";
	private static final String ATRIBUTO_CONCEITO = "conceito";
	private static final String ATRIBUTO_NOME = "nome";
	private static final String ATRIBUTO_DESCRICAO = "descricao";
	private static final String ATRIBUTO_TITULO = "titulo";
	private static final String ATRIBUTO_ID = "id";
	/**
	 * The leading slash makes Class.getResource resolve the name from the classpath root, not from
	 * this class's package.
	 */
	private static final String ARQUIVO_XML = "/ajuda.xml";
	
	private static PropriedadesUtil strings = PropriedadesUtil.getInstancia();
	
	/**
	 * Created on the first call to getInstancia and reused after that.
	 */
	private static GerenteAjuda gerente;
	
	/**
	 * Opened once in the constructor and consumed by a single parse, so the document cannot be
	 * read again from this stream.
	 */
	private InputStream xml;
	
	/**
	 * Null until the first lookup; keyed by each entry's id attribute.
	 */
	private Map<String, AjudaVo> ajudas;
	
	public static GerenteAjuda getInstancia() {
		if ( gerente == null ) {
			gerente = new GerenteAjuda();
		}
		return gerente;
	}
	
	private GerenteAjuda() {
		
		// Checking the resource first makes a missing file fail while the instance is being built,
		// with a logged AjudaException, rather than at the first lookup.
		if ( this.getClass().getResource(ARQUIVO_XML) != null ) {
			xml = this.getClass().getResourceAsStream(ARQUIVO_XML);
		}
		else {
			// erro. arquivo nao encontrado
			String msg = strings.get("ajuda.erro.xml.nao.encontrado");
			GerenteLog.getInstancia().gerarLogManutencaoErro(msg);
			throw new AjudaException(msg);
		}
		
	}
	
	private Document carregarXML() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// nao resolve entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			return dBuilder.parse(xml);
		}
		catch ( ParserConfigurationException e ) {
			String msg = strings.get("ajuda.erro.formatacao.xml");
			GerenteLog.getInstancia().gerarLogManutencaoErro(msg);
			throw new AjudaException(msg, e);
		}
		catch ( SAXException e ) {
			String msg = strings.get("ajuda.erro.parse.xml");
			GerenteLog.getInstancia().gerarLogManutencaoErro(msg);
			throw new AjudaException(msg, e);
		}
		catch ( FileNotFoundException e ) {
			String msg = strings.get("ajuda.erro.xml.nao.encontrado");
			GerenteLog.getInstancia().gerarLogManutencaoErro(msg);
			throw new AjudaException(msg);
		}
		catch ( IOException e ) {
			String msg = strings.get("ajuda.erro.xml.problema");
			GerenteLog.getInstancia().gerarLogManutencaoErro(msg);
			throw new AjudaException(msg, e);
		}
	}
	
	public Collection<AjudaVo> listarAjudas() {
		// Lazy load: only the first call parses the stream.
		if ( ajudas == null ) {
			carregarMapa();
		}
		return ajudas.values();
	}
	
	public AjudaVo getAjuda(String ajuda) {
		if ( ajudas == null ) {
			carregarMapa();
		}
		return ajudas.get(ajuda);
	}

	private void carregarMapa() {
		// The map is assigned before parsing. If carregarXML throws, ajudas stays an empty map, so
		// later calls skip loading and find nothing.
		ajudas = new HashMap<String, AjudaVo>();
		Element raiz = carregarXML().getDocumentElement();
		// getElementsByTagName matches descendants at any depth, in document order, so nested
		// ajuda elements are also collected.
		NodeList nosAjuda = raiz.getElementsByTagName(NO_AJUDA);
		for ( int i = 0; i < nosAjuda.getLength(); i++ ) {
			Element elemento = (Element) nosAjuda.item(i);
			AjudaVo ajuda = new AjudaVo();
			String id = elemento.getAttribute(ATRIBUTO_ID);
			ajuda.setDescricao(elemento.getAttribute(ATRIBUTO_DESCRICAO));
			ajuda.setNome(elemento.getAttribute(ATRIBUTO_NOME));
			ajuda.setConceito(elemento.getAttribute(ATRIBUTO_CONCEITO));
			ajuda.setId(id);
			ajuda.setPassos(carregarPassos(elemento));
			ajuda.setSequencias(carregarSequencias(elemento));
			ajuda.setAbas(carregarAbas(elemento));
			// An entry whose id repeats an earlier one replaces it in the map.
			ajudas.put(id, ajuda);
		}
	}
	
	private List<String> carregarPassos(Element raiz) {
		List<String> lista = new ArrayList<String>();
		NodeList listaPassos = raiz.getElementsByTagName(NO_PASSOS);
		// Only the first passos element in document order is used, and passo elements at any depth
		// under it are read.
		if ( listaPassos != null && listaPassos.getLength() > 0 ) {
			Element colecaoPassos = (Element) listaPassos.item(0);
			NodeList passos = colecaoPassos.getElementsByTagName(NO_PASSO);
			for ( int i = 0; i < passos.getLength(); i++ ) {
				Element passo = (Element) passos.item(i);
				lista.add(passo.getAttribute(ATRIBUTO_DESCRICAO));
			}
		}
		// An empty result becomes null, so AjudaVo holds null, not an empty list, when there are
		// no steps.
		return lista.isEmpty() ? null : lista;
	}
	
	private List<String> carregarSequencias(Element raiz) {
		List<String> lista = new ArrayList<String>();
		NodeList listaSequencias = raiz.getElementsByTagName(NO_SEQUENCIAS);
		if ( listaSequencias != null && listaSequencias.getLength() > 0 ) {
			Element colecaoSequencia = (Element) listaSequencias.item(0);
			NodeList sequencias = colecaoSequencia.getElementsByTagName(NO_ELEMENTO);
			for ( int i = 0; i < sequencias.getLength(); i++ ) {
				Element sequencia = (Element) sequencias.item(i);
				lista.add(sequencia.getAttribute(ATRIBUTO_DESCRICAO));
			}
		}
		// Same rule as the steps: a missing or empty sequencias block yields null.
		return lista.isEmpty() ? null : lista;
	}
	
	private List<AbaVo> carregarAbas(Element raiz) {
		List<AbaVo> lista = new ArrayList<AbaVo>();
		NodeList listaAbas = raiz.getElementsByTagName(NO_ABAS);
		if ( listaAbas != null && listaAbas.getLength() > 0 ) {
			Element colecaoAbas = (Element) listaAbas.item(0);
			NodeList abas = colecaoAbas.getElementsByTagName(NO_ABA);
			for ( int i = 0; i < abas.getLength(); i++ ) {
				Element elementoAba = (Element) abas.item(i);
				AbaVo aba = new AbaVo();
				aba.setTitulo(elementoAba.getAttribute(ATRIBUTO_TITULO));
				aba.setDescricao(elementoAba.getAttribute(ATRIBUTO_DESCRICAO));
				lista.add(aba);
			}
		}
		// Tabs follow the same null-for-empty rule; each aba supplies a title and description.
		return lista.isEmpty() ? null : lista;
	}
	
}
