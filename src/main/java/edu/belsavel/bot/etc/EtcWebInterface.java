package edu.belsavel.bot.etc;

import edu.belsavel.utilities.ExitStatus;

import java.util.LinkedHashMap;

public class EtcWebInterface  {

	protected EtcWebCommand command = null;
	/**
	 * Never set to true here, so requests always go URL-encoded.
	 */
	boolean bHttpPost = false;

	// create the associated ETC command from the current ETC request
	// - forward the command through the ETC web interface
	// - return the ETC response values
	//-------------------------------------------------------------
	public EtcWebResponse submitRequest(String sUrl, LinkedHashMap<String, String> requestMap)  {

		EtcWebResponse response = null;

		command = new EtcWebCommand(requestMap, sUrl, bHttpPost);
		String  sResponse = command.submit();

		// A null or empty response is treated as failure and passed to ExitStatus.exit(-1). The
		// same happens when the response cannot be parsed.
		if ((sResponse == null) || (sResponse.length() == 0)) {
			System.out.println("[EtcWebInterface.postRequest] *** ETC Request Failed *** ");
			ExitStatus.exit(-1);
		} else {
			try {
				response = new EtcWebResponse(sResponse, requestMap);
			}
			catch (Exception ex) {
				System.out.println("[EtcWebInterface.postRequest] *** ETC Request Failed *** ");
				ex.printStackTrace();
				ExitStatus.exit(-1);
			}
		}

		return response;
	}

}
