/*
 * Finds the caller of a given class in a throwable's stack and keeps its class, method and line,
 * with "?" and -1 when none is found.
 */
package tw.jalvelio.reindeer.log;

/**
 * 呼叫位置：堆疊中呼叫進指定類別的那一層
 */
public class LocationInfo {

	private String className = "?";
	private String methodName = "?";
	private int lineNumber = -1;

	/**
	 * Takes the frame after the last frame of className in t's stack, that is the code that
	 * called into that class.
	 */
	public LocationInfo(Throwable t, String className) {
		StackTraceElement[] frames = t.getStackTrace();
		int caller = -1;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getClassName().equals(className)) {
				caller = i + 1;
			}
		}
		// caller stays -1 when the class is absent and equals frames.length when it is the
		// outermost frame; both cases keep the defaults.
		if (caller > 0 && caller < frames.length) {
			this.className = frames[caller].getClassName();
			this.methodName = frames[caller].getMethodName();
			this.lineNumber = frames[caller].getLineNumber();
		}
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
