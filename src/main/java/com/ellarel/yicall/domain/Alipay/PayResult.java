/*
 * Pulls resultStatus and result out of the raw string once, in the constructor; fields that are
 * absent, or a null string, stay null.
 */
package com.ellarel.yicall.domain.Alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay: resultStatus={..};memo={..};result={..}. resultStatus "9000" is
 * paid, "8000" waiting for confirmation, anything else not paid.
 */
public class PayResult {

	/**
	 * Each key={value} runs up to the next ";key={" or the end, so values may hold braces:
	 * "resultStatus={9000};memo={x};result={a}" gives 9000 and a, and memo is ignored.
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;

	private String result;

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		Matcher m = FIELD.matcher(raw.trim());
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
