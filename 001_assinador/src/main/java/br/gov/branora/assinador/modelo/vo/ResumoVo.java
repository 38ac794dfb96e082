/*
 * Holds a digest as two strings, the algorithm name and the hash value, both null until their
 * setters run.
 */
package br.gov.branora.assinador.modelo.vo;

import java.io.Serializable;

/**
 * @descricao Obter detalhes do resumo
 *
 */
public class ResumoVo implements Serializable
{
   private String algoritmo;
   private String hash;

   public String getAlgoritmo()
   {
      return algoritmo;
   }
   public void setAlgoritmo( String _algoritmo )
   {
      algoritmo = _algoritmo;
   }
   public String getHash()
   {
      return hash;
   }
   public void setHash( String _hash )
   {
      hash = _hash;
   }
}
