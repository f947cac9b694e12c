/*
 * Servlet filter that wraps each HTTP request in XSSHttpRequestWrapper and checks its parameters
 * against the rules XSSSecurityManager loads at init. Requests whose servlet path is on the
 * exclude list skip the check. Other requests that the wrapper flags are logged when configured,
 * then forwarded to the error page or, when chaining is off, passed on. Whenever the chain
 * continues, it receives the wrapper rather than the raw request.
 */
package tw.jalvelio.reindeer.websec;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import tw.tool.helper.LogHelper;
import tw.tool.helper.StringHelper;

/**
 * 过滤请求参数中的合法性命令参数filter
 *
 */
public class XSSSecurityFilter implements Filter {
	/**
	 * 资源释放
	 */
	public void destroy() {
		LogHelper.info("XSSSecurityFilter destroy() begin");
		XSSSecurityManager.destroy();
		LogHelper.info("XSSSecurityFilter destroy() end");
	}
	
	/**
	 * 方法在容器每次调用时 都被调用 参数验证
	 */
	public void doFilter(ServletRequest p_sServletRequest,
			ServletResponse p_sResponse, FilterChain p_sFilterChain)
			throws IOException, ServletException {
		// 检查当前执行属性
		checkRequestResponse(p_sServletRequest, p_sResponse);
		
		// 声明相关实体类
		HttpServletRequest request = (HttpServletRequest) p_sServletRequest;
		// These casts cannot fail because checkRequestResponse has already thrown ServletException
		// for a non-HTTP request or response.
		HttpServletResponse response = (HttpServletResponse) p_sResponse;
		XSSHttpRequestWrapper xssWrapper =new XSSHttpRequestWrapper(request);
		
		String currentPage = StringHelper.filterNull(xssWrapper.getServletPath());
		List<String> excludeUrls = XSSSecurityManager.xssConfig.getExcludeUrlList();
		// Exclusion is an exact match on the servlet path; a null list means nothing is excluded.
		if (excludeUrls != null && excludeUrls.contains(currentPage)) {
			p_sFilterChain.doFilter(xssWrapper, p_sResponse);
		} else {
			// 检验XSS protect的合法性
			if (xssWrapper.validateParameter(request,response)) {
				// log日志
				if (XSSSecurityManager.xssConfig.isLog()) {
					// A true result from validateParameter is handled as a suspicious request.
					// This report of URI, URL, query string and client address, host and port is
					// built only when logging is enabled.
					StringBuilder sb = new StringBuilder(); 
					sb.append("Abnormal access information below :\n");
					sb.append("The resource name of the request line:-------"
							+ request.getRequestURI() + "\n");
					sb.append("The client sends a request complete URL:-----"
							+ request.getRequestURL().toString() + "\n");
					sb.append("The IP address of the request:---------------"
							+ request.getRemoteAddr() + "\n");
					sb.append("The parameters in the part of the request:---"
							+ request.getQueryString() + "\n");
					sb.append("The requesting client host name:-------------"
							+ request.getRemoteHost() + "\n");
					sb.append("The requesting client port:------------------"
							+ request.getRemotePort() + "\n");
					LogHelper.info(sb.toString());
				}
				
				// With chaining configured, the request is forwarded to the error URL and the
				// chain does not continue; otherwise the flagged request still reaches the next
				// filter.
				if (XSSSecurityManager.xssConfig.isChain()) {
					// 将请求转发到配置的错误页面
					request.getRequestDispatcher(XSSSecurityManager.xssConfig.getErrorUrl()).forward(request,response);
					return;
				}		
			}
			// 传XSS protect检查安全的可疑的请求处理传递到下一个控制器
			p_sFilterChain.doFilter(xssWrapper, p_sResponse);
		}
	}

	/**
	 * Loads the rules once at filter start; a load failure in XSSSecurityManager.init propagates
	 * as TWException.
	 */
	public void init(FilterConfig p_sFilterConfig) throws ServletException {
		XSSSecurityManager.init();
	}

	/**
	 * check protectRequest and protectResponse
	 * 
	 * @param p_sServletRequest  - ServletRequest
	 * @param p_sResponse        - ServletResponse
	 * @throws ServletException 
	 */
	private void checkRequestResponse(ServletRequest p_sServletRequest,
			ServletResponse p_sResponse) throws ServletException {
		if ( !(p_sServletRequest instanceof HttpServletRequest)) {
			throw new ServletException("Can only process HttpServletRequest");
		}

		if ( !(p_sResponse instanceof HttpServletResponse)) {
			throw new ServletException("Can only process HttpServletResponse");
		}
	}
}
