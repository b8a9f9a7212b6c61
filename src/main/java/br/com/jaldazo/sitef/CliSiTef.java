package br.com.jaldazo.sitef;

import br.com.jaldazo.sitef.modules.Barcode;
import br.com.jaldazo.sitef.modules.FuncoesInternas;
import br.com.jaldazo.sitef.modules.IBarcode;
import br.com.jaldazo.sitef.modules.IPinPad;
import br.com.jaldazo.sitef.modules.ISPTrans;
import br.com.jaldazo.sitef.modules.ISocioTorcedor;
import br.com.jaldazo.sitef.modules.IVidalink;
import br.com.jaldazo.sitef.modules.PinPad;
import br.com.jaldazo.sitef.modules.SPTrans;
import br.com.jaldazo.sitef.modules.SocioTorcedor;
import br.com.jaldazo.sitef.modules.Vidalink;

/**
 * <h1>CliSiTef</h1>
 * <p>Permite chamar funções da CliSiTefI.</p>
 * <p>A primeira coisa a ser feita é informar na propriedades
 * "java.library.path" o caminho (path) da DLL da CliSiTef.</p>
 * Ex.: {@literal System.setProperty("java.library.path", "c:\\CliSiTef");} 
 */
public class CliSiTef {
	
	/** Configuração sem erro; aplicação pronta para uso. */
	public static final int CONFIG_OK = 0;

	/** Endereço do CliSiTef inválido. */
	public static final int CONFIG_ERROR_INVALID_SITEF_ADDRESS = 1;

	/** Identificador de Loja inválido. */
	public static final int CONFIG_ERROR_INVALID_STORE_ID = 2;

	/** Identificador de terminal inválido. */
	public static final int CONFIG_ERROR_INVALID_TERMINAL_ID = 3;

	/** Falha ao solicitar função de coleta de dados para a aplicação. */
	public static final int CONFIG_ERROR_MISSING_COLLECT_FUNCTION = 4;

	/** Falha ao solicitar função de recepção de dados para a aplicação. */
	public static final int CONFIG_ERROR_MISSING_RECEIVE_FUNCTION = 5;

	/** Erro de configuração de TCP na plataforma. */
	public static final int CONFIG_ERROR_TCPIP_SETUP = 6;

	/** Falha de alocação de memória. */
	public static final int CONFIG_ERROR_OUT_OF_MEMORY = 7;

	/** Não encontrados arquivos necessários a CliSiTef.dll */
	public static final int CONFIG_ERROR_CLISITEF_LIBRARY_NOT_FOUND = 8;

	/** Limite de Servidores de conexão excedido. Servidores de conexão são cadastrados através de "-G1-G2-G3". */
	public static final int CONFIG_ERROR_MAX_SITEF_IP_REACHED = 9;

	/** Diretório de inicialização do CliSiTef não encontrado (DIR_SiTef). */
	public static final int CONFIG_ERROR_INITIALIZING_FILES = 10;

	/** Campo inválido na finalização da configuração. */
	public static final int CONFIG_ERROR_INVALID_FIELD = 11;

	/** Diretório de SSL não encontrado. */
	public static final int CONFIG_ERROR_SECURE_MODE = 12;

	/** Caminho PATH dos arquivos do CliSiTef inválido. */
	public static final int CONFIG_ERROR_INVALID_PATH = 13;
	
	
	/** Operação realizada sem erros; o retorno é um cupom de TEF. */
	public static final int STATUS_OK = 0;

	/** Erro de falta de configuração, execute a função "ConfiguraIntSiTefInterativo(...)". */
	public static final int STATUS_ERROR_MODULE_NOT_INITIALIZED = -1;

	/** Operação abortada pelo operador. */
	public static final int STATUS_ERROR_ABORTED_BY_OPERATOR = -2;

	/** Função inválida. */
	public static final int STATUS_ERROR_INVALID_FUNCTION_CODE = -3;

	/** Falta de memória. */
	public static final int STATUS_ERROR_OUT_OF_MEMORY = -4;

