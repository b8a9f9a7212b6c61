package br.com.jaldazo.sitef.modules;

/**
 * <h1>ISocioTorcedor</h1>
 * <p>Descontos do programa Sócio Torcedor.</p>
 */
public interface ISocioTorcedor {

	/**
	 * Consulta a quantidade de descontos disponíveis para um sócio.
	 * @param identification identificação do sócio
	 * @param additionalValue valor adicional
	 * @param scheduleDate data (ddmmaaaa)
	 * @param scheduleTime hora (hhmmss)
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int verifyDiscount(String identification, int additionalValue,
			String scheduleDate, String scheduleTime) throws Exception;

	/**
	 * Registra o uso de um desconto do sócio.
	 * @param identification identificação do sócio
	 * @param fiscalDoc número do CCF/COO
	 * @param fiscalDate data do documento fiscal (ddmmaaaa)
	 * @param fiscalTime hora do documento fiscal (hhmmss)
	 * @param discountPerc percentual do desconto
	 * @param discountDesc descrição do desconto
	 * @param additionalValue valor adicional
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int registerDiscount(String identification, String fiscalDoc,
			String fiscalDate, String fiscalTime, String discountPerc,
			String discountDesc, int additionalValue) throws Exception;
}
