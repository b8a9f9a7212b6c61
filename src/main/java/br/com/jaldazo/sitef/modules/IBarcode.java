package br.com.jaldazo.sitef.modules;

/**
 * <h1>IBarcode</h1>
 * <p>Validação de códigos de barras de contas.</p>
 */
public interface IBarcode {

	/**
	 * Valida um código de barras à medida que é digitado.
	 * @param number os dígitos lidos até agora
	 * @return -1 incompleto, 0 conta de consumo/tributo, 1 boleto bancário ou um erro STATUS_*
	 */
	int validate(String number);
}
