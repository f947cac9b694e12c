/*
 * Wraps a request so that single and multi-valued parameter reads come back through
 * XSSSecurityManager.securityReplace. Its validateParameter reports whether any parameter value
 * matches an XSSSecurityManager rule.
 */
package tw.jalvelio.reindeer.websec;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * 請求包裝：檢查參數，並交出去除替換字元後的參數值
 */
public class XSSHttpRequestWrapper extends HttpServletRequestWrapper {

	public XSSHttpRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/**
	 * True when any value of any parameter matches a security rule.
	 */
	public boolean validateParameter(HttpServletRequest request, HttpServletResponse response) {
		// It scans the request given as argument and stops at the first matching value.
		for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
			for (String value : parameter.getValue()) {
				if (XSSSecurityManager.matches(value)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getParameter(String name) {
		return XSSSecurityManager.securityReplace(super.getParameter(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		String[] values = super.getParameterValues(name);
		if (values == null) {
			return null;
		}
		// A new array is filled, so the wrapped request's values are left as they are.
		String[] cleaned = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			cleaned[i] = XSSSecurityManager.securityReplace(values[i]);
		}
		return cleaned;
	}
}
