/*
 * Holds a title and a description for one tab, set and read through plain accessors with no
 * checks; AjudaVo keeps a list of these.
 */
package br.gov.branora.assinador.modelo.vo;

public class AbaVo 
{ 
   private String titulo;
   private String descricao;

   /*
    * GETTERS E SETTERS 
    * =================
    */
   
   public String getDescricao()
   {
      return descricao;
   }
   public void setDescricao( String _descricao )
   {
      descricao = _descricao;
   }
   public String getTitulo()
   {
      return titulo;
   }
   public void setTitulo( String _titulo )
   {
      titulo = _titulo;
   }
}
