/*
 * Holds the XSS rules in static state shared by every caller. xssConfig is loaded by JAXB from the
 * configured resource, and REGEX and its compiled XSS_PATTERN are built from the config's regex
 * list. init must run before matches or securityReplace, which read that state. destroy clears the
 * pattern and the regex string but leaves xssConfig in place.
 */
package tw.jalvelio.reindeer.websec;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import tw.ixvito.exception.TWException;
import tw.jalvelio.reindeer.config.RdConfigItem;
import tw.jalvelio.reindeer.websec.entity.XSSConfig;
import tw.tool.helper.LogHelper;
import tw.tool.util.ResourceUtils;

/**
 * Description：过滤请求参数中的合法性命令参数manager
 * 
 */
public class XSSSecurityManager {
	/** 安全过滤器的正则表达式字符串 **/
	public static String REGEX;
	/** 由REGEX编译得到的匹配规则 **/
	private static Pattern XSS_PATTERN;
	/** 黑名单配置实体 **/
	public static XSSConfig xssConfig = null;
	
	private XSSSecurityManager() {
	}
	
	/**
	 * 加载安全配置并编译匹配规则
	 */
	public static void init() {
		LogHelper.info("XSSSecurityManager init () begin");
		try {
			// Load failures are logged and thrown on, so the filter does not start without its
			// rules.
			initConfig(RdConfigItem.getXssSecurityFile());
			// Compilation is skipped when no regex list produced REGEX, which leaves XSS_PATTERN
			// unchanged.
			if (xssConfig != null && REGEX != null) {
				XSS_PATTERN = Pattern.compile(REGEX);
			}
		} catch (JAXBException e) {
			LogHelper.error(e);
			LogHelper.error("加载安全配置文件‘"
					+ RdConfigItem.getXssSecurityFile() + "’失败:"
					+ e.toString());
			throw new TWException(e);
		} catch (IOException e) {
			LogHelper.error("加载安全配置文件‘"
					+ RdConfigItem.getXssSecurityFile() + "’失败:"
					+ e.toString());
			throw new TWException(e);
		}
		LogHelper.info("XSSSecurityManager init () end");
	}
	
	/**
	 * 初始化配置文件
	 * @param path 配置文件路径
	 * @throws JAXBException
	 * @throws IOException
	 */
	public static void initConfig(String path) throws JAXBException, IOException {
		LogHelper.info("XSSSecurityManager.initConfig(String path) begin");
		// 根据装载器配置文件实例实体类变量
		JAXBContext jaxbContext = JAXBContext.newInstance(XSSConfig.class);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

		// try-with-resources closes the stream even when unmarshalling throws.
		try (InputStream in = ResourceUtils.getResourceStream(path)) {
			xssConfig = (XSSConfig) unmarshaller.unmarshal(in);
		}

		if (xssConfig.getRegexList() != null) {
			// 构造REGEX字符串
			StringBuilder regexStr = new StringBuilder("^(");
			for (String regex : xssConfig.getRegexList()) {
				// Collapses each doubled backslash to one: the pattern matches two backslashes and
				// the replacement writes a single literal backslash.
				regex = regex.replaceAll("\\\\\\\\", "\\\\");
				regexStr.append(regex);
				regexStr.append("|");
			}
			
			// Entries are joined as alternatives anchored to the whole input, so entries a and b
			// give ^(a|b)$. An empty list leaves only ^( , which is logged as an error, and REGEX
			// keeps its previous value.
			if (regexStr.charAt(regexStr.length()-1) == '|') {
				REGEX = regexStr.substring(0, regexStr.length()-1) + ")$";
				LogHelper.info("Security matching rules String:" + REGEX);
			} 
			else {
				LogHelper.error("Security filter configuration file loaded failure: regular expressions " + regexStr.toString());
			}
		}

		LogHelper.info("XSSSecurityManager.initConfig(String path) end");
	}
	
	
	/**
	 * 过滤请求参数中的合法性命令参数
	 * 
	 * @param p_sText - 字符串
	 * @return String 字符串
	 */
	public static String securityReplace(String p_sText) {
		// Null, empty or whitespace-only text is returned unchanged; otherwise every match of the
		// configured replace regex is removed.
		if (isNullStr(p_sText)) {
			return p_sText;
		}	
		/** 替换字符 **/ 
		return p_sText.replaceAll(xssConfig.getReplaceRegex(), "");
	}
	
	/**
	 * 判断字符串是否匹配安全规则
	 * 
	 * @param p_sInput - 字符串
	 * @return boolean boolean值
	 */
	public static boolean matches(String p_sInput) {
		if (p_sInput == null) {
			return false;
		}		
		// Matches against the whole input. XSS_PATTERN is set only by init, and destroy sets it
		// back to null.
		return XSS_PATTERN.matcher(p_sInput).matches();
	}
	
	/**
	 * destroy
	 */
	public static void destroy() {
		LogHelper.info("XSSSecurityManager.destroy() begin");
		XSS_PATTERN = null;
		REGEX = null;
		LogHelper.info("XSSSecurityManager.destroy() end");
	}
	
	/**
	 * 判断String是否为空或空字符串
	 * 
	 * @param p_sParam - String
	 * @return 判断结果
	 */
	public static boolean isNullStr(String p_sParam) {
		if (p_sParam != null && !p_sParam.trim().equals("")) {
			return false;
		}
		return true;
	}
	
}
