package app.telrilin.fkcaidianshi.common;

/**
 * 常量类
 * 
 *
 */
public class ConstantClass {

	/** 设备的高度 */
	private static int DEVICE_HEIGHT;

	/** 设备的宽带 */
	public static int DEVICE_WIDTH;

	/** 字按钮的高度 */
	public static int TEXT_BUTTON_SIZE;

}
