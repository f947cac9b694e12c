/*
 * JAXB binding of the XSS settings file. Fields bind directly: the two lists as wrapped elements,
 * such as a regexList element holding regex elements, and each other field from an element of its
 * own name.
 */
package tw.jalvelio.reindeer.websec.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XSS安全設定檔（xss_security_config.xml）
 */
@XmlRootElement(name = "xssConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class XSSConfig {

	/** 匹配整個參數值的規則 **/
	@XmlElementWrapper(name = "regexList")
	@XmlElement(name = "regex")
	private List<String> regexList;

	/** 不檢查的 servlet path **/
	@XmlElementWrapper(name = "excludeUrlList")
	@XmlElement(name = "excludeUrl")
	private List<String> excludeUrlList;

	/** 自參數值中刪除的字元 **/
	private String replaceRegex;

	/**
	 * Bound from a log element; as with chain, an absent element leaves false.
	 */
	private boolean log;

	private boolean chain;

	/**
	 * Absent elements leave this and the other reference fields null.
	 */
	private String errorUrl;

	public List<String> getRegexList() {
		return regexList;
	}

	public List<String> getExcludeUrlList() {
		return excludeUrlList;
	}

	public String getReplaceRegex() {
		return replaceRegex;
	}

	public boolean isLog() {
		return log;
	}

	public boolean isChain() {
		return chain;
	}

	public String getErrorUrl() {
		return errorUrl;
	}
}
