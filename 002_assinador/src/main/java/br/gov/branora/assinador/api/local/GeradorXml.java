/*
 * Collects results per named process, in insertion order, and writes them as a small XML report.
 * addProcesso must register a name before setStatusProcesso or addErroProcesso use it; otherwise
 * those methods throw InvalidParameterException. Each status is stored as a code and a
 * description, and each error as a code-to-message pair that also forces the status to ERRO.
 * gerarXml builds the text by string concatenation, escaping names and values, and writes it to
 * the file.
 */
package br.gov.branora.assinador.api.local;

import br.gov.branora.assinador.api.DominioStatusProcesso;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeradorXml {

  protected static final PropriedadesUtil STRINGS = PropriedadesUtil.getStringsLocais();

  private static final String TAG_ROOT = "assinador-digital";
  private static final String TAG_PROCESSO = "processo";
  private static final String TAG_LISTA_ERROS = "lista-erros";
  private static final String TAG_ERRO = "erro";
  private static final String TAG_COD_ERRO = "erro-codigo";
  private static final String TAG_MSG_ERRO = "erro-mensagem";
  private static final String TAG_CODIGO_STATUS = "codigo-status-processo";
  private static final String TAG_DESCRICAO_STATUS = "descricao-status-processo";

  private static final String ATRIBUTO_PROCESSO = "nome";
  
  /**
   * The outer key is the process name. Each inner map holds the two status tags, with their
   * values, plus an optional "erros" map. LinkedHashMap keeps insertion order, so the XML lists
   * processes and elements in the order the calls made them.
   */
  private Map<String, Map<String, Object>> processos = new LinkedHashMap<String, Map<String, Object>>();

  public void addProcesso(String nome) {
    // Adding a name that already exists replaces its map, discarding any status and errors
    // recorded for it.
    processos.put(nome, new LinkedHashMap<String, Object>());
  }

  public void setStatusProcesso(String nomeProcesso, DominioStatusProcesso statusProcesso) {
    Map processo = processos.get(nomeProcesso);
    if (processo == null) {
      String msg = STRINGS.get("excecao.api.local.processoinexistente", nomeProcesso);
      throw new InvalidParameterException(msg);
    }
    // The keys are the tag names themselves, so montarProcesso uses each key directly as the
    // element name. For example, SUCESSO gives codigo-status-processo 1.
    processo.put(TAG_CODIGO_STATUS, statusProcesso.getCodigo());
    processo.put(TAG_DESCRICAO_STATUS, statusProcesso.getDescricao()); 
  }
  
  public void addErroProcesso(String nomeProcesso, String codigo, String mensagem) {
    Map<String, Object> resultados = processos.get(nomeProcesso);
    if (resultados == null) {
      String msg = STRINGS.get("excecao.api.local.processoinexistente", nomeProcesso);
      throw new InvalidParameterException(msg);
    }
    // Any error sets the status to ERRO, code 2, even if SUCESSO was set before.
    setStatusProcesso(nomeProcesso, DominioStatusProcesso.ERRO);
    
    // This key never appears in the output. montarProcesso recognizes the errors entry because its
    // value is a Map.
    String chaveErros = "erros";
    @SuppressWarnings("unchecked")
    Map<String, String> erros = (Map<String, String>) resultados.get(chaveErros);
    if (erros == null) {
      erros = new LinkedHashMap<String, String>();
      resultados.put(chaveErros, erros);
    }
    // Recording the same code twice keeps only the latest message, at the position where the code
    // first appeared.
    erros.put(codigo, mensagem);
  }
  
  public void gerarXml(File saida) throws IOException {
    if (saida == null) {
      throw new NullPointerException();
    }
    FileOutputStream out = new FileOutputStream(saida);
    try {
      // getBytes uses the platform default charset, and no XML declaration is written.
      out.write(montarXml().toString().getBytes());
    } finally {
      out.close();
    }
  }

  /**
   * For one successful process named "assinatura", the output is the root element containing a
   * processo element with nome='assinatura', which holds codigo-status-processo 1 and
   * descricao-status-processo sucesso, each on its own line indented with two tabs.
   */
  private StringBuilder montarXml() {
    StringBuilder builder = new StringBuilder();
    builder.append("<").append(TAG_ROOT).append(">\n");
    for (Iterator iterator = processos.keySet().iterator(); iterator.hasNext();) {
      String chave = (String) iterator.next();
      builder.append("\t<").append(TAG_PROCESSO).append(" ").append(ATRIBUTO_PROCESSO).append("='").append(escaparXml(chave)).append("'>\n\t");
      builder.append(montarProcesso(processos.get(chave)));
      builder.append("</").append(TAG_PROCESSO).append(">\n");
    }
    builder.append("</").append(TAG_ROOT).append(">\n");
    return builder;
  }

  /**
   * Non-map values are written through toString, and map values are expanded as the error list.
   * Elements appear in the order they were first put into the map.
   */
  private StringBuilder montarProcesso(Map<String, Object> processo) {
    StringBuilder builder = new StringBuilder();
    for (Iterator iterator = processo.keySet().iterator(); iterator.hasNext();) {
      String chave = (String) iterator.next();
      Object valor = processo.get(chave);
      if (valor instanceof Map) {
        builder.append(montarErros((Map) valor));
      }
      else {
        builder.append(montarXmlString(valor.toString(), chave));
      }
    }
    return builder;
  }

  private StringBuilder montarXmlString(String valor, String tag) {
    StringBuilder builder = new StringBuilder("\t<" + tag + ">");
    builder.append(escaparXml(valor));
    builder.append("</" + tag + ">\n\t");
    return builder;
  }

  /**
   * Substitui os caracteres reservados do XML por suas entidades.
   */
  private static String escaparXml(String valor) {
    if (valor == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder(valor.length());
    for (int i = 0; i < valor.length(); i++) {
      char c = valor.charAt(i);
      switch (c) {
        case '&': builder.append("&amp;"); break;
        case '<': builder.append("&lt;"); break;
        case '>': builder.append("&gt;"); break;
        case '\'': builder.append("&apos;"); break;
        case '"': builder.append("&quot;"); break;
        default: builder.append(c);
      }
    }
    return builder.toString();
  }

  /**
   * An empty map produces no output. Otherwise each entry becomes an erro element containing its
   * code and its message, in insertion order.
   */
  private StringBuilder montarErros(Map<String, String> erros) {
    StringBuilder builder = new StringBuilder();
    if (erros.isEmpty()) {
      return builder;
    }
    builder.append("\t<").append(TAG_LISTA_ERROS).append(">\n\t");
    for (Iterator i = erros.keySet().iterator(); i.hasNext();) {
      String chave = (String) i.next();
      builder.append("\t\t<").append(TAG_ERRO).append(">\n\t\t")
             .append("\t").append(montarXmlString(chave, TAG_COD_ERRO))
             .append("\t").append("\t").append(montarXmlString(erros.get(chave), TAG_MSG_ERRO))
             .append("\t\t</").append(TAG_ERRO).append(">\n\t");
    }
    builder.append("\t</").append(TAG_LISTA_ERROS).append(">\n\t");
    return builder;
  }
  
}
