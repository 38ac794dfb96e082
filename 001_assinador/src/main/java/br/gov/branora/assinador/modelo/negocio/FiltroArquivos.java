package br.gov.branora.assinador.modelo.negocio;

import br.gov.branora.assinador.gerencia.negocio.Certificado;
import br.gov.branora.assinador.gerencia.negocio.CertificadoChave;
import br.gov.branora.assinador.gerencia.negocio.GerenciaFachada;
import br.gov.branora.assinador.modelo.excecao.FiltragemException;
import br.gov.branora.assinador.modelo.util.PropriedadesUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Filtra arquivos para encontrar arquivos adequados para assinatura
 * 
 */
public class FiltroArquivos {

    /** pacote de propriedades */
    private PropriedadesUtil strings = PropriedadesUtil.getInstancia();

    /**
     * Retorna um array com os arquivos encontrados no diretorio
     * especificado (note que o diretorio NAO eh varrido recursivamente).
     * 
     * @param diretorio
     *            diretorio a filtrar
     * @return array de arquivos
     * @throws FiltragemException
     *             caso o arquivo nao seja um diretorio
     */
    public File[] filtrarCertificadosICPBrasil(File diretorio)
            throws FiltragemException {
        // Throws on a missing path too, since isDirectory is false for paths that do not exist.
        if (!diretorio.isDirectory())
            throw new FiltragemException(strings.get("excecao.apenasdiretorio"));
        // Despite the name, ICPBrasilFilter accepts every entry, subdirectories included;
        // listFiles returns null on an I/O error.
        return diretorio.listFiles(new ICPBrasilFilter());
    }

    /**
     * Retorna um array com os arquivos encontrados no diretorio
     * especificado (note que o diretorio NAO eh varrido recursivamente).
     * 
     * @param pathDiretorio
     *            caminho do diretorio a filtrar
     * @return array de arquivos
     * @throws FiltragemException
     *             caso o arquivo nao seja um diretorio
     */
    public File[] filtrarCertificadosICPBrasil(String pathDiretorio)
            throws FiltragemException {
        File file = new File(pathDiretorio);
        if (!file.isDirectory())
            throw new FiltragemException(strings.get("excecao.apenasdiretorio"));
        return file.listFiles(new ICPBrasilFilter());
    }

    /**
     * Retorna um array de arquivos encontrados no diretorio
     * especificado (note que o diretorio NAO eh varrido recursivamente). Os
     * arquivos sao selecionados caso contenham uma assinatura.
     * 
     * @param diretorio
     *            diretorio a ser filtrado
     * @return array de arquivos
     * @throws FiltragemException
     *             caso o arquivo nao seja um diretorio
     */
    public File[] filtrarArquivosAssinados(File diretorio)
            throws FiltragemException {
        if (!diretorio.isDirectory())
            throw new FiltragemException(strings.get("excecao.apenasdiretorio"));
        return diretorio.listFiles(new AssinadosFilter());
    }

    /**
     * Retorna um array de arquivos encontrados no diretorio
     * especificado (note que o diretorio NAO eh varrido recursivamente). Os
     * arquivos sao selecionados caso contenham uma assinatura.
     * 
     * @param pathDiretorio
     *            caminho do diretorio a ser filtrado
     * @return array de arquivos
     * @throws FiltragemException
     *             caso o arquivo nao seja um diretorio
     */
    public File[] filtrarArquivosAssinados(String pathDiretorio)
            throws FiltragemException {
        File file = new File(pathDiretorio);
        if (!file.isDirectory())
            throw new FiltragemException(strings.get("excecao.apenasdiretorio"));
            // Each entry is opened by Verificador; a read error excludes the file instead of
            // failing the listing.
            return file.listFiles(new AssinadosFilter());
    }

    /**
     * Retorna uma colecao contendo certificados do tipo ICP-Brasil.
     * 
     * @param certificadosChave
     *            colecao de certificados.
     * @return uma colecao contendo certificados do tipo ICP-Brasil.
     * @throws CertStoreException
     *             em erros de acesso ao repositorio de certificados
     */
    @SuppressWarnings("unchecked")
    public Collection<CertificadoChave> filtrarCertificadosICPBrasil(
            Collection<CertificadoChave> certificadosChave) throws CertStoreException {

        Collection<CertificadoChave> retorno = new ArrayList<CertificadoChave>();

        Collection<X509Certificate> certificates = new ArrayList<X509Certificate>();

        for (Iterator<CertificadoChave> iterator = certificadosChave.iterator(); iterator.hasNext();) {
            CertificadoChave certificadoChave = iterator.next();

            certificates.add(certificadoChave.getCertificado());
        }

        GerenciaFachada gerenciaFachada = GerenciaFachada.getInstancia();

        Collection<Certificado> certificados = gerenciaFachada
                .filtrarCertificadosICPBrasil(certificates);

        // continue loop keeps only the first key that matches each certificate, so each approved
        // certificate adds at most one entry.
        loop: for (Iterator<Certificado> iterator = certificados.iterator(); iterator
                .hasNext();) {
            Certificado certificado = iterator.next();

            for (Iterator<CertificadoChave> iterator2 = certificadosChave
                    .iterator(); iterator2.hasNext();) {
                CertificadoChave certificadoChave = iterator2.next();

                if (certificado.getCertificado().equals(
                        certificadoChave.getCertificado())) {
                    retorno.add(certificadoChave);
                    continue loop;
                }
            }
        }

        return retorno;
    }

    /**
     * Filtro que aceita todos os arquivos do diretorio.
     */
    private class ICPBrasilFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            return true;
        }

    }

    /**
     * Filtro para arquivos cujo conteudo apresenta assinatura. O padrao de
     * verificacao fica a cargo da classe Verificador.
     */
    private class AssinadosFilter implements FileFilter {

        /**
         * An I/O error rejects the file instead of aborting the whole listing.
         */
        @Override
        public boolean accept(File arquivo) {
            try {
                return Verificador.isEnvelopeComAssinatura(arquivo);
            } catch (IOException e) {
                return false;
            }
        }

    }

}