	/** Não conseguiu conexão com o SiTef. */
	public static final int STATUS_ERROR_SITEF_SERVER_OFFLINE = -5;

	/** Operação abortada pelo cliente. */
	public static final int STATUS_ERROR_ABORTED_BY_CUSTOMER = -6;

	/** Falha TLS. */
	public static final int STATUS_ERROR_TLS = -7;

	/** Função não disponível. */
	public static final int STATUS_ERROR_FUNCTION_NOT_AVAILABLE = -8;

	/** Chamada inválida da função (encadeamento de funções inválido). */
	public static final int STATUS_ERROR_INVALID_FUNCTION_CALL = -9;

	/** Parâmetro obrigatório não informado. */
	public static final int STATUS_ERROR_MISSING_PARAMETER = -10;

	/** Valor da transação não foi informado. */
	public static final int STATUS_ERROR_MISSING_AMOUNT = -11;

	/** Necessário completar internamente uma operação para liberar a CliSiTef. */
	public static final int STATUS_ERROR_INTERACTIVE_PROCESS = -12;

	/** Operação abortada pela aplicação. */
	public static final int STATUS_ERROR_ABORTED_BY_APPLICATION = -15;

	/** Os parâmetros enviados não são válidos ou consistentes entre si. */
	public static final int STATUS_ERROR_INVALID_PARAMETER = -20;

	/** Não foi possível ocultar a palavra (etiquetas internas estão visíveis no pedido de digitação). */
	public static final int STATUS_ERROR_PINPAD_FORBIDDEN_WORD = -21;

	/** Não foi possível se comunicar com o pinpad. */
	public static final int STATUS_ERROR_PINPAD_DEVICE = -43;
	
	
	/** Função indefinida. */
	public static final int FUNCTION_NOT_DEFINED = 0;

	/** Realiza uma transação de débito. */
	public static final int FUNCTION_DEBIT = 2;

	/** Realiza uma transação de crédito. */
	public static final int FUNCTION_CREDIT = 3;

	/** Realiza uma consulta de CPF. */
	public static final int FUNCTION_CPF_SEARCH = 61;

	/** Chama o Menu de Gerenciamento. */
	public static final int FUNCTION_MANAGEMENT_MENU = 110;

	/** Executa o teste de comunicação com o SiTef. */
	public static final int FUNCTION_COMMUNICATION_TEST = 111;

	/** Reimpressão de comprovantes - Chama o menu de Reimpressão - exibe todos os comprovantes disponíveis. */
	public static final int FUNCTION_REPRINT_MENU = 112;

	/** Reimpressão de comprovantes - Reimprime um comprovante específico indicado pelo último parâmetro. */
	public static final int FUNCTION_REPRINT_SPECIFIC_RECEIPT = 113;

	/** Reimpressão de comprovantes - Reimprime o último comprovante disponível. */
	public static final int FUNCTION_REPRINT_LAST_RECEIPT = 114;

	/** Realiza uma transação de cancelamento. */
	public static final int FUNCTION_REFUND = 200;

	/** Leitura de informações do PIN pad. */
	public static final int FUNCTION_PINPAD_INFORMATION = 775;

	private JCliSiTefI jclisitefi;
	private ICliSiTefListener listener;
	private FuncoesInternas funcInternas;
	
	public IPinPad pinpad;
	public IBarcode barcode;
	public ISocioTorcedor socioTorcedor;
	public IVidalink vidalink;
	public ISPTrans sptrans;
	
	private String currentFiscalDoc =  null;
	private String currentFiscalDate =  null;
	private String currentFiscalTime =  null;
	
	/**
	 * With no listener, every start* method throws until setListener() is called; the modules are
	 * still built, holding a null listener.
	 */
	public CliSiTef() {
		this(null);
	}
	
