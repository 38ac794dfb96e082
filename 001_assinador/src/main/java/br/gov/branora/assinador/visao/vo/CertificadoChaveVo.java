/*
 * Holds a key store's info and, optionally, a CertificadoChave with its Certificado, as one table
 * row value. The one-argument constructor leaves both optional fields null, which
 * CertificadoChaveRenderer reads as a row standing for the store itself.
 */
package br.gov.branora.assinador.visao.vo;

import br.gov.branora.assinador.gerencia.negocio.ArmazemChaveInfo;
import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;

import java.io.Serializable;

public class CertificadoChaveVo implements Serializable {

    private Certificado certificado;
    private CertificadoChave certificadoChave;
    private ArmazemChaveInfo armazemChaveInfo;

    public CertificadoChaveVo(ArmazemChaveInfo info) {
        armazemChaveInfo = info;
    }

    /**
     * No null checks are made, so the caller decides which parts are set.
     */
    public CertificadoChaveVo(ArmazemChaveInfo info,
            CertificadoChave _certificadoChave, Certificado _certificado) {
        armazemChaveInfo = info;
        certificadoChave = _certificadoChave;
        certificado = _certificado;
    }

    public ArmazemChaveInfo getArmazemChaveInfo() {
        return armazemChaveInfo;
    }

    public CertificadoChave getCertificadoChave() {
        return certificadoChave;
    }

    public Certificado getCertificado() {
        return certificado;
    }

}
