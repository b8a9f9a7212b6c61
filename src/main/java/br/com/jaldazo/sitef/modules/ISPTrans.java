package br.com.jaldazo.sitef.modules;

/**
 * <h1>ISPTrans</h1>
 * <p>Funções da leitora de cartões SPTrans.</p>
 */
public interface ISPTrans {

	/**
	 * Consulta o estado da leitora SPTrans.
	 * @return 0 se a leitora está pronta ou um erro STATUS_*
	 */
	int readerStatus();
}