	/**
	 * Builds the modules so they all share this instance's JCliSiTefI and one FuncoesInternas
	 * bound to the current listener. Each call replaces the public module fields with new objects.
	 */
	private void criaObjetos() {
		funcInternas = new FuncoesInternas(jclisitefi, listener);
		pinpad = new PinPad(jclisitefi, funcInternas);
		barcode = new Barcode(jclisitefi);
		socioTorcedor = new SocioTorcedor(jclisitefi, funcInternas);
		sptrans = new SPTrans(jclisitefi);
		vidalink = new Vidalink(jclisitefi, funcInternas);
	}
	
	/**
	 * <p>Cria um objeto CliSiTef com o listener definido. O listener será utilizado
	 * em todas as requisições de processamento iterativo.</P>
	 * @param listener Interface que implementa os métodos a serem chamados durante uma transação.
	 */
	public CliSiTef(ICliSiTefListener listener) {
		// One JCliSiTefI per CliSiTef; every module built below wraps this same object.
		jclisitefi = new JCliSiTefI();
		this.listener = listener;
		criaObjetos();
	}
	
	/**
	 * Define um listener para troca de mensagens com a aplicação de acordo com a CliSiTef carregada
	 * @param listener quem receberá as mensagens
	 */
	public void setListener(ICliSiTefListener listener) {
		this.listener = listener;
		// The modules must be rebuilt because FuncoesInternas takes the listener when it is built.
		// Module references a caller kept from before still use the old FuncoesInternas and the
		// old listener.
		criaObjetos();
	}
	
	/**
	 * Define um endereço para configuração quanto a comunicação com o CliSiTef. 
	 * @param ip o endereço IP 
	 * @param storeId o identificador da loja
	 * @param terminalId o identificado do terminal
	 * @return retorno da da função - ver constantes CONFIG_*
	 */
	public int configure (String ip, String storeId, String terminalId) {
		return jclisitefi.configuraIntSiTefInterativo(ip, storeId, terminalId);
	}
	
	/**
	 * Define um endereço para configuração quanto a comunicação com o CliSiTef. 
	 * @param ip o endereço IP 
	 * @param storeId o identificador da loja
	 * @param terminalId o identificado do terminal
	 * @param extraParams parâmetros adicionais
	 * @return retorno da da função - ver constantes CONFIG_*
	 */
	public int configure (String ip, String storeId, String terminalId, String extraParams) {
		// A null extraParams is sent as "" so the native call always gets a string.
		return jclisitefi.configuraIntSiTefInterativoEx(
				ip, storeId, terminalId, (extraParams==null)?"":extraParams);
	}
	
	/**
	 * Faz uma requisição de transação à CliSiTef
	 * @param operation qual tipo de transação será executada (crédito, débito, cancelamento, etc)
	 * @param amount o valor da transação
	 * @param fiscalDoc número do CCF/COO para identificação
	 * @param fiscalDate a data do documento fiscal (DDMMAAAA)
	 * @param fiscalTime a hora do documento fiscal (HHMMSS)
	 * @param operator identificação do operador
	 * @param additionalParams parâmetros adicionais
	 * @return retorno da da função - ver constantes STATUS_*
	 * @throws Exception lançado caso o listener não tenha sido definido ou se ocorrer um erro inesperado
	 */
	public synchronized int startTransaction (
			int operation, 
			String amount, 
			String fiscalDoc, 
			String fiscalDate, 
			String fiscalTime, 
			String operator, 
			String additionalParams) throws Exception {
		// Checked before any native call, so a missing listener never starts a transaction that
		// could not be driven.
		if (listener == null) {
			throw new Exception("Listener not set through addCliSiTefListener().");
		}
		
		// A null additionalParams is sent as "". The other arguments go through unchanged.
		int returnValue = jclisitefi.iniciaFuncaoSiTefInterativo(
				operation, amount, fiscalDoc, fiscalDate, fiscalTime, operator, 
				(additionalParams==null)?"":additionalParams);
		// Only a return of 10000 saves the fiscal data and enters the interactive loop. Any other
		// code goes straight back to the caller and leaves the previously saved fiscal data in
		// place.
		if (returnValue == 10000) {
			// These three values are what finishTransaction(boolean) later sends. They stay set
			// after finishing, so a second finish reuses them.
			currentFiscalDoc = fiscalDoc;
			currentFiscalDate = fiscalDate;
			currentFiscalTime = fiscalTime;
			returnValue = funcInternas.processoIterativo(returnValue);
		}
		
		return returnValue;
	}
	
