/*
 * Drives the pin pad through the shared JCliSiTefI in two styles. Interactive methods throw when
 * FuncoesInternas.verificaListener is false, then pass a 10000 result to processoIterativo and
 * return what it gives. Direct methods need no listener and return the native code. On 0 they read
 * results through the JCliSiTefI getters, either into caller StringBuffers or as a returned
 * String, and the String-returning ones throw on any nonzero code.
 */
package br.com.jaldazo.sitef.modules;

import br.com.jaldazo.sitef.CliSiTef;
import br.com.jaldazo.sitef.JCliSiTefI;

public class PinPad implements IPinPad {
	private JCliSiTefI jclisitefi;
	private FuncoesInternas funcInternas;

	public PinPad(JCliSiTefI jclisitefi, FuncoesInternas funcInternas) {
		this.jclisitefi = jclisitefi;
		this.funcInternas = funcInternas;
	}

	/**
	 * 0 gives false and 1 gives true; any other value, e.g. 2, throws an exception whose message
	 * holds that 2.
	 */
	public boolean isPresent() throws Exception {
		int ret = jclisitefi.verificaPresencaPinPad();

		if (ret == 0)
			return false;
		else if (ret == 1)
			return true;
		else
			throw new Exception("IPinPad.isPresent err [" + ret + "]");
	}

	public int open() {
		return jclisitefi.abrePinPad();
	}

	public int close() {
		return jclisitefi.fechaPinPad();
	}

	/**
	 * A null buffer throws before the native call. On rc 0 the buffer is emptied and refilled from
	 * getDadosSaida; otherwise it keeps what the caller passed.
	 */
	public int getInformation(StringBuffer output) throws Exception {
		if (output == null)
			throw new Exception("Output data sent as null.");

		int rc = jclisitefi.obtemInformacoesPinPad();

		if (rc == 0) {
			output.delete(0, output.length());
			output.append(jclisitefi.getDadosSaida());
		}

		return rc;
	}

	public int setDisplayMessage(String message) {
		return setDisplayMessage(message, false);
	}

	/**
	 * The one-argument overload passes false; true selects the permanent-message native call
	 * instead of the plain one.
	 */
	public int setDisplayMessage(String message, boolean showLastMessage) {
		if (showLastMessage)
			return jclisitefi.escreveMensagemPermanentePinPad(message);
		else
			return jclisitefi.escreveMensagemPinPad(message);
	}

	public int readYesNo(String message) {
		return jclisitefi.leSimNaoPinPad(message);
	}

	public int readCard(String label) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.leCartaoSeguro(label);
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}

	/**
	 * A single null buffer aborts before any read. On rc 0 all four buffers are cleared before any
	 * is filled, so no old track text remains; on failure all four keep their content.
	 */
	public int readCard(String label, short mask,
			StringBuffer track1Type, StringBuffer track1,
			StringBuffer track2Type, StringBuffer track2) throws Exception {
		if (track1Type == null || track1 == null || track2Type == null
				|| track2 == null)
			throw new Exception("Output data sent as null.");

		int rc = jclisitefi.leCartaoDiretoSeguro(label, mask);

		if (rc == 0) {
			track1Type.delete(0, track1Type.length());
			track1.delete(0, track1.length());
			track2Type.delete(0, track2Type.length());
			track2.delete(0, track2.length());

			track1Type.append(jclisitefi.getTipoTrilha1());
			track1.append(jclisitefi.getTrilha1());
			track2Type.append(jclisitefi.getTipoTrilha2());
			track2.append(jclisitefi.getTrilha2());
		}

		return rc;
	}

	/**
	 * Only a timeout of 50 or 51 reaches the native call; e.g. 30 returns
	 * STATUS_ERROR_INVALID_PARAMETER (-20) at once. The listener check comes first, so without a
	 * listener even a bad timeout throws rather than returning -20.
	 */
	public int readEMVCard(int timeout) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");
		
		if (timeout < 50 || timeout > 51)
			return CliSiTef.STATUS_ERROR_INVALID_PARAMETER;

		int returnValue = jclisitefi.leTrilhaChipInterativo(timeout);
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}

	public int readTrack3(String title) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.leTrilha3(title);
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}

	public int readPIN(String title) throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.leSenhaInterativo(title);
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}

	/**
	 * Unlike the one-argument readPIN, no listener is needed. rc 0 returns getSenha, and any other
	 * code throws with that code in the message.
	 */
	public String readPIN(String title, String pan,
			short customerControl) throws Exception {
		int rc = jclisitefi.leSenhaDiretoEx(title, pan, customerControl);

		if (rc == 0)
			return jclisitefi.getSenha();
		else
			throw new Exception("IPinPad.readPIN err [" + rc + "]");
	}

	public int getData(String title, String dataTemplate, String tagList)
			throws Exception {
		if (!funcInternas.verificaListener())
			throw new Exception(
					"Listener not set through addCliSiTefListener().");

		int returnValue = jclisitefi.obtemDadoPinPadEx(title,
				dataTemplate, tagList);
		if (returnValue == 10000)
			returnValue = funcInternas.processoIterativo(returnValue);

		return returnValue;
	}
	
	/**
	 * Direct form of getData: output changes only when rc is 0.
	 */
	public int getData(String title, String dataTemplate, String tagList,
			StringBuffer output) throws Exception {
		if (output == null)
			throw new Exception("Output data sent as null.");

		int rc = jclisitefi.obtemDadoPinPadDiretoEx(title, dataTemplate,
				tagList);

		if (rc == 0) {
			output.delete(0, output.length());
			output.append(jclisitefi.getDadosSaida());
		}

		return rc;
	}

	/**
	 * rc 0 returns getCampo and any other code throws; readEncryptedField below applies the same
	 * rule.
	 */
	public String readField(String title, short fieldSize) throws Exception {
		int rc = jclisitefi.leCampoPinPad(title, fieldSize, (short)0);

		if (rc == 0)
			return jclisitefi.getCampo();
		else
			throw new Exception("IPinPad.readField err [" + rc + "]");
	}

	public String readEncryptedField(String title, String defaultField,
			short fieldSize, short customerControl) throws Exception {
		int rc = jclisitefi.leCampoCriptografadoPinPad(title, defaultField,
				fieldSize, customerControl);

		if (rc == 0)
			return jclisitefi.getCampo();
		else
			throw new Exception("IPinPad.readField err [" + rc + "]");
	}

	public int readDigit(String title) {
		return jclisitefi.leDigitoPinPad(title);
	}

	public int readTwoDigits(String title) {
		return jclisitefi.leDoisDigitosPinPad(title);
	}

	/**
	 * key is overwritten from getChaveSeguranca only on rc 0; a nonzero rc leaves it untouched and
	 * is returned for the caller to check.
	 */
	public int getSecurityKey(String label, String defaultKey,
			StringBuffer key) throws Exception {
		if (key == null)
			throw new Exception("Output data sent as null.");

		int rc = jclisitefi.obtemChaveSeguranca(label, defaultKey);

		if (rc == 0) {
			key.delete(0, key.length());
			key.append(jclisitefi.getChaveSeguranca());
		}

		return rc;
	}
}
