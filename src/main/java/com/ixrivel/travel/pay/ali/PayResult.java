/*
 * Splits Alipay's raw answer at each ';' and keeps the text inside the braces of the resultStatus
 * and result parts. The memo and any other part are ignored, and a part that is missing leaves its
 * field null.
 */
package com.ixrivel.travel.pay.ali;

import android.text.TextUtils;

/**
 * Alipay's answer string, "resultStatus={9000};memo={...};result={...}", split into its parts.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Null or empty input leaves both fields null.
		if (TextUtils.isEmpty(rawResult))
			return;

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value runs from just after "key={" to the last '}' of the part. For example,
		// "resultStatus={9000}" has the 14-character prefix "resultStatus={", so the value is
		// "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
