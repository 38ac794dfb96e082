/*
 * Carries one help entry: a name, description, concept and id, plus lists of steps, sequences and
 * AbaVo tabs, each kept by reference exactly as the setter received it. Sorting goes by
 * description while equals goes by id alone, so two entries can sort as equal yet not be equal, or
 * be equal with different descriptions.
 */
package br.gov.branora.assinador.modelo.vo;

import java.util.List;

public class AjudaVo implements Comparable
{
   private String nome;
   private String descricao;
   private String conceito;
   private String id;
   private List<String> passos;
   private List<String> sequencias;
   private List<AbaVo> abas;

   /*
    * GETTERS E SETTERS 
    * =================
    */
   
   public List<AbaVo> getAbas()
   {
      return abas;
   }
   public void setAbas( List<AbaVo> _abas )
   {
      abas = _abas;
   }
   public String getConceito()
   {
      return conceito;
   }
   public void setConceito( String _conceito )
   {
      conceito = _conceito;
   }
   public List<String> getPassos()
   {
      return passos;
   }
   public void setPassos( List<String> _passos )
   {
      passos = _passos;
   }
   public List<String> getSequencias()
   {
      return sequencias;
   }
   public void setSequencias( List<String> _sequencias )
   {
      sequencias = _sequencias;
   }
   public String getDescricao()
   {
      return descricao;
   }
   public void setDescricao( String _descricao )
   {
      descricao = _descricao;
   }
   public String getNome()
   {
      return nome;
   }
   public void setNome( String _nome )
   {
      nome = _nome;
   }
   public String getId()
   {
      return id;
   }
   public void setId( String _id )
   {
      id = _id;
   }

   
   /*
    * METHODS (COMPARATORS) 
    * =====================
    */
   
   public int compareTo( Object comp )
   {
      // Anything that is not an AjudaVo makes the cast throw ClassCastException, and a null
      // description on either side throws NullPointerException.
      AjudaVo ajuda = (AjudaVo) comp;
      return getDescricao().compareTo( ajuda.getDescricao() );
   }
   
   public boolean equals( Object objeto ) 
   {
      if ( !(objeto instanceof AjudaVo) )
      {
         return false;
      }
      AjudaVo ajuda = (AjudaVo) objeto;

      // Only the ids are compared; a null id on the argument throws NullPointerException.
      if ( ajuda.id.equals( this.id ) )
      {
         return true;
      }  
      return false;
   } 
}
