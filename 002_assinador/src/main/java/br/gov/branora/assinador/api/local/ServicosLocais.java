/*
 * Program entry point for the local services. It reads the value after -servico, looks it up in a
 * fixed registry of factories and passes all arguments to a new service's iniciar, which ends the
 * JVM itself. A missing or unknown service name prints the -servico usage and the list of
 * registered names.
 */
package br.gov.branora.assinador.api.local;

import br.gov.branora.assinador.comum.util.PropriedadesUtil;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ServicosLocais {

    private static final PropriedadesUtil STRINGS = PropriedadesUtil.getStringsLocais();
    private static final String PARAM_SERVICO = "-servico";
    /**
     * Keyed by the exact, case-sensitive service name, while the -servico flag itself matches
     * ignoring case. Each factory creates a new service, so its instance state starts empty.
     */
    private static final Map<String, IServico> SERVICOS = new HashMap<String, IServico>();

    private ServicosLocais() {

    }

    public static void main(final String[] args) {
        try {
            final IServico servico = SERVICOS.get(obterParametro(args));

            if (servico == null) {
                // An unknown name carries no message, so only the usage text is shown.
                throw new InvalidParameterException();
            }

            final ServicoLocalAbstrato geradorLocal = servico.criarServico();
            geradorLocal.iniciar(args);
        } catch (final InvalidParameterException e) {
            if (e.getMessage() != null) {
                System.out.println(e.getMessage());
            }
            imprimirParametros();
        }
    }

    private static String obterParametro(final String[] parametros) {
        // At least "-servico" and its value must be present.
        if ((parametros == null) || (parametros.length < 2)) {
            throw new InvalidParameterException();
        }

        for (int i = 0; i + 1 < parametros.length; i++) {
            final String parametro = parametros[i];

            if (PARAM_SERVICO.equalsIgnoreCase(parametro)) {
                // The first -servico occurrence wins, unlike the service flags, where the last
                // occurrence wins.
                return parametros[++i];
            }
        }

        final String msg = STRINGS.get("excecao.api.local.parametro.obrigatorio", PARAM_SERVICO);
        throw new InvalidParameterException(msg);
    }

    private static void imprimirParametros() {
        StringBuilder builder = new StringBuilder(PARAM_SERVICO);
        builder.append(" ").append(STRINGS.get("rotulo.api.local.param.servico"));
        System.out.println(builder);
        System.out.println();

        builder = new StringBuilder(STRINGS.get("rotulo.api.local.servicosdisponiveis"));

        // HashMap iteration order is unspecified, so the names may be listed in any order.
        for (final Iterator iterator = SERVICOS.keySet().iterator(); iterator.hasNext();) {
            final String servico = (String) iterator.next();
            builder.append("\n    * ").append(servico);
        }

        System.out.println(builder);
    }

    static {
        // "assinar" and "protocolar" are the only names that main accepts.
        SERVICOS.put("assinar", new ServicosLocais.IServico() {

            @Override
            public ServicoLocalAbstrato criarServico() {
                return new AssinadorLocal();
            }
        });
        SERVICOS.put("protocolar", new ServicosLocais.IServico() {

            @Override
            public ServicoLocalAbstrato criarServico() {
                return new ProtocoladorLocal();
            }
        });
    }

    private static interface IServico {

        public abstract ServicoLocalAbstrato criarServico();
    }
}
