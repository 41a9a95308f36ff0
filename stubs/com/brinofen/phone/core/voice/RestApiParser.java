// Stand-in for the VoIP SDK (com.brinofen.phone.core.voice): reads a REST reply; a reply with status
// 000000 gives a SubAccount, anything else null.
package com.brinofen.phone.core.voice;

import com.brinofen.phone.core.voice.model.SubAccount;

import java.io.InputStream;
import java.util.Scanner;

public class RestApiParser {
    public static Object doParser(int requestType, InputStream in) {
        String xml = new Scanner(in, "utf-8").useDelimiter("\\A").next();
        return xml.contains("<statusCode>000000</statusCode>") ? new SubAccount() : null;
    }
}
