// Stand-in for the Alipay demo's AuthResult: resultStatus and result as PayResult reads them,
// and result_code and auth_code out of result ("k=v&k=v"; with removeBrackets the surrounding
// double quotes of each value are taken off).
package com.alipay.sdk.pay.demo;

import java.util.Map;

public class AuthResult extends PayResult {

    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        if (getResult() == null) {
            return;
        }
        for (String pair : getResult().split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = value.replaceAll("^\"|\"$", "");
            }
            if (pair.startsWith("result_code=")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
