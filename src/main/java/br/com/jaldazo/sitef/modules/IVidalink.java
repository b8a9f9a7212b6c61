package br.com.jaldazo.sitef.modules;

/**
 * <h1>IVidalink</h1>
 * <p>Consulta, venda e cancelamento Vidalink.</p>
 */
public interface IVidalink {

	/**
	 * Consulta um cartão Vidalink.
	 * @param affiliationId identificação do conveniado
	 * @param cnpj CNPJ da loja
	 * @param cashierName identificação do operador
	 * @param storeGroup grupo da loja
	 * @param store identificação da loja
	 * @param posId identificação do PDV
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int verify(String affiliationId, String cnpj, String cashierName,
			String storeGroup, String store, String posId) throws Exception;

	/**
	 * Informa um produto da próxima venda.
	 * @param productCode código do produto
	 * @param productDesc descrição do produto
	 * @param productPerc percentual de desconto
	 * @param productValue valor do produto
	 * @return retorno da função - ver constantes STATUS_*
	 */
	int prepareSale(short productCode, String productDesc,
			short productPerc, String productValue);

	/**
	 * Realiza a venda dos produtos informados em prepareSale.
	 * @param amount valor da venda
	 * @param productCode código do produto
	 * @param cashierName identificação do operador
	 * @param storeGroup grupo da loja
	 * @param store identificação da loja
	 * @param posId identificação do PDV
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int sale(String amount, short productCode, String cashierName,
			String storeGroup, String store, String posId) throws Exception;

	/**
	 * Informa um produto do próximo cancelamento.
	 * @param productCode código do produto
	 * @param productDesc descrição do produto
	 * @param productPerc percentual de desconto
	 * @return retorno da função - ver constantes STATUS_*
	 */
	int prepareRefund(short productCode, String productDesc, short productPerc);

	/**
	 * Cancela uma venda com os produtos informados em prepareRefund.
	 * @param productCode código do produto
	 * @param description descrição
	 * @param value valor do cancelamento
	 * @param cashierName identificação do operador
	 * @param storeGroup grupo da loja
	 * @param store identificação da loja
	 * @param posId identificação do PDV
	 * @param originalTransactionDate data da venda original
	 * @param originalFiscalDoc documento fiscal da venda original
	 * @param originalStore loja da venda original
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int refund(short productCode, short description, String value,
			String cashierName, String storeGroup, String store, String posId,
			String originalTransactionDate, String originalFiscalDoc,
			String originalStore) throws Exception;
}
