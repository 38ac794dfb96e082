package br.gov.branora.assinador.gerencia.dao.windows;

import br.gov.branora.assinador.gerencia.dao.LCRDao;
import br.gov.branora.assinador.gerencia.dao.impl.LCRDaoImpl;

/**
 * Implementacao de LCRDao para Windows
 * Sobrecarrega a classe LCRDaoImpl
 * 
 * @see br.gov.branora.assinador.gerencia.dao.impl.LCRDaoImpl
 *
 */
class LCRWindowsDaoImpl extends LCRDaoImpl implements LCRDao {

}
