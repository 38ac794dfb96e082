/*
 * Pairs information about a key store with the collection of certificates found in it, so both
 * travel together as one serializable value.
 */
package br.gov.branora.assinador.modelo.vo;

import br.gov.branora.assinador.gerencia.negocio.ArmazemChaveInfo;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;

import java.io.Serializable;
import java.util.Collection;

public class ArmazemCertificadosChaveVo implements Serializable
{
   private Collection<CertificadoChave> certificados;
   private ArmazemChaveInfo armazemChaveInfo;
   
   /*
    * CONSTRUCTORS
    * ===========
    */
   
   public ArmazemCertificadosChaveVo( ArmazemChaveInfo info )
   {
      // With this constructor the certificate collection stays null until setCertificados is
      // called.
      armazemChaveInfo = info;
   }
   public ArmazemCertificadosChaveVo( ArmazemChaveInfo info
                                    , Collection<CertificadoChave> _certificados )
   {
      armazemChaveInfo = info;
      // The caller's collection is kept by reference, so later changes to it show through
      // getCertificados.
      certificados = _certificados;
   }
   
   /*
    * GETTERS E SETTERS 
    * =================
    */
   
   public ArmazemChaveInfo getArmazemChaveInfo()
   {
      return armazemChaveInfo;
   }

   public void setArmazemChaveInfo( ArmazemChaveInfo _armazemChaveInfo )
   {
      armazemChaveInfo = _armazemChaveInfo;
   }
   
   public Collection<CertificadoChave> getCertificados()
   {
      return certificados;
   }
   public void setCertificados( Collection<CertificadoChave> _certificados )
   {
      certificados = _certificados;
   }
}
