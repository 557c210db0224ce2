package mobi.zendanix.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：后台任务（行为）管理
 */
public class BehaviorManager {

	private static BehaviorManager instance = null;
	private int sequence = 0;
	private List<Behavior> behaviors = new ArrayList<Behavior>();

	private BehaviorManager() {
	}

	public static synchronized BehaviorManager getInstance() {
		if (instance == null) {
			instance = new BehaviorManager();
		}
		return instance;
	}

	/**
	 * 取下一个序号
	 */
	public synchronized int getSequence() {
		return ++sequence;
	}

	public synchronized void appendBehavior(Behavior b) {
		behaviors.add(b);
	}

	// 任务结束后移除
	synchronized void removeBehavior(Behavior b) {
		behaviors.remove(b);
	}

	/**
	 * 一个后台任务：type 为任务类型，data 为任务参数
	 */
	public class Behavior {
		public int seq;
		public int type;
		public Object[] data;
		BehaviorCallBack callBack;

		public void setCallBack(BehaviorCallBack callBack) {
			this.callBack = callBack;
		}
	}

	/**
	 * 任务回调，都在主线程执行
	 */
	public interface BehaviorCallBack {
		public void onStart(Behavior b);

		public void onInfo(Behavior b, int percent);

		public void onFinished(Behavior b);

		public void onFailed(Behavior b, int errNo);
	}
}