	/**
	 * <p>Efetua o pagamento de uma conta.</p>
	 * @param fiscalDoc número do CCF/COO
	 * @param fiscalDate data do documento fiscal (ddmmaaaa)
	 * @param fiscalTime hora do documento fiscal (hhmmss)
	 * @param inputData dados de entrada (ver documentação)
	 * @param additionalParams parâmetros adicionais (ver documentação)
	 * @return retorno da da função - ver constantes STATUS_* 
	 * @throws Exception lançado caso o listener não tenha sido definido, ou se ocorrer um
	 * erro inesperados
	 */
	public synchronized int startBillPayment (
			String fiscalDoc, 
			String fiscalDate, 
			String fiscalTime,
			String inputData,
			String additionalParams) throws Exception {
		if (listener == null) {
			throw new Exception("Listener not set through addCliSiTefListener().");
		}
		
		// Same flow as startTransaction: a null additionalParams becomes "", and only 10000 saves
		// fiscal data and runs the interactive loop.
		int returnValue = jclisitefi.correspondenteBancarioSiTefInterativo(
				fiscalDoc, fiscalDate, fiscalTime, inputData, 
				(additionalParams==null)?"":additionalParams);
		if (returnValue == 10000) {
			currentFiscalDoc = fiscalDoc;
			currentFiscalDate = fiscalDate;
			currentFiscalTime = fiscalTime;
			returnValue = funcInternas.processoIterativo(returnValue);
		}
		
		return returnValue;
	}
	
	/**
	 * <p>Permite uma solicitação de transação self-service para a CliSiTef.</p>
	 * @param operation qual tipo de transação será executada
	 * @param amount o valor da transação
	 * @param fiscalDoc número do CCF/COO
	 * @param fiscalDate data do documento fiscal (ddmmaaaa)
	 * @param fiscalTime hora do documento fiscal (hhmmss)
	 * @param inputData dados de entrada (ver documentação)
	 * @param additionalParams parâmetros adicionais (ver documentação)
	 * @param additionalArea área de troca
	 * @return retorno da da função - ver constantes STATUS_* 
	 * @throws Exception lançado caso o listener não tenha sido definido, ou se ocorrer um
	 * erro inesperados
	 */
	@SuppressWarnings("deprecation")
	public synchronized int startSelfServiceTransaction (
			int operation, 
			String amount, 
			String fiscalDoc, 
			String fiscalDate, 
			String fiscalTime,
			String inputData,
			String additionalParams,
			String additionalArea) throws Exception {
		if (listener == null) {
			throw new Exception("Listener not set through addCliSiTefListener().");
		}
	
		// additionalArea is passed as given, even when null. Only additionalParams is turned into
		// "".
		int returnValue = jclisitefi.iniciaFuncaoAASiTefInterativo(
				operation, amount, fiscalDoc, fiscalDate, fiscalTime, inputData, 
				(additionalParams==null)?"":additionalParams, additionalArea);
		// As in the other start methods, only 10000 saves fiscal data for
		// finishTransaction(boolean) and runs the loop.
		if (returnValue == 10000) {
			currentFiscalDoc = fiscalDoc;
			currentFiscalDate = fiscalDate;
			currentFiscalTime = fiscalTime;
			returnValue = funcInternas.processoIterativo(returnValue);
		}
		return returnValue;
	}
	
