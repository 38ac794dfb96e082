/*
 * Wraps a message of one of six integer kinds with an optional payload and an optional collection
 * of nested messages, so results can be grouped. The kind is fixed at construction because there
 * is no setter for it.
 */
package br.gov.branora.assinador.modelo.vo;

import java.io.Serializable;
import java.util.Collection;

public class MensagemVo implements Serializable
{
   /**
    * Kind codes 0 to 5, passed as tipo; the constructors do not check that a value is one of them.
    */
   public static final int ASSINATURA = 0;
   public static final int CARIMBO    = 1;
   public static final int SUCESSO    = 2;
   public static final int ERRO       = 3;
   public static final int ALERTA     = 4;
   public static final int SERIAL     = 5;

   private int tipo;
   private Object objeto;
   private Collection<MensagemVo> mensagens;
   
   /*
    * CONSTRUCTORS 
    * ============
    */
   
   public MensagemVo( int _tipo )
   {
      tipo = _tipo;
   }
   
   public MensagemVo( int _tipo, Object _objeto )
   {
      tipo = _tipo;
      objeto = _objeto;
   }
   
   public MensagemVo( int _tipo, Object _objeto, Collection<MensagemVo> _mensagems )
   {
      tipo = _tipo;
      objeto = _objeto;
      mensagens = _mensagems;
   }
   
   /*
    * GETTERS E SETTERS 
    * =================
    */
   
   public Object getObjeto()
   {
      // A missing payload reads as an empty string, so this getter never returns null to callers
      // or to toString.
      if ( objeto == null )
      {
         return "";
      }
      return objeto;
   }
   public void setObjeto( Object _objeto )
   {
      objeto = _objeto;
   }
   
   public int getTipo()
   {
      return tipo;
   }
   
   public Collection<MensagemVo> getMensagens()
   {
      return mensagens;
   }
   public void setMensagens( Collection<MensagemVo> _mensagens )
   {
      mensagens = _mensagens;
   }
   
   /*
    * METHODS 
    * =======
    */
   
   public String toString()
   {
      if ( getObjeto() == null )
      {
         return super.toString();
      }
      else
      {
         // The text is the payload's own toString, which is empty when no payload was set.
         return getObjeto().toString();
      }
   }
}
