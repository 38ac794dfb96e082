/*
 * Gathers what is known about one file: its URL, size and name as text, a ResumoVo digest, the
 * name it was saved as and a name to rename it to. Every field starts null and is filled only
 * through its setter.
 */
package br.gov.branora.assinador.modelo.vo;

import java.io.Serializable;

/**
 * @descricao Obter detalhes do arquivo
 *
 */
@SuppressWarnings("serial")
public class DetalhesArquivoVo implements Serializable 
{
   private String url;
   /**
    * Holds the algorithm and hash pair described by ResumoVo.
    */
   private ResumoVo resumo;
   /**
    * The size is kept as text, so any units or formatting come from whoever sets it.
    */
   private String tamanho;
    private String nome;
   private String salvoComo;
   private String renomearPara;
   
   public String getNome()
   {
      return nome;
   }
   public void setNome( String _nome )
   {
      nome = _nome;
   }
   public String getRenomearPara()
   {
      return renomearPara;
   }
   public void setRenomearPara( String _renomearPara )
   {
      renomearPara = _renomearPara;
   }
   public ResumoVo getResumo()
   {
      return resumo;
   }
   public void setResumo( ResumoVo _resumo )
   {
      resumo = _resumo;
   }
   public String getSalvoComo()
   {
      return salvoComo;
   }
   public void setSalvoComo( String _salvoComo )
   {
      salvoComo = _salvoComo;
   }
   public String getTamanho()
   {
      return tamanho;
   }
   public void setTamanho( String _tamanho )
   {
      tamanho = _tamanho;
   }
   public String getUrl()
   {
      return url;
   }
   public void setUrl( String _url )
   {
      url = _url;
   }
}