	/**
	 * Confirma ou desfaz a última operação realizada
	 * @param confirm true para confirmar e false para desfazer a transação
	 * @return retorno da da função - ver constantes STATUS_*
	 * @throws Exception dispara excessão caso não tenha sido feita nenhuma transação anteriormente 
	 */
	@SuppressWarnings("deprecation")
	public synchronized int finishTransaction (boolean confirm) throws Exception {
		// All three saved values must be set, which happens only after a start method returned
		// 10000. Otherwise this throws without calling the native side.
		if (currentFiscalDoc != null && currentFiscalDate != null && currentFiscalTime != null) {
			// true is sent as 1 and false as 0. The last argument is always "".
			int returnValue = jclisitefi.finalizaFuncaoSiTefInterativo(
					(short)(confirm?1:0), currentFiscalDoc, currentFiscalDate, currentFiscalTime, "");
			// Unlike the start methods, the result always goes through processoIterativo, whatever
			// its value.
			return funcInternas.processoIterativo(returnValue);
		}
		else throw new Exception("Last transaction made not found.");
	}

	/**
	 * Confirma ou desfaz a última operação realizada
	 * @param confirm true para confirmar e false para desfazer a transação
	 * @param fiscalDoc número do CCF/COO
	 * @param fiscalDate data do documento fiscal (ddmmyyyy)
	 * @param fiscalTime hora do documento fiscal (hhmmss)
	 * @return retorno da da função - ver constantes STATUS_*
	 */
	@SuppressWarnings("deprecation")
	public synchronized int finishTransaction (
			boolean confirm, String fiscalDoc, String fiscalDate, String fiscalTime) {
			// Uses only the given fiscal data: it neither reads nor updates the saved values, and
			// it does no null check.
			int returnValue = jclisitefi.finalizaFuncaoSiTefInterativo(
					(short)(confirm?1:0), fiscalDoc, fiscalDate, fiscalTime, "");
			return funcInternas.processoIterativo(returnValue);
	}
	
	/**
	 * Retorna a quantidade de transações pendentes para um determinado CCF/COO e data
	 * @return quantidade de transações pendentes
	 * @throws Exception lançado caso não haja uma transação anterior
	 */
	public int getQttPendingTransactions () throws Exception {
		// The time is not needed here. The native call takes the date first, then the document
		// number.
		if (currentFiscalDoc != null && currentFiscalDate != null) {
			return jclisitefi.obtemQuantidadeTransacoesPendentes(currentFiscalDate, currentFiscalDoc);
		}
		else throw new Exception("No transaction done previously.");
	}
	
	/**
	 * Retorna as versões do CliSiTef e CliSiTefI em uso
	 * @return String com as versões do CliSiTef e CliSiTefI 
	 * @throws Exception lançado caso ocorra um erro inesperado 
	 */
	public String getVersion () throws Exception {
		// Any non-zero result throws with the code in the message. On 0 the result is "<CliSiTef
		// version>/<CliSiTefI version>".
		int err = jclisitefi.obtemVersao();
		if (err != 0) {
			throw new Exception("getVersion returned ["+err+"].");
		}
		else return jclisitefi.getVersaoCliSiTef() + "/" + jclisitefi.getVersaoCliSiTefI(); 
	}
	
	/**
	 * Força a gravação imediata de todas as mensagens pendentes no servidor CliSiTef
	 * @return 0 em caso de sucesso
	 */
	public int submitPendingMessages () {
		return jclisitefi.descarregaMensagens();
	}
	
	/**
	 * Lê as informações necessárias para requisição de uma determinada demanda 
	 * @param id qual informação será lida
	 * @param section qual seção do arquivo .ini
	 * @return retorno da função
	 */
	public int getSettings (int id, String section) {
		return jclisitefi.obtemParametrosSiTef(id, section);
	}
	
	/**
	 * Carrega um arquivo de tradução de acentos e caracteres especiais da CliSiTef
	 * @param absoluteFilename o nome completo do arquivo, iniciando por "/";
	 * exemplo: "/pastadearquivos/iso-8859-15.tab"
	 * @return retorno da função
	 * @throws Exception se o arquivo não for encontrado
	 */
	public int loadTranslationFile (String absoluteFilename) throws Exception {
		try {
			// The same file name is passed as both arguments.
			return jclisitefi.carregaArquivosTraducao(absoluteFilename, absoluteFilename);
		}
		catch(UnsatisfiedLinkError e) {
			throw new Exception("UnsatisfiedLinkError - File not found");
		}
	}
}
