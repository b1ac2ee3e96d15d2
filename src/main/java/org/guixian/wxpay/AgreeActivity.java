package org.guixian.wxpay;

// the pending operation that waits for the user's agreement
public class AgreeActivity {
	public static boolean isReceiveXieYi = false;
	/**
	 * Starts at OP_NULL. It holds an ENUM_OPER_TYPE's number, not the enum itself.
	 */
	public static int OPER_TYPE = ENUM_OPER_TYPE.OP_NULL.getNumVal();

	public enum ENUM_OPER_TYPE {
		OP_NULL(0), OP_PAY(1), OP_LOGIN(2);

		private final int numVal;

		ENUM_OPER_TYPE(int numVal) {
			this.numVal = numVal;
		}

		public int getNumVal() {
			return numVal;
		}
	}
}
