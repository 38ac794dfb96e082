/*
 * Message keys for error and status conditions, each made by appending a three-digit code to
 * PREFIXO_ERRO. The AssinadorLocal service passes them as error codes for processes.
 */
package br.gov.branora.assinador.api;

/**
 * Constantes utilizadas internamente.
 */
public class ConstantesApi {

  /**
   * Prefixo das chaves de mensagens de erro do sistema
   */
  public static final String PREFIXO_ERRO = "MSG";
  /**
   * Each value is a compile-time constant, so ERRO_PROPOSITO is "MSG011" and is inlined into every
   * class that reads it. Changing a code therefore needs those classes recompiled. The codes are
   * not in numeric order, but all codes here are distinct, so check the whole list before adding
   * one.
   */
  public static final String ERRO_PROPOSITO = PREFIXO_ERRO + "011";
  public static final String ERRO_LEITURA_KEYEXTENDS = PREFIXO_ERRO + "041";
  /**
   * ERRO_NAO_ESPERADO, "MSG999", is the catch-all code. AssinadorLocal records it for any
   * IOException raised while signing.
   */
  public static final String ERRO_NAO_ESPERADO = PREFIXO_ERRO + "999";
  public static final String ERRO_PARAM_INVALIDO = PREFIXO_ERRO + "042";
  public static final String ERRO_ALG_INVALIDO = PREFIXO_ERRO + "027";
  public static final String ERRO_CHAVE_PRIVADA = PREFIXO_ERRO + "039";
  public static final String ERRO_CHAVE_INVALIDA = PREFIXO_ERRO + "043";
  public static final String ERRO_ASSINATURA = PREFIXO_ERRO + "044";
  public static final String ERRO_ASSINATURA_INVALIDA = PREFIXO_ERRO + "003";
  public static final String ERRO_STREAM_CARIMBO = PREFIXO_ERRO + "045";
  public static final String ERRO_ENDERECO_CARIMBO = PREFIXO_ERRO + "046";
  public static final String ERRO_COMINICACAO_CARIMBO = PREFIXO_ERRO + "053";
  public static final String ERRO_TAMANHO_BLOCO_ILEGAL = PREFIXO_ERRO + "047";
  public static final String ERRO_DISP_NAO_ENCONTRADO = PREFIXO_ERRO + "048";
  public static final String ERRO_ENVELOPE_INVALIDO = PREFIXO_ERRO + "049";
  public static final String ERRO_SEM_ASSINATURA = PREFIXO_ERRO + "009";
  public static final String ERRO_DTCERT_INV_CARIMBADA = PREFIXO_ERRO + "050";
  public static final String ERRO_CONT_CARIMBADO_INV = PREFIXO_ERRO + "051";
  public static final String ERRO_PROTOCOLO_INVALIDO = PREFIXO_ERRO + "052";
  public static final String ERRO_ENDERECO_REQUERIDO = PREFIXO_ERRO + "054";
  public static final String ERRO_PERMISSAO_ENDERECO = PREFIXO_ERRO + "055";
  public static final String ERRO_SEM_NOMES_ALTERNATIVOS = PREFIXO_ERRO + "056";
  /**
   * OPERACAO_CANCELADA, ARQUIVO_NAO_ENCONTRADO and the constants after them use the same prefix
   * even though their names lack ERRO_.
   */
  public static final String OPERACAO_CANCELADA = PREFIXO_ERRO + "057";
  public static final String ARQUIVO_NAO_ENCONTRADO = PREFIXO_ERRO + "058";
  public static final String ERRO_LEITURA_ARQUIVO = PREFIXO_ERRO + "059";
  public static final String ERRO_DISPOSITIVO = PREFIXO_ERRO + "060";
  
}
