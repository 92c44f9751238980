/**
 * Plain holder of payment status fields and a history array; no shown code assigns them.
 */
final class PayState {
	/**
	 * 状态
	 */
	int status;
	int lastCode;
	/**
	 * 重试次数
	 */
	int retryCount;
	/**
	 * 活动
	 */
	boolean active;
	int sendCount;
	int maxRetries;
	/**
	 * 超时
	 */
	int timeout;
	/**
	 * 标识
	 */
	int flags;
	int balance;
	int total;
	int[] history;

	public PayState() {
	}
}
