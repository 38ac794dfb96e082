/*
 * Keeps X.509 CRLs as files in one directory and serves them as an in-memory list read from disk
 * the first time getListaLCRs is called. Loading creates the directory when absent, parses every
 * file as a CRL, deletes files that are expired or unparseable and keeps the rest. salvarLCRDisco
 * writes a CRL under a name that does not overwrite an existing file and leaves listaLCRs
 * unchanged.
 */
package br.gov.branora.assinador.gerencia.dao.impl;

import br.gov.branora.assinador.comum.excecoes.InfraEstruturaException;
import br.gov.branora.assinador.comum.util.PropriedadesUtil;
import br.gov.branora.assinador.gerencia.dao.LCRDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementacao da interface LCRDao
 * 
 */
public class LCRDaoImpl extends AbstractLCRDaoImpl implements LCRDao {

    private static PropriedadesUtil strings = PropriedadesUtil.getStringsLocais();

    /**
     * Directory holding the CRL files, joined from USER_HOME, BARRA and REPOSITORIO with the
     * subfolder lcr.
     */
    private static final String CAMINHO = USER_HOME + BARRA + REPOSITORIO + BARRA + "lcr";

    private Log log = LogFactory.getLog(getClass());

    /**
     * Null until the first successful load; afterwards the cached list of unexpired CRLs.
     */
    private Collection listaLCRs;

    // evitando a instaciacao durante o uso da API
    protected LCRDaoImpl() {
    }

    /* (nao-Javadoc)
     * @see br.gov.branora.assinador.gerencia.dao.impl.AbstractLCRDaoImpl#getListaLCRs()
     */
    protected Collection getListaLCRs() throws CertStoreException {
        // If loading throws, the field stays null and the next call tries again; an empty
        // directory yields an empty list, so it is not rescanned.
        if (listaLCRs == null) {
            carregarListaDoDisco();
        }
        return listaLCRs;
    }

    /* (nao-Javadoc)
     * @see br.gov.branora.assinador.gerencia.dao.impl.AbstractLCRDaoImpl#salvarLCRDisco(java.security.cert.X509CRL, java.lang.String)
     */
    protected void salvarLCRDisco(X509CRL lcr, String nome) throws CRLException {

        File diretorio = new File(CAMINHO);

        File arquivo = new File(diretorio, nome);

        int i = 1;

        // Picks a free name by inserting i before the last dot, each time into the name already
        // changed: ac.crl becomes ac1.crl, then ac12.crl; a name without a dot, like lcr, becomes
        // lcr1, then lcr12.
        while (arquivo.exists()) {

            int indice = nome.lastIndexOf('.');

            if (indice > -1) {
                nome = nome.substring(0, indice) + i + nome.substring(indice);
            } else {
                nome = nome + i;
            }

            arquivo = new File(diretorio, nome);

            i++;
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(arquivo);

            try {
                // getEncoded gives the DER bytes, the form CertificateFactory reads back in
                // gerarLista.
                outputStream.write(lcr.getEncoded());

                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            // I/O failures are reported as CRLException carrying only the message, matching the
            // declared exception.
            throw new CRLException(e.getMessage());
        } catch (CRLException e) {
            throw new CRLException(e.getMessage());
        }
    }

    /*	 =============================  METODOS PRIVADOS ============================= */

    private void carregarListaDoDisco() throws CertStoreException {
        File diretorio = new File(CAMINHO);

        // mkdirs also creates missing parents; if it fails, loading stops with a
        // CertStoreException.
        if ((!diretorio.exists() && !diretorio.mkdirs())) {
            String msg = strings.get("excecao.gerencia.lcr.criacaodiretorio");

            throw new CertStoreException(msg);
        }
        if (!diretorio.isDirectory()) {
            String msg = strings.get("excecao.gerencia.lcr.diretorioinvalido");

            throw new CertStoreException(msg);
        }

        File[] files = diretorio.listFiles();

        gerarLista(files);
    }

    private void gerarLista(File[] files) {
        CertificateFactory cf = getFabricaLCR();

        // A fresh list on each call, so repeated loads do not accumulate entries.
        listaLCRs = new ArrayList();

        for (int i = 0; i < files.length; i++) {
            File arquivo = files[i];

            try {
                InputStream stream = new FileInputStream(arquivo);

                try {
                    X509CRL lcr = (X509CRL) cf.generateCRL(stream);

                    // Closed before any delete below, since Windows cannot remove a file that is
                    // still open.
                    stream.close();

                    // Expired when the current time is past the CRL's nextUpdate; such a file is
                    // deleted and only the delete result is logged.
                    if (new Date().after(lcr.getNextUpdate())) {

                        boolean resultado = arquivo.delete(); //delecao de LCR expirada

                        String[] param = {String.valueOf(resultado), arquivo.getName()};

                        log.debug(strings.get("informacao.gerencia.lcr.delecao", param));
                    } else {
                        listaLCRs.add(lcr);
                    }
                } catch (CRLException e) {
                    // A file that is not a readable CRL is logged, closed and deleted, and loading
                    // goes on with the next file.
                    log.warn(e.getMessage());

                    stream.close();

                    arquivo.delete();
                }
            } catch (IOException e) {
                // An entry that cannot be opened or closed, such as a subdirectory, is logged and
                // skipped.
                log.error(e.getMessage(), e);
            }
        }
    }

    private CertificateFactory getFabricaLCR() {

        try {
            // Failure is rethrown as InfraEstruturaException, which needs no throws clause here.
            return CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {

            log.error(e.getMessage(), e);

            throw new InfraEstruturaException(e.getMessage());
        }
    }
}
