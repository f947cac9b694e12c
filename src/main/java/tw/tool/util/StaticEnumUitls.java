/*
 * Holds StaticEnum, a value-backed constant class with equality against its values, and OnOrOff,
 * its two-constant switch.
 */
package tw.tool.util;

/**
 * 常量類別
 */
public class StaticEnumUitls {

	private StaticEnumUitls() {
	}

	/**
	 * A constant that, unlike a Java enum, also equals the plain values it stands for: the first
	 * value names it, and an instance of the same class with that first value is equal too.
	 */
	public abstract static class StaticEnum {
		private final Object[] values;

		protected StaticEnum(Object... values) {
			this.values = values;
		}

		protected Object getFirstValue() {
			return values[0];
		}

		@Override
		public boolean equals(Object obj) {
			// Same-class objects compare first values only; otherwise each value is tried. So
			// JavaTypes.INTEGER equals Integer.class and OnOrOff.ON equals "ON", but
			// "ON".equals(ON) is false.
			if (obj != null && obj.getClass() == getClass()) {
				return values[0].equals(((StaticEnum) obj).values[0]);
			}
			for (Object value : values) {
				if (value.equals(obj)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Hashing the first value gives equal hashes to the constants that the same-class
			// branch calls equal.
			return values[0].hashCode();
		}

		@Override
		public String toString() {
			return String.valueOf(values[0]);
		}
	}

	/**
	 * 開關
	 */
	public static final class OnOrOff extends StaticEnum {
		public static final OnOrOff ON = new OnOrOff("ON");
		public static final OnOrOff OFF = new OnOrOff("OFF");

		private OnOrOff(String value) {
			super(value);
		}
	}
}
