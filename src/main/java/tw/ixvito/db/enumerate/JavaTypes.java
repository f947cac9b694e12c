/*
 * Constants for the Java types a column may map to. Each constant holds the classes that stand for
 * its type, so through StaticEnum equality INTEGER equals both int.class and Integer.class.
 */
package tw.ixvito.db.enumerate;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import tw.tool.util.StaticEnumUitls.StaticEnum;

/**
 * 欄位的Java型態，等於其類別（含基本型態）
 */
public final class JavaTypes extends StaticEnum {
	public static final JavaTypes STRING = new JavaTypes(String.class);
	public static final JavaTypes BIGDECIMAL = new JavaTypes(BigDecimal.class);
	public static final JavaTypes TIMESTAMP = new JavaTypes(Timestamp.class);
	public static final JavaTypes INTEGER = new JavaTypes(int.class, Integer.class);
	public static final JavaTypes LONG = new JavaTypes(long.class, Long.class);
	public static final JavaTypes DOUBLE = new JavaTypes(double.class, Double.class);
	public static final JavaTypes DATE = new JavaTypes(Date.class);
	public static final JavaTypes FLOAT = new JavaTypes(float.class, Float.class);
	public static final JavaTypes BOOLEAN = new JavaTypes(boolean.class, Boolean.class);

	private JavaTypes(Class<?>... types) {
		// The cast passes the classes as the values array itself, one value per class; the first
		// class names the constant in toString.
		super((Object[]) types);
	}
}
