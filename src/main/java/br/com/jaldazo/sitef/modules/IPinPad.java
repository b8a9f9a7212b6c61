package br.com.jaldazo.sitef.modules;

/**
 * <h1>IPinPad</h1>
 * <p>Funções do PIN pad. As interativas usam o listener; as diretas retornam o dado lido.</p>
 */
public interface IPinPad {

	/**
	 * Verifica se há um PIN pad conectado.
	 * @return true se presente
	 * @throws Exception lançado com o código se a verificação falhar
	 */
	boolean isPresent() throws Exception;

	/**
	 * Abre a comunicação com o PIN pad.
	 * @return retorno da função - ver constantes STATUS_*
	 */
	int open();

	/**
	 * Fecha a comunicação com o PIN pad.
	 * @return retorno da função - ver constantes STATUS_*
	 */
	int close();

	/**
	 * Lê as informações do PIN pad (fabricante, modelo, versões, número de série).
	 * @param output recebe os registros lidos
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado se output for null
	 */
	int getInformation(StringBuffer output) throws Exception;

	/**
	 * Exibe uma mensagem no PIN pad.
	 * @param message a mensagem; "|" quebra a linha
	 * @return retorno da função - ver constantes STATUS_*
	 */
	int setDisplayMessage(String message);

	/**
	 * Exibe uma mensagem no PIN pad.
	 * @param message a mensagem; "|" quebra a linha
	 * @param showLastMessage true para a mensagem permanente
	 * @return retorno da função - ver constantes STATUS_*
	 */
	int setDisplayMessage(String message, boolean showLastMessage);

	/**
	 * Pergunta sim ou não ao cliente no PIN pad.
	 * @param message a pergunta
	 * @return 1 sim, 0 não ou um erro STATUS_*
	 */
	int readYesNo(String message);

	/**
	 * Lê um cartão pelo processo iterativo.
	 * @param label mensagem exibida
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int readCard(String label) throws Exception;

	/**
	 * Lê as trilhas de um cartão diretamente.
	 * @param label mensagem exibida
	 * @param mask diferente de 0 mascara o número do cartão
	 * @param track1Type recebe o tipo da trilha 1
	 * @param track1 recebe a trilha 1
	 * @param track2Type recebe o tipo da trilha 2
	 * @param track2 recebe a trilha 2
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado se algum buffer for null
	 */
	int readCard(String label, short mask, StringBuffer track1Type,
			StringBuffer track1, StringBuffer track2Type, StringBuffer track2)
			throws Exception;

	/**
	 * Lê um cartão com chip pelo processo iterativo.
	 * @param timeout 50 ou 51
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int readEMVCard(int timeout) throws Exception;

	/**
	 * Lê a trilha 3 de um cartão pelo processo iterativo.
	 * @param title mensagem exibida
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int readTrack3(String title) throws Exception;

	/**
	 * Lê a senha do cliente pelo processo iterativo.
	 * @param title mensagem exibida
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int readPIN(String title) throws Exception;

	/**
	 * Lê a senha do cliente diretamente.
	 * @param title mensagem exibida
	 * @param pan número do cartão
	 * @param customerControl controle do cliente
	 * @return a senha
	 * @throws Exception lançado com o código se a leitura falhar
	 */
	String readPIN(String title, String pan, short customerControl) throws Exception;

	/**
	 * Lê um dado digitado no PIN pad pelo processo iterativo.
	 * @param title mensagem exibida
	 * @param dataTemplate modelo do dado
	 * @param tagList lista de etiquetas
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido
	 */
	int getData(String title, String dataTemplate, String tagList) throws Exception;

	/**
	 * Lê um dado digitado no PIN pad diretamente.
	 * @param title mensagem exibida
	 * @param dataTemplate modelo do dado
	 * @param tagList lista de etiquetas
	 * @param output recebe o dado lido
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado se output for null
	 */
	int getData(String title, String dataTemplate, String tagList,
			StringBuffer output) throws Exception;

	/**
	 * Lê um campo digitado no PIN pad.
	 * @param title mensagem exibida
	 * @param fieldSize tamanho máximo
	 * @return o campo lido
	 * @throws Exception lançado com o código se a leitura falhar
	 */
	String readField(String title, short fieldSize) throws Exception;

	/**
	 * Lê um campo criptografado digitado no PIN pad.
	 * @param title mensagem exibida
	 * @param defaultField valor padrão
	 * @param fieldSize tamanho máximo
	 * @param customerControl controle do cliente
	 * @return o campo lido
	 * @throws Exception lançado com o código se a leitura falhar
	 */
	String readEncryptedField(String title, String defaultField,
			short fieldSize, short customerControl) throws Exception;

	/**
	 * Lê um dígito no PIN pad.
	 * @param title mensagem exibida
	 * @return o dígito ou um erro STATUS_*
	 */
	int readDigit(String title);

	/**
	 * Lê dois dígitos no PIN pad.
	 * @param title mensagem exibida
	 * @return o número lido ou um erro STATUS_*
	 */
	int readTwoDigits(String title);

	/**
	 * Obtém a chave de segurança.
	 * @param label identificação da chave
	 * @param defaultKey chave padrão
	 * @param key recebe a chave
	 * @return retorno da função - ver constantes STATUS_*
	 * @throws Exception lançado se key for null
	 */
	int getSecurityKey(String label, String defaultKey, StringBuffer key) throws Exception;
}
