/*
 * Runs two interactive fan-discount calls, a quantity query and a sequential registration, over
 * the shared JCliSiTefI. Each throws when FuncoesInternas reports no listener. A native result of
 * 10000 is passed on to processoIterativo, whose result is returned, while any other code returns
 * directly.
 */
package br.com.jaldazo.sitef.modules;

import br.com.jaldazo.sitef.JCliSiTefI;

public class SocioTorcedor implements ISocioTorcedor {
	private JCliSiTefI jclisitefi;
	private FuncoesInternas funcInternas;

	public SocioTorcedor(JCliSiTefI jclisitefi, FuncoesInternas funcInternas) {
		this.jclisitefi = jclisitefi;
		this.funcInternas = funcInternas;
	}

	public int verifyDiscount (
			String identification, int additionalValue,
			String scheduleDate, String scheduleTime) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.consultaQtdeDescontoSocioTorcedor( 
				identification, additionalValue, scheduleDate, scheduleTime); 
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}

	/**
	 * The fiscal document, date and time come in as parameters and are not stored, so nothing here
	 * is remembered for a later call.
	 */
	public int registerDiscount (
			String identification, String fiscalDoc,
			String fiscalDate, String fiscalTime,
			String discountPerc, String discountDesc,
			int additionalValue) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.registraDescontoSocioTorcedorSequencial(
				identification, fiscalDoc, fiscalDate, fiscalTime,
				discountPerc, discountDesc, additionalValue);
		
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}
}
